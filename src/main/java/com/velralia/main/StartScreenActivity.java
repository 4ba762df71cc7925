/*
 * Hosts the start-workout screen: it places a StartScreenFragment in the container, starts
 * location tracking if it is not already running, and starts the update service. While resumed it
 * listens for sync-service results and offers to continue or delete a workout reported as crashed;
 * from its first resume until onDestroy it also listens for a kill-switch broadcast that finishes
 * it. Pressing back twice within 25 seconds stops location tracking and closes the screen.
 */
package com.velralia.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.j256.ormlite.dao.Dao;
import com.velralia.R;
import com.velralia.WeBikeApp;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.Route;
import com.velralia.network.UpdateService_;
import com.velralia.tracker.LocationService_;
import com.velralia.util.Timer;
import com.velralia.util.Tools;
import com.velralia.widget.dialogs.CustomDialog;
import com.velralia.workouts.WorkoutManualActivity_;

import java.sql.SQLException;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OrmLiteDao;

@EActivity
@OptionsMenu(R.menu.menu_workouts_main)
public class StartScreenActivity extends BaseActivity {
    private static final String TAG = "StartScreenActivity";
    /**
     * Gate for log(); it is true, so each log call writes at debug level.
     */
    private boolean Debug = true;

    private void log(String s){
        if (Debug)
            Log.d(TAG, s);
    }

    @OrmLiteDao(helper = OrmDbHelper.class)
    Dao<Timer, Integer> timerDao;

    /**
     * Kept so the crash dialog can restart the workout in the fragment instance that onCreate
     * added.
     */
    private StartScreenFragment mStartScreenFragment;
    private SyncResultReceiver syncReceiver;

    /**
    * the route to be tracked, if one was passed by the starting activity
    */
    @Extra
    public Route routeToTrack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        log("onCreate");

        // A new fragment is built and replaces the container's content on every onCreate,
        // recreations included.
        mStartScreenFragment = StartScreenFragment_.builder().build();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mStartScreenFragment).commit();

        setTitle(R.string.new_workout);

        
        // sprawdzam czy service tracker juz dziala
        if (!Tools.isServiceRunning(this, "com.velralia.tracker.LocationService_")) {
            // The service is matched by its generated class name, so it is started only when no
            // instance is found running.
            LocationService_.intent(getApplication()).start();
        }


        // start the update service
        UpdateService_.intent(this).update(0).start();
    }

    @Override
    protected void onResume() {
        super.onResume();


        log("onResume");
        
        // sprawdzam czy uruchomili juz serwis syncujacy
        if (!Tools.isServiceRunning(this, "com.velralia.network.SyncService_")) {
        }

        // register receiver
        IntentFilter intentFilter = new IntentFilter(
            "com.velralia.SyncService_");

        // An intent matches a filter only if every category it carries is listed there, so adding
        // DEFAULT lets broadcasts carrying that category through.
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        syncReceiver = new SyncResultReceiver();
        // From Android 13 the receiver is registered as not exported, so only broadcasts from this
        // app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(syncReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(syncReceiver, intentFilter);
        }



        // kill switch for server app
        if (killReceiver != null){
            try {
                // The kill-switch receiver outlives onPause, so the old one is removed before a
                // new one is registered to keep a single registration.
                unregisterReceiver(killReceiver);
            } catch (Exception e){
            
            }
        }

        killReceiver = new KillSwitchReceiver();
        registerReceiver(killReceiver, new IntentFilter("com.velralia.Settings.KILL_SWITCH"));

        // Each return to the screen restarts the double-press count.
        numberOfBackPressed = 0;
    }

    @Override
    protected void onPause() {

        log("onPause");
        // Pairs with the registration in onResume; sync results sent while paused are not
        // received.
        unregisterReceiver(syncReceiver);


        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // kill switch for server appp
        super.onDestroy();

        unregisterReceiver(killReceiver);
    }
    
    /**
     * Static, so the time of the last press is shared by every instance of this activity and
     * survives its recreation within the process.
     */
    private static long back_pressed;
    private int numberOfBackPressed;

    @Override
    public void onBackPressed() {
       // Example: a first press at 0 s counts 1 and shows the toast; a press 10 s later counts 2
       // and closes the screen; a press 30 s after the previous one resets the count, counts 1 and
       // shows the toast again.
       if (back_pressed + 25000L < System.currentTimeMillis()) {
            // reset the number of presses
            numberOfBackPressed = 0;
        }
        
        numberOfBackPressed++;
        if (numberOfBackPressed == 2) {
            // the second time the user hits the back button before the timeout.
            stopLocationService();

            finish();
        } else {
            Toast.makeText(this, getString(R.string.tap_again_to_exit), Toast.LENGTH_SHORT).show();
        }
        // update the time of the last click
        back_pressed = System.currentTimeMillis();
    }

    private void stopLocationService(){
        // Stopping is skipped when no tracking service instance is running.
        if (Tools.isServiceRunning(this, "com.velralia.tracker.LocationService_")) { // sprawdzam czy trackuje
            LocationService_.intent(getApplication()).stop();
        }
    }

    /**
     * Returns null when the starting intent carried no route extra.
     */
    public Route getRouteToTrack(){
        return routeToTrack;
    }

    /**
     * handling receiver responses from service
     */
    private class SyncResultReceiver extends BroadcastReceiver {

        public SyncResultReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing mode extra yields 0, which falls to the default branch and is ignored.
            int mode = intent.getIntExtra("mode", 0);

            switch (mode) {
                case 1:
                    
                    log("onReceive() WORKOUT_CRASHED");
                    
                    Object data = intent.getSerializableExtra("data");
                    // The dialog is shown only when the data extra is a Timer; any other payload
                    // is ignored.
                    if (data instanceof Timer) {
                        workoutAfterCrash((Timer) data);
                    }
                    break;
                case 2:
                    log("onReceive() NO_WORKOUTS");
                    break;
                case 3:
                    log("onReceive() WORKOUTS_SENT");
                    break;
                default:
                    break;
            }
        }
    }

    private void workoutAfterCrash(final Timer t){

        Log.d(TAG, "workoutAfterCrash()");

        // Records an analytics event for the crashed workout before asking the user.
        WeBikeApp.getTracker().send(new HitBuilders.EventBuilder().setCategory("app_flow").setAction("activity_crasched").build());

        // The builder takes the title and the confirm label; the negative button is labelled
        // delete.
        CustomDialog.Builder builder = new CustomDialog.Builder(this, R.string.unsaved_activity_title, R.string.continue_);

        builder.content(getString(R.string.unsaved_activity_text)).negativeText(R.string.delete);
        final CustomDialog unsavedDialog = builder.build();
        unsavedDialog.setClickListener(new CustomDialog.ClickListener() {
            @Override
            public void onConfirmClick() {

                // restore activity
                if (mStartScreenFragment != null){
                    // Continue hands the saved Timer to the fragment's startWorkout; nothing
                    // happens if the fragment reference is null.
                    mStartScreenFragment.startWorkout(t);
                }
            }

            @Override
            public void onCancelClick() {
                try {
                    // Delete removes the stored Timer row; a failure is only logged as a warning.
                    timerDao.delete(t);
                } catch (SQLException e) {
                    Log.w(TAG, (e.getMessage() != null ? e.getMessage() : e.toString()));
                }
            }
        });
        unsavedDialog.show();
    }

    @OptionsItem(R.id.manually)
    void addWorkout(){
        WorkoutManualActivity_.intent(this).start();
    }



    /**
     * KILL SWITCh
     */
    private KillSwitchReceiver killReceiver;
    public class KillSwitchReceiver extends BroadcastReceiver {
        public KillSwitchReceiver(){

        }
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a reason extra are ignored; with one, the reason is logged and
            // this activity finishes.
            if (intent.hasExtra("reason")){
                Log.d(TAG, "Suicide by request. Reason: " + intent.getStringExtra("reason"));
                StartScreenActivity.this.finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates, so results reach fragments through the base implementation.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
