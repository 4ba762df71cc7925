/*
 * Lets the user enter a workout's distance and duration with number pickers and stores them in the
 * page's data as meters under DISTANCE and seconds under TIME. Each picker change rebuilds the
 * whole value from all pickers, stores it, notifies the page and recomputes calories into
 * CALORIES. The activity type chosen on another wizard page sets the MET value used for calories.
 * onAttach must run before onCreate, because onCreate gets both pages through the callbacks.
 */
package com.velralia.workouts.wizard;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.tracker.WorkoutType;
import com.velralia.util.libwizardpager.model.Page;
import com.velralia.util.libwizardpager.ui.PageFragmentCallbacks;

public class WorkoutAttributesFragment extends Fragment {
	private static final String TAG = WorkoutAttributesFragment.class
			.getSimpleName();

	protected static final String ARG_KEY = "key";

	private PageFragmentCallbacks mCallbacks;
	private String mKey;
	private Page mPage;
	private NumberPicker npAttr1_1;
	private NumberPicker npAttr1_2;
	private NumberPicker npAttr2_1;
	private NumberPicker npAttr2_2;
	private NumberPicker npAttr2_3;
	private int typeId;

	public static WorkoutAttributesFragment create(String key) {
		Bundle args = new Bundle();
		args.putString(ARG_KEY, key);

		WorkoutAttributesFragment f = new WorkoutAttributesFragment();
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mKey = getArguments().getString(ARG_KEY);
		mPage = mCallbacks.onGetPage(mKey);
		// The activity-type page is fetched using the localized "choose activity type" string as
		// its key, and the cast requires that page to be a WorkoutTypePage.
		WorkoutTypePage workoutTypePage = (WorkoutTypePage) mCallbacks
				.onGetPage(getString(R.string.choose_activity_type));
		String type = workoutTypePage.getData().getString("type_name");
		typeId = WorkoutType.findId(type);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_wizard_attributes,
				container, false);

		TextView tvAttr1Title = (TextView) rootView
				.findViewById(R.id.tv_attr_title1);
		TextView tvAttr2Title = (TextView) rootView
				.findViewById(R.id.tv_attr_title2);

		rootView.findViewById(R.id.layout_switch).setVisibility(View.GONE);
		rootView.findViewById(R.id.layout_attr1).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.layout_attr2).setVisibility(View.VISIBLE);

		npAttr1_1 = (NumberPicker) rootView.findViewById(R.id.np_attr1_1);
		npAttr1_2 = (NumberPicker) rootView.findViewById(R.id.np_attr1_2);
		npAttr2_1 = (NumberPicker) rootView.findViewById(R.id.np_attr2_1);
		npAttr2_2 = (NumberPicker) rootView.findViewById(R.id.np_attr2_2);
		npAttr2_3 = (NumberPicker) rootView.findViewById(R.id.np_attr2_3);

		TextView tvAttr1_1 = (TextView) rootView.findViewById(R.id.tv_attr1_1);
		tvAttr1_1.setText("km");

		tvAttr1Title.setText(R.string.distance);
		npAttr1_1.setMinValue(0);
		npAttr1_1.setMaxValue(1000);
		npAttr1_2.setMinValue(0);
		npAttr1_2.setMaxValue(99);
		npAttr1_2.setFormatter(new NumberPicker.Formatter() {

			@Override
			public String format(int value) {
				// Example: picker value 25 is shown as "250".
				return String.valueOf(value * 10);
			}
		});

		tvAttr2Title.setText(R.string.time);
		npAttr2_1.setMinValue(0);
		npAttr2_2.setMinValue(0);
		npAttr2_3.setMinValue(0);
		npAttr2_1.setMaxValue(23);
		npAttr2_2.setMaxValue(59);
		npAttr2_3.setMaxValue(59);

		// Bundle.getDouble returns 0.0 for a missing key, so a fresh page starts with all pickers
		// at zero.
		double storedDistance = mPage.getData().getDouble(
				WorkoutAttributesPage.DISTANCE);
		// Example: 12340 m gives 12 km and 12340 % 1000 / 10 = 34, shown as 340.
		npAttr1_1.setValue((int) (storedDistance / 1000));
		npAttr1_2.setValue((int) (storedDistance % 1000 / 10));
		double storedTime = mPage.getData().getDouble(WorkoutAttributesPage.TIME);
		// Example: 3725 s gives 1 hour, 725 / 60 = 12 minutes and 5 seconds.
		npAttr2_1.setValue((int) (storedTime / 3600));
		npAttr2_2.setValue((int) (storedTime % 3600 / 60));
		npAttr2_3.setValue((int) (storedTime % 60));

		npAttr1_1.setOnValueChangedListener(pickerChangeListener1);
		npAttr1_2.setOnValueChangedListener(pickerChangeListener1);
		npAttr2_1.setOnValueChangedListener(pickerChangeListener2);
		npAttr2_2.setOnValueChangedListener(pickerChangeListener2);
		npAttr2_3.setOnValueChangedListener(pickerChangeListener2);

		return rootView;
	}

	private NumberPicker.OnValueChangeListener pickerChangeListener1 = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// The update runs in a Runnable posted to the current thread's looper, so it reads the
			// picker values after this callback has returned.
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					// Example: pickers at 12 and 34 store 12 * 1000 + 34 * 10 = 12340 m.
					double distance = npAttr1_1.getValue() * 1000
							+ npAttr1_2.getValue() * 10;
					mPage.getData().putDouble(WorkoutAttributesPage.DISTANCE,
							distance);
					mPage.notifyDataChanged();
					calculateCalories();
				}
			});

		}
	};

	private NumberPicker.OnValueChangeListener pickerChangeListener2 = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					// Example: 1, 12 and 5 store 3600 + 720 + 5 = 3725 s.
					double time = npAttr2_1.getValue() * 60 * 60
							+ npAttr2_2.getValue() * 60 + npAttr2_3.getValue();
					mPage.getData().putDouble(WorkoutAttributesPage.TIME, time);
					mPage.notifyDataChanged();
					calculateCalories();
				}
			});

		}
	};

	/**
	 * Calories are computed only when distance and time are both non-zero, otherwise 0 is stored.
	 * Speed is in km/h: 10000 m in 3600 s gives 10 km/h; if getMets returned 8 for that, calories
	 * = 8 * 71 * 60 minutes = 34080.
	 */
	private void calculateCalories() {
		long calories = 0;
		double distance = mPage.getData().getDouble(
				WorkoutAttributesPage.DISTANCE);
		double time = mPage.getData().getDouble(WorkoutAttributesPage.TIME);
		if (distance != 0 && time != 0) {
			double speed = distance / 1000 / (time / 3600);
			double mets = WorkoutType.getMets(typeId, speed);
			calories = (long) (mets * 71 * (time / 60));// 71 - average weight
		}

		mPage.getData().putDouble(WorkoutAttributesPage.CALORIES, calories);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof PageFragmentCallbacks)) {
			throw new ClassCastException(
					"Activity must implement PageFragmentCallbacks");
		}

		mCallbacks = (PageFragmentCallbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

}
