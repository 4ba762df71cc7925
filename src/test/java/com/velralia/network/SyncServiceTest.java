/*
 * Checks the upload service that sends saved rides to the server, driving each ride through the
 * tracker test host. setUp starts the app host and resets the tracker host, and tearDown stops all
 * that the tracker started. saveAndSync finishes a ride, saves it on the summary and note screens,
 * then runs SyncService_ and waits for it to stop; serverWorkouts reads back the user's first page
 * of up to 20 workouts from the server. The tests cover a ride with photos, a ride saved offline
 * and uploaded later from the start screen, and a ride the server refuses.
 */
package com.velralia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.PoiToSend;
import com.velralia.network.api.GetRequest;
import com.velralia.notifications.NotificationsActivity_;
import com.velralia.tracker.TrackerHost;
import com.velralia.tracker.TrackingActivity_;
import com.velralia.tracker.WorkoutNoteActivity_;
import com.velralia.tracker.WorkoutSummaryActivity_;
import com.velralia.util.Timer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    @Before
    public void setUp() {
        AppHost.start();
        TrackerHost.reset();
    }

    @After
    public void tearDown() {
        // As an @After method this runs even when a test fails, so tracker work does not carry
        // into the next test.
        TrackerHost.stopAll();
    }

    /** Ends the ride, saves it on the summary and note screens, and runs the sync that starts. */
    private static WorkoutNoteActivity_ saveAndSync(TrackingActivity_ tracking) {
        WorkoutSummaryActivity_ summary = TrackerHost.finish(tracking);
        summary.findViewById(R.id.btn_save).performClick();
        WorkoutNoteActivity_ note = AppHost.next(summary, WorkoutNoteActivity_.class);
        shadowOf(note).clickMenuItem(R.id.action_save);
        TrackerHost.runServices(SyncService_.class);
        // Waiting for the service to stop makes sure the upload is over before the caller reads
        // the server.
        TrackerHost.awaitStopped(SyncService_.class);
        return note;
    }

    private static JSONArray serverWorkouts(TrackingActivity_ tracking) throws Exception {
        // Only the first page of 20 is read; each test uses its own user with one ride, so index 0
        // is that ride.
        return new GetRequest("/users/activities/limit:20/strona:1", tracking, true).loadDataFromNetwork().getJSONArray("result");
    }

    @Test
    public void aRideWithTwoPhotosIsUploadedWithBothImages() throws Exception {
        TrackingActivity_ tracking = TrackerHost.startTracking(TrackerHost.startScreen("upload@example.com")).get();
        // Fixes move north in steps of 0.0003 degrees of latitude, about 33 m each, at a fixed
        // longitude.
        TrackerHost.fix(52.2300, 21.0122);
        TrackerHost.fix(52.2303, 21.0122);
        // Each photo is taken between two fixes, so the two photos sit at different points of the
        // track.
        TrackerHost.photo(tracking);
        TrackerHost.fix(52.2306, 21.0122);
        TrackerHost.photo(tracking);
        TrackerHost.fix(52.2309, 21.0122);
        saveAndSync(tracking);

        JSONArray pois = serverWorkouts(tracking).getJSONObject(0).getJSONArray("poi");
        assertEquals(2, pois.length());
        assertTrue(pois.getJSONObject(0).getString("image").endsWith(".jpg"));
        assertTrue(pois.getJSONObject(1).getString("image").endsWith(".jpg"));
        // Once both images are uploaded, no PoiToSend rows remain queued in the local database.
        assertEquals(0, OpenHelperManager.getHelper(tracking, OrmDbHelper.class).getDao(PoiToSend.class).countOf());
    }

    @Test
    public void aRideSavedOfflineIsUploadedBackOnTheStartScreenOnline() throws Exception {
        TrackingActivity_ tracking = TrackerHost.startTracking(TrackerHost.startScreen("offline@example.com")).get();
        TrackerHost.fix(52.2300, 21.0122);
        TrackerHost.fix(52.2303, 21.0122);
        ConnectivityManager cm = (ConnectivityManager) tracking.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Clearing the active network makes the app see no connection while the ride is saved and
        // synced; the saved NetworkInfo is put back right after.
        shadowOf(cm).setActiveNetworkInfo(null);
        WorkoutNoteActivity_ note = saveAndSync(tracking);
        shadowOf(cm).setActiveNetworkInfo(network);
        // Synced while offline, the ride stayed unsent, so the server has no workouts yet.
        assertEquals(0, serverWorkouts(tracking).length());

        // The start screen is opened back online, then the service is run and awaited again, after
        // which the one ride must be on the server.
        AppHost.next(note, NotificationsActivity_.class);
        AppHost.run(1000);
        TrackerHost.runServices(SyncService_.class);
        TrackerHost.awaitStopped(SyncService_.class);
        assertEquals(1, serverWorkouts(tracking).length());
    }

    /** A ride the server rejects (here: one with no duration) is reported to it as a failed workout. */
    @Test
    public void aRideTheServerRejectsIsReportedToIt() throws Exception {
        TrackingActivity_ tracking = TrackerHost.startTracking(TrackerHost.startScreen("rejected@example.com")).get();
        TrackerHost.fix(52.2300, 21.0122);
        TrackerHost.fix(52.2303, 21.0122);
        WorkoutSummaryActivity_ summary = TrackerHost.finish(tracking);
        summary.findViewById(R.id.btn_save).performClick();
        shadowOf(AppHost.next(summary, WorkoutNoteActivity_.class)).clickMenuItem(R.id.action_save);
        // After saving, duration is set to 0 on every row of the active workouts table, making the
        // stored ride one the server refuses.
        OpenHelperManager.getHelper(tracking, OrmDbHelper.class).getDao(Timer.class).updateRaw("UPDATE activeworkouts SET duration = ?", "0");
        TrackerHost.runServices(SyncService_.class);
        TrackerHost.awaitStopped(SyncService_.class);
        assertEquals(0, serverWorkouts(tracking).length());
        // The server log is reached by reflection through AppHost's static server field and its
        // backend field, and its first entry must be the failure report.
        List<JsonObject> logs = ReflectionHelpers.getField(ReflectionHelpers.getField(
                ReflectionHelpers.getStaticField(AppHost.class, "server"), "backend"), "logs");
        assertEquals("WORKOUT_FAIL", logs.get(0).get("type").getAsString());
    }
}
