/*
 * Runs one workout session's lifecycle on the Otto event bus. Request events move a StateWorkout
 * through the codes 10 (before start), 1000 (ticking), 2 (paused, as logged) and 3 (ended), and
 * each change is posted back as EventWorkoutStateChanged. A start builds or recovers a Timer and
 * can run a countdown task first. It then launches a background loop that, about once a second,
 * ticks the timer, saves it to the database and republishes state and timer. Location, heart-rate,
 * POI and timer-type events feed the current Timer, with location fixes filtered by time and
 * distance. A service-destroy event ends the loop, saves an unfinished workout as crashed and
 * unregisters from the bus.
 */
package com.weldatro.Service.Workout;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.weldatro.Gps.DeadswinesGpsWatcher;
import com.weldatro.Otto.Events.HeartRate.EventHeartRateData;
import com.weldatro.Otto.Events.Location.DataPoi;
import com.weldatro.Otto.Events.Location.EventAddPoi;
import com.weldatro.Otto.Events.Location.EventLocationChanged;
import com.weldatro.Otto.Events.Location.EventLocationShouldWePause;
import com.weldatro.Otto.Events.Service.EventServiceOnDestroy;
import com.weldatro.Otto.Events.Workout.EventWorkoutCountdown;
import com.weldatro.Otto.Events.Workout.EventWorkoutRequest;
import com.weldatro.Otto.Events.Workout.EventWorkoutStateChanged;
import com.weldatro.Otto.Events.Workout.EventWorkoutStateCurrent;
import com.weldatro.Otto.Events.Workout.EventWorkoutTimer;
import com.weldatro.Otto.Events.Workout.EventWorkoutTimerType;
import com.weldatro.Otto.Otto;
import com.j256.ormlite.dao.Dao;
import com.squareup.otto.Subscribe;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.Hr;
import com.velralia.util.D;
import com.velralia.util.Prefs_;
import com.velralia.util.Timer;
import com.velralia.util.Tools;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * The constructor calls init, so init runs before the framework can inject prefs and timerDao into
 * this instance and then call onAfterInject; init must not use either field.
 */
@EBean
public class ManagerWorkout {

    private final boolean Debug = true;

    String TAG;
    AsyncTask<Integer, Integer, Integer> mBackGroundTaskDeleyed;
    AsyncTask<String, String, String> mBackGroundTask;

    Context mContext;

    @Pref
    Prefs_ prefs;

    @OrmLiteDao(helper = OrmDbHelper.class, model = Timer.class)
    Dao<Timer, Integer> timerDao;
    /**
     * Rows still flagged crashed, filled by workoutStart when resuming and set to null again as
     * soon as the background loop starts.
     */
    List<Timer> timersCrashed;

    int state = -100;

    private DeadswinesGpsWatcher mDeadswinesGpsWatcher;

    boolean isServiceInProgress;

    private StateWorkout mStateWorkout;
    private DataWorkout mDataWorkout;

    private LinkedList<Location> listLocationsToAdd;
    /**
     * Latest fix received while a workout runs, including fixes the distance filter rejects;
     * workoutStop and onAddPoiEvent read it.
     */
    Location mCurrentLocation;

    private Timer mTimer;
    private java.util.Timer mTimerTask;

    /**
     * Defaults that onAfterInject replaces with the stored workoutMinDistance and
     * workoutMinAccuracy values when those exist.
     */
    private float DISTANCE_MIN = 10.0F;
    private int ACCURACY = 35;
    private final float DISTANCE_MAX = 100.0F;

    /**
     * Flags shared by the main thread and the pool tasks: the loop ticks only while
     * isWorkoutInProgress is set, isBackgroundCanceled ends both the loop and the countdown, and
     * isManuallyStopped tells onServiceDestroyed that a stop already saved the timer.
     */
    boolean isWorkoutInProgress = false;
    boolean isBackgroundCanceled = false;
    boolean isManuallyStopped = false;
    /**
     * Set on cancel so that the loop's next backup does not write the deleted row back through
     * createOrUpdate.
     */
    private boolean isTimerDeleted = false;

    int corePoolSize = 60; // Core number of threads kept in the pool.
    int maximumPoolSize = 80; // Max number of threads, also used as the queue capacity.
    int keepAliveTime = 10; // Seconds after which idle surplus threads are terminated.
    /**
     * Carries the startCrashed flag from workoutStart to the countdown task's onPostExecute, which
     * passes it to startContinue.
     */
    boolean isStartContinue = false;

    /**
     * The pool runs the countdown task and the background loop, and each holds its thread for as
     * long as it runs.
     */
    BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
    Executor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize,
            maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);

    public Prefs_ getPrefs() {
        return prefs;
    }

    private long timeOfStart;

    public ManagerWorkout(Context context) {
        super();
        TAG = this.getClass().getSimpleName();
        state = -100;
        mContext = context;
        init();
    }

    private void log(String v) {
        if (Debug) Log.d(TAG, v);
    }

    public Executor getThreadPoolExecutor() {
        return threadPoolExecutor;
    }

    /**
     * Builds fresh session objects, subscribes to the bus and posts state 10, the only state from
     * which workoutStart proceeds.
     */
    public void init() {
        log("Init - START");
        mStateWorkout = new StateWorkout(state);
        mDataWorkout = new DataWorkout();
        listLocationsToAdd = new LinkedList<Location>();
        isServiceInProgress = true;
        mDeadswinesGpsWatcher = new DeadswinesGpsWatcher(mContext);
        Otto.getInstance().register(this);
        postStateChanged(10);
        log("Init - END");
    }

    @AfterInject
    void onAfterInject() {
        // getOr keeps the field default when nothing is stored; for example, with no saved values
        // ACCURACY stays 35 and DISTANCE_MIN stays 10.
        ACCURACY = prefs.workoutMinAccuracy().getOr(ACCURACY);
        DISTANCE_MIN = prefs.workoutMinDistance().getOr(DISTANCE_MIN);
        Crashlytics.setUserEmail(prefs.userEmail().getOr("No Email"));
        Crashlytics.setUserIdentifier(prefs.userId().getOr(0l) + "");
    }

    public StateWorkout getState() {
        return mStateWorkout;
    }

    /**
     * Acts only in state 10. After a stop, crash or cancel the state is 3, and nothing in this
     * class sets it back to 10, so starting again needs postStateChanged(10) or a new instance.
     */
    public void workoutStart(boolean startCrashed) {

        log("Workout - START");
        if (mStateWorkout.getState() != 10) {
            log("Workout - START - alredy started!!!!- returning");
            return;
        }
        isManuallyStopped = false;
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                "Prefs", Context.MODE_PRIVATE);
        // With startCrashed, the newest row still flagged crashed is resumed; when there is none,
        // a fresh timer is built as on the normal path, except that its default weight is 60
        // instead of 76.
        if (startCrashed) {
            timersCrashed = null;
            try {
                timersCrashed = timerDao.queryForEq("crashed", true);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            if (timersCrashed != null && timersCrashed.size() > 0) {
                // Resume the most recent crashed timer and drop the older ones
                mTimer = timersCrashed.get(timersCrashed.size() - 1);
                log(" mTimer.isWorkoutPaused(): " + mTimer.isWorkoutPaused());
                // Deletes every earlier crashed row so that only the resumed one stays flagged; a
                // row whose delete fails stays in the table for the next recovery.
                for (int i = 0; i < timersCrashed.size(); i++) {
                    if (i != timersCrashed.size() - 1) {
                        Timer tmpTimer = timersCrashed.get(i);
                        try {
                            timerDao.delete(tmpTimer);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else// no crashed timer found, start a fresh one
            {
                mTimer = new Timer(
                        sharedPreferences.getInt("workoutPrevious", 1),
                        sharedPreferences.getLong("userId", 0));
                // SharedPreferences.getFloat throws when the stored value has another type, so the
                // catch falls back to the same default weight.
                try {
                    mTimer.setWeight(sharedPreferences.getFloat("weight", 60));
                } catch (Exception e) {
                    mTimer.setWeight(60f);
                }

                // A running timer is stored flagged as crashed, and only workoutStop clears the
                // flag, so a row left behind by a killed process is the one a later crashed start
                // picks up.
                mTimer.setCrashed(true);
            }
        } else {
            mTimer = new Timer(sharedPreferences.getInt("workoutPrevious", 1),
                    sharedPreferences.getLong("userId", 0));
            try {
                mTimer.setWeight(sharedPreferences.getFloat("weight", 76));
            } catch (Exception e) {
                mTimer.setWeight(76f);
            }
            mTimer.setCrashed(true);
        }
        // Posted before any countdown, so subscribers get the timer at once even though ticking
        // starts only in startContinue.
        Otto.getInstance().post(new EventWorkoutTimer(mTimer));
        isBackgroundCanceled = false;
        isStartContinue = startCrashed;
        log("prefs.workoutCountdown().get()   " + prefs.workoutCountdown().get());

        // The stored countdown setting is an index into D.COUNTDOWN_VALUES, read by the countdown
        // task; a setting of 0 or less starts immediately.
        if (prefs.workoutCountdown().get() > 0) {
            if (mBackGroundTaskDeleyed == null) {
                log("mBackGroundTaskDeleyed == null");
            }
            log("mBackGroundTaskDeleyed == executing on executor????");
            new BackGroundTaskDeleyedStart().executeOnExecutor(threadPoolExecutor,
                    prefs.workoutCountdown().get(), null, null);
        } else {
            startContinue(startCrashed);
        }

        log("Workout - START - END");
    }

    /**
     * Starts ticking. A recovered timer keeps its stored start time, while a new one uses now; a
     * timer that was saved while paused goes straight to state 2 instead of 1000.
     */
    private void startContinue(boolean crashed) {
        log("startContinue - START: " + crashed);

        isWorkoutInProgress = true;
        log("isWorkoutInProgress: " + isWorkoutInProgress);
        if (crashed) {
            // Runs for every startCrashed start, including the one where no crashed row existed
            // and a new timer was built.
            mTimer.recoverFromCrash();
            mStateWorkout.setStartTimeStamp(mTimer.getStartTime());
            timeOfStart = mTimer.getStartTime();

        } else {
            mStateWorkout.setStartTimeStamp(System.currentTimeMillis());
            timeOfStart = System.currentTimeMillis();
        }

        if (mBackGroundTask == null) {
            log("startContinue - mBackGroundTask == null");
        }
        log("startContinue - mBackGroundTask - executing on executor???");
        new BackGroundTask().executeOnExecutor(threadPoolExecutor);

        if (mTimer.isWorkoutPaused()) {
            workoutPause();
        } else {
            postStateChanged(1000);
        }
        log("startContinue - END");
    }

    private void workoutStop() {

        log("Workout - STOP");
        log("isWorkoutInProgress" + isWorkoutInProgress);
        // Set first so that a later service destroy does not also save this timer through
        // workoutCrashed.
        isManuallyStopped = true;

        if (mTimer != null) {

            // Adds the last fix unless it is already the timer's last path point; a timer with no
            // path yet takes none, as the fix would be an earlier workout's.
            if (mCurrentLocation != null && mTimer.getLastPathPoint() != null) {
                // onEventLocationChanged stamps each fix with the device clock, so equal times
                // mean this fix is already the last path point and must not be counted twice.
                if (mTimer.getLastPathPoint().getTime() != mCurrentLocation.getTime()) {
                    mTimer.newDistance(mCurrentLocation);
                }
            }
            mTimer.setFinishDate();
            mTimer.calculateStatistics();
            mTimer.setCrashed(false);
            try {
                timerDao.update(mTimer);
            } catch (SQLException e) {

                Log.w(TAG, e.getMessage() != null ? e.getMessage()
                        : e.toString());
            }
        }
        isWorkoutInProgress = false;
        // Makes the loop exit after its next backup and stops any countdown still running, so
        // startContinue is not called afterwards.
        isBackgroundCanceled = true;
        postStateChanged(3);
        log("Workout - STOP - END");
    }

    /**
     * Saves the timer as it is, with its crashed flag still set, so a later start with
     * startCrashed can resume it; unlike workoutStop, it adds no final point and computes no
     * statistics.
     */
    private void workoutCrashed() {

        log("Workout - CRASHED");
        log("isWorkoutInProgress: " + isWorkoutInProgress);

        if (mTimer != null) {
            try {
                log("SAVING TIMER WITH LO_ID:" + mTimer.getLocalId() + "START TIME: " + mTimer.getStartTime() + "" +
                        "  TIME: " + mTimer.getTime() + " isCrashed() " + mTimer.isCrashed());
                timerDao.update(mTimer);
                log(" SUCESSSSS SAVING TIMER WITH LO_ID:" + mTimer.getLocalId() + "START TIME: " + mTimer.getStartTime() + "" +
                        "  TIME: " + mTimer.getTime() + " isCrashed() " + mTimer.isCrashed());
            } catch (SQLException e) {
                Log.w(TAG, e.getMessage() != null ? e.getMessage()
                        : e.toString());
                log("FAILED!!!! TIMER WITH LO_ID:" + mTimer.getLocalId() + "START TIME: " + mTimer.getStartTime() + "" +
                        "  TIME: " + mTimer.getTime() + " isCrashed() " + mTimer.isCrashed());
            }
        }
        isWorkoutInProgress = false;
        isBackgroundCanceled = true;
        postStateChanged(3);
        log("Workout - CRASHED - END");
    }

    private void workoutPause() {
        log("Workout - PAUSE");
        // Only logs; the pause is applied in any state once a timer exists.
        if (mStateWorkout.getState() != 1000) {
            log("Workout not in progress");
        }
        if (mTimer == null) {
            return;
        }

        // The paused flag is saved with the timer's backups, which is how startContinue knows to
        // resume a recovered workout in the paused state.
        mTimer.startPauseTime();
        mTimer.setIsWorkoutPaused(true);
        postStateChanged(2);
        log("Workout - PAUSE - END");
    }

    private void workoutResume() {
        log("Workout -RESUME ");
        // Only state 2 can be resumed; a resume during a countdown or in any other state is
        // ignored.
        if (mStateWorkout.getState() != 2) {
            log("returning");
            return;
        } else {

            mTimer.setIsWorkoutPaused(false);
            mTimer.endPauseTime();

            postStateChanged(1000);

            log("Workout - Resume - END");
        }
    }

    private void workoutSave() {

        log("Workout - SAVE");
        log("Workout - SAVE - END");
    }

    /**
     * Removes the workout entirely. isTimerDeleted is set before the delete because the loop may
     * still be in an iteration and would otherwise recreate the row.
     */
    private void workoutCancel() {
        isWorkoutInProgress = false;
        isBackgroundCanceled = true;
        isTimerDeleted = true;
        try {
            timerDao.delete(mTimer);
        } catch (SQLException e) {
            Log.w(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
            Crashlytics.log(1, TAG, "Can't workoutCancel: ");
            Crashlytics.logException(e);
        }
        postStateChanged(3);
        if (mTimerTask != null) {
            mTimerTask.purge();
        }
    }


    /**
     * Every state change goes through here; entering 3 attaches the current timer, so subscribers
     * receive the finished, crashed or deleted workout with the event.
     */
    public void postStateChanged(int newState) {
        mStateWorkout.setState(newState);
        if (mStateWorkout.getState() == 3) {
            mStateWorkout.setTimer(mTimer);
        }
        Otto.getInstance().post(new EventWorkoutStateChanged(mStateWorkout));
    }

    @Subscribe
    public void onAddPoiEvent(EventAddPoi event) {
        log("onAddPoiEvent()");
        if (event == null) {
            log("onAddPoiEvent:  returned null");
            return;
        }
        if (event.getDataPoi() == null) {
            log("onAddPoiEvent:  returned getDataPoi null");
            return;
        }
        // Array handed to the POI: latitude, longitude, fix time in milliseconds and altitude,
        // with a fix stamped in the future pulled back to now first.
        double[] d = new double[4];
        if (mCurrentLocation == null) {
            // Without a fix, only a short toast is shown and nothing is added to the timer.
            Toast.makeText(mContext, "Nie można dodać zdjęcia bez lokalizacji", Toast.LENGTH_SHORT).show();
        } else {
            if (mCurrentLocation.getTime() > System.currentTimeMillis()) {
                mCurrentLocation.setTime(System.currentTimeMillis());
            }
            d[0] = Tools.round(mCurrentLocation.getLatitude(), 6);
            d[1] = Tools.round(mCurrentLocation.getLongitude(), 6);
            d[2] = mCurrentLocation.getTime();
            d[3] = Tools.round(mCurrentLocation.getAltitude(), 2);

            DataPoi tmp = event.getDataPoi();
            tmp.setLocation(d);
            mTimer.addPoi(tmp.getDesc(), tmp.getPath(), tmp.getLocation());
            log("onAddPoiEvent:  succesfull");
        }
    }

    /**
     * Loop run on the pool while the service lives. Each second it advances the timer when running
     * and not paused and backs the timer up; publishProgress then posts state and timer to the bus
     * on the main thread.
     */
    private class BackGroundTask extends AsyncTask<String, String, String> {
        private final String TAG = this.getClass().getSimpleName();
        private final boolean Debug = false;

        private void log(String v) {
            if (Debug) Log.d(TAG, v);
        }

        private void backupTimer() {
            if (isTimerDeleted) {
                return;
            }
            try {
                timerDao.createOrUpdate(mTimer);
            } catch (SQLException e) {
                Crashlytics.log("Timer backup failure:  ");
                Crashlytics.logException(e);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Recovery is over once the loop runs, so the crashed list is dropped.
            timersCrashed = null;
            while (isServiceInProgress) {
                try {

                    // Checked on every pass, so pausing or stopping takes effect within about one
                    // tick.
                    if (isWorkoutInProgress
                            && mStateWorkout.getState() != 2) {
                        mTimer.tick();
                    }
                    // Runs on every pass, paused or not, and once more after a stop, because the
                    // cancel check comes after it.
                    backupTimer();

                    publishProgress();
                    if (isBackgroundCanceled) {
                        break;
                    }
                    // An interrupt only cuts this sleep short; the loop carries on.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Posts the state on every pass, not only when it changes.
            Otto.getInstance().post(new EventWorkoutStateChanged(mStateWorkout));
            if (mTimer != null) {
                Otto.getInstance().post(new EventWorkoutTimer(mTimer));
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            log("onCancelled()");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            log("onPostExecute()");

        }
    }

    /**
     * Heart rate is attached whenever a timer exists, including while paused and after a stop.
     */
    @Subscribe
    public void onEventHeartRateData(EventHeartRateData event) {
        Log.d(TAG, "onEventHeartRateData() " + event.getData().getHeartRate());
        if (mTimer != null)
            mTimer.setRecentHr(new Hr(event.getData().getHeartRate(), event.getData().getTime()));
    }



    @Subscribe
    public void onEventWorkoutRequestReceived(EventWorkoutRequest event) {

        log("onEventWorkoutRequestReceived: " + event.getRequest());

        // Request codes: 400 pauses, 100 resumes, 200 starts fresh, 300 resumes a crashed workout,
        // 600 stops, -200 deletes, and -100 replies with EventWorkoutStateCurrent; -1 and unknown
        // codes do nothing.
        switch (event.getRequest()) {
            case -1:
                log("onEventWorkoutRequestReceived: REQUEST_NOT_SET : doing nothing");
                break;
            case -100:
                log("onEventWorkoutRequestReceived: REQUEST_CURRENT_STATE :");
                Otto.getInstance().post(new EventWorkoutStateCurrent(mStateWorkout));
                break;
            case 400:
                log("onEventWorkoutRequestReceived: REQUEST_PAUSE :");
                workoutPause();
                break;
            case 100:
                log("onEventWorkoutRequestReceived: REQUEST_RESMUE :");
                workoutResume();
                break;
            case 200:
                log("onEventWorkoutRequestReceived: REQUEST_START :");
                workoutStart(false);
                break;
            case 300:
                log("onEventWorkoutRequestReceived: REQUEST_START_CONTINUE :");
                workoutStart(true);
                break;
            case 600:
                log("onEventWorkoutRequestReceived: REQUEST_STOP :");
                workoutStop();
                break;
            case -200:
                log("onEventWorkoutRequestReceived: REQUEST_DELETE :");
                workoutCancel();
                break;
            default:
                break;
        }
    }

    /**
     * Handles locations sent from DeadswinesGpsWatcher, validating distances
     * of new locations before adding them to the current workout timer.
     */
    @Subscribe
    public void onEventLocationChanged(EventLocationChanged event) {
        log("onEventLocationChanged - START");
        if (event.getDataLocation() == null) {
            log("onEventLocationChanged:  returned");
            return;
        }
        Location location = event.getDataLocation().getLocation();
        // The last position is stored for every fix, paused or not, as the raw long bits of each
        // double; a reader gets it back with Double.longBitsToDouble.
        prefs.lastLat().put(Double.doubleToRawLongBits(location.getLatitude()));
        prefs.lastLon().put(Double.doubleToRawLongBits(location.getLongitude()));

        if (mStateWorkout.getState() == 2) {
            log("returning state == StateWorkout.WORKOUT_PAUSED");
            return;
        }
        if (!isWorkoutInProgress) {
            log("returning workout not in progress");
            return;
        }

        // mCurrentLocation takes every fix that gets this far, including ones rejected below, and
        // its time is replaced with the device clock.
        mCurrentLocation = event.getDataLocation().getLocation();
        mCurrentLocation.setTime(System.currentTimeMillis());
        location.setTime(System.currentTimeMillis());
        // Every fix reaches calculateSpeed before the distance checks, including fixes those
        // checks later drop.
        mTimer.calculateSpeed(location);
        // The first fix of a workout is kept without any distance check.
        if (mTimer.getLastPathPoint() == null) {
            mTimer.addPathPoint(location);
            log("Adding 1st point: " + location.toString() + "/n");
            return;
        }
        // Time and distance are measured against the last accepted point, not the last fix. With
        // DISTANCE_MIN 10, a fix 140 m away 8 s later is dropped as a jump, the same 140 m after
        // 20 s is accepted, and 6 m is dropped as too small.
        Long tmpTime = System.currentTimeMillis() - mTimer.getLastPathPoint().getTime();
        log("time between 15s: " + tmpTime + "/15000");
        float tmpDistance = mTimer.getLastPathPoint().distanceTo(location);
        log("distance between loc: " + tmpDistance);
        log("location : " + location.toString());
        log(" ");
        // validating if gps made huge distance within about 15s
        if (tmpTime <= 15000 && tmpDistance > 100.0F) {
            log("returning distance is to big for 15s: " + tmpDistance / 100.0F + "\n");
            return;
        }

        if (tmpDistance < DISTANCE_MIN) {
            log("returning  distance to small: " + (tmpDistance) + "/" + DISTANCE_MIN);
            return;
        }
        mCurrentLocation = location;
        mTimer.newDistance(location);

        log("Saving location: " + location.toString() + "   "
                + "DISTANCE TO PREVIOUS: " + tmpDistance + "\n");

        log("onEventLocationChanged - END ");
        log("_________");
    }

    /**
     * A true flag pauses and a false flag resumes, under the same rules as the matching requests.
     */
    @Subscribe
    public void onEventLocationShouldWePause(EventLocationShouldWePause event) {
        if (event == null) return;
        if (event.getShouldWePause()) {
            workoutPause();
        } else {
            workoutResume();
        }
    }

    /**
     * Shares its name with the handler above; Otto picks handlers by parameter type, so this one
     * receives EventWorkoutTimerType, and a timer must already exist.
     */
    @Subscribe
    public void onEventLocationShouldWePause(EventWorkoutTimerType event) {
        if (event == null) return;
        mTimer.changeType(event.getType());
    }

    /**
     * Tears the manager down. Unless a stop already ran, the timer is saved as crashed first; then
     * the loop is told to end, the pool stops taking tasks, the GPS watcher is destroyed and the
     * bus subscription is removed.
     */
    @Subscribe
    public void onServiceDestroyed(EventServiceOnDestroy event) {
        log("onServiceDestroyed XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");

        if (event == null) {
            Log.d(TAG, "EventServiceOnDestroy:  returned");
            return;
        }

        // A state of 0 means no destroy state was set, so nothing is torn down.
        if (event.getState() == 0) {
            Log.d(TAG, "EventServiceOnDestroy:  returned STATE_NOT_SET");
            return;
        }

        if (!isManuallyStopped) {
            workoutCrashed();
        }
        // shutdown does not interrupt running tasks; the loop exits on its next check because this
        // flag is now false.
        isServiceInProgress = false;
        ((ThreadPoolExecutor) threadPoolExecutor).shutdown();
        mDeadswinesGpsWatcher.onDestroy();
        Otto.getInstance().unregister(this);
        Log.d(TAG, "EventServiceOnDestroy:  UNREGISTERED");
    }

    /**
     * Accepts a fix only if its accuracy is strictly below ACCURACY, its coordinates are in range
     * with neither exactly zero, and a timer exists that allows acceleration. With ACCURACY 35, a
     * 35 m fix is rejected and a 34.5 m fix passes.
     */
    public boolean isLocationValid(Location location) {
        if (location == null) return false;
        if (!location.hasAccuracy()) return false;
        if (location.getAccuracy() >= ACCURACY) return false;
        if (Math.abs(location.getLatitude()) > 90) return false;
        if (Math.abs(location.getLongitude()) > 180) return false;
        if (location.getLatitude() == 0) return false;
        if (location.getLongitude() == 0) return false;
        if (mTimer == null) return false;
        if (!mTimer.isAccelerationPossible()) return false;
        return true;
    }

    /**
     * Countdown run on the pool before a start: it posts each remaining value to the bus, then
     * starts the workout on the main thread unless a stop or cancel came first.
     */
    private class BackGroundTaskDeleyedStart extends AsyncTask<Integer, Integer, Integer> {
        private final String TAG = this.getClass().getSimpleName();
        private final boolean Debug = false;

        public BackGroundTaskDeleyedStart() {
            super();
            log("BackGroundTaskDeleyedStart() - ON CREATE");
        }

        private void log(String v) {
            if (Debug) Log.d(TAG, v);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            log("doInBackground - START");
            // The argument is the stored countdown setting, used as an index into
            // D.COUNTDOWN_VALUES; the posted numbers run from the looked-up value down to 0.
            int tmp = params[0];
            tmp = D.COUNTDOWN_VALUES[tmp];
            Log.i(TAG, "tmp: " + tmp);
            int i = tmp;
            // Example: a value of 3 posts 3, 2, 1 and 0, each followed by a 950 ms sleep, about
            // 3.8 s in all before onPostExecute.
            while (i > -1) {
                publishProgress(i);
                log("i: " + i);
                // Checked after each post, so a stop during the countdown ends it within one step.
                if (isBackgroundCanceled) {
                    log("breaking");
                    break;
                }
                try {
                    Thread.sleep(950);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt ends the countdown early; onPostExecute still starts the
                    // workout unless the background was canceled.
                    break;
                }
                i--;
            }
            log("doInBackground - END");
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Each event carries the remaining count together with the stored countdown setting.
            Otto.getInstance().post(
                    new EventWorkoutCountdown(new WorkoutCountDown(values[0],
                            prefs.workoutCountdown().get())));
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            log("onCancelled()");
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            log("onPostExecute()");
            // isStartContinue decides whether startContinue recovers the timer's stored start time
            // or times the workout from now.
            if (isBackgroundCanceled != true) {
                log("isStartContinue: " + isStartContinue);
                startContinue(isStartContinue);
            }
        }
    }

}
