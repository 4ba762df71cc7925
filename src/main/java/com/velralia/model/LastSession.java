/*
 * Summarizes the latest workout for display. Each getter turns a raw field into display form
 * through WorkoutType, DateUtils or Tools, so callers never see the stored date, type or numbers
 * directly.
 */
package com.velralia.model;

import android.text.TextUtils;

import com.velralia.tracker.WorkoutType;
import com.velralia.util.DateUtils;
import com.velralia.util.Tools;

import java.io.Serializable;

public class LastSession implements Serializable {

    Long id;

    /**
     * Until another value is stored, the type defaults to the second entry of WorkoutType.NAMES.
     */
    private String type = WorkoutType.NAMES[1];
    private String date;
    private int distance;
    private int duration;

    public String getType() {
        return type;
    }


    public String getDate() {
        // A null or empty date shows as "-" instead of being passed to the parser.
        return TextUtils.isEmpty(date) ? "-" : DateUtils.parseServerToLocalDate(date, false);
    }

    public Long getId() {
        return id;
    }

    /**
     * Returns the int that WorkoutType gives for this type's id, not a string.
     */
    public int getName() {

        int typeId = WorkoutType.findId(type);
        return WorkoutType.getActivityText(typeId);
    }

    public int getImage() {
        int typeId = WorkoutType.findId(type);
        return WorkoutType.getLastActivityImage(typeId);
    }

    public String getDuration() {
        return Tools.getDurationString(duration);
    }

    public String getDistance() {
        // Tools formats the stored distance, and " km" is added here.
        return Tools.getDistanceString(distance) + " km";
    }
}
