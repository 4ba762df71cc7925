/*
 * Holds the challenge the wizard builds and is serialized as the request body. Non-transient
 * fields carry the values that are sent, while transient fields keep constants, the group names
 * created in the wizard and local flags out of serialization. Each setter stores its value, logs
 * it and tells the single optional listener that the challenge changed.
 */
package com.weldatro.Wizard.challenge;

import android.text.TextUtils;
import android.util.Log;

import com.weldatro.Wizard.challenge.model.Group;
import com.velralia.util.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ChallengePostObject implements Serializable {

    static final transient String TAG = ChallengePostObject.class.getSimpleName();

    // challenge types accepted in the "type" field
    public static final transient String FIELD_TYPE_INDIVIDUAL_DISTANCE ="INDIVIDUAL_DISTANCE";
    public static final transient String FIELD_TYPE_INDIVIDUAL_CALORIES = "INDIVIDUAL_CALORIES";
    public static final transient String FIELD_TYPE_COMPETITION_DISTANCE = "COMPETITION_DISTANCE";
    public static final transient String FIELD_TYPE_COMPETITION_CALORIES = "COMPETITION_CALORIES";
    public static final transient String FIELD_TYPE_MAKE_KM = "MAKE_KM";
    public static final transient String FIELD_TYPE_TIME_TRIAL = "TIME_TRIAL";
    public static final transient String FIELD_TYPE_FIGURE = "FIGURE";
    public static final transient String FIELD_TYPE_SOCIAL_DISTANCE = "SOCIAL_DISTANCE";
    public static final transient String FIELD_TYPE_SOCIAL_CALLORIES = "SOCIAL_CALORIES";

    // values accepted in the "access" field
    public static final transient String FIELD_ACCESS_PUBLIC = "PUBLIC";
    public static final transient String FIELD_ACCESS_PRIVATE = "PRIVATE";
    public static final transient String FIELD_ACCESS_ALLOW = "ALLOW_REQUEST";

    /**
     * Stays null until setType runs; setAttribute1 reads it to decide how to shape its value.
     */
    String type = null;
    String name;
    String description;
    ArrayList<Group> groups = new ArrayList<>();
    boolean new_groups;
    ArrayList<String> activity_types = new ArrayList<>();
    int participants_limit;
    /**
     * Starts as public access until setAccess replaces it.
     */
    String access = "PUBLIC";
    boolean wall;
    String start;
    String end;
    String attribute1 = null;
    String attribute2 = null;
    String path[] = {};

    transient boolean isGroup = false;
    /**
     * Always true, so log writes every message.
     */
    private transient boolean Debug = true;

    private void log(String message) {
        if (Debug)
            Log.d(TAG, message);
    }

    public ArrayList<String> getActivity_types() {
        return activity_types;
    }

    public void setActivity_types(ArrayList<String> activity_types) {
        this.activity_types = activity_types;
    }

    public void setIsGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public String getType() {
        return type;
    }

    public void setType(String s) {
        this.type = s;
        log(" type " + type);
        onChallangeChanged();
    }

    public void setName(String name) {
        this.name = name;
        log(" name " + name);
        onChallangeChanged();
    }

    public void setDescription(String description) {
        this.description = description;
        log(" description " + this.description);
        onChallangeChanged();
    }

    /**
     * Names of groups created during the wizard; never serialized.
     */
    transient ArrayList<String> mGroupsCreated = new ArrayList<>();

    public void addGroupCreated(String name) {
        mGroupsCreated.add(name);
        onChallangeChanged();
    }

    public ArrayList<String> getGroupCreated() {
        return mGroupsCreated;
    }

    public String getName() {
        return name;
    }

    public void setNew_groups(boolean newGroup) {
        this.new_groups = newGroup;

        log("new_groups: " + newGroup);
        onChallangeChanged();
    }

    public void groupClear() {
        groups.clear();
        onChallangeChanged();
    }

    /**
     * Any added group also sets new_groups to true; the same name can be added more than once.
     */
    public void addGroup(String name, boolean isMyGroup) {
        this.new_groups = true;
        Group tmp1 = new Group();
        tmp1.setMy_group(isMyGroup);
        tmp1.setName(name);
        this.groups.add(tmp1);
        log(" groups.add(tmp1);: " + tmp1 + " isMyGroup: " + isMyGroup);
        onChallangeChanged();
    }

    public void activityTypeClear() {
        activity_types.clear();
        log("activity_types.clear()");
        onChallangeChanged();
    }

    public void addActivityType(String arrayString) {
        this.activity_types.add(arrayString);
        log(" activity_types.add " + arrayString);
        onChallangeChanged();
    }

    public void setParticipantsLimit(int limit) {
        this.participants_limit = limit;
        log(" participants_limit " + this.participants_limit);
        onChallangeChanged();
    }

    public void setAccess(String s) {

        this.access = s;
        log("access: " + this.access);
        onChallangeChanged();
    }

    public void setWall(boolean t) {
        this.wall = t;
        log("wall: " + this.wall);
        onChallangeChanged();
    }

    /**
     * Turns a timestamp in seconds into the server date string through DateUtils; setDateEnd does
     * the same for end.
     */
    public void setDateStart(long secondsTimeStamp) {
        this.start = DateUtils.parseLocalToServerDate(secondsTimeStamp);
        log("start: " + this.start);
        onChallangeChanged();
    }

    public void setDateEnd(long secondsTimeStamp) {
        this.end = DateUtils.parseLocalToServerDate(secondsTimeStamp);
        log("end: " + this.end);
        onChallangeChanged();
    }

    /**
     * Distance and calorie types always store an empty string, whatever s is; figure and
     * social-calorie types append three zeros, e.g. "5" becomes "5000"; any other type keeps s
     * unchanged.
     */
    public void setAttribute1(String s) {
        if (getType() == ChallengePostObject.FIELD_TYPE_COMPETITION_DISTANCE ||
                getType() == ChallengePostObject.FIELD_TYPE_INDIVIDUAL_DISTANCE ||
                getType() == ChallengePostObject.FIELD_TYPE_COMPETITION_CALORIES ||
                getType() == ChallengePostObject.FIELD_TYPE_INDIVIDUAL_CALORIES)
            s = "";

        if (type == ChallengePostObject.FIELD_TYPE_FIGURE || type == ChallengePostObject.FIELD_TYPE_SOCIAL_CALLORIES) {
            log("type is figure or social callories adding 000 at the end");
            s += "000";
        }//jesli ten callorii to dopsiz na 3 zerach
        this.attribute1 = s;
        log("attribute1: " + this.attribute1);
        onChallangeChanged();
    }

    public void setAttribute2(String s) {
        this.attribute2 = s;
        log("attribute2: " + this.attribute2);
        onChallangeChanged();
    }

    public interface listenerChallangeChanged {
        void callbackChallangeChanged(ChallengePostObject challengePostObject);
    }

    private transient listenerChallangeChanged mListener;

    /**
     * With no listener set, a change is only stored and logged.
     */
    private void onChallangeChanged() {
        if (mListener != null)
            mListener.callbackChallangeChanged(this);
    }

    /**
     * A single slot, so a new listener replaces the previous one.
     */
    public void setListener(listenerChallangeChanged listener) {
        this.mListener = listener;
    }

    /**
     * Writes each sent field except groups through log, with blank lines between sections.
     */
    public void printAllFields() {

        log("printAllFields - START");
        skipLine();
        log(" type " + type);

        skipLine();
        log(" name: " + name);
        log(" description: " + description);
        skipLine();

        skipLine();

        // Joins the activity types with " ,  "; an empty list prints an empty string.
        String myString = TextUtils.join(" ,  ", activity_types);
        log("activity_types: " + myString);
        skipLine();

        log("participants_limit: " + participants_limit);

        skipLine();
        log("access: " + access);
        skipLine();
        log("wall: " + wall);

        skipLine();
        log("start: " + start);
        log("end: " + end);

        skipLine();
        log("attribute1: " + attribute1);
        log("attribute2: " + attribute2);

        skipLine();

        log("printAllFields - END");

    }

    /**
     * Logs a newline as a visual gap between sections.
     */
    private void skipLine() {
        log("\n");
    }

}
