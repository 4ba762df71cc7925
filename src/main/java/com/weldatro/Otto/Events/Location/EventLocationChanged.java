/*
 * Carries a DataLocation reference exactly as given, which may be null because the constructor
 * does not check it.
 */
package com.weldatro.Otto.Events.Location;

public class EventLocationChanged {
    String TAG = "EventLocationChanged";
    DataLocation mDataLocation;

    public EventLocationChanged(DataLocation dataLocation){
        mDataLocation = dataLocation;
    }

    public DataLocation getDataLocation(){
        return mDataLocation;
    }
}
