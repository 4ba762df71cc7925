/*
 * Robolectric tests of the screen shown when a tracked ride ends, driven through the app's own
 * views, menus and dialogs. Each test builds a short ride with ride(), which also records the
 * signed-in user's id in a field. The test then either saves the ride through saveWithNote or
 * leaves it. A save is checked by running the sync service and reading the user's workouts back
 * from the backend, and a discard by querying the local Timer table for that id. setUp starts the
 * host and resets the tracker before every test, and tearDown stops what the tracker started.
 */
package com.velralia.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.db.OrmDbHelper;
import com.velralia.network.SyncService_;
import com.velralia.network.api.GetRequest;
import com.velralia.notifications.NotificationsActivity_;
import com.velralia.util.Prefs_;
import com.velralia.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WorkoutSummaryActivityTest {

    /**
     * Filled by ride() and read later by the delete test, so it only holds a value once ride() has
     * run.
     */
    private long userId;

    @Before
    public void setUp() {
        AppHost.start();
        TrackerHost.reset();
    }

    @After
    public void tearDown() {
        TrackerHost.stopAll();
    }

    /** A short ride, ended: its summary screen. */
    private WorkoutSummaryActivity_ ride(String email) throws Exception {
        TrackingActivity_ tracking = TrackerHost.startTracking(TrackerHost.startScreen(email)).get();
        userId = new Prefs_(tracking).userId().get();
        // Four fixes 0.0003 degrees of latitude apart, about 33 m each; the first to the fourth is
        // three steps, about 100 m, which is the distance the upload test expects within 3 m.
        for (int k = 1; k <= 4; k++) {
            TrackerHost.fix(52.2297 + k * 0.0003, 21.0122);
        }
        AppHost.run(1100);
        return TrackerHost.finish(tracking);
    }

    private WorkoutNoteActivity_ saveWithNote(WorkoutSummaryActivity_ summary, int mood, String note) {
        summary.findViewById(R.id.btn_save).performClick();
        WorkoutNoteActivity_ noteScreen = AppHost.next(summary, WorkoutNoteActivity_.class);
        RecyclerView moods = (RecyclerView) noteScreen.findViewById(R.id.my_recycler_view);
        // Measuring and laying out the list is what gives it child views; without it getChildAt
        // would have nothing to click.
        moods.measure(0, 0);
        moods.layout(0, 0, 1000, 200);
        // The mood is picked by its position in the list, so index 1 in the first test is the one
        // expected to arrive as FEELING_TYPE_COOL.
        moods.getChildAt(mood).performClick();
        ((EditText) noteScreen.findViewById(R.id.et_note)).setText(note);
        shadowOf(noteScreen).clickMenuItem(R.id.action_save);
        return noteScreen;
    }

    @Test
    public void savingWithAMoodAndANoteUploadsTheWorkoutAndReturnsToTheStartScreen() throws Exception {
        WorkoutNoteActivity_ noteScreen = saveWithNote(ride("save@example.com"), 1, "Windy by the river");
        Intent next = shadowOf(noteScreen).getNextStartedActivity();
        assertEquals(NotificationsActivity_.class.getName(), next.getComponent().getClassName());
        // Only the extra's value is checked; with the default of 0 the assertion also fails if the
        // extra is missing.
        assertEquals(5, next.getIntExtra("fragmentToOpen", 0));

        // The workout reaches the backend only after the sync service has run and stopped, so the
        // network read comes after both calls.
        TrackerHost.runServices(SyncService_.class);
        TrackerHost.awaitStopped(SyncService_.class);
        JSONArray mine = new GetRequest("/users/activities/limit:20/strona:1", noteScreen, true)
                .loadDataFromNetwork().getJSONArray("result");
        assertEquals(1, mine.length());
        JSONObject workout = mine.getJSONObject(0);
        assertEquals("Windy by the river", workout.getString("note"));
        assertEquals("FEELING_TYPE_COOL", workout.getString("feeling"));
        assertEquals(100, workout.getLong("distance"), 3);
    }

    @Test
    public void theThirdSavedWorkoutAsksForARatingAndLaterGoesToTheStartScreen() throws Exception {
        // Starting the counter at 2 makes this ride the third save, which is when the rating
        // dialog is expected; the last assertion then expects the counter back at 0.
        new Prefs_(RuntimeEnvironment.getApplication()).edit().userActivitiesSinceLastRating().put(2).apply();
        WorkoutNoteActivity_ noteScreen = saveWithNote(ride("rate@example.com"), 0, "");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TrackerHost.press(DialogAction.NEGATIVE);
        assertEquals(NotificationsActivity_.class.getName(),
                shadowOf(noteScreen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, new Prefs_(noteScreen).userActivitiesSinceLastRating().get().intValue());
    }

    @Test
    public void leavingTheSummaryAndConfirmingDeletesTheWorkout() throws Exception {
        WorkoutSummaryActivity_ summary = ride("discard@example.com");
        // Backing out asks for confirmation first; the positive button confirms, after which no
        // Timer row is left for this user.
        summary.onBackPressed();
        TrackerHost.press(DialogAction.POSITIVE);
        assertTrue(summary.isFinishing());
        assertEquals(0, OpenHelperManager.getHelper(summary, OrmDbHelper.class).getDao(Timer.class)
                .queryForEq("userId", userId).size());
    }

    @Test
    public void theToolbarDiscardAsksFirstAndBackToSavingStillSavesTheRide() throws Exception {
        WorkoutSummaryActivity_ summary = ride("keep@example.com");
        // This menu item opens a dialog instead of leaving at once; pressing negative keeps the
        // summary open, so the save that follows still uploads exactly one workout.
        shadowOf(summary).clickMenuItem(R.id.action_save);
        TrackerHost.press(DialogAction.NEGATIVE);
        WorkoutNoteActivity_ noteScreen = saveWithNote(summary, 0, "");
        TrackerHost.runServices(SyncService_.class);
        TrackerHost.awaitStopped(SyncService_.class);
        assertEquals(1, new GetRequest("/users/activities/limit:20/strona:1", noteScreen, true)
                .loadDataFromNetwork().getJSONArray("result").length());
    }
}
