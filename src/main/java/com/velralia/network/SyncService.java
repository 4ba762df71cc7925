/*
 * Uploads the current user's locally recorded timers to the server and reports the outcome by
 * broadcast. sync first reports one crashed timer if any and stops when offline. It then posts
 * each unsent timer, marks accepted ones sent through succcessfulSending, and queues the poi ids
 * the server returns in the PoiToSend table. After the broadcast, sendPois uploads the image of
 * every queued row and deletes those that succeed, so failed uploads are retried next time. A
 * five-minute backoff kept in preferences makes later runs return early after a failed post.
 */
package com.velralia.network;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.weldatro.Otto.Events.Service.EventServiceSyncCompleted;
import com.weldatro.Otto.Otto;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.velralia.BuildConfig;
import com.velralia.R;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.Poi;
import com.velralia.model.PoiToSend;
import com.velralia.model.PostSuggestion;
import com.velralia.model.PostWorkout;
import com.velralia.model.Workout;
import com.velralia.network.api.PostRequest;
import com.velralia.util.AnalyticsHelper;
import com.velralia.util.BitmapHelper;
import com.velralia.util.Prefs_;
import com.velralia.util.Timer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EIntentService;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ServiceAction;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

/**
 * when sync Service is done it sends following mode
 **/


@EIntentService
public class SyncService extends IntentService {

    /**
     * Action of every result broadcast; the constructor passes the same literal as the worker
     * thread name.
     */
    public final static String SYNC_SERICE = "com.velralia.SyncService_";
    private static final String TAG = SyncService.class.getSimpleName();

    /**
     * Values of the broadcast's mode extra: 1 means a crashed timer is in data, 2 nothing to send,
     * 3 all sent, 4 some left unsent, 5 no connectivity.
     */
    public static final int WORKOUT_CRASHED = 1;
    public static final int NO_WORKOUTS = 2;
    public static final int WORKOUTS_SENT = 3;
    public static final int PROBLEMS = 4; // not all workouts got sent
    public static final int NO_INTERNET = 5;


    @Pref
    Prefs_ prefs;

    /**
     * Filled by SyncService_.init_, and left null if its DAO could not be created there.
     */
    @OrmLiteDao(helper = OrmDbHelper.class, model = Workout.class)
    Dao<Workout, Integer> workoutDao;

    @OrmLiteDao(helper = OrmDbHelper.class, model = Timer.class)
    Dao<Timer, Integer> timerDao;

    @OrmLiteDao(helper = OrmDbHelper.class, model = PoiToSend.class)
    Dao<PoiToSend, Integer> poiToSendDao;

    /**
     * When true, submitBadTrack skips the server log request.
     */
    private boolean noLog = false;


    public SyncService() {
        super("com.velralia.SyncService_");
    }


    /**
     * Gates both log and postToast, and sync assigns it at the start of each run.
     */
    boolean debug = false;

    public void log(String log) {
        if (debug) {
            Log.d(TAG, log);
        }
    }

    /**
     * Runs on the IntentService worker thread, with blocking database and network calls.
     */
    @ServiceAction
    void sync() {
        Log.d(TAG, "Starting sync service");
        if ("release".equals(BuildConfig.BUILD_TYPE)) {
            debug = false;
        } else {
            debug = false;
        }

        postToast("ServiceAction: sync() - START");


        postToast("INTERNET STATUS: " + String.valueOf(NetworkTools.isOnline(getApplicationContext())));
        // One intent is reused for every broadcast of this run, so extras set earlier stay on
        // later broadcasts unless they are removed or overwritten.
        Intent resultBroadCastIntent = new Intent();
        resultBroadCastIntent.setAction(SYNC_SERICE);
        resultBroadCastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            //jest trasa celowo przerwana
            List<Timer> timersCrashed = timerDao.queryForEq("crashed", true);
            if (timersCrashed.size() > 0) {
                Timer timer = timersCrashed.get(0);
                //przekaz critical issue
                resultBroadCastIntent.putExtra("data", timer);
                resultBroadCastIntent.putExtra("mode", WORKOUT_CRASHED); // critical
                resultBroadCastIntent.putExtra("success", true);
                sendBroadcast(resultBroadCastIntent);
                // Removing data keeps the timer off the later broadcast made from this same
                // intent, while mode and success are overwritten later.
                resultBroadCastIntent.removeExtra("data");
            }

            // block synchronization in case of no internet
            if (!NetworkTools.isOnline(getApplicationContext())) {
                resultBroadCastIntent.putExtra("success", false);
                resultBroadCastIntent.putExtra("mode", NO_INTERNET);
                resultBroadCastIntent.putExtra("msg", getString(R.string.no_internet_connection));
                postToast("RETURNING: NO INTERNET");
                sendBroadcast(resultBroadCastIntent);
                return;
            }





            /**
             * unsent, non-crashed timers of the current user, ordered by local_id
             */
            QueryBuilder<Timer, Integer> qb = timerDao.queryBuilder();
            // Selects only timers of the user id currently in preferences, with the lowest
            // local_id posted first.
            qb.where().eq("sent", false).and().eq("crashed", false).and().eq("userId", prefs.userId().get());
            qb.orderBy("local_id", true);
            List<Timer> timers = timerDao.query(qb.prepare());

            // Counts down once for each timer the server accepts, and what remains after the loop
            // selects WORKOUTS_SENT or PROBLEMS.
            int counter = timers.size();
            postToast("Activities to send: " + counter);
            // nothing to send
            if (counter==0) {
                // This path returns before the final broadcast, so the Otto event is its only
                // completion signal, and poi uploads are not attempted in this run.
                resultBroadCastIntent.putExtra("mode", NO_WORKOUTS);
                Otto.getInstance().post(new EventServiceSyncCompleted());
                return;
            }

            long tmpLong = System.currentTimeMillis();


            // After a failed post the preference holds the current time plus 300000 ms, so any
            // sync within the next five minutes ends here without a broadcast. A missing value
            // reads as 0 and so never blocks.
            if(prefs.timerForConnetionTimeout().getOr(0l)> tmpLong){
                postToast("RETURNING! timeout > currentTime ");
                Log.d(TAG, "RETURNING! timeout > currentTime:  " + prefs.timerForConnetionTimeout().getOr(0l) + " > " + tmpLong);
                return;
            }



            for (Timer t: timers) {
                try {

                    postToast("POST START timer: " + t.getTime());
                    // Any exception from here to the poi queueing lands in the per-timer catch,
                    // which sets the backoff and moves on to the next timer.
                    t.validateDataForPost();
                    PostRequest postRequest =  new PostRequest("/activities/", t,  getApplicationContext());
                    // Only fields annotated with Expose are serialized into the request body.
                    postRequest.setGson(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create());
                    JSONObject data = postRequest.loadDataFromNetwork();

                    //success
                    if(data.has("success")){
                        // A response without a success key is neither counted nor marked sent, so
                        // that timer is posted again next sync. With success false, the server
                        // error is logged, the timer's JSON goes to submitBadTrack, and the timer
                        // stays unsent.
                        if (!data.getBoolean("success")){
                            com.velralia.network.api.Error err =  new Gson().fromJson(data.get("result").toString(), com.velralia.network.api.Error.class);
                            Log.w(TAG, "Error while sending: " + err.name);

                            if(t.getPath().size() == 0  || t.getStatistics().size() == 0){
                                Log.d(TAG, "Removing broken activity: " + err.name );
                            }


                            Gson g = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                            submitBadTrack(g.toJson(t));

                            continue;
                        }

                        // if all data correct

                        succcessfulSending(t);
                        counter--;



                        // queue the returned pois for image upload
                        PostWorkout workout = null;
                        // The result maps to PostWorkout, whose poi array holds server ids matched
                        // by index to the timer's local pois, so t.getPoi() needs at least as many
                        // entries.
                        JSONObject postWorkout = data.getJSONObject("result");
                        workout = new Gson().fromJson(postWorkout.toString(), PostWorkout.class);
                        if(workout.getPoi().length != 0){
                            for(int i =0; i<  workout.getPoi().length; i++){
                                log("workout.getPoi().length: " + workout.getPoi().length);
                                PoiToSend tmpPoiToSend = new PoiToSend(workout.getId(),workout.getPoi()[i], t.getLocalId(), t.getPoi().get(i));
                                // Each row links the server workout id, server poi id, local timer
                                // id and local poi, which sendSinglePoi later uses to build the
                                // URL and read the image path.
                                poiToSendDao.create(tmpPoiToSend);

                                log(" poiToSendDao.queryForAll().size(): " + poiToSendDao.queryForAll().size());
                            }
                        }


                        postToast("POST SUCCESS timer: " + t.getTime());
                        // A successful post clears the backoff.
                        prefs.timerForConnetionTimeout().put(0l);
                    }
                } catch (Exception e) {
                    // A failure for one timer sets the backoff to 300000 ms from now but does not
                    // stop the loop, so the remaining timers are still posted in this run.
                    AnalyticsHelper.sendError(e.getMessage() != null ? e.getMessage() : e.toString());
                    postToast("POST FAILED timer: " + t.getTime());
                    prefs.timerForConnetionTimeout().put((System.currentTimeMillis()+300000l));
                }
            }




            // check if all workouts got sent
            if (counter == 0) {
                resultBroadCastIntent.putExtra("mode", WORKOUTS_SENT);
                postToast("ALL WORKOUTS SENT");
            } else {
                resultBroadCastIntent.putExtra("mode", PROBLEMS);
                postToast("NOT ALL WORKOUTS SENT: " + counter);
            }
            // service finished successfully !
            resultBroadCastIntent.putExtra("success", true);


        } catch (SQLException e) {
            // A database error anywhere in the main block jumps here. success false is then
            // broadcast below, and poi uploads still run.
            Crashlytics.log(1, TAG, "Problem while reading saved timers: ");
            Crashlytics.logException(e);


            postToast("Problem while reading saved timers: ");
            postToast("  " + (e.getMessage() != null ? e.getMessage() : e.toString()));
            Log.w(TAG, "Problem while reading saved timers: " + (e.getMessage() != null ? e.getMessage() : e.toString()));

            AnalyticsHelper.sendError(e.getMessage() != null ? e.getMessage() : e.toString());
            resultBroadCastIntent.putExtra("success", false);
        }
        // Reached on the normal and database-error paths. The offline, empty-queue and backoff
        // paths return earlier.
        sendBroadcast(resultBroadCastIntent);


        try {
            // Runs after the broadcast, so receivers learn the timer results before image uploads
            // finish. Rows queued in this run or any earlier one are attempted.
            sendPois();
        } catch (SQLException e) {
            e.printStackTrace();
        }


        postToast("sync() - END");
    }



    /**
     * Shows the toast only when debug is true. SyncService_ overrides this to post it to the main
     * thread.
     */
    @UiThread
    public void postToast(String s) {
        if (debug) {
            Toast.makeText(getApplicationContext(), "" + s, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tries every queued row once per sync, and rows that fail remain for the next run.
     */
    private void sendPois() throws SQLException {
        log("SEND_POIS - START");
        List<PoiToSend> poiToSend =  poiToSendDao.queryForAll();

        log("SEND_POIS - poiToSend.size(): " + poiToSend.size());

        for(int i=0; i<poiToSend.size(); i++){

            log("SENDING poiId: " + poiToSend.get(i).getPoiId());
            if(sendSinglePoi(poiToSend.get(i))){
                // Deleting only after success keeps failed uploads queued.
                poiToSendDao.delete(poiToSend.get(i));
                log("SUCCES sent poiId: " + poiToSend.get(i).getPoiId());

            }else{
                log("FAILED sent poiId: " + poiToSend.get(i).getPoiId());
            }
        }


        log("SEND_POIS - END");


    }

    /**
     * Returns false on any exception instead of throwing. For workout id 42 and poi id abc, the
     * URL becomes /activities/42/poi/abc/image. The image is decoded from its stored path with the
     * arguments 800 and 600 and sent with a null body object.
     */
    public boolean sendSinglePoi(PoiToSend poiToSend){
        boolean success = true;
        try {
            String url = "/activities/:id/poi/:poi_id/image";
            url = url.replace(":id", String.valueOf(poiToSend.getWorkoutId()));
            url = url.replace(":poi_id", poiToSend.getPoiId());

            PostRequest postPoi = new PostRequest(url, null, this);
            postPoi.setBitmap(BitmapHelper.decodeBitmapFromPath(poiToSend.getPoi().getImage(), 800, 600));
            postPoi.loadDataFromNetwork();
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Uploads the pois of t not yet marked sent, using the server ids in workout, and saves t
     * after each attempt so per-poi flags persist. t gets isPoisSend true only when the uploads
     * made in this call equal its poi count.
     */
    private void sendPois(Timer t, PostWorkout workout) throws Exception {
        log("Starting to send pois");
        QueryBuilder<Timer, Integer> qb = timerDao.queryBuilder();
        qb.where().eq("sent", true).and().eq("isPoisSend", false).and().eq("crashed", false).and().eq("userId", prefs.userId().get());
        timerDao.query(qb.prepare());

        ArrayList<Poi> pois = t.getPoi();
        int tmpInt = 0;

        for (int i = 0; i < pois.size(); i++) {
            Poi p = pois.get(i);
            if (p.isSent()) {
                log("POI Skipping ALREDY SENT: " + i);

            } else {
                // submit pois

                try {
                    String url = "/activities/:id/poi/:poi_id/image";
                    url = url.replace(":id", String.valueOf(workout.getId()));
                    // Index i pairs the local poi with the server id at the same position.
                    url = url.replace(":poi_id", workout.getPoi()[i]);

                    PostRequest postPoi = new PostRequest(url, null, this);
                    postPoi.setBitmap(BitmapHelper.decodeBitmapFromPath(p.getImage(), 800, 600));
                    postPoi.loadDataFromNetwork();
                    p.setIsSent(true);
                    t.updatePoi(p, i);

                    timerDao.update(t);
                    tmpInt++;
                    // succes
                    log("POI SENT: " + i);
                } catch (Exception e) {
                    log("POI NOT SENT: " + i);
                    e.printStackTrace();
                    p.setIsSent(false);
                    t.updatePoi(p, i);
                    timerDao.update(t);
                    //failed
                }
            }

        }

        if (tmpInt == pois.size()) {
            t.setIsPoisSend(true);
            log("POI ALL SENT: " + tmpInt);

        } else {
            t.setIsPoisSend(false);
            log("POI NOT ALL SENT: " + tmpInt);
        }
        timerDao.update(t);

    }

    /**
     * Deletes the first Workout whose dateReal equals the timer start time. The sync-completed
     * event is posted after every accepted timer; a failure to mark the timer sent is rethrown to
     * the caller.
     */
    private void succcessfulSending(Timer t) {
        // The rethrown update failure is caught by the per-timer catch in sync. That catch sets
        // the backoff, and the counter decrement that follows this call is skipped.
        t.setSent(true);
        try {
            timerDao.update(t);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        try {
            QueryBuilder<Workout, Integer> qb = workoutDao.queryBuilder();
            // Workouts are matched to the timer by start time, and only the first match is
            // deleted.
            qb.where().eq("dateReal", t.getStartTime());
            List<Workout> workoutList = workoutDao.query(qb.prepare());
            if (workoutList != null && workoutList.size() > 0) {
                workoutDao.delete(workoutList.get(0));
            }
        } catch (SQLException e) {
            Log.w(TAG, "Update failure" + (e.getMessage() != null ? e.getMessage() : e.toString()));
        }

        Otto.getInstance().post(new EventServiceSyncCompleted());
    }


    /**
     * Default implementation of onHandleIntent
     *
     * @param workIntent The intent
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {
    }

    /**
     * Sends text as a WORKOUT_FAIL entry to /users/log. Network errors are only printed, so the
     * sync loop continues.
     */
    void submitBadTrack(String text) {

        if (!noLog) {
            PostSuggestion postSuggestion = new PostSuggestion(this, "WORKOUT_FAIL", text);
            PostRequest postLog = new PostRequest("/users/log", postSuggestion, this);
            try {
                postLog.loadDataFromNetwork();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }
}
