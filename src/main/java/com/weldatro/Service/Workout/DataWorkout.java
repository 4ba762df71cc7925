package com.weldatro.Service.Workout;

import android.location.Location;

import com.velralia.util.Timer;

import java.util.LinkedList;

public class DataWorkout {

    /** Class where we collect all data for recording workout
     * it contains a list with locations acquired during it
     */

    // STATE OF WORKOUT OBJECT
    private boolean isReady = false;
    private boolean didWorkoutEnded = false;

    // GENERAL DATA REFERRING TO WORKOUT
    long timeOfWorkout = 0;
    long timeOfStart = 0;
    long timeOfPause = 0;
    long timeOfPaused = 0;
    StateWorkout mStateWorkout;
    LinkedList<Location> listLocations = new LinkedList<Location>();
    
    // SPECIALIST DATA
    private Timer mTimer;
    Float lastKnownHeartRate;
    Location lastKnownLocation;

    /** Getters and Setters  **/

    public void addLocation(Location newLocation){
        // Marks the workout ready after the first location; the list keeps arrival order and
        // duplicates.
        listLocations.add(newLocation);
        isReady = true;
    }
    public void addLocation(LinkedList<Location> newLocation){
        // isReady is set even when the passed list is empty, so readiness means a call happened,
        // not that locations exist.
        listLocations.addAll(newLocation);
        isReady = true;
    }

    public Timer getTimer() {
        return mTimer;
    }

    public void setTimer(Timer mTimer) {
        this.mTimer = mTimer;
    }

    public boolean isReady() {
        return isReady;
    }

    public boolean isDidWorkoutEnded() {
        return didWorkoutEnded;
    }

    public void setDidWorkoutEnded(boolean didWorkoutEnded) {
        this.didWorkoutEnded = didWorkoutEnded;
    }
}
