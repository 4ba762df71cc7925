/*
 * Robolectric tests of the profile tab's workout list. Workouts are created through TestUser, and
 * the list fragment is opened as profile tab 1. Its RecyclerView texts and mResults are then
 * checked before and after TestUser.sync(), with AppHost.run advancing simulated time. The tests
 * cover newest-first order, ids going from 0 to server ids after upload, loading a second page
 * while scrolling, and pull-to-refresh not starting SyncService_ while the ActivityManager reports
 * one running.
 */
package com.velralia.workouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

import com.velralia.AppHost;
import com.velralia.model.Workout;
import com.velralia.network.SyncService_;
import com.velralia.network.UpdateService_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WorkoutListFragmentTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void listsUploadedAndUnsentWorkoutsAndReloadsAfterTheUpload() throws Exception {
        AppHost.signIn("list@example.com");
        // A manual workout of 5000 m and 1800 s. It is listed below as "5.00" and "00:30:00",
        // since 5000 / 1000 = 5.00 km and 1800 s = 30 min.
        TestUser.manual("RUNNING", 5000, 1800, "2024-05-06 07:08:09");
        TestUser.tracked("2024-05-07 10:00:00", 10);

        WorkoutListFragment list = TestUser.profileTab(1, WorkoutListFragment.class);
        // Newest first: the tracked ride of 2024-05-07 is listed before the manual workout of
        // 2024-05-06.
        assertEquals(Arrays.asList("3.34", "00:10:00", "5.00", "00:30:00"), AppHost.texts(list.recyclerView));
        // Id 0 marks the tracked ride as not yet uploaded.
        assertEquals(0, list.mResults.get(0).getId());

        TestUser.sync();
        // Gives the upload and the list reload time to finish before the same texts are checked
        // again.
        AppHost.run(1500);

        assertEquals(Arrays.asList("3.34", "00:10:00", "5.00", "00:30:00"), AppHost.texts(list.recyclerView));
        // After the upload, every listed workout carries a non-zero id.
        for (Workout w : list.mResults) assertNotEquals(0, w.getId());
    }

    @Test
    public void aNewRidersFirstUploadedRidesAllReplaceTheEmptyList() throws Exception {
        AppHost.signIn("first@example.com");
        // Opened before any workout exists, so the empty list must be replaced by the uploaded
        // rides.
        WorkoutListFragment list = TestUser.profileTab(1, WorkoutListFragment.class);
        TestUser.tracked("2024-05-06 10:00:00", 20);
        TestUser.tracked("2024-05-07 10:00:00", 10);

        TestUser.sync();
        AppHost.run(1500);

        assertEquals(Arrays.asList("3.34", "00:10:00", "6.67", "00:20:00"), AppHost.texts(list.recyclerView));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilNoneIsLeft() throws Exception {
        AppHost.signIn("pages@example.com");
        // Adds 21 manual walks dated 2024-03-01 to 2024-03-21; the zero padding turns day 1 into
        // "2024-03-01".
        for (int day = 1; day <= 21; day++) TestUser.manual("WALKING", 1000, 600, "2024-03-" + (day < 10 ? "0" : "") + day + " 08:00:00");
        WorkoutListFragment list = TestUser.profileTab(1, WorkoutListFragment.class);
        // The first page holds 20 workouts, so the oldest walk is left for the next page.
        assertEquals(20, list.mResults.size());

        // The second scroll must find nothing more to load, so the size stays at 21.
        for (int i = 0; i < 2; i++) {
            list.recyclerView.scrollToPosition(list.mResults.size() - 1);
            AppHost.run(1000);
        }

        assertEquals(21, list.mResults.size());
        // The 21st and oldest walk, of 2024-03-01, is appended at the end.
        assertTrue(list.mResults.get(20).getDateSimple().startsWith("2024-03-01"));
    }

    @Test
    public void pullToRefreshStartsNoSecondUploadWhileOneRuns() throws Exception {
        AppHost.signIn("refresh@example.com");
        WorkoutListFragment list = TestUser.profileTab(1, WorkoutListFragment.class);
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningServiceInfo sync = new ActivityManager.RunningServiceInfo();
        sync.service = new ComponentName(app, SyncService_.class);
        // The shadow ActivityManager now reports SyncService_ as running. The loop below drains
        // the services started so far, so that only the ones started by onRefresh are checked.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(sync));
        while (shadowOf(app).getNextStartedService() != null) ;

        list.onRefresh();

        // Exactly one service is started: UpdateService_, and no second SyncService_.
        assertEquals(UpdateService_.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
