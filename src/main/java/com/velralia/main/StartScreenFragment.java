/*
 * Runs the start screen, where the user picks a workout type, an optional route and a heart-rate
 * device, watches GPS and heart-rate indicators and starts tracking. A tap on start does not
 * launch tracking directly: it sets isCheckingForStart and posts a location request, and the
 * EventLocationSettings reply decides between a GPS dialog, an accuracy dialog or an immediate
 * start. onResume registers on the Otto bus, asks the workout service for its state, starts the
 * sync, BLE and workout services when they are not running, registers the sync broadcast receiver
 * and offers to resume or delete a crashed timer. Bus events reach this fragment only between that
 * registration and the unregister in onPause. The static isWorkoutStarted flag is shared with
 * other code and decides whether onPause reports the screen as left.
 */
package com.velralia.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldatro.Otto.Events.HeartRate.EventBleServiceState;
import com.weldatro.Otto.Events.HeartRate.EventHeartRateData;
import com.weldatro.Otto.Events.HeartRate.EventRequestHeartRate;
import com.weldatro.Otto.Events.Lifecycle.EventLifecycleMainScreenStateChanged;
import com.weldatro.Otto.Events.Location.EventGpsProviderStatusChanged;
import com.weldatro.Otto.Events.Location.EventLocationRequest;
import com.weldatro.Otto.Events.Location.EventLocationSettings;
import com.weldatro.Otto.Events.Service.EventServiceOnDestroy;
import com.weldatro.Otto.Events.Workout.EventWorkoutRequest;
import com.weldatro.Otto.Events.Workout.EventWorkoutStateCurrent;
import com.weldatro.Otto.Otto;
import com.weldatro.Service.HeartRate.BleService;
import com.weldatro.Service.HeartRate.RequestHeartRate;
import com.weldatro.Service.ServiceWorkout;
import com.weldatro.Service.ServiceWorkoutBeta;
import com.weldatro.adapters.DeadswinesActivityAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.squareup.otto.Subscribe;
import com.velralia.R;
import com.velralia.WeBikeApp;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.Profile;
import com.velralia.model.Route;
import com.velralia.network.SyncService_;
import com.velralia.routes.RoutesListActivity_;
import com.velralia.settings.SettingsActivity_;
import com.velralia.tracker.TrackingActivity_;
import com.velralia.tracker.WorkoutType;
import com.velralia.util.GpsHelper;
import com.velralia.util.Prefs_;
import com.velralia.util.Timer;
import com.velralia.util.Tools;
import com.velralia.widget.RobotoTextView;
import com.velralia.workouts.WorkoutManualActivity_;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * AndroidAnnotations generates a StartScreenFragment_ subclass that injects the views, DAOs,
 * preferences and fragment argument and wires the click, result and options handlers below; the
 * implemented interface makes onActivityClicked the adapter's selection callback.
 */
@EFragment(R.layout.fragment_start_screen)
public class StartScreenFragment extends Fragment implements DeadswinesActivityAdapter.activitySelectedInterface {

    public static final String TAG = "StartScreenFragment";
    /**
     * Created in afterViews; selectWorkout reads its selected index, so that method needs the
     * views to have been bound first.
     */
    private DeadswinesActivityAdapter mAdapter;
    /**
     * Holds the GPS dialog currently shown; onEventLocationSettings returns early while it is
     * showing, so at most one GPS dialog is open at a time.
     */
    MaterialDialog mDialogGps;

    @ViewById(R.id.my_recycler_view)
    RecyclerView mRecycler;
    @ViewById(R.id.iv_gps)
    ImageView ivGps;
    @ViewById(R.id.tv_gps)
    TextView tvGps;
    @OrmLiteDao(helper = OrmDbHelper.class, model = Profile.class)
    Dao<Profile, Long> profileDao;
    @ViewById(R.id.tv_hr)
    RobotoTextView tvHr;
    @ViewById(R.id.hrProgressBar)
    CircleProgressBar progressbar;
    @ViewById(R.id.layout_left_settings)
    LinearLayout layoutHeartRate;
    @ViewById(R.id.tv_route_name)
    TextView tvRouteName;
    @ViewById(R.id.tv_workout_name)
    TextView tvWorkoutName;
    @ViewById(R.id.tv_workout_pic)
    ImageView ivWorkoutPic;
    /**
     * Null means a workout without a route; set by onRouteSelected, cleared by the route dialog's
     * negative button and passed to TrackingActivity by startWorkout().
     */
    @FragmentArg
    public Route routeToTrack;

    @Pref
    Prefs_ prefs;

    private GpsHelper mGpsHelper;
    /**
     * Set true only by onClickStart and reset by whichever branch of onEventLocationSettings
     * handles the next event, so each tap yields at most one dialog or one start; events arriving
     * without a tap only refresh the indicators.
     */
    boolean isCheckingForStart;
    /**
     * Static, so its value outlives a fragment instance; reset in onCreate and onResume, set by
     * both startWorkout variants and setWorkoutStarted, and read by onPause.
     */
    public static boolean isWorkoutStarted = false;
    @OrmLiteDao(helper = OrmDbHelper.class)
    Dao<Timer, Integer> timerDao;
    /**
     * Latest crashed timer found in onResume; kept so onEventWorkoutStateCurrent can resume it
     * once the service reports state 10.
     */
    Timer mTimer;
    MaterialDialog unsavedDialog;
    /**
     * Guards workoutAfterCrash so repeated resumes do not stack crash dialogs; cleared when a
     * button is pressed or when onPause dismisses the dialog.
     */
    private boolean isDialogDisplayed = false;

    /**
     * True while a state request posted by onResume awaits its reply; the reply handler clears it,
     * so later state events are ignored until the next resume asks again.
     */
    boolean didWeAskForWorkoutState = false;
    /**
     * Set when the state reply equals 10.
     */
    boolean didWeReceivedStateAndItEqualsInitialized = false;
    /**
     * Set by SyncResultReceiver on mode 1 and consumed (reset) when the state reply equals 10.
     */
    boolean didWeReceivedDataThatWorkoutCrashed = false;

    /**
     * Debug is a field initialized at construction, so its position after this method does not
     * matter; with it true every call is written to the debug log.
     */
    private void log(String msg) {
        if (Debug)
            Log.d(TAG, msg);
    }

    private boolean Debug = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate() ");
        setHasOptionsMenu(true);

        // One helper per fragment creation, used only to refresh the GPS indicators.
        mGpsHelper = new GpsHelper(getActivity());

        // ota aby ihned po starte sa zisti co robi service
        didWeAskForWorkoutState = false;
        // The flag is static, so it may still be true from an earlier instance and is cleared
        // here.
        isWorkoutStarted = false;
    }

    @Click(R.id.bgl_start)
    void mediaPlayer() {
        // Sends an analytics event before opening the system music player.
        WeBikeApp.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("app_flow")
                .setAction("start_player")
                .build());

        Intent intent = new Intent(MediaStore.INTENT_ACTION_MUSIC_PLAYER);
        // When no installed app handles the music-player intent, a toast is shown instead of
        // letting the exception end the fragment.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Define what your app should do if no activity can handle the intent.
            Toast.makeText(getActivity(), getString(R.string.no_media_player), Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onEventServiceOnDestroy(EventServiceOnDestroy e) {
        Log.d(TAG, "onEventServiceOnDestroy: " + e);
        if (e != null) {
            Log.d(TAG, "onEventServiceOnDestroy - STATE: " + e.getState());

            if (e.getState() == 100) {

                // ak sa uzivatel dostal na tuto obrazovku tak je mozne ze sa nespustila GPS svc, tak ju treba manualne
                if (getActivity().getApplicationContext().getPackageName().equals("example.mobile.beta")) {
                    if (!Tools.isServiceRunning(getActivity(), ServiceWorkoutBeta.class.getName())) {
                        Log.d(TAG, ServiceWorkoutBeta.class.getName() + ": not running - starting ");
                        getActivity().startService(new Intent(getActivity(), ServiceWorkoutBeta.class));
                    } else {
                        Log.d(TAG, ServiceWorkoutBeta.class.getName() + ": running ");
                    }
                } else {
                    if (!Tools.isServiceRunning(getActivity(), ServiceWorkout.class.getName())) {
                        Log.d(TAG, ServiceWorkout.class.getName() + ": not running - starting ");
                        getActivity().startService(new Intent(getActivity(), ServiceWorkout.class));
                    } else {
                        Log.d(TAG, ServiceWorkout.class.getName() + ": running ");
                    }
                }
            }
        }
    }

    @Subscribe
    public void onEventLocationSettings(EventLocationSettings e) {
        if (e != null) {
            // Indicators are refreshed for every event, even when a dialog is already showing or
            // no start was requested.
            mGpsHelper.refreshGpsIndicators(e, ivGps, tvGps);

            // vypisem dialog iba pokial nie je ziaden zobrazeny
            if (mDialogGps != null && mDialogGps.isShowing()) {
                return;
            }

            // First case: state other than 100 and GPS not usable; the dialog's positive button
            // opens the system location settings.
            if (e.getState() != 100 && isCheckingForStart && !e.getLocationSettings().isGpsUsable()) {
                isCheckingForStart = false;

                mDialogGps = new MaterialDialog.Builder(getActivity())
                        .title(R.string.dialog_gpsblock_title)
                        .content(R.string.dialog_gpsblock_content)
                        .cancelable(true)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                onClickGpsSettings();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                mDialogGps.dismiss();
                            }
                        })
                        .positiveText(R.string.dialog_gpsblock_positive)
                        .negativeText(android.R.string.cancel)
                        .show();
            } else if (isCheckingForStart && (e.getState() == 100 || (e.getState() == 400 && e.getLocationSettings().isGpsUsable())) && !e.isAccuracyOk()) {
                // Second case, reached when GPS is usable or the state is 100: the state is 100,
                // or 400 with usable GPS, but accuracy is not ok. For example state 400, GPS
                // usable, accuracy bad fails the first test and lands here; the positive button
                // starts anyway.
                isCheckingForStart = false;
                mDialogGps = new MaterialDialog.Builder(getActivity())
                        .title(R.string.dialog_gpsblock_title_2)
                        .content(R.string.dialog_gpsblock_content_2)
                        .cancelable(true)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                startWorkout();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                mDialogGps.dismiss();
                            }
                        })
                        .positiveText(android.R.string.yes)
                        .negativeText(android.R.string.cancel)
                        .show();
            } else if (isCheckingForStart) {
                // Every remaining case while a start was requested starts at once, e.g. state 100
                // with accuracy ok.
                isCheckingForStart = false;
                startWorkout();
            }
        }
    }

    private void startWorkout() {
        // Fresh start: carries the chosen route (possibly null) and the countdown stored in prefs
        // (default 0) as converted by Tools.getCountdownMilis and cast to int;
        // FLAG_ACTIVITY_CLEAR_TOP is set on the intent.
        WeBikeApp.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("app_flow")
                .setAction("start_tracking")
                .build());

        TrackingActivity_.intent(getActivity())
                .routeToTrack(getRouteToTrack())
                .countdown((int) Tools.getCountdownMilis(prefs.workoutCountdown().getOr(0)))
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .start();
        isWorkoutStarted = true;
    }

    // bluetooth events
    @Subscribe
    public void onEventBleServiceState(EventBleServiceState e) {
        // The progress bar is visible only for state 1; states 0 and 2 hide it and any other value
        // leaves it unchanged.
        if (e != null) {
            Log.d(TAG, "OnEventBleServiceState() " + e.getState());
            switch (e.getState()) {
                case 0:
                    progressbar.setVisibility(View.GONE);
                    break;
                case 1:
                    progressbar.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    progressbar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    // bluetooth events
    @Subscribe
    public void onEventHeartRateData(EventHeartRateData e) {
        Log.d(TAG, "onEventHeartRateData() " + e.getData().getHeartRate());
        // The heart rate is turned into text by string concatenation and handed to updateHrText,
        // which AndroidAnnotations runs on the UI thread whatever thread the bus event arrived on.
        updateHrText(e.getData().getHeartRate() + "");
    }

    @Subscribe
    public void onEventWorkoutStateCurrent(EventWorkoutStateCurrent e) {
        Log.d(TAG, "onEventWorkoutStateCurrent");
        if (e != null) {
            Log.d(TAG, "onEventWorkoutStateCurrent: " + e.getState().getStateString());

            // Acts only when onResume has a request pending, so unrequested state broadcasts are
            // ignored. States 1000, 2 and 3 reopen TrackingActivity; state 10 resumes mTimer only
            // if the sync receiver has already reported a crash.
            if (didWeAskForWorkoutState) {
                if (e.getState().getState() == 1000 || e.getState().getState() == 2 || e.getState().getState() == 3) {
                    TrackingActivity_.intent(getActivity()).start();
                }
                if (e.getState().getState() == 10) {
                    didWeReceivedStateAndItEqualsInitialized = true;
                    if (didWeReceivedDataThatWorkoutCrashed) {
                        startWorkout(mTimer);
                    }
                    didWeReceivedDataThatWorkoutCrashed = false;
                }
                didWeAskForWorkoutState = false;
            }
        }
    }

    @Subscribe
    public void onEventGpsProviderStatusChanged(EventGpsProviderStatusChanged e) {
    }

    @UiThread
    void updateHrText(String txt) {
        tvHr.setText(txt);
    }

    @Receiver(actions = "com.velralia.tracker.LocationService", local = true, registerAt = Receiver.RegisterAt.OnResumeOnPause)
    protected void getLocation(Intent intent) {
    }

    @Click(R.id.route_visibility)
    void chooseRoute() {
        if (routeToTrack == null) {
            // Request code 666 is matched by the @OnActivityResult(666) handler below; the pending
            // transition applies the slide animation to that launch.
            RoutesListActivity_.intent(this).startForResult(666);
            getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            // With a route already chosen the user is asked to replace or clear it instead of
            // going straight to the list.
            showRouteClearDialog();
        }
    }

    @OnActivityResult(666)
    void onRouteSelected(int resultCode, Intent data) {
        // Only RESULT_OK with a "route" extra replaces the route; any other result keeps the
        // previous one.
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("route")) {
            routeToTrack = (Route) data.getSerializableExtra("route");
            tvRouteName.setText(routeToTrack.getName());
        } else {
            Log.d(TAG, "something went wrong with setting route");
        }
    }

    @Click(R.id.liner_gps)
    void onClickStart() {
        // The actual start happens when the location reply arrives in onEventLocationSettings.
        isCheckingForStart = true;
        Otto.getInstance().post(new EventLocationRequest(10));
    }

    /**
     * Resumes a crashed timer: no route is passed, the countdown is taken from prefs as in
     * startWorkout(), and FLAG_ACTIVITY_CLEAR_TASK is set.
     */
    public void startWorkout(Timer t) {
        isWorkoutStarted = true;
        Log.d(TAG, "XXXXXXXXXXXXXXXX startWorkout XXXXXXXXXXX FLAG_ACTIVITY_CLEAR_TASK");
        TrackingActivity_.intent(getActivity())
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .resumeTimer(t)
                .countdown((int) Tools.getCountdownMilis(prefs.workoutCountdown().getOr(0)))
                .start();
    }

    /**
     * Lets other code mark a workout as started so onPause does not post the lifecycle 100 event.
     */
    public static void setWorkoutStarted() {
        isWorkoutStarted = true;
    }

    @Click(R.id.bgl_hr)
    void onClickHrSettings() {
        // With a stored device MAC a heart-rate request 100 is posted for it; with an empty MAC
        // the settings screen opens with the profile looked up by the stored user id, and a query
        // failure is only printed.
        if (!prefs.hrDeviceMac().get().isEmpty()) {
            Otto.getInstance().post(new EventRequestHeartRate(new RequestHeartRate(100, prefs.hrDeviceMac().get())));

        } else {
            Log.d(TAG, "hrDeviceMac - is empty");
            try {
                SettingsActivity_.intent(getActivity()).p(profileDao.queryForId(prefs.userId().get())).start();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Click(R.id.bgl_gps)
    void onClickGpsSettings() {
        // setup gps
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @AfterViews
    void afterViews() {
        prefs = new Prefs_(getActivity());

        mRecycler.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecycler.setLayoutManager(mLayoutManager);
        // The adapter shows WorkoutType.NAMES in a horizontal list; the stored zero-based previous
        // selection (default 0, the first item) is selected before the adapter is attached.
        mAdapter = new DeadswinesActivityAdapter(WorkoutType.NAMES, getActivity().getApplicationContext());
        mAdapter.setListener(this);
        mAdapter.selectItem(prefs.workoutPrevious().getOr(0));
        mRecycler.setAdapter(mAdapter);

        if (routeToTrack != null)
            tvRouteName.setText(routeToTrack.getName());

        // The heart-rate panel is shown only on devices where Tools reports BLE as available.
        if (Tools.isBleAvailable(getActivity())) {
            layoutHeartRate.setVisibility(View.VISIBLE);
        } else {
            layoutHeartRate.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        log("onResume() ");

        isWorkoutStarted = false;

        // Registration comes before the requests below so replies posted back on the bus can reach
        // this fragment.
        Otto.getInstance().register(this);
        Otto.getInstance().post(new EventLifecycleMainScreenStateChanged(200));

        // ask the workout service for its current state; the answer is handled in onEventWorkoutStateCurrent
        Log.d(TAG, "onResume : didWeAskForWorkoutState: " + didWeAskForWorkoutState);
        if (!didWeAskForWorkoutState) {
            didWeAskForWorkoutState = true;
            Otto.getInstance().post(new EventWorkoutRequest(-100));
        }

        // Refreshes the workout labels from the adapter and stores the selection again.
        selectWorkout();

        // ak nebezi SyncDetection service, tak ho spusti a hned robi sync
        if (!Tools.isServiceRunning(getActivity(), "com.velralia.network.SyncService_")) {
            // The sync service is checked by its generated class name and started with a sync
            // request when not running.
            SyncService_.intent(getActivity()).sync().start();
        }

        if (Tools.isBleAvailable(getActivity())) {
            if (!Tools.isServiceRunning(getActivity(), BleService.class.getName())) {
                Intent i = new Intent(getActivity(), BleService.class);
                // The BLE service receives the stored device MAC under "extra_device_mac".
                i.putExtra("extra_device_mac", prefs.hrDeviceMac().get());
                getActivity().startService(i);
            }
        }

        // Sync state results; timer crashed
        IntentFilter intentFilter = new IntentFilter("com.velralia.SyncService_");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // A new receiver is registered on every resume and unregistered in onPause, keeping the
        // two calls paired.
        syncReceiver = new SyncResultReceiver();
        getActivity().registerReceiver(syncReceiver, intentFilter);

        if (getActivity().getApplicationContext().getPackageName().equals("example.mobile.beta")) {
            if (!Tools.isServiceRunning(getActivity(), ServiceWorkoutBeta.class.getName())) {
                Log.d(TAG, ServiceWorkoutBeta.class.getName() + ": not running - starting ");
                getActivity().startService(new Intent(getActivity(), ServiceWorkoutBeta.class));
            } else {
                Log.d(TAG, ServiceWorkoutBeta.class.getName() + ": running ");
            }
        } else {
            if (!Tools.isServiceRunning(getActivity(), ServiceWorkout.class.getName())) {
                getActivity().startService(new Intent(getActivity(), ServiceWorkout.class));
            }
        }

        Otto.getInstance().post(new EventRequestHeartRate(new RequestHeartRate(500)));

        List<Timer> timersCrashed = null;
        try {
            // Reads every timer row marked crashed; on a query failure the list stays null and the
            // crash check is skipped.
            timersCrashed = timerDao.queryForEq("crashed", true);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        if (timersCrashed != null && timersCrashed.size() > 0) {
            // The last row returned is used, e.g. with two crashed rows the one at index 1.
            mTimer = timersCrashed.get(timersCrashed.size() - 1);
            workoutAfterCrash(mTimer);
        }
    }

    @Override
    public void onPause() {
        // Unregisters the receiver registered in onResume.
        getActivity().unregisterReceiver(syncReceiver);
        super.onPause();
        log("onPause() ");
        // The lifecycle 100 event is posted only when no workout was launched from this screen.
        if (!isWorkoutStarted) {
            Otto.getInstance().post(new EventLifecycleMainScreenStateChanged(100));
        }
        // After this no bus events reach the fragment until the next onResume.
        Otto.getInstance().unregister(this);

        if (unsavedDialog != null) {
            // Dismissing the crash dialog and clearing the guard lets the next onResume show it
            // again.
            unsavedDialog.dismiss();
            isDialogDisplayed = false;
        }
    }

    private void selectWorkout() {
        // update UI
        tvWorkoutName.setText(getString(WorkoutType.getActivityText(mAdapter.getSelectedItem() + 1)).toLowerCase());
        ivWorkoutPic.setImageResource(WorkoutType.getLastActivityImage(mAdapter.getSelectedItem() + 1));

        // store it
        prefs.edit().workoutPrevious().put(mAdapter.getSelectedItem()).apply();
    }

    @Override
    public void onActivityClicked(int position) {
        // The position is only logged; selectWorkout reads the selection from the adapter itself.
        log("onActivityClicked: " + position);
        selectWorkout();
    }

    void showRouteClearDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.route).toUpperCase())
                .content(R.string.clear_tracking_route_or_choose_new)
                .cancelable(true)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Reuses request code 666, so the choice lands in onRouteSelected just
                        // like a first pick.
                        RoutesListActivity_.intent(StartScreenFragment.this).startForResult(666);
                        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // Clearing the route makes the next startWorkout() pass null and resets
                        // the label.
                        routeToTrack = null;
                        tvRouteName.setText(R.string.pick_route);
                    }
                })
                .positiveText(R.string.choose_other_route)
                .negativeText(R.string.disable)
                .show();
    }

    private void stopLocationService() {
    }

    public Route getRouteToTrack() {
        return routeToTrack;
    }

    private class SyncResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads "mode" with default 0. Mode 1 sets the crash flag consumed by
            // onEventWorkoutStateCurrent; modes 2 and 3 are only logged; any other value,
            // including a missing extra, does nothing.
            int result = intent.getIntExtra("mode", 0);
            switch (result) {
                case 2:
                    Log.d(TAG, "onReceive() NO_WORKOUTS");
                    break;
                case 3:
                    Log.d(TAG, "onReceive() WORKOUTS_SENT");
                    break;
                case 1:
                    didWeReceivedDataThatWorkoutCrashed = true;

                    Log.d(TAG, "onReceive() WORKOUT_CRASHED: " + didWeReceivedStateAndItEqualsInitialized);
                    if (didWeReceivedStateAndItEqualsInitialized) {

                    }
                    break;
            }
        }
    }

    /**
     * Assigned in onResume and unregistered in onPause.
     */
    private SyncResultReceiver syncReceiver;

    /**
     * *************************
     * Workout after crash
     * **************************
     */

    private void workoutAfterCrash(final Timer t) {
        // Shows at most one crash dialog at a time: Continue resumes the given timer through
        // startWorkout(Timer), Delete removes saved progress.
        Log.d(TAG, "workoutAfterCrash: ");

        if (!isDialogDisplayed) {
            isDialogDisplayed = true;

            WeBikeApp.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("app_flow")
                    .setAction("activity_crasched")
                    .build());

            unsavedDialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.unsaved_activity_title)
                    .content(R.string.unsaved_activity_text)
                    .positiveText(R.string.continue_)
                    .negativeText(R.string.delete)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            isDialogDisplayed = false;
                            startWorkout(t);
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            Log.d(TAG, "onCLick Cancel");
                            DeleteBuilder<Timer, Integer> deleteBuilder = timerDao.deleteBuilder();
                            try {
                                // Deletes every row marked crashed, not just the timer shown, so
                                // no other crashed timer is offered on the next resume.
                                deleteBuilder.where().eq("crashed", true);
                                deleteBuilder.delete();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            isDialogDisplayed = false;
                            unsavedDialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    @OptionsItem(R.id.metters)
    void addWorkout() {
        // The options item opens manual workout entry.
        WorkoutManualActivity_.intent(this).start();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            // Clearing first drops any items already in the menu, so only this menu's items, minus
            // the two removed below, are shown.
            menu.clear();
        }
        inflater.inflate(R.menu.menu_workouts_main, menu);
        menu.removeItem(R.id.workout_action_add);
        menu.removeItem(R.id.manually);
    }

    private class WorkoutTypeAdapter extends ArrayAdapter<String> {
        /**
         * -1 matches no position, so every item is drawn unselected until selected is set.
         */
        int selected = -1;

        public WorkoutTypeAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated for every position; convertView is never reused. The selected
            // position gets the highlighted image and the R.color.bg background, the others the
            // plain image and light grey.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_workout_type, parent, false);

            ImageView iv = (ImageView) view.findViewById(R.id.iv_pic);

            if (position == selected) {
                iv.setImageResource(WorkoutType.getActivityImage(WorkoutType.findId(getItem(position)), true));
                view.setBackgroundColor(getResources().getColor(R.color.bg));
            } else {
                iv.setImageResource(WorkoutType.getActivityImage(WorkoutType.findId(getItem(position)), false));
                view.setBackgroundColor(getResources().getColor(R.color.app_light_grey));
            }

            return view;
        }

    }
}
