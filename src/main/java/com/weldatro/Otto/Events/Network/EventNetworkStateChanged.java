/*
 * Carries a network state int, and any int is stored, although STATE_ONLINE and STATE_OFFLINE are
 * the named values.
 */
package com.weldatro.Otto.Events.Network;

public class EventNetworkStateChanged {
    int state;

    public final static int STATE_ONLINE = 200, STATE_OFFLINE = 400;

    public EventNetworkStateChanged(int newState){
        state = newState;
    }

    public int getState(){
        return state;
    }

}
