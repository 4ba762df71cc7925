/*
 * Runs as an unbound started service that creates the workout, location, notification, pause and
 * wake-lock managers, plus optional activity-recognition and speech managers, then listens on the
 * Otto bus. Workout-state events are stored in currentStateWorkout. onDestroy reads that value,
 * and a state of 2 or 1000 starts the service again with an "onTaskRemoved" extra; onStartCommand
 * turns that extra into workoutStart(true) and reopens the tracking screen. A state of 3, from a
 * workout event or a kill request, stops the service without that restart.
 */
package com.weldatro.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.weldatro.Otto.Events.Lifecycle.EventLifecycleMainScreenStateChanged;
import com.weldatro.Otto.Events.Service.EventServiceOnDestroy;
import com.weldatro.Otto.Events.Service.EventServiceRequest;
import com.weldatro.Otto.Events.Workout.EventWorkoutStateChanged;
import com.weldatro.Otto.Otto;
import com.weldatro.Service.Location.ManagerActivityRecognition;
import com.weldatro.Service.Location.ManagerLocation;
import com.weldatro.Service.Location.ManagerShouldWePause_;
import com.weldatro.Service.Workout.ManagerWakeLock;
import com.weldatro.Service.Workout.ManagerWorkout_;
import com.weldatro.Service.Workout.StateWorkout;
import com.weldatro.Service.notification.ManagerNotification;
import com.weldatro.TextToSpeech.ManagerTextToSpeech;
import com.squareup.otto.Subscribe;
import com.velralia.tracker.TrackingActivity_;

public class ServiceWorkout extends Service {

	/**
	 * Not final: ServiceWorkoutBeta replaces it in onCreate, so log output from these methods
	 * shows the subclass name.
	 */
	String TAG = "ServiceWorkout"; 

	/**
	 * Gates log; while false, only the Log.d call in onEventWorkoutStateChanged writes anything.
	 */
	private boolean Debug = false;

	ManagerWorkout_ mManagerWorkout;

	ManagerLocation mManagerLocation;

	ManagerNotification mManagerNotification;

	ManagerActivityRecognition mManagerActivityRecognition;
	
	ManagerShouldWePause_ mManagerShouldWePause;
	
	ManagerWakeLock mManagerwaWakeLock;

	ManagerTextToSpeech mManagerTextToSpeech;

	/**
	 * Starts at -100, which matches neither 2 nor 1000, so a destroy before any workout event
	 * never triggers the restart.
	 */
	StateWorkout currentStateWorkout = new StateWorkout(-100);
	
	int currentWorkoutRequest = -1;
	
	int CurrentServiceState = 0;

	/**
	 * Keeps repeated onStartCommand calls from registering this service on the bus again.
	 */
	private boolean mOttoRegistered = false;

	private void log(String message) {
		if (Debug)
			Log.d(TAG, message);
	}

	/**
	 * Returning null means clients cannot bind; the service is only started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Managers are created once and kept across later start commands. Activity
		// recognition and text-to-speech are created only when their preferences are on, so those
		// fields can stay null.
		log("onStartCommand START: " + intent);

		/* MANAGERS */
		if (mManagerLocation == null)
			mManagerLocation = new ManagerLocation(this);
		if (mManagerNotification == null)
			mManagerNotification = new ManagerNotification(this);

		if (mManagerWorkout == null)
			mManagerWorkout = ManagerWorkout_.getInstance_(this);

		// Reads the autopause preference through mManagerWorkout, so the workout manager must be
		// created before this line.
		if (mManagerActivityRecognition == null && mManagerWorkout.getPrefs().workoutAutopause().get())
			mManagerActivityRecognition = new ManagerActivityRecognition(this);
		
		if (mManagerShouldWePause == null)
			mManagerShouldWePause = ManagerShouldWePause_.getInstance_(this);
		if (mManagerwaWakeLock == null)
			mManagerwaWakeLock = new ManagerWakeLock(this);

		// The speech manager shares the workout manager's thread pool; getOr(false) treats an
		// unset preference as off.
		if (mManagerTextToSpeech == null && mManagerWorkout.getPrefs().isTtsEnabled().getOr(false) )
			mManagerTextToSpeech = new ManagerTextToSpeech(this, mManagerWorkout.getThreadPoolExecutor());
		/* MANAGERS */

		currentWorkoutRequest = 200;
		
		// A null intent means the system restarted the service
		if (intent == null) {
			log("SERVICE CRASHED - THIS IS RESTART CALLED BY SYSTEM");
			mManagerWorkout.workoutStart(true);
		} else {

			// Restarted from onDestroy while a workout was paused
			if (intent.hasExtra("onTaskRemoved")) {
				// The extra's value (1 or 2 from onDestroy) only appears in the log; hasExtra
				// alone picks this branch.
				log("SERVICE CRASHED - THIS IS RESTART CALLED BY US! -onTaskRemoved " + intent.getIntExtra("onTaskRemoved", 0));
				mManagerWorkout.workoutStart(true);
				// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
				// application context, not from an activity.
				TrackingActivity_.intent(getApplicationContext()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
			} else {
				log("SERVICE RESTARTED");
			}
		}

		if (!mOttoRegistered) {
			Otto.getInstance().register(this);
			mOttoRegistered = true;
		}

		log("onStartCommand END: ");
		// START_STICKY asks the system to recreate the service after it is killed; that restart
		// arrives with a null intent, handled above.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		log("onCreate");
	}

	/**
	 * Only reopens the tracking screen when the app's task is removed; this method stops nothing.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		log("onTaskRemoved - START");

        TrackingActivity_.intent(getApplicationContext()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();

		log("onTaskRemoved - END");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		log("onLowMemory");
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		log("onTrimMemory");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		log("onDestroy");

		// Location is paused first, whether or not a restart follows.
		if (mManagerLocation != null)
			mManagerLocation.locationPause();
		
		
		// IF WORKOUT IS AUTOPAUSED - RESTART!!!
        if(currentStateWorkout.getState() == 1000){
            // Example: a state of 1000 starts this class again with extra 1, and onStartCommand
            // then calls workoutStart(true) and reopens the tracking screen.
            Intent localIntent = new Intent(this, getClass());
            localIntent.putExtra("onTaskRemoved", 1);
            startService(localIntent);
         };
         // IF WORKOUT IS PAUSED - RESTART!!!
        if(currentStateWorkout.getState() == 2){
            {
                // State 2 does the same with extra 2; the two checks cannot both match.
                Intent localIntent = new Intent(this, getClass());
                localIntent.putExtra("onTaskRemoved", 2);
                startService(localIntent);
             }
        }


		currentWorkoutRequest = -1;
		CurrentServiceState = 100;
		
		Otto.getInstance().post(new EventServiceOnDestroy(CurrentServiceState));
		Otto.getInstance().unregister(this);
	}

	@Subscribe
	public void onEventWorkoutStateChanged(EventWorkoutStateChanged eventWorkoutStateChanged) {

		// A null state is only logged, and currentStateWorkout keeps its old value.
		if (eventWorkoutStateChanged.getStateWorkout() == null) {
			Log.d(TAG, "onEventWorkoutStateChanged:  returned");
		} else {
			log("onEventWorkoutStateChanged: " + eventWorkoutStateChanged.getStateWorkout().getState());

			// Save current state
			currentStateWorkout = eventWorkoutStateChanged.getStateWorkout();

			// Workout saved - stop the service
			if (eventWorkoutStateChanged.getStateWorkout().getState() == 3) {
				log("Stopping SERVICE");

				// stopForeground(true) also removes the notification; since currentStateWorkout
				// now holds 3, onDestroy skips its restart.
				stopForeground(true);
				stopSelf();
			}
		}
	}

	@Subscribe
	public void onEventLifecycleMainScreenStateChanged(EventLifecycleMainScreenStateChanged eventLifecycleMainScreenStateChanged) {
		log("onEventLifecycleMainScreenStateChanged - START" + eventLifecycleMainScreenStateChanged.getState());
		if (eventLifecycleMainScreenStateChanged != null) {

			// Main screen stopped
			if (eventLifecycleMainScreenStateChanged.getState() == 100) {

				log("mManagerWorkout.getState(): " + mManagerWorkout.getState().getStateString());

				// Pause location updates unless the workout is paused or autopaused
				if (mManagerWorkout.getState().getState() != 2 && mManagerWorkout.getState().getState() != 1000)
					mManagerLocation.locationPause();

				// Only state 10 stops the service here; for 2 and 1000 location updates keep
				// running, and other states leave them paused.
				if (mManagerWorkout.getState().getState() == 10) {
					log("State = WORKOUT_INITIALIZED - calling stopSelf() ");

					stopSelf();
				}

			} else {
				mManagerLocation.locationStart();
			}
		}

		log("onEventLifecycleMainScreenStateChanged - END");
	}


	@Subscribe
	public void onEventServiceRequest(EventServiceRequest eventServiceRequest) {
		log("onEventServiceRequest" + eventServiceRequest.getRequest());
		if (eventServiceRequest != null) {
			if (eventServiceRequest.getRequest() == 1) {
				log("WARNING RECEIVED REQUEST TO KILL MYSELF!!!");
				log("WARNING RECEIVED REQUEST TO KILL MYSELF!!!");
				log("WARNING RECEIVED REQUEST TO KILL MYSELF!!!");
				log("WARNING RECEIVED REQUEST TO KILL MYSELF!!!");
				log("WARNING RECEIVED REQUEST TO KILL MYSELF!!!");
				// Setting 3 before stopSelf makes onDestroy skip its restart for states 2 and
				// 1000, so the kill is not undone by a restart.
				currentStateWorkout.setState(3);
				stopForeground(true);
				stopSelf();
				log("!!!I KILLED MYSELF!!!");
			}
		}
	}
}
