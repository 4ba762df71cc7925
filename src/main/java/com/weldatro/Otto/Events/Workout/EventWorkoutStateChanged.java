/*
 * Carries a StateWorkout reference as given, and this class neither copies it nor checks it for
 * null.
 */
package com.weldatro.Otto.Events.Workout;

import com.weldatro.Service.Workout.StateWorkout;

public class EventWorkoutStateChanged {
    private StateWorkout mStateWorkout;

    public EventWorkoutStateChanged(StateWorkout data){
        this.mStateWorkout = data;
    }

    public StateWorkout getStateWorkout(){
        return mStateWorkout;
    }
}
