/*
 * Wraps an Android Location unchanged, and getLocation returns the same reference that was passed
 * to the constructor.
 */
package com.weldatro.Otto.Events.Location;

import android.location.Location;

public class DataLocation {
    Location location;

    public DataLocation(Location location){
        this.location = location;
    }

    public Location getLocation(){
        return location;
    }
}
