/*
 * Carries a service state, where the STATE_NOT_SET (0) default is replaced by the constructor
 * argument.
 */
package com.weldatro.Otto.Events.Service;

public class EventServiceOnDestroy {
    public final static int STATE_NOT_SET = 0, STATE_DESTROYED = 100;
    private int state = STATE_NOT_SET;

    public EventServiceOnDestroy(int newState){
        this.state = newState;
    }

    public int getState(){
        return state;
    }
}
