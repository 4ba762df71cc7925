/*
 * Fills the average and maximum speed views from the workout argument once the layout is injected,
 * with both values shown in km/h.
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

@EFragment(R.layout.fragment_graphs_speed)
public class WorkoutGraphSpeed extends Fragment {
	
	
	@FragmentArg
	Workout w;
	
	@ViewById (R.id.tv_avg_speed_value)
	TextView tvAvgSpeedValue;
	
	@ViewById (R.id.tv_max_speed_value)
	TextView tvMaxSpeedValue;
	
	
	@AfterViews
	void onAfterViews(){
		NumberFormat nf = new DecimalFormat("####0.##");
		// The average is joined as its raw string form without the decimal format, while the
		// maximum is limited to two decimals.
		tvAvgSpeedValue.setText(w.getAvgSpeedNotRounded() + " km/h");
		tvMaxSpeedValue.setText(nf.format(w.getMax_speed()) + " km/h");
		
	
	}
}
