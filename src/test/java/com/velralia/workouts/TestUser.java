package com.velralia.workouts;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.Workout;
import com.velralia.network.SyncService_;
import com.velralia.network.api.PostRequest;
import com.velralia.notifications.NotificationsActivity;
import com.velralia.notifications.NotificationsActivity_;
import com.velralia.util.DateUtils;
import com.velralia.util.Prefs_;
import com.velralia.util.Timer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the signed-in test user does: workouts put on the stub backend as the app uploads them, and the own profile opened. */
public final class TestUser {

    private TestUser() {
    }

    /** Posts a workout as WorkoutManualActivity does (date "yyyy-MM-dd HH:mm:ss"); returns its id. */
    public static long manual(String type, long metres, long seconds, String date) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Workout w = new Workout();
        w.setType(type);
        w.setDistance(metres);
        w.setDuration(seconds);
        w.setManualDate(date);
        w.calculateCalories(70);
        w.setFinishDate();
        JSONObject reply = new PostRequest("/activities/", w, ctx).loadDataFromNetwork();
        return reply.getJSONObject("result").getLong("id");
    }

    /**
     * Leaves a finished city-bike ride in activeworkouts as the tracker does: one fix a minute,
     * each 333 m further north and 5 m higher, from start ("yyyy-MM-dd HH:mm:ss").
     */
    public static Timer tracked(String start, int minutes) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        long t0 = DateUtils.parseDate(start).getTime();
        Timer t = new Timer(0, new Prefs_(ctx).userId().get());
        t.setWeight(75);
        for (int i = 0; i <= minutes; i++) {
            Location l = new Location("gps");
            l.setLatitude(52.2 + i * 0.003);
            l.setLongitude(21.0);
            l.setAltitude(100 + i * 5);
            l.setTime(t0 + i * 60000L);
            if (i == 0) t.addPathPoint(l);
            else t.newDistance(l);
        }
        Dao<Timer, Long> timers = OpenHelperManager.getHelper(ctx, OrmDbHelper.class).getDao(Timer.class);
        timers.create(t);
        // tick() stamps the start and the running time from the wall clock
        UpdateBuilder<Timer, Long> stamp = timers.updateBuilder();
        stamp.updateColumnValue("startTime", t0);
        stamp.updateColumnValue("duration", minutes * 60L);
        stamp.where().eq("local_id", t.getLocalId());
        stamp.update();
        t = timers.queryForId(t.getLocalId());
        t.setFinishDate();
        t.calculateStatistics();
        t.setCrashed(false);
        timers.update(t);
        return t;
    }

    /** Opens My profile (as the drawer header does) on the given tab; returns that tab's fragment. */
    public static <T extends Fragment> T profileTab(int position, Class<T> type) {
        Context ctx = RuntimeEnvironment.getApplication();
        NotificationsActivity_ a = Robolectric.buildActivity(NotificationsActivity_.class,
                NotificationsActivity_.intent(ctx).fragmentToOpen(NotificationsActivity.FRAGMENT_MY_PROFILE).get()).setup().get();
        AppHost.run(1000);
        Fragment profile = a.getSupportFragmentManager().findFragmentById(R.id.container);
        ((ViewPager) profile.getView().findViewById(R.id.pager)).setCurrentItem(position);
        AppHost.run(1000);
        for (Fragment f : profile.getChildFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Opens the given row of My profile's workouts, as a tap does. */
    public static WorkoutDetailsActivity_ workoutDetails(int row) {
        WorkoutListFragment list = profileTab(1, WorkoutListFragment.class);
        list.recyclerView.findViewHolderForAdapterPosition(row).itemView.performClick();
        WorkoutDetailsActivity_ details = AppHost.next(list.getActivity(), WorkoutDetailsActivity_.class);
        AppHost.run(1000);
        return details;
    }

    /** Runs the upload the app starts (SyncService_.sync) as Android would. */
    public static void sync() {
        Intent intent = SyncService_.intent(RuntimeEnvironment.getApplication()).sync().get();
        Robolectric.buildIntentService(SyncService_.class, intent).create().handleIntent();
    }
}
