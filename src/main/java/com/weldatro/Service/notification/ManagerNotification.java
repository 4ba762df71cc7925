/*
 * Keeps an ongoing notification in step with the workout state and turns taps on its buttons into
 * workout requests. The Service constructor registers this object as a receiver for its own action
 * string and subscribes it to the Otto bus. Each EventWorkoutStateChanged rebuilds the
 * notification with a pause or resume button. Those buttons broadcast an intent whose "message"
 * extra onReceive maps to an EventWorkoutRequest posted back on the bus. A stopped workout or a
 * destroyed service cancels the notification and detaches the object from both channels.
 */
package com.weldatro.Service.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.weldatro.Otto.Events.Notification.EventNotificationActionTaken;
import com.weldatro.Otto.Events.Service.EventServiceOnDestroy;
import com.weldatro.Otto.Events.Workout.EventWorkoutRequest;
import com.weldatro.Otto.Events.Workout.EventWorkoutStateChanged;
import com.weldatro.Otto.Otto;
import com.weldatro.Service.Workout.StateWorkout;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;
import com.velralia.R;
import com.velralia.tracker.TrackingActivity_;

public class ManagerNotification extends BroadcastReceiver {

	String TAG = "ManagerNotification";
	private boolean Debug = false;

	private Context mContext;
	private Notification mNotification;

	/**
	 * Static, so every instance shares one builder; onWorkoutStateChanged creates it only while it
	 * is null.
	 */
	private static NotificationCompat.Builder builder = null;
	NotificationManager notificationManager;
	/**
	 * A single id means each notify replaces the notification already shown, and cancel with this
	 * id removes it.
	 */
	public static final int NOTIFICATION_ID = 1989;

	private Intent intentPause, intentStart,intentStop;
	private PendingIntent piPause, piStart, piStop;

	int action;

	private int notificationAction = 0;

	/**
	 * Request codes for the broadcast PendingIntents. Extras do not make PendingIntents distinct,
	 * so separate codes stop FLAG_UPDATE_CURRENT on one button from overwriting the other's
	 * message.
	 */
	private int ACTION_PAUSE = 1;
	private int ACTION_RESUME = 2;

	/**
	 * Serves as both the receiver's filter and the action of every button intent, so only these
	 * intents reach onReceive.
	 */
	private String INTENTFILTER = ManagerNotification.class.getCanonicalName();

    private Service mService;
	private StateWorkout currentWorkoutState;

    /**
     * Leaves all fields unset. Only the Service constructor registers for the broadcasts
     * and the bus.
     */
    public ManagerNotification() {
		
	};
	
	/**
	 * init runs before the bus registration. Registering with Otto can deliver produced events to
	 * this object's subscribers at once, so the fields init sets must already be in place.
	 */
	public ManagerNotification(Service service) {
        mContext =   service.getApplicationContext();
        mService = service;
		init();
		Otto.getInstance().register(this);
		
	}

	private void init() {
		log("init()");
		intentStart = new Intent(
				INTENTFILTER);
		notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        mContext.registerReceiver(this, new IntentFilter(INTENTFILTER));

        intentPause = new Intent(INTENTFILTER);
        intentPause.putExtra("message", "ACTION_PAUSE");

        piPause = PendingIntent.getBroadcast(mContext, ACTION_PAUSE, intentPause,
				PendingIntent.FLAG_UPDATE_CURRENT);

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The "message" extra chooses the request: "ACTION_PAUSE" posts EventWorkoutRequest(400),
		// "ACTION_RESUME" posts EventWorkoutRequest(100), and any other text is only logged.
		String message = intent.getStringExtra("message");
		log("Got message: " + message);
        if (message.equals("ACTION_PAUSE")) {
            Otto.getInstance().post(new EventWorkoutRequest(400));
 		} else if(message.equals("ACTION_RESUME")) {
            Otto.getInstance().post(new EventWorkoutRequest(100));
        } else {
            log("WTF: " + message);
        }
	}

	/**
	 * Otto calls this when a subscriber to EventNotificationActionTaken registers, handing it an
	 * event that carries the current notificationAction.
	 */
	@Produce
	public EventNotificationActionTaken produceEventNotificationActionTaken() {
		log("produceEventNotificationActionTaken");
		return new EventNotificationActionTaken(notificationAction);
	}

	@Subscribe
	public void onServiceDestroyed(EventServiceOnDestroy event) {
		log("onServiceDestroyed: ");
        // A null event or state 0 leaves the notifications and the bus registration alone. Any
        // other state cancels all of this app's notifications and unregisters from the broadcasts
        // and the bus.
        if (event == null) {
            Log.d(TAG, "EventServiceOnDestroy:  returned");
        } else if (event.getState() == 0) {
            Log.d(TAG, "EventServiceOnDestroy:  returned STATE_NOT_SET");
        } else {
            if (notificationManager != null) {
                log("CLEARING ALL NOTIFICATIONS");
                notificationManager.cancelAll();
            }
            mContext.unregisterReceiver(this);
            Otto.getInstance().unregister(this);
        }
	}

	/**
	 * Example: state 1000 rebuilds the notification with a pause button and posts it. State 2 does
	 * the same with a resume button. State 10 only makes sure a builder exists and posts nothing.
	 */
	@Subscribe
	public void onWorkoutStateChanged(EventWorkoutStateChanged event) {
		log("onWorkoutStateChanged");
		if (event.getStateWorkout() == null) {
			log("Returned event null");
            return;
		} else {
			currentWorkoutState = event.getStateWorkout();
            log("onWorkoutState: " +  currentWorkoutState.getState());
			if (currentWorkoutState.getState() == StateWorkout.WORKOUT_STATE_NOT_SET) {
				log("Returned event WORKOUT_STATE_NOT_SET");
				return;
			} else {
				if (builder == null) 
					createNotification();
				

				// Removes the notification and detaches from both the broadcasts and the
				// bus, so this instance receives nothing further.
				if (currentWorkoutState.getState() == StateWorkout.WORKOUT_STOPPED) {
					log("WORKOUT_STOPPED");
					notificationManager.cancel(NOTIFICATION_ID);
					mContext.unregisterReceiver(this);
					Otto.getInstance().unregister(this);

				} else if ((currentWorkoutState.getState() == StateWorkout.WORKOUT_IN_PROGGRESS)) {
					log("WORKOUT_IN_PROGGRESS ");	

					// Starting from a fresh base builder keeps the notification to one button,
					// since addAction appends to whatever actions the builder already holds.
					builder = null;
					tmp();
					
					intentPause = new Intent(INTENTFILTER);
					intentPause.putExtra("message", "ACTION_PAUSE");
					piPause = PendingIntent.getBroadcast(mContext, ACTION_PAUSE, intentPause,
                            PendingIntent.FLAG_UPDATE_CURRENT);
 					
					builder.addAction(R.drawable.ic_action_pause,mContext.getString(R.string.pause), piPause);
					
					
					// Posting under NOTIFICATION_ID replaces the paused-state notification if one
					// is showing.
					mNotification = builder.build();
					notificationManager.notify(NOTIFICATION_ID,mNotification);
				} 
				else if ((currentWorkoutState.getState() == StateWorkout.WORKOUT_PAUSED)) {
					log("WORKOUT_PAUSED ");	
					builder = null;
					tmp();
					intentStart = new Intent(
							INTENTFILTER);
					intentStart.putExtra("message", "ACTION_RESUME");
					piStart = PendingIntent.getBroadcast(mContext, ACTION_RESUME, intentStart,
                            PendingIntent.FLAG_UPDATE_CURRENT);
					builder.addAction(R.drawable.ic_action_play, mContext.getString(R.string.start),piStart);

					builder.build();
					mNotification = builder.build();
					notificationManager.notify(NOTIFICATION_ID,mNotification);
				} 
			}
		}
	}

	private void log(String s) {

		if (Debug)
			Log.d(TAG, s);
	}
	
	private void notificationHide() {
		log("notificationHide");
	}
	
	/**
	 * Recreates the builder and the cached notification if either is missing, then posts
	 * mNotification under NOTIFICATION_ID.
	 */
	private void notificationUpdate() {
		log("notificationUpdate");
		if(builder == null || mNotification ==  null) {
            createNotification();
        } 
		
		notificationManager.notify(NOTIFICATION_ID,mNotification);
	}
	
	/**
	 * Replaces the shared builder with one holding only the base content and adds no actions or
	 * build. Tapping opens TrackingActivity with CLEAR_TOP and SINGLE_TOP, which reuse an existing
	 * instance instead of stacking a new one. setOngoing keeps the notification from being swiped
	 * away.
	 */
	private void tmp() {
			log("tmp()");
			builder = new NotificationCompat.Builder(
					mContext);
			Intent notificationIntent = TrackingActivity_.intent(mContext).get();
			notificationIntent
		.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

			PendingIntent piontentIntent = PendingIntent.getActivity(mContext, 0,
					notificationIntent, 0);

			builder.setContentTitle(mContext.getString(R.string.app_name))
					.setContentText(mContext.getString(R.string.application_is_working))
					.setSmallIcon(R.drawable.ikona_notyfikacji)
					.setLargeIcon(
							BitmapFactory.decodeResource(mContext
									.getResources(),
									R.drawable.ikona_aplikacji_android))
					.setContentIntent(piontentIntent)
					.setPriority(NotificationCompat.PRIORITY_MAX)
					.setOngoing(true);
	}
	
	/**
	 * Sets up the same base content as tmp and also builds mNotification, but does not post it.
	 */
	private void createNotification() {
		log("createNotification");
		builder = new NotificationCompat.Builder(
				mContext);
		Intent notificationIntent = TrackingActivity_.intent(mContext).get();
		notificationIntent
	.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent piontentIntent = PendingIntent.getActivity(mContext, 0,
				notificationIntent, 0);

		builder.setContentTitle(mContext.getString(R.string.app_name))
				.setContentText(mContext.getString(R.string.application_is_working))
				.setSmallIcon(R.drawable.ikona_notyfikacji)
				.setLargeIcon(
						BitmapFactory.decodeResource(mContext
								.getResources(),
								R.drawable.ikona_aplikacji_android))
				.setContentIntent(piontentIntent)
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setOngoing(true);

        mNotification = builder.build();
	}

}
