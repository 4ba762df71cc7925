/*
 * Shows a full-screen translucent overlay of live debug values from the workout service: workout
 * state, location settings, the latest location fix and the detected activity. The constructor
 * registers with the event bus, inflates the layout, adds it to the window and starts a background
 * loop. Bus handlers write values into the TextViews and record when each value arrived, while the
 * loop refreshes the "how long ago" texts about ten times a second. An EventServiceOnDestroy stops
 * the loop, unregisters and removes the overlay, and nothing here adds it back.
 */
package com.weldatro.Service.Workout;

import android.app.Service;
import android.content.Context;
import android.graphics.PixelFormat;
import android.location.Location;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.weldatro.Otto.Events.Location.EventLocationChanged;
import com.weldatro.Otto.Events.Location.EventLocationDebugOverlay;
import com.weldatro.Otto.Events.Location.EventLocationSettings;
import com.weldatro.Otto.Events.Location.EventLocationShouldWePause;
import com.weldatro.Otto.Events.Service.EventServiceOnDestroy;
import com.weldatro.Otto.Events.Workout.EventWorkoutStateChanged;
import com.weldatro.Otto.Otto;
import com.weldatro.Service.Location.ActivityRecognition.Constants;
import com.weldatro.Service.Location.ActivityRecognition.EventDetectedActivity;
import com.squareup.otto.Subscribe;
import com.velralia.R;

/**
 * Display status of system in form of debug view
 */
public class LocationServiceDebugView {

    /**
     * Because it is final and false, log() prints nothing.
     */
    final boolean isDebug = false;
    TextView tvGeneral_state;
    TextView tvGeneral_stateTime;
    TextView tvGeneral_timeElapsed;
    TextView tvGeneral_timePaused;

    // LAYOUT
    TextView tvLocation_settings;
    TextView tvLocation_settingsProviders;
    TextView tvLocation_timeSettings;
    TextView tvLocation_provider;
    TextView tvLocation_time;
    TextView tvLocation_latlang;
    TextView tvLocation_Accuracy;
    TextView tvLocation_HasSpeed;
    TextView tvLocation_Speed;
    TextView tvLocation_Altitude;
    TextView tvLocation_city;
    TextView tvLocation_street;
    TextView tvActivity_time;
    TextView tvActivity_detected;
    TextView tvActivity_accuracy;
    TextView tvActivity_pause;
    TextView tvActivity_pauseTime;


    // TIME STAMPS
    long    timestampGeneral;
    long    timestampGeneralPaused;
    long    timestampGeneralWorkoutInProgress;
    long    timestampLocation;
    long    timestampActivity;
    long    timestampSettings;
    long    timestampShouldWePause;
    long    timestampStateChanged;

    // STATE TRACKING
    int lastWorkoutState;

    // BACKGROUND TASK
    boolean shouldWeRun = true;

    /**
     * The root of the inflated overlay, shared by viewAdd, viewRemove and the visibility handler,
     * so it must be inflated before any of them run.
     */
    View view;
    WindowManager mWindowManager;

    // FORMATTING STUFF
    static final String DATE_FORMAT = " HH:mm";
    Service mParentService;
    final String TAG = getClass().getSimpleName();

    /**
     * viewInit must run before initLooper, because the refresh loop writes into the TextViews that
     * viewInit looks up.
     */
    public LocationServiceDebugView(Service service){
        mParentService = service;
        Otto.getInstance().register(this);
        viewInit();
        initLooper();
    }

    public void log(String m){
        if (isDebug)
            Log.i(TAG,m);
    }

    public void viewInit(){
        log("viewInit()");
        LayoutInflater inflater = (LayoutInflater) mParentService.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root's layout params from XML are not applied; the
        // window params set in viewAdd decide its size.
        view = inflater.inflate(R.layout.view_debug_location_service, null);
        tvGeneral_state = (TextView) view.findViewById(R.id.sl_debug_general_state);
        tvGeneral_stateTime = (TextView) view.findViewById(R.id.sl_debug_general_state_time);
        tvGeneral_timeElapsed = (TextView) view.findViewById(R.id.sl_debug_general_time_elapsed);
        tvGeneral_timePaused = (TextView) view.findViewById(R.id.sl_debug_general_time_paused);

        tvLocation_settings = (TextView) view.findViewById(R.id.sl_debug_location_settings);
        tvLocation_settingsProviders = (TextView) view.findViewById(R.id.sl_debug_location_settings_providers);
        tvLocation_timeSettings = (TextView) view.findViewById(R.id.sl_debug_location_time_settings);
        tvLocation_provider = (TextView) view.findViewById(R.id.sl_debug_location_provider);
        tvLocation_time = (TextView) view.findViewById(R.id.sl_debug_location_time);
        tvLocation_latlang = (TextView) view.findViewById(R.id.sl_debug_location_latLang);
        tvLocation_Accuracy = (TextView) view.findViewById(R.id.sl_debug_location_accuracy);
        tvLocation_HasSpeed = (TextView) view.findViewById(R.id.sl_debug_location_has_speed);
        tvLocation_Speed = (TextView) view.findViewById(R.id.sl_debug_location_speed);
        tvLocation_Altitude = (TextView) view.findViewById(R.id.sl_debug_location_altitude);

        tvActivity_time = (TextView) view.findViewById(R.id.sl_debug_activity_time);
        tvActivity_detected = (TextView) view.findViewById(R.id.sl_debug_activity_detected);
        tvActivity_accuracy = (TextView) view.findViewById(R.id.sl_debug_activity_accuracy);
        tvActivity_pause = (TextView) view.findViewById(R.id.sl_debug_activity_pause);
        tvActivity_pauseTime = (TextView) view.findViewById(R.id.sl_debug_activity_pause_time);

        viewAdd();
    }

    public void viewAdd(){

        log("viewAdd()");
        // MATCH_PARENT in both directions with TYPE_SYSTEM_OVERLAY and no flags makes the overlay
        // cover the whole screen, and PixelFormat.TRANSLUCENT lets what lies beneath show through
        // transparent areas.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                0,
                PixelFormat.TRANSLUCENT);
        // Kept in a field because viewRemove needs the same WindowManager to take the view out
        // again.
        mWindowManager = (WindowManager) mParentService.getSystemService(Context.WINDOW_SERVICE);


        mWindowManager.addView(view, params);

    }
    public void viewRemove(){
        log("viewRemove()");
        // Detaches the view at once, and expects viewAdd to have added this same view first.
        mWindowManager.removeViewImmediate(view);
    }

    public void initLooper(){
        BackGroundTask backGroundTask = new BackGroundTask();
        // Runs on the thread pool rather than through plain execute. The task loops until the
        // service is destroyed and would otherwise hold up other AsyncTasks queued on the default
        // serial executor.
        backGroundTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
    }
    private class BackGroundTask extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... params) {
            // Loops until onEventServiceOnDestroy clears shouldWeRun. Each pass asks for a UI
            // refresh and then sleeps 100 ms, giving about ten refreshes a second. An interrupt is
            // only printed, and the loop goes on.
            while (shouldWeRun){
                publishProgress("");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread for each publishProgress. With a minimum resolution of 0, a
            // timestamp taken 5000 ms ago shows as a span in seconds, such as "5 seconds ago" in
            // English. The elapsed and paused rows fall back to "-" when their timestamp is zero,
            // while the other rows keep their last text.
            if (timestampGeneral != 0) {
                tvGeneral_stateTime.setText(DateUtils.getRelativeTimeSpanString(timestampGeneral, System.currentTimeMillis(), 0));
            }
            if (timestampGeneralWorkoutInProgress != 0) {
                tvGeneral_timeElapsed.setText(DateUtils.getRelativeTimeSpanString(timestampGeneralWorkoutInProgress, System.currentTimeMillis(), 0));
            } else {
                tvGeneral_timeElapsed.setText("-");
            }
            if (timestampGeneralPaused != 0) {
                tvGeneral_timePaused.setText(DateUtils.getRelativeTimeSpanString(timestampGeneralPaused, System.currentTimeMillis(), 0));
            } else {
                tvGeneral_timePaused.setText("-");
            }
            if (timestampLocation != 0) {
                tvLocation_time.setText(DateUtils.getRelativeTimeSpanString(timestampLocation, System.currentTimeMillis(), 0));
            }
            if (timestampActivity != 0) {
                tvActivity_time.setText(DateUtils.getRelativeTimeSpanString(timestampActivity, System.currentTimeMillis(), 0));
            }
            if (timestampSettings != 0){
                tvLocation_timeSettings.setText(DateUtils.getRelativeTimeSpanString(timestampSettings, System.currentTimeMillis(), 0));
            }
            if (timestampShouldWePause != 0 ){
                tvActivity_pauseTime.setText(DateUtils.getRelativeTimeSpanString(timestampShouldWePause, System.currentTimeMillis(), 0));
            }
        }
    }

    // EVENT BUS
    @Subscribe
    public void onEventWorkoutStateChanged(EventWorkoutStateChanged event){
        log("onEventWorkoutStateChanged() " + event);
        if (event != null ){
            tvGeneral_state.setText(""+ event.getStateWorkout().getStateString());
            timestampStateChanged = System.currentTimeMillis();
            // Taken from the workout's own start timestamp, so the state-time row counts from the
            // workout start rather than from this event.
            timestampGeneral = event.getStateWorkout().getStartTimeStamp();
            // The timers reset only when the state differs from lastWorkoutState, which starts at
            // 0. Only states 2 (paused) and 1000 (recording) update lastWorkoutState. For example,
            // with states 1000, 3, 1000 in a row, lastWorkoutState is still 1000 after the 3, so
            // the second 1000 keeps the earlier elapsed start.
            if (event.getStateWorkout().getState() != lastWorkoutState ) {
                if (event.getStateWorkout().getState() == 2 ){
                    timestampGeneralPaused = System.currentTimeMillis(); // we have paused state
                    timestampGeneralWorkoutInProgress = 0;
                    lastWorkoutState = event.getStateWorkout().getState();
                } else if (event.getStateWorkout().getState() == 1000 ){
                    timestampGeneralWorkoutInProgress = System.currentTimeMillis(); // we have started ridding
                    timestampGeneralPaused = 0;
                    lastWorkoutState = event.getStateWorkout().getState();
                }

            }

        }
    }
    @Subscribe
    public void onEventLocationDebugOverlay(EventLocationDebugOverlay event){
        log("onEventLocationDebugOverlay() " + event);
        if (event != null ){
            // 0 hides the overlay and 100 shows it. Any other value toggles it: VISIBLE or
            // INVISIBLE becomes GONE, and GONE becomes VISIBLE.
            if (event.getState() == 0){
                view.setVisibility(View.GONE);
            } else if (event.getState() == 100) {
                view.setVisibility(View.VISIBLE );
            } else {
                // toggle visibility
                view.setVisibility( (view.getVisibility() != View.GONE) ? View.GONE : View.VISIBLE );
            }
        }

    }
    @Subscribe
    public void onEventServiceOnDestroy(EventServiceOnDestroy event){
        log("onEventServiceOnDestroy() " + event);
        if (event != null){
            log("onEventServiceOnDestroy()");
            // Clearing shouldWeRun ends the refresh loop at its next check, and unregistering
            // stops further bus events, both before the overlay is removed.
            shouldWeRun = false;
            Otto.getInstance().unregister(this);
            viewRemove();
        }
    }
    @Subscribe
    public void onEventLocationSettings(EventLocationSettings event){
        log("onEventLocationSettings() " + event);
        if (event != null ){
            timestampSettings = System.currentTimeMillis();
            tvLocation_settings.setText( event.getStateString() );
            // Shows the text for the unavailable providers, then the raw value, separated by a
            // space.
            tvLocation_settingsProviders.setText( event.getUnavaliableProvidersString() + " " + event.getUnavaliableProviders());
        }

    }
    @Subscribe
    public void onEventLocationChanged( EventLocationChanged event){
       if (event != null){
            // Expects the event to carry a non-null DataLocation and Location. Speed in m/s is
            // multiplied by 3.6 to get km/h; for example, 5 m/s shows as "5.0 m/s  - 18.0km/h".
            Location tmp = event.getDataLocation().getLocation();
            tvLocation_latlang.setText(tmp.getLatitude() + ", " + tmp.getLongitude());
            tvLocation_provider.setText(tmp.getProvider());
            tvLocation_Accuracy.setText(tmp.getAccuracy() + "");
            tvLocation_HasSpeed.setText(tmp.hasSpeed() + "");
            tvLocation_Speed.setText(tmp.getSpeed() + " m/s  - " + tmp.getSpeed()*3.6f + "km/h");
            tvLocation_Altitude.setText("" + tmp.getAltitude());

            timestampLocation = System.currentTimeMillis();
        }
    }
    @Subscribe
    public void onEventDetectedActivity(EventDetectedActivity event){
        log("onEventDetectedActivity() " + event);
        if (event != null ){

            // Shows the readable name from Constants.getActivityString, then the confidence with
            // the raw type number; for example, confidence 80 and type 7 give "80% type: 7".
            timestampActivity = System.currentTimeMillis();
            tvActivity_detected.setText(Constants.getActivityString(   mParentService.getApplicationContext(),
                    event.getMostProbableActivity().getType()));
            tvActivity_accuracy.setText(event.getMostProbableActivity().getConfidence() + "% type: " + event.getMostProbableActivity().getType() );
        }

    }
    @Subscribe
    public void onEventLocationShouldWePause( EventLocationShouldWePause event ){
        log("onEventLocationShouldWePause() " + event);
        if (event != null){
            // Shows the pause decision as text and records when it arrived, so the pause-time row
            // counts from the latest decision.
            tvActivity_pause.setText(event.getShouldWePause() +"");
            timestampShouldWePause = System.currentTimeMillis();

        }

    }
}
