/*
 * Text page for the route location that also carries the workout, whose path the fragment uses to
 * look up addresses; its setters return the page so they can be chained.
 */
package com.velralia.workouts.wizard;

import com.velralia.custom.Fragment;
import com.velralia.model.Workout;
import com.velralia.util.libwizardpager.model.ModelCallbacks;
import com.velralia.util.libwizardpager.model.TextPage;

public class RouteLocationPage extends TextPage {
	String mHint;

	private Workout workout;

	public RouteLocationPage(ModelCallbacks callbacks, String title) {
		super(callbacks, title);
	}

	@Override
	public Fragment createFragment() {
		// setWorkout must be called before the fragment is created, since the fragment reads the
		// workout's path when it becomes visible.
		return RouteLocationFragment.create(getKey(), workout);
	}

	public RouteLocationPage setHint(String text) {
		mHint = text;
		return this;
	}

	public RouteLocationPage setWorkout(Workout workout) {
		this.workout = workout;
		return this;
	}
	
	public Workout getWorkout() {
		return workout;
	}
}
