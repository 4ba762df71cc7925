/*
 * Bundles a state code, the Play services LocationSettingsStates and an optional DataLocation into
 * one value that EventLocationSettings reads. All fields are set in the constructor, and this
 * class only reads them afterwards.
 */
package com.weldatro.Otto.Events.Location;

import com.google.android.gms.location.LocationSettingsStates;

public class LocationSettingsObject {
    LocationSettingsStates locationSettingsStates;
    int state;
    DataLocation dataLocation;
    boolean hasLocationData;

    public LocationSettingsObject(int state, LocationSettingsStates locationSettingsStates, DataLocation dataLocation){
        this.locationSettingsStates = locationSettingsStates;
        this.state = state;
        this.dataLocation = dataLocation;

        // hasLocationData is true exactly when a non-null DataLocation was supplied.
        if(dataLocation != null)
            hasLocationData = true;
    }

    public LocationSettingsStates getLocationSettingsStates(){
        return locationSettingsStates;
    }

    public int getState() {
        return state;
    }

    public DataLocation getDataLocation(){
        return dataLocation;
    }

    public boolean hasLocationData(){
        return hasLocationData;
    }
}
