/*
 * Shows the results of a just-finished recording and lets the user keep or drop it. The recording
 * arrives as the Timer extra t. afterInject takes its workout, afterViews writes the workout's
 * figures into the text views and adds the map fragment, and onMapReady draws the path, points and
 * distance markers. Saving, from the action_add item or the button, clears the crashed flag,
 * updates the timer row, inserts a WorkoutCache row and opens the note screen with the same timer.
 * Leaving, by back or the discard item, goes through a dialog whose confirm button deletes the
 * timer row and opens the notifications screen.
 */
package com.velralia.tracker;

import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.j256.ormlite.dao.Dao;
import com.velralia.R;
import com.velralia.WeBikeApp;
import com.velralia.custom.Activity;
import com.velralia.custom.MapFragment;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.Workout;
import com.velralia.model.WorkoutCache;
import com.velralia.notifications.NotificationsActivity_;
import com.velralia.routes.PoiHelper;
import com.velralia.util.MapHelper;
import com.velralia.util.Timer;

import java.sql.SQLException;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_workout_summary)
@OptionsMenu(R.menu.menu_save)
public class WorkoutSummaryActivity extends Activity implements OnMapReadyCallback {

    private static final String TAG = WorkoutSummaryActivity.class.getSimpleName();
    // extra key "t" is used by the generated intent builder
    @Extra
    Timer t;
    /**
     * Set from t in afterInject, which AndroidAnnotations runs before afterViews, so later reads
     * in afterViews and onMapReady see the workout of the passed timer.
     */
    Workout workout;

    @OrmLiteDao(helper = OrmDbHelper.class, model = WorkoutCache.class)
    Dao<WorkoutCache, Integer> WorkoutCacheDao;

    @OrmLiteDao(helper = OrmDbHelper.class, model = Timer.class)
    Dao<Timer, Integer> timerDao;

    @ViewById(R.id.tv_name)
    TextView tvName;

    @ViewById(R.id.tv_date)
    TextView tvDate;

    @ViewById(R.id.tv_distance)
    TextView tvDistance;

    @ViewById(R.id.tv_duration)
    TextView tvDuration;

    @ViewById(R.id.tv_cal)
    TextView tvCal;

    @ViewById(R.id.tv_avgspeed)
    TextView tvSpeed;

    private MapFragment mMapFragment;

    /**
     * This handler is bound to the action_save item but discards the recording. It goes through
     * onBackPressed, so the exit dialog decides whether the timer row is deleted and the screen
     * closes.
     */
    @OptionsItem(R.id.action_save)
    void cancel() {
        WeBikeApp.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("app_flow")
                .setAction("discard_activity")
                .build());
        onBackPressed();
    }

    /**
     * Runs the same steps as save, reached from the action_add menu item. SQL errors in either
     * write are only logged or printed, and the note screen opens anyway.
     */
    @OptionsItem(R.id.action_add)
    void saveAction() {
        // The flag is cleared in memory before the update, so the stored timer row carries it as
        // false.
        t.setCrashed(false);
        try {
            timerDao.update(t);
        } catch (SQLException e) {
            Log.w(TAG, (e.getMessage() != null ? e.getMessage() : e.toString()));
        }

        WorkoutCache workoutCache = new WorkoutCache();
        workoutCache.setWorkout(t.getWorkout());
        try {
            WorkoutCacheDao.create(workoutCache);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        WeBikeApp.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("app_flow")
                .setAction("save_activity")
                .build());
        // The same timer object goes to the note screen, and this activity is not finished, so it
        // stays below the note screen.
        WorkoutNoteActivity_.intent(WorkoutSummaryActivity.this).t(t).start();
    }

    /**
     * Bound to the btn_save button in the layout.
     */
    @Click(R.id.btn_save)
    void save() {
        t.setCrashed(false);
        try {
            timerDao.update(t);
        } catch (SQLException e) {
            Log.w(TAG, (e.getMessage() != null ? e.getMessage() : e.toString()));
        }

        WorkoutCache workoutCache = new WorkoutCache();
        workoutCache.setWorkout(t.getWorkout());
        try {
            WorkoutCacheDao.create(workoutCache);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        WeBikeApp.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("app_flow")
                .setAction("save_activity")
                .build());
        WorkoutNoteActivity_.intent(WorkoutSummaryActivity.this).t(t).start();
    }

    @AfterInject
    void afterInject() {
        workout = t.getWorkout();
    }

    @AfterViews
    void afterViews() {
        setupToolbar(false, R.string.summary);
        tvName.setText(workout.getTypeString());
        tvDate.setText(workout.getDate(true));
        tvDistance.setText(workout.getDistanceString() + " km");
        tvDuration.setText(workout.getDurationString());
        tvCal.setText(workout.getCaloriesString() + " kcal");
        tvSpeed.setText(workout.getAvgSpeed() + " km/h");

        // On the first pass the fragment is created and drawing waits for the async callback. If a
        // fragment already exists, the map it holds is drawn at once.
        if (mMapFragment == null) {
            // Assigned before getMapAsync, so onMapReady, which reads mMapFragment for the
            // distance markers, finds it set.
            mMapFragment = MapFragment.newInstance();
            mMapFragment.getMapAsync(this);
            getSupportFragmentManager().beginTransaction().replace(R.id.map_content, mMapFragment).commit();
        } else {
            onMapReady(mMapFragment.getMap());
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        PoiHelper poiHelper = new PoiHelper(map, WorkoutSummaryActivity.this, workout.getPath(), workout.getPoi());
        poiHelper.refresh();
        MapHelper.addDistanceMarkers(mMapFragment, workout.getPath(), workout.getStatistics());
    }


    /**
     * Replaces the default back action, so the screen only closes through the dialog's positive
     * button.
     */
    @Override
    public void onBackPressed() {
        new MaterialDialog.Builder(this)
                .title(R.string.exit_without_saving)
                .content(R.string.activity_end_without_saving)
                .positiveText(R.string.delete_and_quit)
                .negativeText(R.string.return_to_saving)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // A failed delete is ignored and the screen still closes.
                        try {
                            timerDao.delete(t);
                        } catch (SQLException e) {
                        }
                        finish();
                        // Started from the application context rather than this activity, so
                        // FLAG_ACTIVITY_NEW_TASK is set on the intent.
                        NotificationsActivity_.intent(getApplicationContext()).fragmentToOpen(5).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
                    }

                    // Does nothing, leaving the user on the summary with the recording unsaved.
                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                })
                .show();
    }
}
