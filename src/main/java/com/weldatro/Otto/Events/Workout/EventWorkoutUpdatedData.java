/*
 * Carries a DataWorkout reference as given, which getDataWorkout returns.
 */
package com.weldatro.Otto.Events.Workout;

import com.weldatro.Service.Workout.DataWorkout;

public class EventWorkoutUpdatedData {
    DataWorkout mDataWorkout;

    public EventWorkoutUpdatedData(DataWorkout data) {
        this.mDataWorkout = data;
    }

    public DataWorkout getDataWorkout() {
        return mDataWorkout;
    }
}
