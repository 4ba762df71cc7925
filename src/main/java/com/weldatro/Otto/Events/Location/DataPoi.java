package com.weldatro.Otto.Events.Location;

/**
 * A photo to add as a POI: its description and file path. The location is set by the receiver
 * from the current fix.
 */
public class DataPoi {
    String desc;
    String path;
    double[] location;

    public DataPoi(String desc, String path) {
        this.desc = desc;
        this.path = path;
    }

    public String getDesc() {
        return desc;
    }

    public String getPath() {
        return path;
    }

    public double[] getLocation() {
        return location;
    }

    public void setLocation(double[] location) {
        this.location = location;
    }
}
