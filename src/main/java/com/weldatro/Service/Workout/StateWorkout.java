/*
 * Holds a workout's state code together with the Timer and start timestamp that belong to it, and
 * turns the code into a readable label.
 */
package com.weldatro.Service.Workout;

import com.velralia.util.Timer;

public class StateWorkout {
    // diffrent types of states
    public static final int WORKOUT_STOPPED = 3;
    public static final int WORKOUT_PAUSED = 2;
    /**
     * Field default; the constructor always overwrites state, so this value applies only when a
     * caller passes it explicitly.
     */
    public static final int WORKOUT_STATE_NOT_SET = -100;
    public static final int WORKOUT_INITIALIZED = 10;
    public static final int WORKOUT_IN_PROGGRESS = 1000;
    Timer timer;
    long startTimeStamp;
    int state = WORKOUT_STATE_NOT_SET;

    public StateWorkout(int state) {
        this.state = state;
    }

    public long getStartTimeStamp() {
        return startTimeStamp;
    }

    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTimer(Timer timer) {
        this.timer = timer;
    }

    public Timer getTimer() {
        return timer;
    }

    /**
     * Matches on the literal values of the constants above, so 1000 gives "in progress" and 2
     * gives " paused". Any code outside the five constants falls to the default text.
     */
    public String getStateString() {
        String s = "";

        switch (state) {
            case -100:
                s = "state not set";
                break;
            case 2:
                s = " paused";
                break;
            case 3:
                s = "stopped";
                break;
            case 1000:
                s = "in progress";
                break;
            case 10:
                s = " initialized";
                break;
            default:
                s = "WTF TWOJA STARA- default";

        }
        return s;
    }

}
