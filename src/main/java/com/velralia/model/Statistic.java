/*
 * Holds one time value and derives a speed from it, treating the time as seconds taken for one
 * distance unit.
 */
package com.velralia.model;

import com.google.gson.annotations.Expose;
import com.velralia.util.Tools;

import java.io.Serializable;

public class Statistic implements Serializable {

    @Expose
    public float time;

    public Statistic() {
    }

    public Statistic(int time) {
        this.time = time;
    }

    public int getTime() {
        return (int) time;
    }

    public double getSpeed() {
        // For time 1800 this gives 2.0; time 0 gives infinity, which getSpeedString shows as "-".
        return 1/((double)time/3600);
    }

    public String getSpeedString() {
        if (getSpeed()<0.1 || getSpeed()>200)
            return "-";
        return (int)getSpeed() + "";
    }

    public String getTimeString() {
        return Tools.getDurationString((long)time);
    }
}
