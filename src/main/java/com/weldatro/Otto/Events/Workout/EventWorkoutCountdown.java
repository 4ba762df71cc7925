/*
 * Wraps a WorkoutCountDown and reads its values at each getter call instead of copying them at
 * construction.
 */
package com.weldatro.Otto.Events.Workout;

import com.weldatro.Service.Workout.WorkoutCountDown;

public class EventWorkoutCountdown {
    WorkoutCountDown mWorkoutCountDown;

    public EventWorkoutCountdown(WorkoutCountDown workoutCountDown){
        this.mWorkoutCountDown = workoutCountDown;
    }

    /**
     * Nothing checks the constructor argument, so a null WorkoutCountDown throws
     * NullPointerException here.
     */
    public int getCountdown(){
        return mWorkoutCountDown.getCountDown();
    }

    public int getCountdownStart(){
        return mWorkoutCountDown.getCountDownStart();
    }
}
