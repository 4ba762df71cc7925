/*
 * Runs the live workout counter screen: it exchanges Otto bus events with the workout side,
 * turning countdown, timer, state and location events into the toolbar title, the main counter,
 * three small counters in a child fragment and the GPS indicator, and posting EventWorkoutRequest
 * codes back when buttons are pressed. It receives events only between onResume, which registers
 * it, and onPause, which unregisters it. mTimer holds the last timer received and feeds the
 * counters, the camera button and the summary screen. The static isWorkoutInProgress flag is
 * cleared on resume and set by state events, and it decides how stop and state 3 behave.
 */
package com.velralia.tracker;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldatro.Otto.Events.Location.EventLocationDebugOverlay;
import com.weldatro.Otto.Events.Location.EventLocationSettings;
import com.weldatro.Otto.Events.Workout.EventWorkoutCountdown;
import com.weldatro.Otto.Events.Workout.EventWorkoutRequest;
import com.weldatro.Otto.Events.Workout.EventWorkoutStateChanged;
import com.weldatro.Otto.Events.Workout.EventWorkoutTimer;
import com.weldatro.Otto.Events.Workout.EventWorkoutTimerType;
import com.weldatro.Otto.Otto;
import com.weldatro.Service.ServiceWorkout;
import com.weldatro.Service.ServiceWorkoutBeta;
import com.weldatro.eska.view.EskaView;
import com.j256.ormlite.dao.Dao;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.squareup.otto.Subscribe;
import com.velralia.R;
import com.velralia.db.OrmDbHelper;
import com.velralia.notifications.NotificationsActivity_;
import com.velralia.util.GpsHelper;
import com.velralia.util.PhotoHelper;
import com.velralia.util.Prefs_;
import com.velralia.util.Timer;
import com.velralia.util.Tools;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_counter)
public class CounterFragment extends Fragment {
    
    private static final String TAG = CounterFragment.class.getSimpleName();
    
    /**
     * Static, so every instance of this fragment shares it; onResume resets it to false and only
     * state events 2 and 1000 set it true again.
     */
    static boolean isWorkoutInProgress;
    /**
     * While true, updateData ignores incoming timers; it is set before a night-mode recreate, kept
     * across it through saved instance state, and cleared in afterViews.
     */
    @InstanceState boolean reCreating;
    @ViewById(R.id.btnDebug) Button btnDebug;
    @ViewById(R.id.eksaProgressBar) CircleProgressBar mCircleProgressBar;
    @Pref Prefs_ prefs;
    @ViewById(R.id.btn_resume) LinearLayout btnResume;
    @ViewById(R.id.btn_end) LinearLayout btnEnd;
    @ViewById(R.id.btn_stop) LinearLayout btnStop;
    @ViewById(R.id.eskaImageView) ImageView mEskaImageView;
    @ViewById(R.id.iv_gps) ImageView ivGps;
    @ViewById(R.id.eskaView) EskaView mEskaView;
    @ViewById(R.id.my_toolbar) Toolbar mToolbar;
    @ViewById(R.id.my_toolbar_title) TextView mToolbarTitle;
    @Pref CounterPrefs_ counterPrefs;
    @ViewById(R.id.tv_counter_0) TextView tvCounter0;
    @ViewById(R.id.iv_left) ImageView ivWorkout;
    @ViewById(R.id.tv_left) TextView tvWorkout;
    @ViewById(R.id.tv_counter_0_unit) TextView tvCounter0unit;
    @ViewById(R.id.btn_night_mode) ImageButton btnNightMode;
    @ViewById(R.id.btn_map) ImageButton btnMap;
    @ViewById(R.id.btn_camera) ImageButton btnCamera;
    @ViewById(R.id.tv_gps) TextView tvGps;
    @OrmLiteDao(helper = OrmDbHelper.class, model = Timer.class)
    Dao<Timer, Integer> timerDao;
    @ColorRes(R.color.material_red_light) int colorRed;
    @ColorRes(R.color.gray_dark) int colorDark;
    private Timer mTimer;
    private GpsHelper mGpsHelper;
    private SmallCountersFragment smallCounters;

    /**
     * Request code for the workout type picker; the result comes back through
     * onWorkoutTypeChanges.
     */
    private static final int SHOW_WORKOUT_TYPES = 452;

    private boolean Debug = true;

    private void log(String msg) {
        if (Debug) Log.d(TAG, msg);
    }

    @Click(R.id.btnDebug)
    void onClick_Debug(){
        Otto.getInstance().post(new EventLocationDebugOverlay(300));
    }

    /**
     * With a workout running, stop is sent to the workout side as a request instead of leaving;
     * otherwise the screen is simply backed out of.
     */
    @Click(R.id.btn_stop)
    void onClick_stop() {
        log("onClick_stop");
        if (isWorkoutInProgress) {
            Otto.getInstance().post(new EventWorkoutRequest(400));
        } else {
            getActivity().onBackPressed();
        }
    }

    @Click(R.id.btn_resume)
    void onClick_resumeButton() {
        log("onClick_resumeButton");
        Otto.getInstance().post(new EventWorkoutRequest(100));
    }

    @Click(R.id.btn_end)
    void onClick_end() {
        log("onClick_end");
        getActivity().onBackPressed();
    }

    @Click(R.id.layout_gps_settings)
    void onClick_gpsSettings() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Click(R.id.layout_left_settings)
    void onClick_workoutType() {
        Intent intentWorkoutTypes = WorkoutTypeActivity_.intent(getActivity()).mode(2).get();
        startActivityForResult(intentWorkoutTypes, SHOW_WORKOUT_TYPES);
    }

    @Click(R.id.btn_camera)
    void onCLick_photoButton() {
        if (null != mTimer) {
            new PhotoHelper(getActivity()).showCamera();
        }
    }

    @Click(R.id.btn_map)
    void onClick_mapButton() {
        TrackingActivity_.setMapAsCurrentItem();
    }

    @Click(R.id.btn_night_mode)
    void onClick_nightMode() {
        // Set before recreating so the flag is saved with the instance state and the recreated
        // fragment ignores timers until its views are bound again.
        reCreating = true;
        TrackingActivity activity = (TrackingActivity) getActivity();
        activity.nightMode = !activity.nightMode;
        getActivity().recreate();
    }

    @Click(R.id.layout_counter0)
    void onClick_changeMainCounterData() {
        // Cycles the main counter through Timer.displayOptions, wrapping to 0: with 5 options and
        // a stored 4, the next value is 5, which wraps to 0.
        int currentCounterDataType = counterPrefs.counter0().get() + 1;
        if (currentCounterDataType == Timer.displayOptions.length) {
            currentCounterDataType = 0;
        }
        counterPrefs.edit().counter0().put(currentCounterDataType).apply();
        updateMainCounter();
    }

    @OnActivityResult(SHOW_WORKOUT_TYPES)
    void onWorkoutTypeChanges(final int id, @OnActivityResult.Extra("type") final String type) {
        // Any result other than RESULT_OK is ignored, so a cancelled picker leaves the type
        // unchanged.
        if (id == Activity.RESULT_OK) {
            final int i = WorkoutType.findArrayId(type);
            // The looked-up index is zero-based while the text lookup takes index + 1, the same
            // offset changeType applies.
            String msg = String.format(getString(R.string.workout_type_change_during_tracking), getString(WorkoutType.getActivityText(i + 1)).toLowerCase());
            Snackbar.make(getView(), msg, Snackbar.LENGTH_LONG).setAction(android.R.string.yes, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // workout type changed
                    changeType(i);
                    // The new type only takes effect, and is stored as the previous type, if the
                    // user taps yes on the snackbar.
                    prefs.edit().workoutPrevious().put(i).apply();
                }
            }).show();
        }
    }

    @Subscribe
    public void onEventWorkoutCountdown(EventWorkoutCountdown event) {
        if (event != null) {
            // The title shows the remaining countdown; at 0 it switches to the plain activity
            // title and triggers the same request as the resume button.
            setupToolbarTitle(getString(R.string.start_in, event.getCountdown()));
            if (event.getCountdown() == 0) {
                setupToolbarTitle(getString(R.string.activity));
                onClick_resumeButton();
            }
        }
    }

    @Subscribe
    public void onEventWorkoutTimer(EventWorkoutTimer event) {
        if (event != null) {
            // Records whether this is the first timer received, so the stored previous workout
            // type is applied and announced once, not on every tick.
            boolean mTimerIsNull = false;
            if (mTimer == null)
                mTimerIsNull = true;
            mTimer = event.getmTimer();
            if (mTimerIsNull)
                changeType(prefs.workoutPrevious().get());
            updateMainCounter();
            // smallCounters is created in afterViews; each call fills one of the three small
            // counter layouts from the same timer.
            smallCounters.displayCounter(mTimer, R.id.layout_counter1);
            smallCounters.displayCounter(mTimer, R.id.layout_counter2);
            smallCounters.displayCounter(mTimer, R.id.layout_counter3);
            updateMainCounter();
        }
    }

    @Subscribe
    public void onEventWorkoutStateChanged(EventWorkoutStateChanged event) {
        log("onEventWorkoutStateChanged: " + event.getStateWorkout().getStateString());
        if (event != null) {
            // State 2 shows the paused controls (resume and end) and state 1000 the running
            // control (stop); both mark the workout as in progress.
            if (event.getStateWorkout().getState() == 2) {
                isWorkoutInProgress = true;
                setPaused(true);
            }
            else if (event.getStateWorkout().getState() == 1000) {
                isWorkoutInProgress = true;
                setPaused(false);
            }
            else if (event.getStateWorkout().getState() == 3) {
                // State 3 saves and opens the summary only if a workout was seen in progress since
                // the last resume; otherwise the activity just closes.
                if (isWorkoutInProgress) {
                    isWorkoutInProgress = false;
                    event.getStateWorkout().getTimer().setCrashed(false);
                    log("UDPATING TIMER: LO_ID: "+event.getStateWorkout().getTimer().getLocalId()+" TIME:  "+event.getStateWorkout().getTimer().getTime());
                    try {
                        // The timer carried by the event is written back with its crashed flag
                        // cleared; the query by duration that follows only feeds the log line.
                        timerDao.update(event.getStateWorkout().getTimer());
                        List<Timer> test = timerDao.queryForEq("duration", event.getStateWorkout().getTimer().getTime());
                        log("SAVED TIMER WITH LO_ID:" + test.get(0).getLocalId() + " SIZE: " + test.size() + "  TIME: " + test.get(0).getTime());
                    } catch (SQLException e) {
                        // A failed save is only logged, and the summary still opens.
                        Log.w(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
                    }
                    // The summary gets mTimer, the last timer delivered by EventWorkoutTimer, and
                    // CLEAR_TOP removes activities above it in the stack before this one finishes.
                    WorkoutSummaryActivity_.intent(getActivity())
                            .t(mTimer)
                            .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION)
                            .start();
                    getActivity().finish();
                } else {
                    getActivity().finish();
                }
            }
        }
    }

    public boolean isWorkoutInProgress() {
        return isWorkoutInProgress;
    }

    @Subscribe
    public void onEventLocationSettings(EventLocationSettings event) {
        if (event != null) {
            // The helper is built once, from the application context, and reused for later
            // location events.
            if (mGpsHelper == null) {
                mGpsHelper = new GpsHelper(getActivity().getApplicationContext());
            }
            mGpsHelper.refreshGpsIndicators(event, ivGps, tvGps);
        }
    }

    /**
     * newType is a zero-based index: image and text lookups take newType + 1 (index 0 looks up 1),
     * while the bus event carries the zero-based value.
     */
    private void changeType(int newType) {
        boolean nightMode = ((TrackingActivity) getActivity()).nightMode;
        ivWorkout.setImageResource(WorkoutType.getCounterActivityImage(newType + 1, nightMode));
        String tmpActivity = getString(WorkoutType.getActivityText(newType + 1));
        tvWorkout.setText(tmpActivity.toLowerCase());
        Otto.getInstance().post(new EventWorkoutTimerType(newType));
    }

    @Override
    public void onResume() {
        log("onResume()");
        super.onResume();
        // Cleared before registering so the in-progress state is rebuilt only from state events
        // that arrive after this resume.
        isWorkoutInProgress = false;
        log("REGISTERING OTTO()");
        Otto.getInstance().register(this);
        log("POSTING");
        // Posted after registering, so any events sent in reply reach this fragment.
        Otto.getInstance().post(new EventWorkoutRequest(-100));
        // Picks which workout service class to check and start from the application's package
        // name.
        if (getActivity().getApplicationContext().getPackageName().equals("pl.kreckm.mobile.beta")) {
            if (!Tools.isServiceRunning(getActivity(), "com.weldatro.Service.ServiceWorkoutBeta")) {
                Log.d(TAG, "com.weldatro.Service.ServiceWorkoutBeta: not running - starting ");
                Intent i = new Intent(getActivity(), ServiceWorkoutBeta.class);
                getActivity().startService(i);
            } else {
                Log.d(TAG, "com.weldatro.Service.ServiceWorkoutBeta: running ");
            }
        } else {
            // When the service is not running it is started and the notifications screen is opened
            // with fragment 5.
            if (!Tools.isServiceRunning(getActivity().getApplicationContext(), "com.weldatro.Service.ServiceWorkout")) {
                Log.d(TAG, "WE MOST LIKLY RECOVERED FROM ERROR - asking if we should continue");
                Intent i = new Intent(getActivity(), ServiceWorkout.class);
                getActivity().startService(i);
                NotificationsActivity_.intent(getActivity()).fragmentToOpen(5).start();
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        log("onPause()");
        // Pairs with the register call in onResume so no bus events arrive while paused.
        Otto.getInstance().unregister(this);
    }

    @AfterViews
    void afterViews() {
        // Runs once views are bound; posts the same request code as onResume.
        Otto.getInstance().post(new EventWorkoutRequest(-100));

        // debug button visibility depends on the build flavour
        if ("webike".equals("kreckmExperimental")) {
            if ("release".equals("release")) {
                btnDebug.setVisibility(View.GONE);
            }
        }
        else if ("webike".contains("Beta")) {
            btnDebug.setVisibility(View.VISIBLE);
            btnDebug.setText("BETA");
        } else
            btnDebug.setVisibility(View.GONE);

        mCircleProgressBar.setVisibility(View.INVISIBLE);
        // The progress bar starts invisible and is handed to the EskaView together with the image
        // view.
        mEskaView.setViews(mCircleProgressBar, mEskaImageView);

        // The small counters live in a child fragment in mode 1 that replaces whatever occupies
        // its container.
        smallCounters = SmallCountersFragment_.builder().mode(1).build();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_small_counters, smallCounters)
                .commit();

        // Cleared only after views are bound, so timers passed to updateData are used from here
        // on.
        reCreating = false;

        // A null timer fails the first check in updateData, so this call changes nothing.
        updateData(null);
    }

    public void updateData(Timer timer) {
        // Ignored when null or while a night-mode recreate is in progress.
        if (timer != null && !reCreating) {
            mTimer = timer;
            updateMainCounter();
            smallCounters.displayCounter(mTimer, R.id.layout_counter1);
            smallCounters.displayCounter(mTimer, R.id.layout_counter2);
            smallCounters.displayCounter(mTimer, R.id.layout_counter3);
        }
    }

    void updateMainCounter() {
        // A no-op until a timer is set; the value and its unit both follow the data type stored in
        // counterPrefs.
        if (null != mTimer) {
            tvCounter0.setText(mTimer.findDataForCounterType(counterPrefs.counter0().get()));
            tvCounter0unit.setText(mTimer.findUnitForCounterType(getActivity(), counterPrefs.counter0().get()));
        }
    }

    public void setPaused(boolean isPaused){
        // Views may not be bound yet when a state event arrives, so nothing changes unless all
        // three buttons exist.
        if(btnResume != null && btnEnd != null && btnStop != null) {
            btnResume.setVisibility(isPaused ? View.VISIBLE : View.GONE);
            btnEnd.setVisibility(isPaused ? View.VISIBLE : View.GONE);
            btnStop.setVisibility(isPaused ? View.GONE : View.VISIBLE);
        }
    }

    @UiThread
    public void setupToolbarTitle(String title) {
        mToolbarTitle.setText(title);
    }

}
