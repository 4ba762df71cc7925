/*
 * Fills the height statistics of the workout argument once the layout is injected: the maximum
 * height, or a no-data text when it is not positive, and the ascent.
 */
package com.velralia.workouts;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.velralia.R;
import com.velralia.model.Workout;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_graphs_height)
public class WorkoutGraphHeight extends Fragment {

	@FragmentArg
	Workout w;

	@ViewById(R.id.tv_max_height_value)
	TextView tvMaxHeightValue;
	@ViewById(R.id.tv_climbs_value)
	TextView tvClimbsValue;

	@AfterViews
	void onAfterViews() {
		// The pattern keeps at most two decimals and drops trailing zeros, so 12.5 shows as 12.5
		// and 3.0 as 3.
		NumberFormat nf = new DecimalFormat("####0.##");
		tvMaxHeightValue
				.setText(w.getMaxHeight() > 0 ? nf.format(w.getMaxHeight())
						+ "  m " + getString(R.string.npm) : getString(R.string.no_data));
		// The ascent is formatted even when it is zero, unlike the maximum height.
		tvClimbsValue.setText(nf.format(w.getAscent())); 
		
	}
}
