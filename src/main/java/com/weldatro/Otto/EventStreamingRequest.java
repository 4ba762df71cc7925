/*
 * Bus event carrying one integer request code. The class constants name four codes, but the
 * constructor accepts any int.
 */
package com.weldatro.Otto;

public class EventStreamingRequest {

    public static final int REQUEST_STATE = 1;
    public static final int REQUEST_START = 3;
    public static final int REQUEST_STOP = -2;
    public static final int REQUEST_END = -400;

    /**
     * The initializer is always replaced by the constructor argument.
     */
    int request = REQUEST_STATE;

    public EventStreamingRequest(int request) {
        this.request = request;
    }

    public int getRequest() {
        return request;
    }
}
