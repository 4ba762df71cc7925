/*
 * Wiring subclass for ManagerShouldWePause: each getInstance_ call builds a new instance that
 * creates Prefs_ from the given context and then calls onAfterInject to register on the bus. The
 * overrides only delegate to the parent, repeating @Subscribe here on the concrete class.
 */
package com.weldatro.Service.Location;

import android.content.Context;

import com.weldatro.Otto.Events.Location.EventLocationChanged;
import com.weldatro.Otto.Events.Service.EventServiceOnDestroy;
import com.weldatro.Otto.Events.Workout.EventWorkoutRequest;
import com.weldatro.Service.Location.ActivityRecognition.EventDetectedActivity;
import com.squareup.otto.Subscribe;
import com.velralia.util.Prefs_;

public final class ManagerShouldWePause_
	extends ManagerShouldWePause
{

	private Context context_;

	private ManagerShouldWePause_(Context context) {
		context_ = context;
		init_();
	}

	public static ManagerShouldWePause_ getInstance_(Context context) {
		return new ManagerShouldWePause_(context);
	}

	private void init_() {
		// prefs is set before onAfterInject registers, since a workout request handled after that
		// reads it.
		prefs = new Prefs_(context_);
		onAfterInject();
	}

	/**
	 * Replaces the context and prefs and runs onAfterInject again.
	 */
	public void rebind(Context context) {
		context_ = context;
		init_();
	}

	@Subscribe
	@Override
public void onEventWorkoutRequest(EventWorkoutRequest event) {
		super.onEventWorkoutRequest(event);
	}

	@Subscribe
	@Override
public void onServiceDestroyed(EventServiceOnDestroy event) {
		super.onServiceDestroyed(event);
	}

	@Subscribe
	@Override
public void onEventLocationChanged(EventLocationChanged event) {
		super.onEventLocationChanged(event);
	}

	@Subscribe
	@Override
public void onEventDetectedActivity(EventDetectedActivity event) {
		super.onEventDetectedActivity(event);
	}

}
