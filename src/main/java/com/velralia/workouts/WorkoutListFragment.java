/*
 * Shows a paged list of workouts in a RecyclerView with sticky day headers, merging the current
 * user's unsent, locally saved timers with pages fetched from a server endpoint. afterViews sets
 * up the views, loads local workouts and requests page 1; scrolling to the last item requests the
 * next page. Pull-to-refresh, a sync broadcast, a sync-completed bus event or an added-workout
 * result restart from page 1. A successful response appends unseen items to mResults, the same
 * list the adapter displays, and caches them in the Workout table; on a request error the list is
 * rebuilt from that table. The fields mPage, mNetworkRequestFinished and gotEmAll are shared by
 * every path and decide which request may run next.
 */
package com.velralia.workouts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.weldatro.Otto.Events.Lifecycle.EventOnNestedActivityResult;
import com.weldatro.Otto.Events.Network.EventNetworkStateChanged;
import com.weldatro.Otto.Events.Service.EventServiceSyncCompleted;
import com.weldatro.Otto.Otto;
import com.weldatro.list.BaseEmptyView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.squareup.otto.Subscribe;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.db.OrmDbHelper;
import com.velralia.main.StartScreenActivity_;
import com.velralia.model.Profile;
import com.velralia.model.Workout;
import com.velralia.network.SyncService;
import com.velralia.network.SyncService_;
import com.velralia.network.UpdateService_;
import com.velralia.network.api.GetRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.notifications.NotificationsActivity;
import com.velralia.util.DateUtils;
import com.velralia.util.Prefs_;
import com.velralia.util.Timer;
import com.velralia.util.Tools;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * AndroidAnnotations generates a subclass that inflates this layout, injects the annotated fields
 * and views and wires the menu, so the fragment must be created through that subclass for
 * workoutDao, prefs and the views to be set.
 */
@EFragment(R.layout.fragment_recyclerview)
@OptionsMenu(R.menu.menu_workouts_main)
public class WorkoutListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Caches server workouts, plus local ones inserted on a request error; handleRequestError
     * reads it back, ordered by date, as the offline list.
     */
    @OrmLiteDao(helper = OrmDbHelper.class, model = Workout.class)
    Dao<Workout, Integer> workoutDao;
    /**
     * Holds locally recorded timers; fillLocalWorkouts takes the workouts of the unsent ones from
     * it.
     */
    @OrmLiteDao(helper = OrmDbHelper.class, model = Timer.class)
    Dao<Timer, Integer> timerDao;
    @Pref
    Prefs_ prefs;
    private static final String TAG = WorkoutListFragment.class.getSimpleName();
    @ViewById(R.id.recycled_view)
    RecyclerView recyclerView;
    @ViewById(R.id.ptr_layout)
    SwipeRefreshLayout ptrLayout;
    /**
     * Passed unchanged to the details screen when an item is clicked.
     */
    @FragmentArg
    int mode;
    /**
     * Null means the signed-in user's own list; otherwise its id is added to the request URL, and
     * the add action is hidden when it differs from the stored user id.
     */
    @FragmentArg
    Profile profile = null;
    /**
     * Refilled from the timer table before each merge, but copied into mResults only when page 1
     * arrives, where it goes ahead of the server items.
     */
    List<Workout> localWorkouts = new ArrayList<Workout>();
    /**
     * After getAdapter runs, this is the very list instance the adapter shows, so it is cleared
     * and added to but never reassigned.
     */
    List<Workout> mResults;
    WorkoutAdapter mAdapter;
    /**
     * Number of the last requested page: raised before each request and lowered again when a page
     * comes back empty or the request fails. Example: with pages 1 and 2 loaded, a scroll asks for
     * page 3; if it is empty mPage returns to 2 and gotEmAll is set.
     */
    int mPage;
    /**
     * Set false when a request starts and true only when handleRequestResult or handleRequestError
     * finishes; scroll paging and refreshAfterSync both wait for it.
     */
    boolean mNetworkRequestFinished = false;
    private LinearLayoutManager mLayoutManager;
    private StickyRecyclerHeadersDecoration mItemDecoration;
    /**
     * Maps an adapter position to its header number; getHeaderId reads it, and calculateHeaders
     * rebuilds it after every list change.
     */
    HashMap<Integer, Long> tmpMap = new HashMap<Integer, Long>();
    HashMap<Integer, String> tmpMapValues = new HashMap<Integer, String>();
    /**
     * Set when a later page returns empty or after the offline fallback; blocks scroll paging
     * until onRefresh or refreshAfterSync resets it.
     */
    private boolean gotEmAll = false;


    /**
     * INIT METHODS
     */
    @AfterInject
    void afterInject() {
        // Starts the sync service unless Tools.isServiceRunning reports it by its generated class
        // name, so re-creating the fragment does not start another instance.
        if (!Tools.isServiceRunning(getActivity(), "com.velralia.network.SyncService_"))
            SyncService_.intent(getActivity()).sync().start();
    }

    @AfterViews
    void afterViews() {
        ptrLayout.setProgressViewOffset(false, 0, 50);
        ptrLayout.setColorSchemeResources(R.color.refresh_gray_d, R.color.refresh_gray_l, R.color.refresh_gray_d, R.color.refresh_gray_l);
        // Shows the spinner for the first load; it is turned off when the response, error or
        // failure arrives.
        ptrLayout.setRefreshing(true);
        ptrLayout.setOnRefreshListener(this);
        ptrLayout.post(new Runnable() {
            @Override
            public void run() {
            }
        });

        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Load the next page once the last item is visible
                if (mLayoutManager.findLastVisibleItemPosition() == mAdapter.getItemCount() - 1
                        && mNetworkRequestFinished && !gotEmAll) {
                    Log.d(TAG, "SCROLL get more");
                    if (gotEmAll) {
                        Log.d(TAG, "SCROLL got em all");
                    } else {
                        Log.d(TAG, "SCROLL trying to get next page");
                        if (mNetworkRequestFinished) {
                            Log.d(TAG, "SCROLL getting next page");
                            updateOnline();
                        } else {
                            Log.d(TAG, "SCROLL waiting for last request to finish");
                        }
                    }
                }
            }
        });

        // getAdapter creates mAdapter, so it must run before the header decoration below, which is
        // built from mAdapter.
        recyclerView.setAdapter(getAdapter());
        recyclerView.setLayoutManager(mLayoutManager);
        mItemDecoration = new StickyRecyclerHeadersDecoration(mAdapter);
        recyclerView.addItemDecoration(mItemDecoration);
        // Reset so that the first page request below is always made.
        mNetworkRequestFinished = false;

        /**
         * Filling up with local workouts
         */
        fillLocalWorkouts();

        /**
         * Fetch first page of results
         */
        if (!mNetworkRequestFinished) {
            Log.d(TAG, "!mNetworkRequestFinished()");
            // mPage starts at 0 on a fresh fragment, so updateOnline raises it to 1 and the
            // response handler takes the page-1 path that clears and reseeds the list.
            updateOnline();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        // Bus and receiver registrations are paired with the unregister calls in onPause, so
        // events only arrive while the fragment is resumed.
        Otto.getInstance().register(this);


        // A new receiver is made on each resume; onPause unregisters the current one, which needs
        // onResume to have run first.
        receiver = new SyncReceiver();
        getActivity().registerReceiver(receiver, new IntentFilter("com.velralia.SyncService_"));

    }

    //Gets local workouts from ormlite
    public void fillLocalWorkouts() {

        try {

            QueryBuilder<Timer, Integer> qb = timerDao.queryBuilder();

            /*
            Only the current user's locally saved workouts that are neither sent nor crashed
             */

            qb.where().eq("sent", false).and().eq("crashed", false).and().eq("userId", prefs.userId().get());
            // Descending by local_id, so the highest local ids come first in the list.
            qb.orderBy("local_id", false);
            List<Timer> savedTimers = timerDao.query(qb.prepare());
            // Cleared only after the query succeeds; if the query throws, the list keeps its prior
            // contents, which is empty for the callers in updateOnline since they clear it first.
            localWorkouts.clear();

            for (Timer t : savedTimers) {
                Log.d(TAG, "Adding timer" + " with: " + t.getWorkout().getDuration());
                localWorkouts.add(t.getWorkout());
            }
            Log.d(TAG, "ADDED: " + localWorkouts.size() + ": TO  LOCAL WORKOUTS");
        } catch (SQLException e) {
            String error = (e.getMessage() != null) ? e.getMessage() : e.toString();
            Log.w(TAG, error);
        }
    }

    /**
     * Numbers runs of same-day items, taking the day from the first 10 characters of
     * getDateSimple, which must therefore be at least 10 long. Example: positions 0 and 1 on day
     * A, 2 on day B, 3 a TYPE_EMPTY placeholder gives tmpMap {0:0, 1:0, 2:1}, with no entry for 3.
     * A day that appears again after a different day gets a new number, so grouping relies on the
     * list being in day order.
     */
    public void calculateHeaders(List<Workout> workouts) {
        if (tmpMap == null)
            tmpMap = new HashMap<Integer, Long>();

        // Cleared so positions left over from a longer earlier list do not keep stale header
        // numbers.
        tmpMap.clear();

        String lastDate = null;
        String currentDate = null;
        long headerNumber = 0;

        for (int i = 0; i < workouts.size(); i++) {

            if (workouts.get(i).getType().equals("TYPE_EMPTY"))
                continue;
            currentDate = workouts.get(i).getDateSimple().substring(0, 10);
            if (lastDate == null)
                lastDate = currentDate;
            if (!lastDate.equals(currentDate)) {
                headerNumber++;
                lastDate = currentDate;
            }
            tmpMap.put(i, headerNumber);
            tmpMapValues.put(i, currentDate);
        }

    }

    private void isItTheSameDay() {
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(receiver);
        Otto.getInstance().unregister(this);
    }

    /**
     * Updates  recycler view from online source
     */
    private void updateOnline() {
        // Marks a request as in flight, so scroll paging and refreshAfterSync hold off until a
        // handler sets it back.
        mNetworkRequestFinished = false;
        // Raised before getRequestUrl is called, so the URL asks for the new page.
        mPage++;
        ptrLayout.setRefreshing(true);
        GetRequest getWorkouts = new GetRequest(getRequestUrl(), getActivity());
        // Gson needs the full generic type to turn the response into a list of Workout objects.
        Type listType = new TypeToken<List<Workout>>() {
        }.getType();

        spiceManager.execute(getWorkouts, new WeBikeResponse<List<Workout>>(getActivity(), listType) {

            @Override
            public void handleRequestResult() {
                Log.d(TAG, "handleRequestResult: mPage                    : " + mPage);
                Log.d(TAG, "handleRequestResult:  getResponse().size()    : " + getResponse().size());


                Log.d(TAG, "handleRequestResult:  getResponse().toString(): " + getResponse().toString());


                if (localWorkouts == null) {
                    localWorkouts = new ArrayList<Workout>();
                } else {
                    localWorkouts.clear();
                }
                /**
                 * Filling up with local workouts
                 */
                fillLocalWorkouts();
                // Page 1 starts the list over: mResults and the adapter's list are the same
                // instance, so clearing one empties both, and the placeholder flag is reset
                // because any placeholder was removed with them.
                if (mPage == 1) {

                    if (mResults == null) {
                        mResults = new ArrayList<Workout>();
                    } else {
                        mResults.clear();
                    }

                    getAdapter().workouts.clear();
                    mAdapter.isEmptyAdded = false;
                    mAdapter.notifyDataSetChanged();
                    recyclerView.invalidate();

                    if (localWorkouts.size() != 0) {
                        mResults.addAll(0, localWorkouts);
                    }

                }
                /**
                 * Checking if we've got whole list
                 */
                if (getResponse().size() == 0) {
                    mPage--;
                    if (mPage == 0)
                        getAdapter().addEmptyItem();
                    else {
                        gotEmAll = true;
                        Log.d(TAG, "got em all");
                    }
                } else {
//MERGING data
                    hideEmptyView();
                    // removeEmptyItem only prints a stack trace when no placeholder is flagged, so
                    // calling it here and again below leaves the list unchanged in that case.
                    getAdapter().removeEmptyItem();

                    // Gson builds an ArrayList for a List type, which this cast relies on.
                    ArrayList<Workout> workoutsList = (ArrayList<Workout>) getResponse();

                    if (profile == null) {

                        try {
                            Log.d(TAG, "workoutDao SIZE " + workoutDao.queryForAll().size());
                        } catch (SQLException e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }

                    }
                    try {
                        Log.d(TAG, "workoutDao SIZE " + workoutDao.queryForAll().size());
                    } catch (SQLException e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                    //MERGE
                    getAdapter().removeEmptyItem();
                    // Skips items already present according to Workout.equals, so overlapping
                    // pages or a local copy do not produce duplicates; new items keep the server
                    // order.
                    for (int i = 0; i < workoutsList.size(); i++) {

                        if (!mResults.contains(workoutsList.get(i)))
                        {
                            mResults.add(workoutsList.get(i));
                        }
                    }


                    try {
                        for (Workout ch : getResponse()) {
                            // Cached items are marked non-local, so once read back from the table
                            // they use the regular layout; createIfNotExists leaves a row with the
                            // same id untouched.
                            ch.setIsLocal(false);

                            workoutDao.createIfNotExists(ch);

                        }
                    } catch (SQLException e) {
                        String error = (e.getMessage() != null) ? e.getMessage() : e.toString();
                        Log.w(TAG, error);
                        Crashlytics.logException(e);
                    }

                }

                // Header numbers are recomputed and the decoration's cached headers dropped before
                // notifying, or headers would show for old positions.
                calculateHeaders(mResults);
                mItemDecoration.invalidateHeaders();
                getAdapter().notifyDataSetChanged();
                ptrLayout.setRefreshing(false);
                mNetworkRequestFinished = true;
            }

            @Override
            public void handleRequestError(String message) {

                Log.d(TAG, "handleRequestError");
                ptrLayout.setRefreshing(false);
                // Empties mResults too, since it is the adapter's list; the table read below then
                // refills it.
                getAdapter().workouts.clear();

                if (localWorkouts == null) {
                    localWorkouts = new ArrayList<Workout>();
                } else {
                    localWorkouts.clear();
                }

                /**
                 * Filling up with local workouts
                 */
                fillLocalWorkouts();

                Log.d(TAG, "localWorkouts.size(): " + localWorkouts.size());

                try {


                    if (localWorkouts.size() > 0) {
                        for (int i = 0; i < localWorkouts.size(); i++) {

                            Workout w = localWorkouts.get(i);

                            // Each local workout gets its real date as id and is flagged local
                            // before insertion, so a later error with the same timer does not add
                            // a second row, and it renders with the gray layout.
                            w.setId(w.getDateReal());
                            w.setIsLocal(true);

                            Log.d(TAG, "workoutDao  SIZE             : " + workoutDao.queryForAll().size());
                            Workout w1 = workoutDao.createIfNotExists(w);

                            Log.d(TAG, "local                        : " + i);
                            Log.d(TAG, "local: isLocal()             : " + w1.isLocal());
                            Log.d(TAG, "local: getId()               : " + w1.getId());
                            Log.d(TAG, "local: getDateLong()         : " + w1.getDateLong());
                            Log.d(TAG, "local: getDateReal()         : " + w1.getDateReal());
                            Log.d(TAG, "local: getDuration()         : " + w1.getDuration());
                            Log.d(TAG, "local: getDateWithMonthName(): " + w1.getDateWithMonthName());
                            Log.d(TAG, "workoutDao  SIZE             : " + workoutDao.queryForAll().size());


                        }
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);

                }

                try {
                    QueryBuilder<Workout, Integer> qb = workoutDao.queryBuilder();
                    // Newest first by the date column; this replaces the whole list with every
                    // cached row, server and local alike.
                    qb.orderBy("date", false);
                    List<Workout> WorkoutList = workoutDao.query(qb.prepare());

                    Log.d(TAG, "WorkoutList.size() " + WorkoutList.size());
                    if (WorkoutList.size() > 0) {
                        mResults.clear();
                        for (int i = 0; i < WorkoutList.size(); i++) {
                            Log.d(TAG, "Adding workout with id: " + WorkoutList.get(i).getId() + "     isLocal(): " + WorkoutList.get(i).isLocal());
                            mResults.add(WorkoutList.get(i));
                        }

                        calculateHeaders(mResults);
                        mItemDecoration.invalidateHeaders();
                        getAdapter().notifyDataSetChanged();
                    } else {

                        mResults.clear();
                        getAdapter().notifyDataSetChanged();
                    }
                    // The offline list is treated as complete, so scrolling does not request more
                    // pages from it.
                    gotEmAll = true;

                } catch (SQLException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }

                mNetworkRequestFinished = true;
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                Log.d(TAG, "onRequestFailure");
                // Broadcasts the offline state on the bus and rolls back the page number;
                // mNetworkRequestFinished stays false here, so scroll paging and refreshAfterSync
                // stay blocked until onRefresh starts a new request.
                Otto.getInstance().post(new EventNetworkStateChanged(EventNetworkStateChanged.STATE_OFFLINE));
                super.onRequestFailure(e);
                mPage--;
                ptrLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Created lazily on first use and bound to mResults; every later call returns the same
     * adapter.
     */
    private WorkoutAdapter getAdapter() {
        if (mAdapter == null) {
            if (mResults == null)
                mResults = new ArrayList<Workout>();
            mAdapter = new WorkoutAdapter(mResults, this);
        }
        return mAdapter;
    }

    public String getRequestUrl() {
        String url;
        url = "/users/activities";

        // Example: profile null and mPage 2 gives "/users/activities/limit:20/strona:2"; a profile
        // with id 7 gives "/users/activities/userId:7/limit:20/strona:2".
        if (profile != null) url = url + "/userId:" + profile.getId();

        url = url + "/limit:20" + "/strona:" + mPage;
        return  url ;
    }


    @Override
    public void onRefresh() {
        Log.d(TAG, "onRefresh() - MANUAL");
        // Clears the end flag and page so updateOnline asks for page 1, whose handler rebuilds the
        // list; unlike refreshAfterSync it does not wait for a running request.
        gotEmAll = false;
        mPage = 0;

        updateOnline();

        // Starts the sync and update services only when they are not already running.
        if (!Tools.isServiceRunning(getActivity(), "com.velralia.network.SyncService_")) {
            SyncService_.intent(getActivity()).sync().start();
        }
        if (!Tools.isServiceRunning(getActivity(), "com.velralia.network.UpdateService_"))
            UpdateService_.intent(getActivity()).update(0).start();
    }

    /**
     * CLICKS
     */

    @OptionsItem(R.id.workout_action_add)
    void addWorkout() {
        WorkoutManualActivity_.intent(this).get().setFlags(0);
        // Request code 2323 is the one OnActivityResult_WorkoutAdded listens for.
        WorkoutManualActivity_.intent(this).startForResult(2323);
    }

    @OnActivityResult(2323)
    void OnActivityResult_WorkoutAdded(int resultCode,Intent data) {
        Log.d(TAG, "OnActivityResult: " + resultCode);
        // Only a confirmed add triggers a full refresh from page 1.
        if(resultCode==Activity.RESULT_OK) {
            Log.d(TAG, "workout added, refresh list");
            onRefresh();

        }
    }

    @OnActivityResult(2552)
    void OnActivityResult_WorkoutDeleted(int resultCode,Intent data) {
        Log.d(TAG, "OnActivityResult: " + resultCode);
        // Request code 2552 matches the details screen launched from WorkoutView.onClick; on
        // RESULT_OK this handler only logs.
        if(resultCode==Activity.RESULT_OK) {
            Log.d(TAG, "workout deleted, refresh list");
        }
    }

    /**
     * TOOLS & METHODS
     **/
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Drops two entries from the shared menu that this list does not use.
        menu.removeItem(R.id.manually);
        menu.removeItem(R.id.metters);
        // Hides the add action when the list belongs to a different user than the stored one.
        if (profile != null && profile.getId() != prefs.userId().get()) {
            menu.findItem(R.id.workout_action_add).setVisible(false);
        }
    }

    @Override
    protected void emptyAction() {
        // Inside NotificationsActivity it shows the start screen in place; any other host is
        // finished and the start screen opened with FLAG_ACTIVITY_CLEAR_TOP.
        if (getActivity() instanceof NotificationsActivity) {
            ((NotificationsActivity) getActivity()).showStartNewActivity(null);
        } else {
            getActivity().finish();
            StartScreenActivity_.intent(getActivity()).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
        }
    }


    /**
     * RECEIVER
     **/

    private SyncReceiver receiver;

    /**
     * AndroidAnnotations posts this to the main thread, since it touches views and can be reached
     * from the bus or a broadcast.
     */
    @UiThread
    public void refreshAfterSync() {
        Log.d(TAG, "onEventServiceSyncCompleted: ");
        // Skipped while a page request is in flight, so a sync does not start a second overlapping
        // request.
        if (mNetworkRequestFinished) {
            gotEmAll = false;
            mPage = 0;
            updateOnline();
        }
    }

    @Subscribe
    public void onEventServiceSyncCompleted(EventServiceSyncCompleted event) {
        Log.d(TAG, "onEventServiceSyncCompleted: ");
        refreshAfterSync();
    }

    @Subscribe
    public void onEventOnNestedActivityResult(EventOnNestedActivityResult event) {
        Log.d(TAG, "onEventOnNestedActivityResult: ");
        // Needs an adapter and a nested result intent. An "added" extra triggers a full refresh;
        // otherwise the item at the "position" extra is removed, and a missing position yields -1,
        // which itemRemove ignores.
        if (mAdapter != null && event.getData() != null && event.getData().getData() != null) {
            if (event.getData().getData().hasExtra("added")) {
                onRefresh();
            } else
                mAdapter.itemRemove(event.getData().getData().getIntExtra("position", -1));
        }
    }

    public class SyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive: ");
            // Only a successful sync broadcast with mode WORKOUTS_SENT or PROBLEMS triggers a full
            // refresh from page 1, skipped while a page request is still running. It starts no sync
            // of its own, so a workout the server rejects is not posted again and again.
            if (intent != null && intent.hasExtra("success") && intent.getBooleanExtra("success", false) && intent.hasExtra("mode") &&
                    (intent.getIntExtra("mode", -1) == SyncService.WORKOUTS_SENT
                            || intent.getIntExtra("mode", -1) == SyncService.PROBLEMS)) {
                Log.d(TAG, "onReceive: calling refresh ");
                refreshAfterSync();
            }
        }
    }


    /**
     * WORKOUT HEADER VIEW HOLDER
     **/

    private class WorkoutHeaderView extends RecyclerView.ViewHolder {

        TextView tvName;
        TextView tvDate;

        /**
         * Kept so onBindHeaderViewHolder can hide the whole header for positions without one.
         */
        View view;

        /**
         * The upper line is the weekday name from the string resource DateUtils.dayOfWeek returns,
         * in upper case; the lower line is the date with its month name.
         */
        public void setWorkout(Workout w) {
            // DATE TEXT
            tvName.setText(getString(DateUtils.dayOfWeek(w.getDate(false))).toUpperCase());
            tvDate.setText(w.getDateWithMonthName());
        }

        public WorkoutHeaderView(View v) {
            super(v);
            view = v;
            tvName = (TextView) v.findViewById(R.id.tv_name);
            tvDate = (TextView) v.findViewById(R.id.tv_date);
        }
    }

    /**
     * WORKOUT VIEW HOLDER
     **/

    public class WorkoutView extends BaseEmptyView implements View.OnClickListener {
        WorkoutListFragment mParent;
        Workout w;
        SimpleDraweeView dType;
        TextView tvDistance;
        TextView tvDuration;

        public void setWorkout(Workout w, WorkoutListFragment parentFragment) {
            this.w = w;
            this.mParent = parentFragment;

            // The icon is the type image set as placeholder, so it appears without any network
            // image.
            dType.getHierarchy().setPlaceholderImage(w.getTypeImage(false));
            dType.setImageURI(Uri.parse(""));
            tvDistance.setText(w.getDistanceString());
            tvDuration.setText(w.getDurationString());
        }

        public WorkoutView(View v) {
            super(v);
            if (!isEmptyView()) {
                dType = (SimpleDraweeView) v.findViewById(R.id.d_type);
                tvDistance = (TextView) v.findViewById(R.id.tv_distance);
                tvDuration = (TextView) v.findViewById(R.id.tv_duration);
                v.setOnClickListener(this);
            }
        }

        @Override
        public void onClickAbstract(View view) {
            // When hosted by NotificationsActivity the burger arrow is reversed first; then the
            // back stack is popped immediately.
            if (getActivity() instanceof NotificationsActivity)
                ((NotificationsActivity) getActivity()).burgerArrowTransition(false);
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        }

        @Override
        public void onClick(View v) {
            // GO TO WORKOUT DETAILS
            Log.d(TAG, "onClick workout: " + w.getId());
            // The own list passes -1 as user id; the adapter position goes along so the result can
            // point back to the clicked item, under request code 2552.
            WorkoutDetailsActivity_.intent(mParent).w(w).mode(mode).userId(profile == null ? -1L : profile.getId())
                    .itemPosition(getAdapterPosition()).startForResult(2552);

        }
    }


    /**
     * WORKOUT ADAPTER
     **/
    private class WorkoutAdapter extends RecyclerView.Adapter<WorkoutView> implements StickyRecyclerHeadersAdapter<WorkoutHeaderView> {

        /**
         * Set by addEmptyItem and cleared by removeEmptyItem or by a page-1 reset; removeEmptyItem
         * uses it to decide whether index 0 may be removed.
         */
        boolean isEmptyAdded;
        private List<Workout> workouts;
        private WorkoutListFragment mParent;


        public void addEmptyItem() {


            isEmptyAdded = true;
            Workout tmp = new Workout();
            tmp.setType("TYPE_EMPTY");
            workouts.add(tmp);
            notifyItemInserted(0);
        }

        public void removeEmptyItem() {
            if (!isEmptyAdded) {
                try {
                    throw new Exception("Cannot remove empty view when its not added");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                isEmptyAdded = false;
                workouts.remove(0);
                notifyItemRemoved(0);
            }
        }

        private WorkoutAdapter(List<Workout> workouts, WorkoutListFragment parent) {
            this.workouts = workouts;
            mParent = parent;
        }

        /**
         * -1 means no position was given. After a removal later items shift up, so headers are
         * recomputed and the decoration refreshed before the full notify.
         */
        public void itemRemove(int position) {
            if (position != -1) {
                workouts.remove(position);
                calculateHeaders(workouts);

                mItemDecoration.invalidateHeaders();

                notifyDataSetChanged();
            }
        }

        @Override
        public WorkoutView onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = null;
            // View type 1 inflates the no-items layout, 0 the regular item, and anything else
            // (type 2, local workouts) the gray item.
            if (i == 1) {
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_no_items, viewGroup, false);
            } else if (i == 0) {
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_workout, viewGroup, false);
            } else {
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_workout_gray, viewGroup, false);
            }

            return new WorkoutView(v);
        }

        @Override
        public void onBindViewHolder(WorkoutView wv, int i) {
            // The placeholder only gets its text and button labels; every other row is bound to
            // its workout.
            if (getItemViewType(i) == 1) {
                wv.baseLayoutNoItems.setVisibility(View.VISIBLE);
                wv.baseTvText.setText(R.string.no_activities_text);
                wv.baseBtnAction.setText(R.string.start_using);
            } else {
                wv.setWorkout(workouts.get(i), mParent);
            }
        }

        @Override
        public long getHeaderId(int i) {
            // -1 means no header; the decoration hides it in onBindHeaderViewHolder.
            if (i == -1)
                return -1;

            // Placeholder rows get -1, and positions with no tmpMap entry fall back to header 0.
            return workouts.size() > 0 && !workouts.get(i).getType().equals("TYPE_EMPTY") ? (tmpMap.get(i) == null ? 0 : tmpMap.get(i)) : -1;
        }

        // 2 = local workout, 1 = empty placeholder, 0 = regular workout
        @Override
        public int getItemViewType(int position) {

            // The local flag is checked first, so a local workout is type 2 whatever its type
            // string.
            return workouts.get(position).isLocal() ? 2 : workouts.get(position).getType().equals("TYPE_EMPTY") ? 1 : 0;
        }

        @Override
        public WorkoutHeaderView onCreateHeaderViewHolder(ViewGroup viewGroup) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_workout_header_gray, viewGroup, false);
            return new WorkoutHeaderView(v);
        }

        @Override
        public void onBindHeaderViewHolder(WorkoutHeaderView holder, int i) {
            // The header view stays in place but is set GONE for positions with id -1, so no
            // header shows there.
            if (getHeaderId(i) == -1)
                holder.view.setVisibility(View.GONE);
            else
                holder.view.setVisibility(View.VISIBLE);
            holder.setWorkout(workouts.get(i));
        }

        @Override
        public int getItemCount() {
            // Counts every row in the shared list, including a placeholder when one is present.
            return workouts.size();
        }


    }

}
