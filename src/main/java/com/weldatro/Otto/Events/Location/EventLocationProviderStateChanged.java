/*
 * Stores an int provider state with no getter, so only code in the same package can read it.
 */
package com.weldatro.Otto.Events.Location;

public class EventLocationProviderStateChanged {
    String TAG = "EventLocationProviderStateChanged";

    int state;

    public EventLocationProviderStateChanged(int newState){
        this.state = newState;
    }
}
