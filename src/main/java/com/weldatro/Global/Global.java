/*
 * Holds the network state process-wide in a static field. It stays 0, matching neither constant,
 * until something sets it.
 */
package com.weldatro.Global;

public class Global {
    public static final int STATE_NETWORK_OFFLINE = 400;
    public static final int STATE_NETWORK_ONLINE = 200;

    public static int stateNetwork;

    public static int getStateNetwork() {
        return stateNetwork;
    }

    public static void setStateNetwork(int stateNetwork) {
        Global.stateNetwork = stateNetwork;
    }

}
