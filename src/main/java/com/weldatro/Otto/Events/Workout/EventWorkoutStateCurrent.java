/*
 * Carries a StateWorkout reference, which getState returns unchanged.
 */
package com.weldatro.Otto.Events.Workout;

import com.weldatro.Service.Workout.StateWorkout;

public class EventWorkoutStateCurrent {
    StateWorkout mStateWorkout;

    public EventWorkoutStateCurrent(StateWorkout state){
        this.mStateWorkout = state;
    }

    public StateWorkout getState(){
        return mStateWorkout;
    }
}
