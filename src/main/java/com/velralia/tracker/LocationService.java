/*
 * Runs as a started and bound Android service that listens for GPS fixes and satellite status and,
 * during a workout, feeds the fixes into a Timer that collects path points, distance and pause
 * time. onStartCommand registers the listeners and starts a handler loop. Once per second the loop
 * broadcasts the latest location and GPS state, plus the timer during a workout, saves the timer
 * to the database and applies autopause. Clients bind through LocalBinder and call setTimer to
 * begin a workout, setPause to pause or resume, and endWorkout to save and finish it. The
 * notification is rebuilt after each of these changes, and the service stops itself after more
 * than 580 seconds with no workout.
 */
package com.velralia.tracker;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.weldatro.Gps.DeadswinesGpsWatcher;
import com.weldatro.Otto.EventStreamingRequest;
import com.weldatro.Otto.Otto;
import com.weldatro.eska.streaming.ServiceStreaming;
import com.j256.ormlite.dao.Dao;
import com.velralia.R;
import com.velralia.db.OrmDbHelper;
import com.velralia.notifications.NotificationsActivity_;
import com.velralia.util.Prefs_;
import com.velralia.util.Timer;

import java.sql.SQLException;
import java.util.Iterator;

import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EService
public class LocationService extends Service
        implements LocationListener {

    private static final String TAG = LocationService.class.getSimpleName();

    /**
     * Minimum time in milliseconds between GPS updates requested in onStartCommand;
     * UPDATE_DISTANCE is the matching minimum movement in meters.
     */
    private static final long UPDATE_INTERVAL = 500;
    /**
     * Period in milliseconds of the broadcastLocation loop, so timer ticks, database backups and
     * local broadcasts happen about once a second.
     */
    private static final int UPDATE_INTERVAL_FAST = 1000;
    private static final int UPDATE_DISTANCE = 1;
    private static final int UPDATE_ACCURACY = 100;

    /**
     * Movement in meters that counts as real travel: smaller steps from the last path point are
     * not added to distance, and an automatic pause only resumes after at least this much
     * movement.
     */
    private static final float SKIP_DISTANCE = 10;

    // autopause time in seconds
    private static final int AUTOPAUSE_TIME_WITHOUT_CHANGE = 30;

    /**
     * The subclass LocationService_ is the class that actually gets started and bound; its intent
     * builder uses LocationService_.class.
     */
    public static final String LOCATION_SERVICE = "com.velralia.tracker.LocationService_";
    /**
     * Action of the local broadcast sent every loop tick; receivers read KEY_LOCATION,
     * KEY_GPS_STATE and, during a workout, KEY_TIMER from it.
     */
    public static final String LOCATION_FILTER = "com.velralia.tracker.LocationService";

    public static final String KEY_TIMER = "timer";
    public static final String KEY_LOCATION = "location";
    public static final String KEY_GPS_STATE = "gps_state";
    public static final String ACTION_START = "start_action";
    public static final String ACTION_PAUSE = "pause_action";

    /**
     * Values written to gpsState and broadcast under KEY_GPS_STATE; statusListener picks them by
     * counting the satellites used in the fix.
     */
    public static final int GPS_OFF = 0;
    public static final int GPS_SEARCH = 1;
    public static final int GPS_LOW = 2;
    public static final int GPS_OK = 3;

    /**
     * Upper bound in meters, exclusive, on a fix's reported accuracy in isLocationValid.
     */
    public static final int ACCURACY = 100;
    public static final int NOTIFICATION_ID = 1987;

    /**
     * Returned from onBind, so any component in the same process that binds gets this service
     * object directly.
     */
    IBinder mBinder = new LocalBinder();

    @SystemService
    LocationManager mLocationManager;

    /**
     * True only when the current pause was started by the autopause check in the loop;
     * onLocationChanged resumes automatically only in that case.
     */
    boolean mAutoPause;

    @Pref
    Prefs_ prefs;

    @OrmLiteDao(helper = OrmDbHelper.class, model = Timer.class)
    Dao<Timer, Integer> timerDao;
    /**
     * The workout being recorded; it is null when no workout is running, so code that uses it
     * should check mWorkoutInProgress first.
     */
    private Timer mTimer;

    int gpsState;
    /**
     * Latest accepted fix: set only from a valid location during an active workout or on an
     * automatic resume, and may be null before then.
     */
    Location mCurrentLocation;
    private DeadswinesGpsWatcher mDeadswinesGpsWatcher;

    public LocationService() {
    }

    public class LocalBinder extends Binder {
        public LocationService getServerInstance() {
            return LocationService.this;
        }
    }

    private boolean mWorkoutInProgress;
    private boolean mPause;
    private long serviceStartTime;
    /**
     * Time of the last fix received while not paused; the loop compares it with the current time
     * to decide on autopause.
     */
    private long autopauseLastPathPointTime = System.currentTimeMillis();

    public boolean isPaused() {
        return mPause;
    }

    /**
     * Does nothing when no timer is set. Any call clears mAutoPause, so a pause started here is
     * never resumed by movement; the loop sets the flag again after its own call.
     */
    public void setPause(boolean pause) {
        Log.d(TAG, "Pause: "+pause);
        if (mTimer != null) {
            mPause = pause;
            mAutoPause = false;
            showNotification();

            if (pause) {
                mTimer.startPauseTime();
            } else {
                mTimer.endPauseTime();
                // Restarting the autopause clock on resume keeps the loop from pausing again on
                // its next tick because of time that passed during the pause.
                autopauseLastPathPointTime = System.currentTimeMillis();
                if (mCurrentLocation != null && mTimer.getLastPathPoint() != null) {
                    mTimer.newDistance(mCurrentLocation);
                }
            }
        }
    }

    public void changeWorkoutType(int id) {
        mTimer.changeType(id);
        showNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d(TAG, "onStartCommand()");
        // Removing before posting keeps a repeated start command from running two copies of the
        // loop; likewise the location and status listeners are removed before they are added
        // again.
        handler.removeCallbacks(broadcastLocation);
        handler.post(broadcastLocation);
        mDeadswinesGpsWatcher = new DeadswinesGpsWatcher(getApplicationContext());
        serviceStartTime = System.currentTimeMillis();
        mLocationManager.removeUpdates(this);
        mLocationManager.removeGpsStatusListener(statusListener);
        mLocationManager.addGpsStatusListener(statusListener);
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL, UPDATE_DISTANCE, this);
        showNotification();
        Intent serviceIntent = new Intent(this, ServiceStreaming.class).putExtra("command", 0);
        startService(serviceIntent);
        // START_STICKY asks the system to restart the service after it is killed for memory.
        return START_STICKY;
    }

    /**
     * Create and show notification based on workout state
     */
    private void showNotification() {
        // During a workout the service goes to the foreground with play or pause and end buttons;
        // otherwise stopForeground(true) removes the ongoing notification.
        if (mWorkoutInProgress) {
            /* Activity title in notification */
            int id = getResources().getIdentifier(WorkoutType.NAMES[mTimer.getActivityType()], "string", getPackageName());

            //Notification Intent
            Intent notificationIntent = TrackingActivity_.intent(this).forceStop(false).get();
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The title comes from looking up the string resource named by WorkoutType.NAMES for
            // the timer's activity type.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            /* Basic configuration */
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
                    .setContentTitle(getString(id))
                    .setSmallIcon(R.drawable.ikona_notyfikacji)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ikona_aplikacji_android))
                    .setContentIntent(pendingIntent);


            /* Paused workout */
            if (isPaused()) {
                notificationBuilder.setContentText(getString(R.string.service_notification_msg) + " (" + getString(R.string.pause).toLowerCase() + ")");

                // The play and pause buttons differ by intent action, so both can use request code
                // 0 without sharing a PendingIntent.
                Intent startIntent = NotificationControllerService_.intent(this).startCounter().get();
                startIntent.setAction(NotificationControllerService_.ACTION_START_COUNTER);
                PendingIntent startPendingIntent = PendingIntent.getService(this, 0, startIntent, 0);
                notificationBuilder.addAction(
                        R.drawable.ic_action_play,
                        getString(R.string.start),
                        startPendingIntent
                );

            } else {        /* Workout in progress */
                notificationBuilder.setContentText(getString(R.string.service_notification_msg));

                Intent pauseIntent = NotificationControllerService_.intent(this).pauseCounter().get();
                pauseIntent.setAction(NotificationControllerService_.ACTION_PAUSE_COUNTER);
                PendingIntent pausePendingIntent = PendingIntent.getService(this, 0, pauseIntent, 0);
                notificationBuilder.addAction(
                        R.drawable.ic_action_pause,
                        getString(R.string.pause),
                        pausePendingIntent
                );
            }

            /* End button */
            Intent endIntent = TrackingActivity_.intent(this).forceStop(true).get();
            endIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 1 keeps this PendingIntent separate from the content one: both open
            // TrackingActivity_ and differ only in the forceStop extra, which PendingIntent
            // matching ignores, so with FLAG_UPDATE_CURRENT one would overwrite the other.
            PendingIntent endPendingIntent = PendingIntent.getActivity(this, 1, endIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.addAction(
                    R.drawable.ic_action_stop,
                    getString(R.string.end),
                    endPendingIntent
            );

            notificationBuilder.setPriority(Notification.PRIORITY_MAX);

            /* Put notification in foreground */
            Notification notification = notificationBuilder.build();
            startForeground(NOTIFICATION_ID, notification);

        } else {

            /* Basic config */
            Intent notificationIntent = NotificationsActivity_.intent(this).fragmentToOpen(5).get();
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

           /* Put notification in background */
            new NotificationCompat.Builder(getApplicationContext())
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.application_is_working))
                    .setSmallIcon(R.drawable.ikona_notyfikacji)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ikona_aplikacji_android))
                    .setContentIntent(pendingIntent)
                    .build();
            stopForeground(true);

        }
    }

    /**
     * Integer division truncates, so the service stops only after 581 whole seconds without a
     * workout; for example 580999 ms gives 580, which is not above 580. endWorkout resets
     * serviceStartTime so this count starts again at the end of each workout.
     */
    private boolean shouldServiceStop() {
        boolean selfStopping = false;

        //first condition: no workout and too long idle
        if (!mWorkoutInProgress && ((System.currentTimeMillis() - serviceStartTime) / 1000) > 580) {
            selfStopping = true;
            Log.d(TAG, "selfStop, service too long idle");
        }

        return selfStopping;
    }

    private final android.os.Handler handler = new android.os.Handler();

    private Runnable broadcastLocation = new Runnable() {
        @Override
        public void run() {
            if (shouldServiceStop()) {
                stopSelf();
            } else {
                // Reposting first keeps the loop running every second; when the service is about
                // to stop the runnable is not reposted, which ends the loop.
                handler.postDelayed(this, UPDATE_INTERVAL_FAST);
                Intent intent = new Intent(LOCATION_FILTER);
                // The location may be null before the first accepted fix.
                intent.putExtra(KEY_LOCATION, mCurrentLocation);
                intent.putExtra(KEY_GPS_STATE, gpsState);
                if (mWorkoutInProgress) {
                    // Saves the timer on every tick, paused or not, so the stored workout is never
                    // more than about a second behind.
                    backupTimer();
                    if (!mPause) {
                        mTimer.tick();
                        // Autopause needs at least one path point. With a 30 second limit and
                        // truncating division it fires once 31 whole seconds have passed since the
                        // last unpaused fix.
                        if (prefs.workoutAutopause().get() && mTimer.getLastPathPoint() != null) {
                            // autopause
                            if ((System.currentTimeMillis() - autopauseLastPathPointTime)/1000 > AUTOPAUSE_TIME_WITHOUT_CHANGE) {
                                setPause(true);
                                // Set after setPause because setPause clears the flag.
                                mAutoPause = true;
                            }
                        }
                    }
                    intent.putExtra(KEY_TIMER, mTimer);
                }
                LocalBroadcastManager localManager = LocalBroadcastManager.getInstance(getApplicationContext());
                localManager.sendBroadcast(intent);
            }
        }
    };

    /**
     * Interface LocationListener
     */

    @Override
    public void onLocationChanged(Location location) {
        // Coordinates are stored as raw long bits, so readers must turn them back with
        // Double.longBitsToDouble.
        prefs.edit().lastLat().put(Double.doubleToRawLongBits(location.getLatitude()))
                .lastLon().put(Double.doubleToRawLongBits(location.getLongitude()))
                .apply();
        if (mWorkoutInProgress) {
            // Replacing the fix time with the wall clock lets autopauseLastPathPointTime be
            // compared with System.currentTimeMillis in the loop.
            location.setTime(System.currentTimeMillis());
            if (mPause && mAutoPause && mTimer.getLastPathPoint() != null && location.distanceTo(mTimer.getLastPathPoint()) >= SKIP_DISTANCE) {
                setPause(false);
                // After the automatic resume mPause is false, so this same fix goes on through the
                // block below.
                mCurrentLocation = location;
            }

            if (!mPause) {
                autopauseLastPathPointTime = location.getTime();
                // The first point of a workout is added without the validity check; later fixes
                // only refine speed and distance.
                if (mTimer.getLastPathPoint() == null) {
                    mTimer.addPathPoint(location);
                } else {
                    mTimer.calculateSpeed(location);
                    //if location is valid set it as current location and sum traveled distance
                    if (isLocationValid(location)) {
                        mCurrentLocation = location;
                        // For example, a valid fix 7 m from the last path point updates the
                        // current location but adds no distance, while one 12 m away calls
                        // newDistance.
                        if (!(mTimer.getLastPathPoint().distanceTo(location) < SKIP_DISTANCE)) {
                            mTimer.newDistance(location);
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d(TAG, "onStatusChanged()");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d(TAG, "onProviderEnabled");
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.d(TAG, "onProviderDisabled");
        gpsState = GPS_OFF;
    }

    /**
     * Counts the satellites used in the fix on each status event: a stop event gives GPS_OFF,
     * fewer than 3 give GPS_SEARCH, 3 to 5 give GPS_LOW, 6 or more give GPS_OK; for example 4
     * satellites give GPS_LOW.
     */
    private GpsStatus.Listener statusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            int num_sat = 0;
            GpsStatus status = mLocationManager.getGpsStatus(null);
            if (status != null) {
                Iterable<GpsSatellite> sats = status.getSatellites();
                Iterator<GpsSatellite> iterator = sats.iterator();
                while (iterator.hasNext()) {
                    GpsSatellite sat = iterator.next();
                    if (sat.usedInFix()) {
                        num_sat++;
                    }
                }
            }
            if (event == GpsStatus.GPS_EVENT_STOPPED) {
                gpsState = GPS_OFF;
            } else if (num_sat < 3) {
                gpsState = GPS_SEARCH;
            } else if (num_sat < 6) {
                gpsState = GPS_LOW;
            } else {
                gpsState = GPS_OK;
            }
        }
    };

    /**
     * Accepts a fix only if it reports an accuracy below 100 m (100.0 fails, 99.9 passes), lies
     * within latitude and longitude ranges, has neither coordinate exactly zero, and the timer
     * accepts the implied acceleration. It reads mTimer, so a timer must be set.
     */
    public boolean isLocationValid(Location location) {
        return !(location == null) &&
                location.hasAccuracy() &&
                !(location.getAccuracy() >= ACCURACY) &&
                !(Math.abs(location.getLatitude()) > 90) &&
                !(Math.abs(location.getLongitude()) > 180) &&
                location.getLatitude() != 0.0 &&
                location.getLongitude() != 0.0 &&
                mTimer.isAccelerationPossible();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        return mBinder;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Stops the tick loop, location updates and GPS status updates.
        handler.removeCallbacks(broadcastLocation);
        mLocationManager.removeUpdates(this);
        mLocationManager.removeGpsStatusListener(statusListener);
        if (mDeadswinesGpsWatcher != null) {
            mDeadswinesGpsWatcher.onDestroy();
        }
        super.onDestroy();
    }

    //workout

    public boolean isWorkoutActive() {
        return mWorkoutInProgress;
    }

    /**
     * Finishes and stores the workout, then clears the workout state so the notification drops out
     * of the foreground and the idle countdown starts. If there is no timer it only logs, and the
     * state is left as it was.
     */
    public void endWorkout() {
        Log.i(TAG, "Workout ended");
        if (mTimer == null) {
            Log.e(TAG, "Timer is null when saving");
        } else {
            mTimer.setFinishDate();
            mTimer.calculateStatistics();
            mTimer.setCrashed(false);
            try {
                timerDao.update(mTimer);
            } catch (SQLException e) {
                // A failed update is only logged; the workout state is still cleared.
                Log.w(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
            }

            mWorkoutInProgress = false;
            mPause = false;
            mTimer = null;
            serviceStartTime = System.currentTimeMillis();
            showNotification();
            Otto.getInstance().post(new EventStreamingRequest(-400));
        }
    }

    /**
     * Starts a workout with the given timer; the following showNotification call puts the service
     * in the foreground.
     */
    public void setTimer(Timer timer) {
        Log.i(TAG, "New timer");
        mTimer = timer;
        mWorkoutInProgress = true;
        showNotification();
    }

    public void addPoi(String descr, String path) {
        Log.i(TAG, "Adding new POI");
        mTimer.addPoi(descr, path);
    }

    public void addPoi(String desc, String path, double[] location) {
        Log.i(TAG, "Adding new POI");
        mTimer.addPoi(desc, path, location);
    }

    /**
     * createOrUpdate inserts the timer the first time and updates it afterwards; failures are only
     * logged so the loop keeps running.
     */
    private void backupTimer() {
        try {
            timerDao.createOrUpdate(mTimer);
        } catch (SQLException e) {
            Log.w(TAG, "Timer backup failure: " + (e.getMessage() != null ? e.getMessage() : e.toString()));
        }
    }
}
