/*
 * Carries a Timer reference, which getmTimer returns unchanged.
 */
package com.weldatro.Otto.Events.Workout;

import com.velralia.util.Timer;

public class EventWorkoutTimer {
    Timer mTimer;

    public EventWorkoutTimer(Timer newTimer){
        mTimer = newTimer;
    }

    public Timer getmTimer() {
        return mTimer;
    }
}
