/*
 * Holds a workout's distance in meters, time in seconds and calories under three shared keys,
 * which WorkoutAttributesFragment writes; the page is complete once distance and time are both
 * non-zero.
 */
package com.velralia.workouts.wizard;

import android.support.v4.app.Fragment;

import com.velralia.util.libwizardpager.model.ModelCallbacks;
import com.velralia.util.libwizardpager.model.Page;
import com.velralia.util.libwizardpager.model.ReviewItem;

import java.util.ArrayList;

public class WorkoutAttributesPage extends Page {

	public static final String DISTANCE = "distance";
	public static final String TIME = "time";
	public static final String CALORIES = "calories";

	public WorkoutAttributesPage(ModelCallbacks callbacks, String title) {
		super(callbacks, title);
	}

	@Override
	public Fragment createFragment() {
		return WorkoutAttributesFragment.create(getKey());
	}

	@Override
	public void getReviewItems(ArrayList<ReviewItem> dest) {
		// Shows the raw doubles, distance on the first line and time on the second, for example
		// "12340.0" and "3725.0".
		dest.add(new ReviewItem(getTitle(), mData.getDouble(DISTANCE) + "\n"
				+ mData.getDouble(TIME), getKey()));
	}

	@Override
	public boolean isCompleted() {
		// Missing keys read as 0.0, so the page stays incomplete until both a distance and a time
		// have been picked.
		return mData.getDouble(DISTANCE) != 0 && mData.getDouble(TIME) != 0;
	}
}
