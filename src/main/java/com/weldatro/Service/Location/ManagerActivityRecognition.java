/*
 * Asks Google Play services for activity-recognition updates for as long as a service lives. The
 * constructor registers on the Otto bus and starts an asynchronous connect. onConnected requests
 * updates every 2000 ms, delivered through a PendingIntent to DetectedActivitiesIntentService, and
 * onResult only logs whether that request succeeded. A service-destroy event with a non-zero state
 * removes the updates, disconnects and unregisters from the bus.
 */
package com.weldatro.Service.Location;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.weldatro.Otto.Events.Service.EventServiceOnDestroy;
import com.weldatro.Otto.Otto;
import com.weldatro.Service.Location.ActivityRecognition.DetectedActivitiesIntentService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.LocationServices;
import com.squareup.otto.Subscribe;

public class ManagerActivityRecognition implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status> {

    final String TAG = getClass().getSimpleName();
    boolean isDebug = true;
    Context mContext;
    GoogleApiClient mGoogleApiClient;
    PendingIntent mActivityDetectionPendingIntent;

    public void log(String m) {
        if(isDebug){
            Log.d(TAG, m);
        }
    }

    public ManagerActivityRecognition(Service service) {

        // Registration happens before the client connects. Unregistering happens only in
        // onServiceDestroyed, whether or not the client is connected.
        Otto.getInstance().register(this);
        // The client and the PendingIntent are both built on the application context, so no
        // reference to the service itself is kept.
        mContext = service.getApplicationContext();

        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(ActivityRecognition.API)
                .build();
        // connect() returns at once; updates are requested only in onConnected, and a failed
        // connection is only logged, so no updates arrive in that case.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        log("onConnected");
        // 2000L is the detection interval in milliseconds; the status of this request is delivered
        // to onResult.
        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(
                mGoogleApiClient,
                2000L,
                getActivityDetectionPendingIntent()
        ).setResultCallback(this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        log("onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        log("onConnectionFailed");
    }

    /**
     * PendingIntent.getService with the same context, request code 0 and target class matches the
     * PendingIntent made earlier, so removeActivityUpdates can identify the one passed when
     * updates were requested.
     */
    private PendingIntent getActivityDetectionPendingIntent() {
        if (mActivityDetectionPendingIntent != null) {
            return mActivityDetectionPendingIntent;
        }
        Intent intent = new Intent(mContext, DetectedActivitiesIntentService.class);
        // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and only replaces its
        // extras.
        return PendingIntent.getService(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onResult(Status status) {
        log("onResult().isSuccess() " + status.isSuccess());

    }

    @Subscribe
    public void onServiceDestroyed(EventServiceOnDestroy event) {
        // A null event or state 0 leaves updates and bus registration in place; only other states
        // tear down.
        if (event == null) {
            Log.d(TAG, "EventServiceOnDestroy:  returned");
        } else if (event.getState() == 0) {
            Log.d(TAG, "EventServiceOnDestroy:  returned STATE_NOT_SET");
        }else if (mGoogleApiClient.isConnected()) {
            // Updates are removed before disconnect because the call needs a connected client.
            ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(
                    mGoogleApiClient,
                    getActivityDetectionPendingIntent()
            );
            mGoogleApiClient.disconnect();
            Otto.getInstance().unregister(this);

        } else {
            // When not connected there are no updates to remove, so only the bus registration is
            // dropped.
            Otto.getInstance().unregister(this);
        }
    }
}
