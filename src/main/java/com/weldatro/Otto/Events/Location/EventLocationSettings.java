/*
 * Wraps a LocationSettingsObject and builds readable views from it: the state code as a label, a
 * count and a summary of unusable providers, and an accuracy check on the attached location. Every
 * accessor reads through to the wrapped object, so that object must not be null. The provider
 * methods also need its LocationSettingsStates to be non-null.
 */
package com.weldatro.Otto.Events.Location;

import com.google.android.gms.location.LocationSettingsStates;

public class EventLocationSettings {
    LocationSettingsObject mObject;
    boolean hasLocationData;

    public static final int STATE_USSER_ACTION_REQUIRED = 400, STATE_UNAVIALIABLE = -200, STATE_FINE = 100;

    public EventLocationSettings(LocationSettingsObject locationSettingsObject) {
        mObject = locationSettingsObject;

        // The flag is set once here from the object's field, so it is false when no DataLocation
        // was supplied.
        if(mObject.dataLocation != null)
            hasLocationData = true;
    }

    public int getState() {
        return mObject.getState();
    }

    public String getStateString(){
        String result;
        // An unknown code falls through to the default label instead of throwing.
        switch (mObject.getState()){
            case STATE_USSER_ACTION_REQUIRED:
                result = "A_Required";
                break;
            case STATE_UNAVIALIABLE:
                result = "UNAVIALIABLE";
                break;
            case STATE_FINE:
                result = "FINE";
                break;
            default:
                result = "default - WTF";
                break;
        }
        return result;
    }

    /**
     * Adds one for each unusable source among network, GPS and overall location. For example, GPS
     * off alone gives 1, and everything off gives 3.
     */
    public int getUnavaliableProviders(){
        int count = 0;
        LocationSettingsStates tmp = mObject.getLocationSettingsStates();

        if(!tmp.isNetworkLocationUsable())
            count++;
        if(!tmp.isGpsUsable())
            count++;
        if(!tmp.isLocationUsable())
            count++;

        return count;
    }

    public String getUnavaliableProvidersString(){
        String tmp1 = "" + mObject.getLocationSettingsStates().isLocationUsable();
        String tmp2 = "" + mObject.getLocationSettingsStates().isGpsUsable();
        String tmp3 = "" + mObject.getLocationSettingsStates().isNetworkLocationUsable();

        return "Loc: " + tmp1 + "  GPS: " + tmp2 + " Net: " + tmp3;
    }

    /**
     * Returns false when there is no data, no Location, no accuracy estimate, or an accuracy
     * radius over 80. For example, 80.0 passes and 80.5 fails.
     */
    public Boolean isAccuracyOk(){
        if(mObject.getDataLocation() == null){
            return false;
        }

        if(mObject.getDataLocation().getLocation() == null){
            return false;
        }

        if(!mObject.getDataLocation().getLocation().hasAccuracy() || mObject.getDataLocation().getLocation().getAccuracy() > 80){
            return false;
        }

        return true;
    }

    public LocationSettingsStates getLocationSettings() {
        return mObject.getLocationSettingsStates();
    }

    public boolean hasLocationData(){
        return hasLocationData;
    }

    public DataLocation getLocationData(){
        return mObject.getDataLocation();
    }
}
