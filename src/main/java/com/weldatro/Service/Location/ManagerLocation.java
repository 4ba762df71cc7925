/*
 * Publishes location fixes on the Otto bus as EventLocationChanged and reports location-settings
 * status as EventLocationSettings. A shared-preference flag chooses fused location through
 * GoogleApiClient or plain GPS through LocationManager; both wrap each fix in DataLocation and
 * keep it as the latest fix. The client connects in both modes, and onConnected starts updates,
 * builds the settings request and starts the eachMinute loop, which checks settings once per
 * second until shouldStop is set. Workout state 3 or a service-destroy event stops the loop,
 * removes updates, disconnects and unregisters from the bus.
 */
package com.weldatro.Service.Location;

import android.app.Service;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.weldatro.Otto.Events.Location.DataLocation;
import com.weldatro.Otto.Events.Location.EventLocationChanged;
import com.weldatro.Otto.Events.Location.EventLocationRequest;
import com.weldatro.Otto.Events.Location.EventLocationSettings;
import com.weldatro.Otto.Events.Location.LocationSettingsObject;
import com.weldatro.Otto.Events.Service.EventServiceOnDestroy;
import com.weldatro.Otto.Events.Workout.EventWorkoutStateChanged;
import com.weldatro.Otto.Otto;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.squareup.otto.Subscribe;

public class ManagerLocation implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
        ResultCallback<LocationSettingsResult> {

     String TAG = "ManagerLocation";
    boolean isLocationFused = false;

    Context mContext;
    DataLocation mDataLocation;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * These two are static, so every instance shares them; locationPause sets both to null and
     * locationStart creates them again.
     */
    static LocationManager mLocationManager;
    static android.location.LocationListener mLocationListener;

    static final float UPDATE_DISTANCE = 10.0f;
    /**
     * Times are in milliseconds: at most one update per 1000 ms, and 500 ms as the fused fastest
     * rate. The 10 m minimum move applies in both modes.
     */
    static final int UPDATE_INTERVAL = 1000;
    static final int UPDATE_INTERVAL_FASTEST = 500;
    private boolean Debug = false;

    Handler mHandler;
    /**
     * Despite its name, this reposts itself after 1000 ms, so settings are checked every second
     * while the client is connected and shouldStop is false. If it finds the client disconnected,
     * it does not repost, and only a later onConnected starts it again.
     */
    public Runnable eachMinute = new Runnable() {
        public void run() {
            if(mGoogleApiClient.isConnected()){
                result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,
                        mLocationSettingsRequestBuilder.build());
                // mManagerLocation is this instance, so the result arrives in onResult below.
                result.setResultCallback(mManagerLocation);
                if(!shouldStop) {
                    mHandler.postDelayed(this, 1000);
                }
            }
        }
    };
    int providerState;

    private boolean isLocationPaused = false;
    boolean shouldStop = false;
    ManagerLocation mManagerLocation;
    LocationSettingsRequest.Builder mLocationSettingsRequestBuilder;
    private LocationSettingsStates mLocationSettingsStates;
    PendingResult<LocationSettingsResult> result;
    boolean isPostStateRequested;

    private void log(String s) {
        if (Debug) {
            Log.d(TAG, s);
        }
    }

    public void setShouldStop(boolean shouldStop) {
        this.shouldStop = shouldStop;
    }

    /**
     * In fused mode a connected client requests updates into onLocationChanged; otherwise it
     * connects, and onConnected calls this method again. In GPS mode any earlier listener is
     * removed first and a new one is registered.
     */
    public void locationStart() {

        log("locationStart");
        isLocationPaused = false;

        if (isLocationFused) {

            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            }else {
                mGoogleApiClient.connect();
            }

        } else {

            // locationPause sets both static fields to null, so the LocationManager is fetched
            // again below.
            if (mLocationListener != null && mLocationManager != null) {
                locationPause();
            }

            // Each GPS fix is wrapped and posted the same way the fused path does it.
            mLocationListener = new android.location.LocationListener() {

                @Override
                public void onLocationChanged(Location location) {
                    log("Latitude GPS : " + location.getLatitude());
                    log("Longitude GPS: " + location.getLongitude());
                    mDataLocation = new DataLocation(location);
                    Otto.getInstance().post(new EventLocationChanged(mDataLocation));
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {

                }
            };

            if (mLocationManager == null) {
                mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            }
            // The GPS provider is asked for updates at least 1000 ms and 10 m apart; this overload
            // delivers callbacks on the calling thread's Looper.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL, UPDATE_DISTANCE, mLocationListener);

        }
    }

    public void locationPause() {

        log("locationPause");

        // In fused mode pausing also disconnects the client. A later locationStart reconnects it,
        // and onConnected then calls locationStart again, rebuilds the settings builder and posts
        // the loop again.
        if (isLocationFused) {
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                mGoogleApiClient.disconnect();
            }else{
                log("mGoogleApiClient not connected");
            }


        } else {
            log("removing updates for: mLocationListener");
            if (mLocationManager != null) {
                if (mLocationListener != null) {
                    mLocationManager.removeUpdates(mLocationListener);
                }
                // The manager reference is cleared even when no listener was set.
                mLocationManager = null;
                mLocationListener = null;
            }
        }
    }

    public ManagerLocation(Service service) {

        mContext = service.getApplicationContext();

        // Reads private preferences file "Prefs"; a missing key means GPS-only mode.
        isLocationFused = mContext.getSharedPreferences("Prefs", 0).getBoolean("isLocationFused", false);

        if (isLocationFused) {
            log("LOCATION IS FUSED");
        } else {
            log("LOCATION IS GPS ONLY");
            // In this class updates start only from onConnected, so GPS mode too waits for the
            // Play services client to connect.
            mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        }

        // Kept so the anonymous Runnable can pass the outer instance as the settings result
        // callback.
        mManagerLocation = this;


        // The Handler binds to the constructing thread's Looper; eachMinute runs on that thread.
        mHandler = new Handler();
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(UPDATE_INTERVAL_FASTEST);
        mLocationRequest.setSmallestDisplacement(UPDATE_DISTANCE);

        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();

        Otto.getInstance().register(this);
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "GoogleApiClient onConnected");
        locationStart();

        // The builder is created only after connecting. eachMinute is first posted just below, so
        // the loop never sees it null; EventLocationRequest checks the connection before using it.
        // setNeedBle(true) makes the check include Bluetooth LE.
        mLocationSettingsRequestBuilder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest)
                .setNeedBle(true);

        // A delay of 0 runs the first settings check as soon as the handler gets to it.
        mHandler.postDelayed(eachMinute, 0);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {

        // Only fused-mode fixes are handled here; GPS fixes go through the anonymous listener
        // instead.
        if (isLocationFused) {
            log("Latitude : " + location.getLatitude());
            log("Longitude: " + location.getLongitude());
            mDataLocation = new DataLocation(location);
            Otto.getInstance().post(new EventLocationChanged(mDataLocation));
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Subscribe
    public void onEventWorkoutStateChanged(EventWorkoutStateChanged event) {
        if (event.getStateWorkout() == null) {
            Log.d(TAG, "onEventWorkoutStateChanged:  returned");
        } else if (event.getStateWorkout().getState() == 3) {
            log("UNREGISTERING GPS SERVICE");
            setShouldStop(true);
            locationPause();
            // In fused mode locationPause has already disconnected; this covers GPS mode, where
            // the client stays connected.
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
            Otto.getInstance().unregister(this);
        }
    }

    @Subscribe
    public void onServiceDestroyed(EventServiceOnDestroy event) {
        if (event == null) {
            Log.d(TAG, "EventServiceOnDestroy:  returned");
        } else if (event.getState() == 0) {
            Log.d(TAG, "EventServiceOnDestroy:  returned STATE_NOT_SET");
        } else {

            Log.d(TAG, "EventServiceOnDestroy:");
            // Fused updates are removed here in either mode. In fused mode locationPause then
            // finds the client disconnected and only logs; in GPS mode it removes the GPS
            // listener.
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                mGoogleApiClient.disconnect();
            }
            setShouldStop(true);
            Otto.getInstance().unregister(this);
            locationPause();
        }
    }

    @Subscribe
    public void EventLocationRequest(EventLocationRequest event) {
        // Request 10 forces one settings check outside the per-second loop.
        if (event.getRequest() == 10) {
            isPostStateRequested = true;
            if (mGoogleApiClient.isConnected()) {
                result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,
                        mLocationSettingsRequestBuilder.build());
                result.setResultCallback(mManagerLocation);
            }else{
                try {
                    // The exception is thrown and caught at once only so Crashlytics records it
                    // with a stack trace; nothing reaches the caller.
                    throw new UnknownError("GoogleApiClient not connected or not present!!!");
                }catch (UnknownError e){
                    Crashlytics.logException(e);
                }

            }
        }
    }


    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {

        final Status status = locationSettingsResult.getStatus();

        LocationSettingsStates locationSettingsStates = locationSettingsResult.getLocationSettingsStates();
        // Each status code is mapped to 100, 400 or -200 and sent with the latest fix, which is
        // null before the first fix. Other codes post nothing. After SETTINGS_CHANGE_UNAVAILABLE
        // the fix is cleared, so later reports carry null until a new fix arrives.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                Otto.getInstance().post(new EventLocationSettings(new LocationSettingsObject(100, locationSettingsStates, mDataLocation)));
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                Otto.getInstance().post(new EventLocationSettings(new LocationSettingsObject(400, locationSettingsStates, mDataLocation)));
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                Otto.getInstance().post(new EventLocationSettings(new LocationSettingsObject(-200, locationSettingsStates, mDataLocation)));
                mDataLocation = null;
                break;
        }
    }
}
