/*
 * Carries one boolean that is fixed at construction and read through getShouldWePause.
 */
package com.weldatro.Otto.Events.Location;

public class EventLocationShouldWePause {
    boolean mShouldWePause;

    public EventLocationShouldWePause(boolean shouldWePause){
        mShouldWePause = shouldWePause;
    }

    public boolean getShouldWePause(){
        return mShouldWePause;
    }
}
