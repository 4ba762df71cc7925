/*
 * Carries an int timer type with no named constants and no validation.
 */
package com.weldatro.Otto.Events.Workout;

public class EventWorkoutTimerType {
    int type;

    public EventWorkoutTimerType(int newType){
        type = newType;
    }

    public int getType(){
        return type;
    }
}
