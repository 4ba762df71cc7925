/*
 * Keeps the CPU running while a workout records by holding one partial wake lock, driven by bus
 * events. State 1000 acquires the lock, and state 3 or the service being destroyed releases it;
 * any other state leaves it as it is. The lock is created once in the constructor from the
 * application context and reused for every acquire.
 */
package com.weldatro.Service.Workout;

import android.app.Service;
import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.weldatro.Otto.Events.Service.EventServiceOnDestroy;
import com.weldatro.Otto.Events.Workout.EventWorkoutStateChanged;
import com.weldatro.Otto.Otto;
import com.squareup.otto.Subscribe;

public class ManagerWakeLock {

    /**
     * Acquires and holds wakelock, to keep service alive all the time
     * it handles only WORKOUT_IN_PROGRESS state
     */

    private final String TAG = getClass().getSimpleName();
    /**
     * Set to true, so each acquire and release is logged.
     */
    private boolean Debug = true;
    Context mContext;
    PowerManager.WakeLock wakeLock;
    public ManagerWakeLock(Service service){
        mContext = service.getApplication().getApplicationContext();
        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager
        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "StateWorkout.WORKOUT_IN_PROGGRESS");
        Otto.getInstance().register(this);
    }
    private void log(String s){
        if ( Debug ){
            Log.i(TAG,s);
        }
    }
    @Subscribe
    public void onEventWorkoutStateChanged( EventWorkoutStateChanged event ){

        if ( event.getStateWorkout() != null ) {
            // The isHeld checks keep at most one acquire outstanding. Android wake locks are
            // reference counted by default, so a second acquire would need a second release before
            // the lock is let go.
            if ( event.getStateWorkout().getState() == 1000 ) {
                // we acquire wake lock only when workout is recording
                if ( !wakeLock.isHeld() ){
                    log("Acquiring wakelock");
                    wakeLock.acquire();
                }
            } else  if ( event.getStateWorkout().getState() == 3 ){
                // release wake lock
                if ( wakeLock.isHeld() ){
                    log("Releasing wakelock");
                    wakeLock.release();
                }
            }
    }
    }

    @Subscribe
    public void onEventServiceOnDestroy( EventServiceOnDestroy event  ){
        // Releases the lock if a workout left it held, then unregisters so later state events can
        // no longer acquire it.
        if ( event != null ) {
            if ( wakeLock.isHeld() ){
                log("Releasing wakelock - service destroyed");
                wakeLock.release();
            }
            Otto.getInstance().unregister(this);
        }
    }
    }
