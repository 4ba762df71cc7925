/*
 * Carries a workout request code, which is one of the named REQUEST_ values or any other int.
 */
package com.weldatro.Otto.Events.Workout;

public class EventWorkoutRequest {
    /**
     * The -1 default equals REQUEST_NOT_SET, but the constructor always overwrites it.
     */
    int request = -1;

    /**
     * Each code is a distinct int. Current state and delete are negative, while the start, pause,
     * resume and stop codes are positive.
     */
    public static final int REQUEST_NOT_SET = -1, REQUEST_START = 200, REQUEST_PAUSE = 400
            , REQUEST_STOP = 600, REQUEST_CURRENT_STATE = -100, REQUEST_RESMUE = 100, REQUEST_START_CONTINUE = 300,
    REQUEST_DELETE = -200;

    public EventWorkoutRequest(int newRequest){
        this.request = newRequest;
    }

    public int getRequest(){
        return request;
    }
}
