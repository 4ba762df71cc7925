/*
 * Shows one workout in three swipeable tabs (map, charts, lap times) and offers options to publish
 * it to Facebook, publish its route, edit its note or delete it. When the views are ready, the
 * workout passed in as an extra is reloaded from the server. A good response replaces the field w,
 * is stored in the workout table (own workouts only) and in the cache table, and is pushed into
 * whichever tab fragments exist. Workouts with id 0 skip the network and go straight to the cache
 * lookup by date, which also runs after a failed request. Between onResume and onPause the
 * activity is registered on the Otto bus, so network events can toggle the offline banner.
 */
package com.velralia.workouts;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldatro.Global.Global;
import com.weldatro.Otto.Events.Network.EventNetworkStateChanged;
import com.weldatro.Otto.Otto;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;
import com.velralia.R;
import com.velralia.custom.Activity;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.PostWorkoutUpdate;
import com.velralia.model.Workout;
import com.velralia.model.WorkoutCache;
import com.velralia.network.NetworkTools;
import com.velralia.network.api.GetRequest;
import com.velralia.network.api.PostRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.util.Prefs_;
import com.velralia.util.Timer;
import com.velralia.util.Tools;
import com.velralia.widget.RobotoTextView;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Pulling down to refresh repeats the server load, and the Facebook login callback lets a newly
 * granted publish permission resume publishing.
 */
@EActivity(R.layout.activity_toolbar_tabs)
public class WorkoutDetailsActivity extends Activity
        implements SwipeRefreshLayout.OnRefreshListener, FacebookCallback<LoginResult> {

    private static final String TAG = "WorkoutDetailsActivity";

    /**
     * Only mode 0 inflates the options menu; any other value leaves the menu empty.
     */
    @Extra
    int mode;
    @Extra
    int timerId;

    /**
     * The value -1 means the signed-in user's own workout. Any other value is appended to the
     * request path and stops the result from being stored in the workout table.
     */
    @Extra
    long userId = -1;

    @ViewById(R.id.ptr_layout)
    SwipeRefreshLayout ptrLayout;
    /**
     * Required extra, since afterViews reads its type string at once. It is later replaced by the
     * server response or the cached copy, and each tab fragment is handed the current reference.
     */
    @Extra
    Workout w;
    @OrmLiteDao(helper = OrmDbHelper.class, model = Timer.class)
    Dao<Timer, Integer> timerDao;
    /**
     * Sent back to the caller as the "position" extra when a delete finishes.
     */
    @Extra
    int itemPosition;
    @ViewById(R.id.mask)
    RobotoTextView mask;

    /**
     * Made visible while the network is offline, both at resume and on bus events.
     */
    @ViewById(R.id.mask_offline)
    RobotoTextView mask_offline;

    @Pref
    Prefs_ prefs;
    /**
     * Built anew after each successful load to wrap the returned workout.
     */
    WorkoutCache workoutCache = null;
    @OrmLiteDao(helper = OrmDbHelper.class, model = Workout.class)
    Dao<Workout, Integer> workoutDao;
    @OrmLiteDao(helper = OrmDbHelper.class, model = WorkoutCache.class)
    Dao<WorkoutCache, Integer> workoutCacheDao;
    WorkoutDetailsAdapter adapter;
    /**
     * Holds the workout's server id, copied in handleError before w may be swapped for the cached
     * copy. The local delete path matches it against the dateReal column.
     */
    long tmpId;
    /**
     * Created only when publish permission has to be requested, so onActivityResult forwards
     * results to it only after that point.
     */
    CallbackManager callbackManager;

    /**
     * Static, so its value is shared by every instance of this activity; it is set once a Facebook
     * login succeeds.
     */
    static boolean isRequestSuccessfull = false;
    /**
     * Progress dialog shared by the publish and server-delete requests; each response branch
     * cancels it.
     */
    MaterialDialog mMaterialDialog;
    MaterialDialog mDialogNoDetails;

    @AfterViews
    void afterViews() {  // references to views are set (similar to onCreateView in fragment)

        ptrLayout.setColorSchemeResources(R.color.refresh_gray_d, R.color.refresh_gray_l, R.color.refresh_gray_d, R.color.refresh_gray_l);
        // The spinner starts at once because UpdateOnline runs at the end of this method, and only
        // a response or the cache lookup stops it.
        ptrLayout.setRefreshing(true);
        ptrLayout.setOnRefreshListener(this);
        setupToolbar(true, w.getTypeString());
        adapter = new WorkoutDetailsAdapter();
        setupTabs(adapter);
        if (getCallingActivity() != null) {
            Log.d(TAG, "getCallingActivity() " + getCallingActivity().getClassName());
        } else {
            Log.d(TAG, "getCallingActivity() == null " );
        }

        // Loads the workout now; onRefresh calls the same method.
        UpdateOnline();
    }

    @Override
    public void onResume() {
        super.onResume();
        Otto.getInstance().register(this);
        // State is read here because bus events sent while paused are not received once the
        // activity is unregistered.
        if (Global.getStateNetwork() == Global.STATE_NETWORK_OFFLINE) {
            mask_offline.setVisibility(View.VISIBLE);
        } else {
            mask_offline.setVisibility(View.GONE);
            mask.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Otto.getInstance().unregister(this);
    }

    @Subscribe
    public void onEventNetworkStateChanged(EventNetworkStateChanged event) {
        // Only the online and offline states change the banner; any other state is ignored.
        if (event != null) {
            if (event.getState() == EventNetworkStateChanged.STATE_ONLINE) {
                if (mask_offline != null) {
                    mask_offline.setVisibility(View.GONE);
                }
            } else if (event.getState() == EventNetworkStateChanged.STATE_OFFLINE) {
                if (mask_offline != null) {
                    mask_offline.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        UpdateOnline();
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        Log.d(TAG, "onPostResume()");
        if (isRequestSuccessfull) {
        }
    }


    @Override
    public void onSuccess(LoginResult loginResult) {
        Log.d(TAG, "onSuccess()");
        isRequestSuccessfull = true;
        // Publishing is retried only if the new token actually holds publish_actions; otherwise
        // the login ends silently.
        if (loginResult.getAccessToken() != null
                && loginResult.getAccessToken().getPermissions().contains("publish_actions")) {
            onClick_options_publishWorkoutOnFacebook();
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onError(FacebookException error) {

    }

    @Override
    protected    void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null until a publish permission request has been started, so other results are only
        // logged.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        Log.d(TAG, "onActivityResult()");
        Log.d(TAG, "requestCode: " + requestCode);
        Log.d(TAG, "resultCode: " + resultCode);

    }

    @OptionsItem(R.id.action_publish_activity_on_fb)
    void onClick_options_publishWorkoutOnFacebook() {

        Log.d(TAG, "onClick_options_publishWorkoutOnFacebook() - START");
        // Workouts with id 0 are not on the server and cannot be shared. The toast says whether
        // they are being synchronized, based on the sync service running and the device being
        // online.
        if (checkIfLocal(w)) {
            if (Tools.isServiceRunning(this, "com.velralia.network.SyncService_") && NetworkTools.isOnline(getApplicationContext())) {
                Log.d(TAG, "onClick_options_publishWorkoutOnFacebook() - sync is running and internet");
                Toast.makeText(getApplicationContext(), getString(R.string.workout_being_synchronized), Toast.LENGTH_SHORT).show();
            } else {
                Log.d(TAG, "onClick_options_publishWorkoutOnFacebook() - sync is not running and no internet");
                Toast.makeText(getApplicationContext(), getString(R.string.workout_not_synchronized), Toast.LENGTH_SHORT).show();
            }
            Log.d(TAG, "onClick_options_publishWorkoutOnFacebook() - RETURNING - w is local");
            return;
        }
        // With no Facebook session at all, the user is asked to log in again and nothing is sent.
        if (AccessToken.getCurrentAccessToken() == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.facebook_reloging_required_p1), Toast.LENGTH_SHORT).show();
            return;
        }
        // Missing publish permission starts a login that asks for it and returns. onSuccess calls
        // this method again once the permission is granted.
        if (!AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {
            Log.d(TAG, "onClick_options_publishWorkoutOnFacebook() - RETURNING - asking for publish actions: " + AccessToken.getCurrentAccessToken().getPermissions());
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, this);
            LoginManager.getInstance().logInWithPublishPermissions(this,
                    Arrays.asList("publish_actions"));


            return;
        }
        Log.d(TAG, "onClick_options_publishWorkoutOnFacebook() - Showing dialog");

        mMaterialDialog = new MaterialDialog.Builder(this)
                .content(R.string.facebook_posting)
                .progress(true, 0)
                .show();

        // Sends an update with share set to true to the workout's activity path, for example
        // "/activities/42" for id 42.
        PostWorkoutUpdate update = new PostWorkoutUpdate();
        update.setShare(true);
        PostRequest updateNote = new PostRequest("/activities/" + w.getId(), update, this);
        spiceManager.execute(updateNote, new WeBikeResponse<Object>(this, Object.class) {
            @Override
            public void handleRequestResult() {
                Log.d(TAG, "onClick_options_publishWorkoutOnFacebook() - handleRequestResult() ");
                mMaterialDialog.cancel();
            }

            @Override
            public void handleRequestError(String message) {
                Log.d(TAG, "onClick_options_publishWorkoutOnFacebook() - handleRequestError() ");
                mMaterialDialog.cancel();

            }
        });
        Log.d(TAG, "onClick_options_publishWorkoutOnFacebook() - END");

    }

    @OptionsItem(R.id.action_publish_route)
    void onClick_options_publishRouteAction() {
        // Only workouts already on the server qualify. An empty path shows a toast, and otherwise
        // the route wizard opens with the current workout.
        if (!checkIfLocal(w)) {
            if (w.getPath().size() == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.no_route_with_activity), Toast.LENGTH_SHORT).show();
            } else {
                PostRouteWizardActivity_.intent(this).workout(w).start();
            }
        }
    }

    @OptionsItem(R.id.action_delete_activity)
    public void onClick_options_deleteActivity() {
        // handleError marks the cached copy as local. A workout shown from cache is therefore
        // deleted only from the local tables here, even when it has a server id.
        if (w.isLocal()) {
            new MaterialDialog.Builder(this)
                    .title(R.string.delete_activity)
                    .content(R.string.activity_delete_text)
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.no)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Each of the three deletes has its own try, so a failure in one still
                            // lets the rest run and the activity still finishes.
                            try {
                                int deleted = timerDao.deleteById((int) w.getTimerId());
                                Log.d(TAG, "Deleted TIMERS: " + deleted + " for ID = " + (int) w.getTimerId());
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            try {
                                DeleteBuilder<WorkoutCache, Integer> deleteBuilder = workoutCacheDao.deleteBuilder();
                                // Cache rows are matched by the workout's date, the same key
                                // handleError uses to find them.
                                deleteBuilder.where().eq("date", w.getDate(true));
                                int deleted = deleteBuilder.delete();
                                Log.d(TAG, "Deleted WorkoutCache: " + deleted + "  for date " + w.getDate(true));
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            try {
                                DeleteBuilder<Workout, Integer> deleteBuilder = workoutDao.deleteBuilder(); // delete query
                                deleteBuilder.where().eq("dateReal", tmpId);
                                int deleted = deleteBuilder.delete();
                                Log.d(TAG, "Deleted Workout: " + deleted + " for id " + tmpId);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            // The position lets the calling list know which row was removed.
                            Intent i = new Intent();
                            i.putExtra("position", itemPosition);
                            WorkoutDetailsActivity.this.setResult(Activity.RESULT_OK, i);
                            WorkoutDetailsActivity.this.finish();
                        }

                    })

                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    })
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    })
                    .show();

        } else {
            // Server-backed workouts can be deleted only when NetworkTools.isOnlineAlert reports
            // the device online; otherwise no dialog appears.
            if (NetworkTools.isOnlineAlert(this)) {
                {
                    new MaterialDialog.Builder(this)
                            .title(R.string.delete_activity)
                            .content(R.string.activity_delete_text)
                            .positiveText(android.R.string.ok)
                            .negativeText(android.R.string.no)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {

                                    // With id 0 nothing exists on the server. Timer, cache rows
                                    // and the workout row are removed locally, and the activity
                                    // finishes with RESULT_OK.
                                    if (w.getId() == 0) {
                                        try {
                                            int deleted = timerDao.deleteById((int) w.getTimerId());
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            DeleteBuilder<WorkoutCache, Integer> deleteBuilder = workoutCacheDao.deleteBuilder();
                                            deleteBuilder.where().eq("date", w.getDate(true));
                                            int deleted = deleteBuilder.delete();
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }


                                        try {
                                            int deleted = workoutDao.deleteById((int) w.getId());
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }


                                        Intent i = new Intent();
                                        i.putExtra("position", itemPosition);
                                        WorkoutDetailsActivity.this.setResult(Activity.RESULT_OK, i);
                                        WorkoutDetailsActivity.this.finish();

                                    } else {
                                        mMaterialDialog = new MaterialDialog.Builder(WorkoutDetailsActivity.this)
                                                .content(R.string.deleting)
                                                .progress(true, 0)
                                                .show();
                                        // Fills the placeholder with the id, so id 42 gives
                                        // "/activities/42/delete".
                                        String url = "/activities/:id/delete".replace(":id", String.valueOf(w.getId()));
                                        PostRequest deleteActivity = new PostRequest(url, null, WorkoutDetailsActivity.this);
                                        spiceManager.execute(deleteActivity, new WeBikeResponse<Object>(WorkoutDetailsActivity.this, Object.class) {
                                            @Override
                                            public void handleRequestResult() {
                                                mMaterialDialog.cancel();
                                                Intent i = new Intent();
                                                i.putExtra("position", itemPosition);
                                                WorkoutDetailsActivity.this.setResult(Activity.RESULT_OK, i);
                                                WorkoutDetailsActivity.this.finish();
                                            }

                                            // A failed server delete still closes the screen, but
                                            // with RESULT_CANCELED and no position, so the caller
                                            // keeps the row.
                                            @Override
                                            public void handleRequestError(String message) {
                                                mMaterialDialog.cancel();
                                                WorkoutDetailsActivity.this.setResult(Activity.RESULT_CANCELED);
                                                WorkoutDetailsActivity.this.finish();

                                            }
                                        });

                                    }
                                }
                            })
                            .cancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {

                                }
                            })
                            .dismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {

                                }
                            })
                            .show();
                }
            }
        }

    }

    @OptionsItem(R.id.action_edit_note)
    public void onClicK_editNote() {

        // Local workouts only get a toast. Otherwise editing goes to the details fragment, if the
        // pager has created it.
        if (checkIfLocal(w)) {
            notifyUser(true);
        } else {
            if (adapter.details != null) {
                adapter.details.editNote();
            }
        }

    }

    /**
     * An id of 0 marks a workout that has no server record. Publishing, route posting, note
     * editing and UpdateOnline all branch on it.
     */
    public boolean checkIfLocal(Workout workout) {
        return workout.getId() == 0;
    }

    private void notifyUser(boolean isLocal) {
        if (isLocal) {
            Toast.makeText(getApplicationContext(), getString(R.string.activity_local), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.workout_being_synchronized), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Facebook publish item is shown only when the fb preference is true.
        if (mode == 0) {
            getMenuInflater().inflate(R.menu.menu_workout_details, menu);
            MenuItem publish_item = menu.findItem(R.id.action_publish_activity_on_fb);
            publish_item.setVisible(prefs.fb().get());
            return super.onCreateOptionsMenu(menu);
        }
        // Returning true without inflating displays an empty menu.
        return true;
    }

    void UpdateOnline() {

        Log.d(TAG, "UpdateOnline() id= " + w.getId());
        Log.d(TAG, "UpdateOnline() getTimerId= " + w.getTimerId());


        // workouts not yet on the server are loaded from the cache only
        if (w.getId() == 0) {
            handleError();
        } else {

            // With id 42 and userId -1 the path is "/activities/42"; with userId 7 it becomes
            // "/activities/42/userId:7".
            GetRequest getDetails = new GetRequest("/activities/" + w.getId() + (userId == -1 ? "" : "/userId:" + userId), this);
            spiceManager.execute(getDetails, new WeBikeResponse<Workout>(this, Workout.class) {


                @Override
                public void handleRequestResult() {
                    Log.d(TAG, "UpdateOnline()   handleRequestResult" + getResponse().toString());
                    // Later actions such as publish and delete now act on the server copy.
                    w = getResponse();
                    // update Workout table
                    try {
                        if (userId == -1) {  // only own workouts are stored
                            workoutDao.createOrUpdate(w);
                        }
                    } catch (SQLException e) {
                        Log.w(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
                    }
                    // Tabs get the fresh workout before the spinner stops and refreshing is turned
                    // off.
                    updateFragments();
                    ptrLayout.setRefreshing(false);
                    mask.setVisibility(View.GONE);
                    ptrLayout.setEnabled(false);
                    // Saving the response in the cache table lets handleError find it later by
                    // date when the server cannot be reached.
                    workoutCache = new WorkoutCache();
                    workoutCache.setWorkout(w);
                    try {
                        workoutCacheDao.createOrUpdate(workoutCache);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                }


                @Override
                public void handleRequestError(String message) {
                    Log.d(TAG, "UpdateOnline()  handleRequestError:   " + message);

                    // A message containing "404" opens a dialog that cannot be dismissed and whose
                    // only button closes the activity. handleError still runs behind it, so any
                    // cached data is loaded meanwhile.
                    if (message.contains("404")) {
                        mDialogNoDetails = new MaterialDialog.Builder(WorkoutDetailsActivity.this.getActivity())
                                .title(R.string.workout_privacy_blok_title)
                                .content(R.string.workout_privacy_blok_content)
                                .cancelable(false)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        finish();
                                    }
                                })
                                .positiveText(com.velralia.R.string.back)
                                .show();
                    }

                    handleError();
                }


            });
        }
    }

    /**
     * Returns this activity, which lets the anonymous response callback build a dialog on it.
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * Looks up the cache by the workout's date. The id is copied to tmpId first, because w may
     * then be replaced. A hit swaps in the cached workout, flagged local so delete treats it
     * locally. Either way the tabs are refreshed and the spinner stops.
     */
    public void handleError() {
        try {
            QueryBuilder<WorkoutCache, Integer> qb = workoutCacheDao.queryBuilder();
            Log.d(TAG, " w.getDate(true): " + w.getDate(true));
            tmpId = w.getId();
            qb.where().eq("date", w.getDate(true));
            List<WorkoutCache> WorkoutCacheList = workoutCacheDao.query(qb.prepare());
            Log.d(TAG, "WorkoutCacheList.size() " + WorkoutCacheList.size());
            if (WorkoutCacheList.size() > 0) {

                // When several cache rows share a date, only the first one returned is used.
                w = WorkoutCacheList.get(0).getWorkout();
                w.setIsLocal(true);

            } else {
                mask.setVisibility(View.VISIBLE);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        mask.setVisibility(View.GONE);
        updateFragments();
        ptrLayout.setRefreshing(false);
    }

    /**
     * Fragments are null until the pager creates them, and fragments created later get the current
     * w from getItem. Details and statistics rebuild through afterViews, while graphs use refresh.
     */
    private void updateFragments() {
        if (adapter.details != null) {
            adapter.details.w = w;
            adapter.details.afterViews();
        }
        if (adapter.graphs != null) {
            adapter.graphs.w = w;
            adapter.graphs.refresh();
        }
        if (adapter.stats != null) {
            adapter.stats.w = w;
            adapter.stats.afterViews();
        }
    }

    /**
     * Fixed three-page adapter. getItem keeps each fragment it builds in a field so
     * updateFragments can reach it.
     */
    class WorkoutDetailsAdapter extends FragmentPagerAdapter {
        final int PAGE_COUNT = 3;

        WorkoutDetailsFragment details;
        WorkoutGraphsFragment graphs;
        WorkoutStatisticsFragment stats;

        public WorkoutDetailsAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            // Positions outside 0 to 2 get an empty title.
            switch (position) {
                case 0:
                    title = getString(R.string.map);
                    break;
                case 1:
                    title = getString(R.string.charts);
                    break;
                case 2:
                    title = getString(R.string.laptimes);
                    break;
            }
            return title;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = null;
            switch (position) {
                case 0: {
                    // The map tab is built in mode 1, unlike this activity's own mode extra.
                    details = WorkoutDetailsFragment_.builder().w(w).mode(1).build();
                    f = details;
                    break;
                }
                case 1: {
                    graphs = WorkoutGraphsFragment_.builder().w(w).build();
                    f = graphs;
                    break;
                }
                case 2: {
                    stats = WorkoutStatisticsFragment_.builder().w(w).build();
                    f = stats;
                    break;
                }
            }
            // Stays null for a position outside 0 to 2.
            return f;
        }
    }
}
