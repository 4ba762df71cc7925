/*
 * Holds a user's aggregate activity figures and turns most of them into display strings through
 * Tools formatters; only total activities and average calories stay numeric.
 */
package com.velralia.model;

import com.velralia.util.Tools;

import java.io.Serializable;

public class ProfileStatistics implements Serializable {


    private int avg_distance;

    private int total_activities;
    private long total_time;
    private long total_distance;
    private long total_calories;
    private int avg_time;
    private int avg_calories;
    private double max_speed;
    private int max_distance;
    private int completed_challenges;

    public String getCompletedChallenges() {
        return String.valueOf(completed_challenges);
    }

    public int getTotalActivities() {
        return total_activities;
    }

    public String getTotalDistance() {
        return Tools.getDistanceString(total_distance);
    }

    public String getTotalTime() {
        return Tools.getDurationStringWithDays(total_time);
    }

    public String getTotalCalories() {
        // Integer division drops the remainder, so 2500 gives "2".
        return String.valueOf(total_calories/1000);
    }

    public String getAvgDistance() {
        return Tools.getDistanceString(avg_distance);
    }

    public String getAvgSpeed() {
        // Speed is derived from the average distance and average time, not from the totals.
        return Tools.getAvgSpeed(avg_distance,avg_time);
    }

    public int getAvgCalories() {
        return avg_calories;
    }

    public String getMaxSpeed() {
        // Scales by 1000 and truncates to long before reusing the distance formatter, so 12.3456
        // becomes 12345.
        return Tools.getDistanceString((long)(max_speed*1000));
    }

    public String getMaxDistance() {
        return Tools.getDistanceString(max_distance);
    }
}
