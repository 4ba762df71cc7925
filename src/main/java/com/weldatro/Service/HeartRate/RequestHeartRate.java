/*
 * A command message holding one of the REQUEST_* codes and, when given, a device MAC. The
 * one-argument constructor leaves the MAC null.
 */
package com.weldatro.Service.HeartRate;

public class RequestHeartRate {

    public static final int REQUEST_START = 100;
    public static final int REQUEST_STOP = 200;
    public static final int REQUEST_PAIR = 400;
    public static final int REQUEST_STATE= 500;

    /**
     * Holds whatever int the constructor was given; nothing here checks it against the REQUEST_*
     * codes.
     */
    int request;
    String mDeviceMac;

    public RequestHeartRate(int newRequest) {
        request = newRequest;
    }

    public RequestHeartRate(int newRequest, String deviceMac) {
        request = newRequest;
        mDeviceMac = deviceMac;
    }

    public int getCommand() {
        return request;
    }

    public String getmDeviceMac() {
        return mDeviceMac;
    }
}
