/*
 * Wraps one prompted user action, named by a type string, and turns that string into what a
 * notification view shows: an icon, two text lines and a display date. getType is the hub. It maps
 * the string to one of five int codes, and getImage, getTextPrimary and getTextSecondary each
 * switch on that code to pick a resource id. Adding an action therefore means extending getType
 * and all three lookups together.
 */
package com.velralia.model;

import com.velralia.R;
import com.velralia.util.DateUtils;

import java.io.Serializable;

public class AppAction implements Serializable {

    /**
     * Codes returned by getType. They also serve as the case labels in the three resource lookups,
     * so each must stay distinct.
     */
    public static final int CONNECT_FACEBOOK = 0;
    public static final int CONNECT_HR_MONITOR = 1;
    public static final int COMPLETE_PROFILE = 2;
    public static final int INVITE_FRIENDS = 3;
    public static final int CHANGE_STATUS = 4;

    String type;
    Float value;
    String date;

    public AppAction(String type) {
        this.type = type;
    }

    /**
     * Returns int value of action type. -1 means default behaviour
     */
    public int getType() {
        // Matching is exact and case-sensitive, so "connect_facebook" in lower case does not match
        // and yields -1.
        switch(type) {
            case "CONNECT_FACEBOOK":
                return CONNECT_FACEBOOK;
            case "CONNECT_HR_MONITOR":
                return CONNECT_HR_MONITOR;
            case "COMPLETE_PROFILE":
                return COMPLETE_PROFILE;
            case "INVITE_FRIENDS":
                return INVITE_FRIENDS;
            case "CHANGE_STATUS":
                return CHANGE_STATUS;
        }
        // This -1 falls through every lookup switch, so those lookups return 0 for the action.
        return -1;
    }

    public int getImage() {
        switch(getType()) {
            case CONNECT_FACEBOOK:
                return R.drawable.notification_facebook;
            case CONNECT_HR_MONITOR:
                return R.drawable.notification_pulsometr;
            case COMPLETE_PROFILE:
                return R.drawable.notification_waga;
            case INVITE_FRIENDS:
                return R.drawable.notification_zapros_znajomych;
            case CHANGE_STATUS:
                return R.drawable.notification_ustaw_status;
        }
        // 0 is the Android "no resource" id and is returned for -1 or any other unmatched code;
        // the two text lookups below do the same.
        return 0;
    }

    public int getTextPrimary() {
        switch(getType()) {
            case CONNECT_FACEBOOK:
                return R.string.appaction_facebook_p1;
            case CONNECT_HR_MONITOR:
                return R.string.appaction_hr_p1;
            case COMPLETE_PROFILE:
                return R.string.appaction_profile_p1;
            case INVITE_FRIENDS:
                return R.string.appaction_friends_p1;
            case CHANGE_STATUS:
                return R.string.appaction_status_p1;
        }
        return 0;
    }

    public int getTextSecondary() {
        switch(getType()) {
            case CONNECT_FACEBOOK:
                return R.string.appaction_facebook_p2;
            case CONNECT_HR_MONITOR:
                return R.string.appaction_hr_p2;
            case COMPLETE_PROFILE:
                return R.string.appaction_profile_p2;
            case INVITE_FRIENDS:
                return R.string.appaction_friends_p2;
            case CHANGE_STATUS:
                return R.string.appaction_status_p2;
        }
        return 0;
    }
    public String getDate() {
        // A value that begins with "0000" is passed through exactly as received. Any other value
        // is converted to local display form by DateUtils, with the flag set to true.
        return date.startsWith("0000") ? date : DateUtils.parseServerToLocalDate(date, true);
    }
}
