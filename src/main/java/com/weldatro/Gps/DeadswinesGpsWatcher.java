/*
 * Shows a system warning notification while a workout is active and GPS is unusable, and hides it
 * otherwise. It listens on the shared Otto bus. Workout events move its state between started and
 * stopped. Location events and the provider callbacks then show or hide the notification. The
 * provider callbacks also repost their change on the bus. Callers must call onDestroy, which hides
 * the notification and unregisters from the bus.
 */
package com.weldatro.Gps;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.weldatro.Otto.Events.Location.EventGpsProviderStatusChanged;
import com.weldatro.Otto.Events.Location.EventLocationSettings;
import com.weldatro.Otto.Events.Workout.EventWorkoutStateChanged;
import com.weldatro.Otto.Otto;
import com.squareup.otto.Subscribe;
import com.velralia.R;

public class DeadswinesGpsWatcher {

    final String TAG = getClass().getSimpleName();

    public final int STATE_STARTED = 2;
    public final int STATE_STOPPED = 3;

    /**
     * Starts stopped, so no notification appears until a workout event with state 1000 arrives.
     */
    int state = STATE_STOPPED;

    NotificationManager mNotificationManager;
    Context mContext;

    public long mInterval = 1000; // 1 second by default, can be changed later
    private final Handler mHandler;

    /**
     * Set on show and cleared on hide, so repeated show calls post only once.
     */
    boolean isNotification = false;
    /**
     * The same fixed id is used to notify and to cancel, so cancel removes exactly this
     * notification.
     */
    int notificationID = 1986;


    boolean Debug = false;


    boolean isPostStateRequested = false;


    public DeadswinesGpsWatcher(Context context) {
        mContext = context;

        // Registers on the bus in the constructor, so events can arrive as soon as the object
        // exists.
        Otto.getInstance().register(this);
        // A Handler built with no arguments binds to the constructing thread's Looper, so it must
        // be built on a thread that has one.
        mHandler = new Handler();
    }

    private void log(String msg) {
        if (Debug) Log.d(TAG, msg);
    }

    @Subscribe
    public void onEventWorkoutStateChanged(EventWorkoutStateChanged event) {

        // A null workout state is ignored, leaving the current state unchanged.
        if (event.getStateWorkout() == null) {
            Log.d(TAG, "onEventWorkoutStateChanged:  returned");
            return;
        }

        // States other than 1000 and 2 are logged but change nothing.
        log("onEventWorkoutStateChanged: " + event.getStateWorkout().getState());

        // workout is being prepared
        if (event.getStateWorkout().getState() == 1000) {
            state = STATE_STARTED;
        }


        // workout has ended
        if (event.getStateWorkout().getState() == 2) {
            log("Stopping SERVICE");
            state = STATE_STOPPED;
            // Hides the notification here, because once stopped, notificationShow refuses to run.
            notificationHide();
        }
    }

    @Subscribe
    public void onEventLocationSettings(EventLocationSettings event) {

        if (event == null) return;
        // Location events are ignored while no workout is active.
        if (state == STATE_STOPPED) return;
        switch (event.getState()) {
            // location settings data
            case 400 :{

                // For state 400 the event's settings decide: usable GPS hides the notification,
                // anything else shows it.
                if (event.getLocationSettings().isGpsUsable()) {
                    notificationHide();
                }else {
                    notificationShow();
                }
                // States other than 400, 100 and -200 fall through the switch with no effect.
                break;
            }

            // location provider enabled
            case 100 : {
                notificationHide();
                break;
            }

            // location provider disabled
            case -200 : {
                notificationShow();
                break;
            }
        }
    }


    public void onGpsProviderEnabled() {
        // Posts code 3 to the bus before hiding the notification.
        Otto.getInstance().post(new EventGpsProviderStatusChanged(3));
        notificationHide();
    }



    public void onGpsProviderDisabled() {
        // Posts code 2 to the bus before showing the notification. Show still does nothing unless
        // a workout has started.
        Otto.getInstance().post(new EventGpsProviderStatusChanged(2));
        notificationShow();
    }

    public void onDestroy() {
        // Hides the notification before unregistering, so no warning is left behind for a workout
        // this object no longer tracks.
        notificationHide();


        Otto.getInstance().unregister(this);
    }


    //Notifications
    public void notificationShow() {
        log("notificationShow() " + isNotification);

        if (isNotification) return;
        // Even with GPS off, nothing is shown outside an active workout.
        if (state != STATE_STARTED) return;

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle(mContext.getString(R.string.weldatro_gpswatcher_primary))
                .setContentText(mContext.getString(R.string.deadswines_gpswatcher_secondary))
                .setOnlyAlertOnce(true)
                .setVibrate(new long[]{200, 500, 200, 500, 200, 500, 200, 500});


        // Opens the system location settings
        Intent notificationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Request code 0 and flags 0 give the same PendingIntent each time for this settings
        // intent.
        PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);

        mBuilder.setContentIntent(pIntent);
        // The manager is fetched only here. Until the first show, notificationHide returns early
        // at its null check.
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // mId allows you to update the notification later on.
        mNotificationManager.notify(notificationID, mBuilder.build());
        isNotification = true;
    }


    public void notificationHide() {

        log("notificationHide() " + isNotification);
        // If a notification was never shown, there is nothing to cancel.
        if (mNotificationManager == null) return;
        mNotificationManager.cancel(notificationID);
        // Clearing the flag lets a later show post again.
        isNotification = false;

    }
}
