/*
 * Decides whether a workout should auto-pause and announces the result as
 * EventLocationShouldWePause on the Otto bus. Bus events record the time of the last location fix
 * and the last detected activity, and a Handler-driven Runnable re-evaluates them every 4000 ms.
 * Workout requests start, delay or stop that loop based on the autopause preference read on each
 * request, and a service-destroy event stops it and unregisters. Instances come from the generated
 * subclass, which injects prefs and then calls onAfterInject to register on the bus.
 */
package com.weldatro.Service.Location;

import android.os.Handler;
import android.util.Log;

import com.weldatro.Otto.Events.Location.EventLocationChanged;
import com.weldatro.Otto.Events.Location.EventLocationShouldWePause;
import com.weldatro.Otto.Events.Service.EventServiceOnDestroy;
import com.weldatro.Otto.Events.Workout.EventWorkoutRequest;
import com.weldatro.Otto.Otto;
import com.weldatro.Service.Location.ActivityRecognition.EventDetectedActivity;
import com.google.android.gms.location.DetectedActivity;
import com.squareup.otto.Subscribe;
import com.velralia.util.Prefs_;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class ManagerShouldWePause{

    private final String TAG = getClass().getSimpleName();
    boolean isDebug = true;
    Handler mHandler;
    /**
     * Times in epoch milliseconds; they stay 0 until a fix or activity arrives while autopause is
     * on.
     */
    long stampLocation, stampActivity;
    DetectedActivity lastDetectedActivity;

    /**
     * The loop period is delay * 4, i.e. 4000 ms.
     */
    long delay = 1000;
    static final int INTERVAL_SHORT = 1000;
    /**
     * INTERVAL_MEDIUM is 30000 ms and INTERVAL_LONG 60000 ms.
     */
    static final int INTERVAL_MEDIUM = INTERVAL_SHORT * 30;
    static final int INTERVAL_LONG = INTERVAL_SHORT * 60;
    boolean isAutoPauseEnabled = false;
    boolean isPause = false;

    public void log(String m) {
        if(isDebug){
            Log.d(TAG, m);
        }
    }

    /**
     * Checks run in order: a STILL activity wins first, then no fix for over 60000 ms, otherwise
     * no pause. Example: last fix at 0, check at 61000 while walking gives 61000 > 60000, so
     * pause. With no fix ever, stampLocation is 0 and the gap is huge, so pause. A STILL activity
     * counts until a newer activity replaces it.
     */
    public Runnable calculate = new Runnable() {
        public void run() {

            if(lastDetectedActivity != null && lastDetectedActivity.getType() == DetectedActivity.STILL){
                Otto.getInstance().post(new EventLocationShouldWePause(true));
                isPause = true;
                log("PAUZA - TURE - still");
            }else if(System.currentTimeMillis() - stampLocation > INTERVAL_LONG){
                Otto.getInstance().post(new EventLocationShouldWePause(true));
                isPause = true;
                log("PAUZA - TURE - stampLocation > INTERVAL_LONG");
            }else {
                Otto.getInstance().post(new EventLocationShouldWePause(false));
                isPause = false;
                log("PAUZA - FALSE");
            }
            // The repost is unconditional, so only removeCallbacks stops the loop.
            mHandler.postDelayed(this, delay * 4 );

        }
    };


    public ManagerShouldWePause() {

    }

    @Pref
    Prefs_ prefs;

    @AfterInject
    void onAfterInject() {
        // Called after prefs is injected; onEventWorkoutRequest reads prefs, so registration must
        // not happen earlier.
        Otto.getInstance().register(this);
    }

    private void initHandler() {
        if(isAutoPauseEnabled && mHandler == null){
            mHandler = new Handler();
            mHandler.postDelayed(calculate, 0);
        }
    }

    @Subscribe
    public void onEventDetectedActivity(EventDetectedActivity event) {
        // Events are dropped while autopause is off, which includes the time before the first
        // workout request sets the flag.
        if(isAutoPauseEnabled){
            if (event != null) {
                stampActivity = System.currentTimeMillis();
                lastDetectedActivity = event.getMostProbableActivity();
            }
        }

    }

    @Subscribe
    public void onEventLocationChanged(EventLocationChanged event) {

        if(isAutoPauseEnabled){
            if (event != null) {
                stampLocation = System.currentTimeMillis();
            }
        }



    }

    @Subscribe
    public void onEventWorkoutRequest(EventWorkoutRequest event) {
        // The preference is reread on every request; when it is off, any pending check is removed.
        isAutoPauseEnabled = prefs.workoutAutopause().get();
        if ( isAutoPauseEnabled ) {

            // Request 200 creates the handler if needed and schedules the first check 60000 ms
            // later; the removeCallbacks before it keeps two chains from running. Request 100
            // reschedules only when a handler exists, and 400 stops checks until the next 100 or
            // 200.
            if (event.getRequest() == 200) {

                log("Manual START - deleying for: " + INTERVAL_LONG);
                if(mHandler == null){
                    mHandler = new Handler();
                }
                mHandler.removeCallbacks(calculate);
                mHandler.postDelayed(calculate, INTERVAL_LONG);
            } else if (event.getRequest() == 100) {
                if (mHandler != null) {
                    mHandler.removeCallbacks(calculate);
                    mHandler.postDelayed(calculate, INTERVAL_LONG);
                    log("Manual RESUME - deleying for: " + INTERVAL_LONG);
                }

            } else if (event.getRequest() == 400) {
                if (mHandler != null) {
                    log("Manual PAUSE - stopping until manual resume");
                    mHandler.removeCallbacks(calculate);
                }
            }
        }else {
            if (mHandler != null) {
                mHandler.removeCallbacks(calculate);
            }
        }
    }

    @Subscribe
    public void onServiceDestroyed(EventServiceOnDestroy event) {
        if (event == null) {
            Log.d(TAG, "EventServiceOnDestroy:  returned");
        } else if (event.getState() == 0) {
            Log.d(TAG, "EventServiceOnDestroy:  returned STATE_NOT_SET");
        } else {
            // The handler is null when the loop was never started.
            if(mHandler != null){
                mHandler.removeCallbacks(calculate);
            }
            Otto.getInstance().unregister(this);
        }
    }

}
