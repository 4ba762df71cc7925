/*
 * A value for one heart-rate message: the first constructor makes a timed measurement and sets the
 * flag to true. The second sets the flag and text from its arguments, and fields it does not set
 * keep their defaults (0 or null).
 */
package com.weldatro.Service.HeartRate;

public class DataHeartRate {

    boolean isHeartRateMesurement = false;
    long time;
    int heartRate;
    String data;

    public DataHeartRate(long newTime, int newHeartRate) {
        isHeartRateMesurement = true;
        time = newTime;
        heartRate = newHeartRate;
    }

    public DataHeartRate(final boolean isProfileHeartRateMesurement, final String extra) {
        isHeartRateMesurement = isProfileHeartRateMesurement;
        data = extra;
    }


    public boolean isHeartRateMesurement() {
        return isHeartRateMesurement;
    }

    public long getTime() {
        return time;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public String getData() {
        return data;
    }
}
