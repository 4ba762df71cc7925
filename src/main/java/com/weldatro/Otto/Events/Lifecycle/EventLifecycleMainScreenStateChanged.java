package com.weldatro.Otto.Events.Lifecycle;

/**
 * An event announcing that the main screen was paused or resumed
 */
public class EventLifecycleMainScreenStateChanged {

    public static final int STATE_PAUSED  = 100;
    public static final int STATE_RESUMED  = 200;

    /**
     * Default 0 matches neither constant; the constructor always replaces it with the given value.
     */
    int state = 0;

    public EventLifecycleMainScreenStateChanged(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
