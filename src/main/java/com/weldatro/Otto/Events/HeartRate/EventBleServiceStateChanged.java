/*
 * Bus event carrying a BLE state as a string. The constants give four action names for connection,
 * disconnection, service discovery and available data.
 */
package com.weldatro.Otto.Events.HeartRate;

public class EventBleServiceStateChanged {
    String state;

    public EventBleServiceStateChanged(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    /**
     * Each action string is in the com.velralia.bluetooth.le namespace, so it can be matched with
     * equals against getState.
     */
    public final static String ACTION_GATT_CONNECTED =
            "com.velralia.bluetooth.le.ACTION_GATT_CONNECTED";

    public final static String ACTION_GATT_DISCONNECTED =
            "com.velralia.bluetooth.le.ACTION_GATT_DISCONNECTED";

    public final static String ACTION_GATT_SERVICES_DISCOVERED =
            "com.velralia.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";

    public final static String ACTION_DATA_AVAILABLE =
            "com.velralia.bluetooth.le.ACTION_DATA_AVAILABLE";
}
