/*
 * Bus event carrying an integer streaming state. Three constants name preparing, playing and
 * paused.
 */
package com.weldatro.Otto;

public class EventStreamingState {
    public static final int STATE_PREPARING = 100;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 0;

    int state = 0;

    public EventStreamingState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
