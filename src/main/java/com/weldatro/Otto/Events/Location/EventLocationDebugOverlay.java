/*
 * Carries an overlay state limited to STATE_VISIBLE, STATE_GONE or STATE_TOGGLE.
 */
package com.weldatro.Otto.Events.Location;

public class EventLocationDebugOverlay {
    public static final int STATE_VISIBLE = 100, STATE_GONE = 0, STATE_TOGGLE = 300;

    int state = 0;

    public EventLocationDebugOverlay(int newState){
        this.state = newState;
        // The check runs after assignment, so any other value (for example 1) throws
        // UnsupportedOperationException and no object holding it is created.
        if(state != STATE_GONE && state != STATE_VISIBLE && state != STATE_TOGGLE){
            throw new UnsupportedOperationException("state != visible || gone: " + newState);
        }
    }

    public int getState(){
        return state;
    }
}
