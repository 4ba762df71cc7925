/*
 * Receives activity recognition results delivered as intents, logs each probable activity with its
 * confidence when debugging is on, and passes the result to the app's event bus. onHandleIntent
 * runs on the IntentService worker thread. Posting therefore goes through a Handler on the main
 * looper created in onCreate, so subscribers receive EventDetectedActivity on the main thread.
 */
package com.weldatro.Service.Location.ActivityRecognition;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.weldatro.Otto.Otto;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;

public class DetectedActivitiesIntentService extends IntentService {
    private final String TAG = getClass().getSimpleName();
    private boolean Debug = false;
    ActivityRecognitionResult result;
    Handler handler;
    public DetectedActivitiesIntentService() {
        super("Detected-Activities-IntentService");
    }
    private void log(String s){
        if (Debug) {
            Log.d(TAG,s);
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        log("onHandleIntent()");
        // Yields null when the intent carries no recognition result, and in that case nothing is
        // posted.
        result = ActivityRecognitionResult.extractResult(intent);
        if (result == null) {
            log("returning activity result is null");
        } else {
            Intent localIntent = new Intent(Constants.BROADCAST_ACTION);
            ArrayList<DetectedActivity> detectedActivities = (ArrayList) result.getProbableActivities();
            log("activities detected");
            for (DetectedActivity da: detectedActivities) {
                log(Constants.getActivityString(this.getApplicationContext(), da.getType() ) + " " + da.getConfidence() + "%" );
            }
            // The result field is overwritten by the next intent, so the runnable captures this
            // intent's result in a final local before it runs later on the main thread.
            final ActivityRecognitionResult postedResult = result;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Otto.getInstance().post(new EventDetectedActivity(postedResult));
                }
            });
        }
    }
}
