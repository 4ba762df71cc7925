/*
 * Carries an int GPS state, and the constructor stores any int, not only STATE_DISABLED or
 * STATE_ENABLED.
 */
package com.weldatro.Otto.Events.Location;

public class EventGpsProviderStatusChanged {
    int state = 0;

    public static final int STATE_DISABLED = 2, STATE_ENABLED = 3;

    public EventGpsProviderStatusChanged(int newState) {
        this.state = newState;
    }

    public int getState(){
        return state;
    }
}
