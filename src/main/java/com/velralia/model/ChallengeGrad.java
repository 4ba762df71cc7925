/*
 * Holds one ranked result entry with a place, name, photo, date and numeric value, and formats
 * that value for display according to a challenge type string that the caller passes in.
 * ChallengeGroup extends it and reuses its id and name fields.
 */
package com.velralia.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ChallengeGrad implements Serializable {

    protected String date;
    protected long id;
    protected String avatar;
    protected Long facebook_id;
    protected String name;
    protected Integer order_number;
    protected String photo_url;
    protected Double value;
    protected Long time;
    private boolean isFriend;

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    /**
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoUrl() {
        return photo_url;
    }

    public String getPlace() {
        // String concatenation turns a null order_number into the text "null" rather than
        // throwing.
        return order_number + "";
    }

    /**
     * Time-trial and event types show the date, with "-" for the all-zero date. Distance types
     * divide value by 1000, so 12300 gives "12.3 km" and 5000 gives "5 km". Calorie types divide
     * the same way and add " kcal". Any other type falls back to the date, and a null type throws
     * NullPointerException.
     */
    public String getValue(String type) {
        NumberFormat nf = new DecimalFormat("########.##");
        if (type.equals("TIME_TRIAL") || type.equals("EVENT")) {
            // A null date throws NullPointerException here, because equals is called on the result
            // of getDate.
            if (getDate().equals("0000-00-00 00:00:00"))
                return "-";
            else
                return getDate();
        } else if (type.equals("MAKE_KM") || type.contains("DISTANCE"))
            return value == null ? "" : nf.format(value / 1000) + " km";
        else if (type.contains("CALORIES") || type.equals("FIGURE"))
            return value == null ? "" : nf.format(value / 1000) + " kcal";
        else
            return getDate();
    }

    /**
     * Unlike getValue, this returns "km" for every type that is not calorie-based, including time
     * trials. It returns an empty unit only when value is null.
     */
    public String getUnit(String string) {
        if (value == null) {
            return "";
        } else if (string.indexOf("CALORIES") >= 0
                || string.equals("FIGURE")) {
            return "kcal";
        }
        return "km";
    }

    /**
     * Builds a new Profile that carries only this entry's id and name; no other Profile fields are
     * set here.
     */
    public Profile getProfile() {
        Profile p = new Profile();
        p.setId(id);
        p.setName(name);
        return p;
    }

    public boolean hasPhotoUrl() {
        return !TextUtils.isEmpty(photo_url);
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

}
