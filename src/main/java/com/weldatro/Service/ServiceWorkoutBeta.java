/*
 * Subclass of ServiceWorkout that keeps the parent's start and destroy behaviour and overrides the
 * three bus handlers with bodies matching the parent's. In onCreate it renames TAG to its own
 * class name. Its private Debug and log shadow the parent's, so only the overridden handlers use
 * them.
 */
package com.weldatro.Service;

import android.content.Intent;
import android.util.Log;

import com.weldatro.Otto.Events.Lifecycle.EventLifecycleMainScreenStateChanged;
import com.weldatro.Otto.Events.Service.EventServiceRequest;
import com.weldatro.Otto.Events.Workout.EventWorkoutStateChanged;
import com.squareup.otto.Subscribe;

public class ServiceWorkoutBeta extends ServiceWorkout {

	private boolean Debug = false;
	
	private void log(String message) {
		if (Debug)
			Log.d(TAG, message);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Runs after super.onCreate and before any onStartCommand, so every later parent log line
		// carries this class's name.
		this.TAG = getClass().getSimpleName();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Delegates unchanged: managers, restart handling and bus registration all come from the
		// parent.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// The parent's onDestroy restarts getClass(), so a destroyed instance of this class
		// restarts as this class, not as ServiceWorkout.
		super.onDestroy();
	}

	@Override
	@Subscribe
	public void onEventWorkoutStateChanged(EventWorkoutStateChanged eventWorkoutStateChanged) {

		// A null state is only logged, through Log.d regardless of Debug.
		if (eventWorkoutStateChanged.getStateWorkout() == null) {
			Log.d(TAG, "onEventWorkoutStateChanged:  returned");
		} else {
			log("onEventWorkoutStateChanged: " + eventWorkoutStateChanged.getStateWorkout().getState());

			// Save current state
			currentStateWorkout = eventWorkoutStateChanged.getStateWorkout();

			// Workout saved - stop the service
			if (eventWorkoutStateChanged.getStateWorkout().getState() == 3) {
				log("Stopping SERVICE");

				// With state 3 stored first, the inherited onDestroy will not restart the service.
				stopForeground(true);
				stopSelf();
			}
		}
	}

	@Override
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

				// As in the parent, state 10 stops the service; states 2 and 1000 keep location
				// updates running.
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

	@Override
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
				// Marks the workout as 3 so the inherited onDestroy skips its restart.
				currentStateWorkout.setState(3);
				stopForeground(true);
				stopSelf();
				log("!!!I KILLED MYSELF!!!");
			}
		}
	}
}
