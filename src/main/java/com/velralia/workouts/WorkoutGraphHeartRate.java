/*
 * Shows a workout's heart-rate statistics once the layout is injected: average and maximum bpm,
 * five zone ranges read from preferences, the time spent in each zone and a pie chart of samples
 * per zone. onAfterViews stores the workout's samples in listHR and then runs
 * calculateAvergeAndMax and calculateHeartZones, which both read that list. Zone times come from
 * the gaps between consecutive sample times, which calculateTime2 sums and formats as HH:mm:ss.
 */
package com.velralia.workouts;

import android.graphics.Color;
import android.support.v4.app.Fragment;

import com.velralia.R;
import com.velralia.model.Hr;
import com.velralia.model.Workout;
import com.velralia.util.Prefs_;
import com.velralia.widget.RobotoTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.PieChartView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_graphs_heartrate)
public class WorkoutGraphHeartRate extends Fragment {
	/**
	 * Bound to the view with id chartOuter even though the field says inner; calculateHeartZones
	 * gives it its data and settings.
	 */
	@ViewById(R.id.chartOuter)
	PieChartView chartInnner;
	private PieChartData dataInner;
	/**
	 * Created in onAfterViews and filled with exactly five slices by calculateHeartZones, one per
	 * zone in zone order.
	 */
	private List<SliceValue> valuesInner;
	private final String TAG = getClass().getSimpleName();

	@Pref
	Prefs_ prefs;

	@FragmentArg
	Workout w;

	@ViewById(R.id.tv_hr_1)
	RobotoTextView tv_hr_1;
	@ViewById(R.id.tv_hr_2)
	RobotoTextView tv_hr_2;
	@ViewById(R.id.tv_hr_3)
	RobotoTextView tv_hr_3;
	@ViewById(R.id.tv_hr_4)
	RobotoTextView tv_hr_4;
	@ViewById(R.id.tv_hr_5)
	RobotoTextView tv_hr_5;

	@ViewById(R.id.tv_hr_1_1)
	RobotoTextView tv_hr_1_1;
	@ViewById(R.id.tv_hr_2_2)
	RobotoTextView tv_hr_2_2;
	@ViewById(R.id.tv_hr_3_3)
	RobotoTextView tv_hr_3_3;
	@ViewById(R.id.tv_hr_4_4)
	RobotoTextView tv_hr_4_4;
	@ViewById(R.id.tv_hr_5_5)
	RobotoTextView tv_hr_5_5;

	@ViewById(R.id.tvHrAverger)
	RobotoTextView tvHrAverger;
	@ViewById(R.id.tvHrMax)
	RobotoTextView tvHrMax;

	/**
	 * Heart-rate samples of the workout argument; both calculation methods read it and expect it
	 * to be set first.
	 */
	ArrayList<Hr> listHR;

	@AfterViews
	void onAfterViews() {

		// Must be created before calculateHeartZones runs, since that method appends the slices to
		// it.
		this.valuesInner = new ArrayList<SliceValue>();
		this.listHR = w.getHrStats();
		calculateAvergeAndMax();
		this.calculateHeartZones();

	}

	/**
	 * Sums and maximises bpm in one pass; with no samples both views show 0 and no division takes
	 * place.
	 */
	public void calculateAvergeAndMax() {
		int avger = 0;
		int max = 0;
		for (int i = 0; i < listHR.size(); i++) {
			avger = avger + listHR.get(i).getBpm();
			if (listHR.get(i).getBpm() > max) {
				max = listHR.get(i).getBpm();
			}
		}

		tvHrMax.setText("" + max);
		// Integer division truncates, so samples of 100 and 101 bpm give 201 / 2 = 100.
		tvHrAverger.setText("" + (listHR.isEmpty() ? 0 : avger / listHR.size()));

	}

	public void calculateHeartZones() {

		// hr1 only feeds the first label; the samples are sorted into zones by the hr2 to hr5
		// thresholds alone.
		int bliginnerZone = prefs.hr1().get();
		int liginnerZone = prefs.hr2().get();
		int bliouterZone = prefs.hr3().get();
		int liouterZone = prefs.hr4().get();
		int li5zoneState = prefs.hr5().get();

		// Each range ends one below the next threshold, so thresholds 100, 120, 140, 160 and 180
		// give labels 100-119, 120-139, 140-159, 160-179 and 180.
		tv_hr_1.setText("" + bliginnerZone + "-" + (liginnerZone - 1));
		tv_hr_2.setText("" + liginnerZone + "-" + (bliouterZone - 1));
		tv_hr_3.setText("" + bliouterZone + "-" + (liouterZone - 1));
		tv_hr_4.setText("" + liouterZone + "-" + (li5zoneState - 1));
		tv_hr_5.setText("" + li5zoneState);

		// Color sliceHr
		int colorInner1 = Color.argb(100, 255, 61, 0);
		int colorInner2 = Color.argb(100, 255, 80, 25);
		int colorInner3 = Color.argb(100, 255, 100, 52);
		int colorInner4 = Color.argb(100, 255, 119, 77);
		int colorInner5 = Color.argb(100, 255, 140, 103);

		int colorGrey = getResources().getColor(R.color.app_dark_grey);

		tv_hr_1.setBackgroundColor(colorInner1);
		tv_hr_1.setTextColor(Color.WHITE);
		tv_hr_2.setBackgroundColor(colorInner2);
		tv_hr_2.setTextColor(Color.WHITE);
		tv_hr_3.setBackgroundColor(colorInner3);
		tv_hr_3.setTextColor(Color.WHITE);
		tv_hr_4.setBackgroundColor(colorInner4);
		tv_hr_4.setTextColor(Color.WHITE);
		tv_hr_5.setBackgroundColor(colorInner5);
		tv_hr_5.setTextColor(Color.WHITE);

		tv_hr_1_1.setBackgroundColor(colorGrey);
		tv_hr_1_1.setTextColor(Color.WHITE);
		tv_hr_2_2.setBackgroundColor(colorGrey);
		tv_hr_2_2.setTextColor(Color.WHITE);
		tv_hr_3_3.setBackgroundColor(colorGrey);
		tv_hr_3_3.setTextColor(Color.WHITE);
		tv_hr_4_4.setBackgroundColor(colorGrey);
		tv_hr_4_4.setTextColor(Color.WHITE);
		tv_hr_5_5.setBackgroundColor(colorGrey);
		tv_hr_5_5.setTextColor(Color.WHITE);

		// Calculate duration for specific Zones
		ArrayList<Hr> list1 = new ArrayList<Hr>();
		ArrayList<Hr> list2 = new ArrayList<Hr>();
		ArrayList<Hr> list3 = new ArrayList<Hr>();
		ArrayList<Hr> list4 = new ArrayList<Hr>();
		ArrayList<Hr> list5 = new ArrayList<Hr>();

		ArrayList<Long> listTime1 = new ArrayList<Long>();
		ArrayList<Long> listTime2 = new ArrayList<Long>();
		ArrayList<Long> listTime3 = new ArrayList<Long>();
		ArrayList<Long> listTime4 = new ArrayList<Long>();
		ArrayList<Long> listTime5 = new ArrayList<Long>();

		long tmpTime = 0;
		// A sample with bpm 130 under thresholds 120, 140, 160 and 180 falls in zone 2 and adds
		// its time minus the previous sample's time to listTime2. The interval that ends at a
		// sample is credited to that sample's zone.
		for (int i = 0; i < listHR.size(); i++) {

			int currentBPM = listHR.get(i).getBpm();

			// tmpTime holds the previous sample's time, so it is seeded from the first sample.
			if (i == 0) {
				tmpTime = listHR.get(i).getTime();
			}

			// Zone 1 also takes any bpm below the hr1 value, because no lower bound is checked.
			if (currentBPM < liginnerZone) {
				// first zone
				list1.add(listHR.get(i));
				// The first sample has no predecessor, so its raw time is added instead of a gap.
				if (i == 0) {
					listTime1.add(listHR.get(i).getTime());
				} else {
					listTime1.add(listHR.get(i).getTime() - tmpTime);
					tmpTime = listHR.get(i).getTime();
				}

			} else if (currentBPM < bliouterZone) {// second zone
				list2.add(listHR.get(i));
				if (i == 0) {
					listTime2.add(listHR.get(i).getTime());
				} else {
					listTime2.add(listHR.get(i).getTime() - tmpTime);
					tmpTime = listHR.get(i).getTime();
				}

			} else if (currentBPM < liouterZone) {// third zone
				list3.add(listHR.get(i));
				if (i == 0) {
					listTime3.add(listHR.get(i).getTime());
				} else {
					listTime3.add(listHR.get(i).getTime() - tmpTime);
					tmpTime = listHR.get(i).getTime();
				}

			} else if (currentBPM < li5zoneState) {// fourth zone
				list4.add(listHR.get(i));
				if (i == 0) {
					listTime4.add(listHR.get(i).getTime());
				} else {
					listTime4.add(listHR.get(i).getTime() - tmpTime);
					tmpTime = listHR.get(i).getTime();
				}

			} else if (currentBPM >= li5zoneState) {// fifth zone
				list5.add(listHR.get(i));
				if (i == 0) {
					listTime5.add(listHR.get(i).getTime());
				} else {
					listTime5.add(listHR.get(i).getTime() - tmpTime);
					tmpTime = listHR.get(i).getTime();
				}

			}
		}

		// These lines only print the zone durations and the zone-1 sample times to standard
		// output.
		System.out.println("listTime1");
		calculateTime2(listTime1);
		System.out.println("listTime2");
		calculateTime2(listTime2);
		System.out.println("listTime3");
		calculateTime2(listTime3);
		for (int i = 0; i < list1.size(); i++) {
			System.out.println(list1.get(i).getTime());
		}

		// A zone with fewer than two samples shows 00:00:00 and skips summing its durations.
		if (list1.size() > 1) {
			String hrHumanTime1 = this.calculateTime2(listTime1);
			tv_hr_1_1.setText(hrHumanTime1);

		} else {
			tv_hr_1_1.setText("00:00:00");
		}

		if (list2.size() > 1) {
			String hrHumanTime1 = this.calculateTime2(listTime2);
			tv_hr_2_2.setText(hrHumanTime1);

		} else {
			tv_hr_2_2.setText("00:00:00");
		}

		if (list3.size() > 1) {
			String hrHumanTime1 = this.calculateTime2(listTime3);
			tv_hr_3_3.setText(hrHumanTime1);

		} else {
			tv_hr_3_3.setText("00:00:00");
		}

		if (list4.size() > 1) {
			String hrHumanTime1 = this.calculateTime2(listTime4);
			tv_hr_4_4.setText(hrHumanTime1);

		} else {
			tv_hr_4_4.setText("00:00:00");
		}

		if (list5.size() > 1) {
			String hrHumanTime1 = this.calculateTime2(listTime5);
			tv_hr_5_5.setText(hrHumanTime1);

		} else {
			tv_hr_5_5.setText("00:00:00");
		}

		// Slice sizes are sample counts, not durations, so the chart shows each zone's share of
		// the samples.
		SliceValue sliceInner1 = new SliceValue((float) list1.size(),
				colorInner1);
		SliceValue sliceInner2 = new SliceValue((float) list2.size(),
				colorInner2);
		SliceValue sliceInner3 = new SliceValue((float) list3.size(),
				colorInner3);
		SliceValue sliceInner4 = new SliceValue((float) list4.size(),
				colorInner4);
		SliceValue sliceInner5 = new SliceValue((float) list5.size(),
				colorInner5);

		valuesInner.add(sliceInner1);
		valuesInner.add(sliceInner2);
		valuesInner.add(sliceInner3);
		valuesInner.add(sliceInner4);
		valuesInner.add(sliceInner5);

		dataInner = new PieChartData(valuesInner);
		dataInner.setHasCenterCircle(true);
		// The centre hole covers 70 percent of the radius, and its text is the "%" sign.
		dataInner.setCenterCircleScale(0.7f);
		dataInner.setCenterText1FontSize(ChartUtils.px2sp(getResources()
				.getDisplayMetrics().scaledDensity, 62));
		dataInner.setCenterText1("%");

		chartInnner.setPieChartData(dataInner);
		chartInnner.setInteractive(false);
		// Turns the chart by -90 degrees without animation, then turns off user rotation and touch
		// interaction.
		chartInnner.setChartRotation(-90, false);
		chartInnner.setChartRotationEnabled(false);

	}

	// Sums the durations and formats them as HH:mm:ss
	public String calculateTime2(ArrayList<Long> times) {
		String r = "";

		System.out.println("calculateTime2 - START");

		// Entries are treated as seconds. For [30, 45, 250] the 250 is skipped, the total is 75
		// and the result is 00:01:15.
		long totalSecs = 0;
		for (int i = 0; i < times.size(); i++) {

			// Durations over 100 seconds are skipped
			System.out.println(times.get(i));
			long tmpSeconds = times.get(i);
			if (tmpSeconds > 100) {
				System.out.println("Skipping: tmpSeconds >100 :  "
						+ tmpSeconds);
			} else {
				totalSecs = totalSecs + tmpSeconds;
			}

		}

		// Hours do not wrap at 24, so a total of 90000 seconds gives 25:00:00.
		long hours = totalSecs / 3600;
		long minutes = (totalSecs % 3600) / 60;
		long seconds = totalSecs % 60;

		String timeString = String.format("%02d:%02d:%02d", hours, minutes,
				seconds);

		r = timeString;
		System.out.println("calculateTime2 - END  " + r);

		return r;

	}

	public String calculateTime(Long startTime, Long endTime) {
		Date d1 = new Date(startTime);
		Date d2 = new Date(endTime);

		// The difference of the two inputs is split by 60, 60 and 24 into seconds, minutes, hours
		// and days.
		long diffSeconds = d2.getTime() - d1.getTime();

		long[] diffs = { 0, 0, 0, 0 };
		/* sec */diffs[3] = (diffSeconds >= 60 ? diffSeconds % 60
				: diffSeconds);

		/* min */diffSeconds = diffSeconds / 60;
		diffs[2] = (diffSeconds >= 60 ? diffSeconds % 60 : diffSeconds);

		/* hours */diffSeconds = diffSeconds / 60;
		diffs[1] = (diffSeconds >= 24 ? diffSeconds % 24 : diffSeconds);

		/* days */diffSeconds = diffSeconds / 24;
		diffs[0] = diffSeconds;

		System.out
				.println(String.format(
						"%d day%s, %d hour%s, %d minute%s, %d second%s ago",
						diffs[0], diffs[0] > 1 ? "s" : "", diffs[1],
						diffs[1] > 1 ? "s" : "", diffs[2], diffs[2] > 1 ? "s"
								: "", diffs[3], diffs[3] > 1 ? "s" : ""));
		System.out.println(String.format(" %d %s, %d %s, %d %s ", diffs[1],
				diffs[1] > 1 ? "s" : "", diffs[2], diffs[2] > 1 ? "s" : "",
				diffs[3], diffs[3] > 1 ? "s" : ""));

		// Days are dropped from the returned text, so a difference of 3725 gives 01:02:05.
		long hr = diffs[1];
		long min = diffs[2];
		long sec = diffs[3];

		String tmp = "";
		if (hr < 10) {
			tmp = tmp + "0" + hr + ":";
		} else {
			tmp = tmp + hr + ":";
		}

		if (min < 10) {
			tmp = tmp + "0" + min + ":";
		} else {
			tmp = tmp + min + ":";
		}

		if (sec < 10) {
			tmp = tmp + "0" + sec;
		} else {
			tmp = tmp + sec;
		}

		System.out.println(tmp);
		return tmp;

	}

}
