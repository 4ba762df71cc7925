/*
 * Bus event carrying an integer BLE service state with no fixed code set.
 */
package com.weldatro.Otto.Events.HeartRate;

public class EventBleServiceState {
    int state;

    public EventBleServiceState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
