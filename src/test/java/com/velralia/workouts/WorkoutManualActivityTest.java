/*
 * Robolectric tests of adding a workout by hand. open() signs in and reaches the manual-entry
 * screen from the start screen's menu, and pickType() and pick() fill it in the way a user would,
 * through the type screen and the picker dialogs. The date and time are set by calling the
 * activity's listener methods directly. Each submitted workout is read back with a GetRequest for
 * the user's first page of activities. One test changes the default time zone, so tearDown
 * restores it, and TrackerHost is reset before each test and stopped after it.
 */
package com.velralia.workouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.network.api.GetRequest;
import com.velralia.notifications.NotificationsActivity_;
import com.velralia.tracker.TrackerHost;
import com.velralia.tracker.WorkoutTypeActivity_;
import com.velralia.widget.numberpicker.NumberPicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WorkoutManualActivityTest {

    @Before
    public void setUp() {
        AppHost.start();
        TrackerHost.reset();
    }

    @After
    public void tearDown() {
        // Passing null restores the JVM's own default zone after the UTC test, so later tests do
        // not run in UTC.
        TimeZone.setDefault(null);
        TrackerHost.stopAll();
    }

    /** The start screen's menu item for a workout added by hand. */
    private static WorkoutManualActivity_ open(String email) throws Exception {
        AppHost.signIn(email);
        NotificationsActivity_ main = Robolectric.buildActivity(NotificationsActivity_.class).setup().get();
        // Lets the start screen finish its startup work before its menu is used.
        AppHost.run(1000);
        shadowOf(main).clickMenuItem(R.id.metters);
        return AppHost.next(main, WorkoutManualActivity_.class);
    }

    /** Picks the third workout type on the type screen and hands it back, as Android would. */
    private static void pickType(WorkoutManualActivity_ manual) {
        manual.findViewById(R.id.tv_type).performClick();
        // Peeked rather than taken, so the request intent is still at hand for receiveResult
        // below.
        Intent typeRequest = shadowOf(manual).peekNextStartedActivityForResult().intent;
        WorkoutTypeActivity_ types = AppHost.next(manual, WorkoutTypeActivity_.class);
        ListView list = (ListView) types.findViewById(android.R.id.list);
        // Index 2 is the third row; clicking it makes the type screen set its result.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // Hands the type screen's result code and intent back to the manual screen as its activity
        // result.
        shadowOf(manual).receiveResult(typeRequest, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
    }

    /** Sets the pickers of the dialog that is showing and presses OK. */
    private static void pick(int... values) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Two values go to the distance pickers, three to hours, minutes and seconds. Each value
        // is matched to an id by its position.
        int[] ids = values.length == 2 ? new int[]{R.id.np_value1, R.id.np_value2}
                : new int[]{R.id.np_hours, R.id.np_minutes, R.id.np_seconds};
        for (int i = 0; i < ids.length; i++) {
            ((NumberPicker) dialog.getCustomView().findViewById(ids[i])).setValue(values[i]);
        }
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void aWorkoutFilledInByHandIsPostedAndListedByTheServer() throws Exception {
        WorkoutManualActivity_ manual = open("manual@example.com");
        pickType(manual);

        manual.findViewById(R.id.tv_date).performClick();
        // Months are zero-based here, so 5 means June; that is why the posted date below starts
        // with 2026-06-14.
        manual.onDateSet(null, 2026, 5, 14);
        manual.onTimeSet(null, 7, 30);
        manual.findViewById(R.id.tv_distance).performClick();
        pick(12, 7);
        manual.findViewById(R.id.tv_duration).performClick();
        // 1 h 30 min 15 s gives 3600 + 1800 + 15 = 5415 s, the duration checked below.
        pick(1, 30, 15);
        // The distance picked as pick(12, 7) is shown as "12.35 km" and posted as 12350 m.
        assertTrue(AppHost.texts(manual.getWindow().getDecorView()).contains("12.35 km"));

        manual.findViewById(R.id.btn_submit).performClick();
        // Polls for up to 50 × 100 ms = 5 s for the post to finish and the screen to close, and
        // stops early once it is finishing.
        for (int i = 0; i < 50 && !manual.isFinishing(); i++) {
            AppHost.run(100);
        }
        assertTrue(manual.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(manual).getResultCode());
        // Reads the user's own first page of activities back from the server; entry 0 is taken as
        // the workout just posted.
        JSONArray mine = new GetRequest("/users/activities/limit:20/strona:1", manual, true)
                .loadDataFromNetwork().getJSONArray("result");
        JSONObject workout = mine.getJSONObject(0);
        assertEquals(12350, workout.getLong("distance"));
        assertEquals(5415, workout.getLong("duration"));
        assertTrue(workout.getString("manual_date").startsWith("2026-06-14"));
    }

    @Test
    public void aTimePickedOnAUtcPhoneIsPostedOnceInWarsawTime() throws Exception {
        // With the phone set to UTC, the 07:30 picked below must be posted as 09:30 Warsaw summer
        // time (UTC+2), shifted once and not twice.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        WorkoutManualActivity_ manual = open("utc@example.com");
        pickType(manual);
        manual.onDateSet(null, 2026, 5, 14);
        manual.onTimeSet(null, 7, 30);
        manual.findViewById(R.id.tv_distance).performClick();
        pick(5, 0);
        manual.findViewById(R.id.tv_duration).performClick();
        // A duration of 20 minutes, so the finish time becomes 09:30 + 20 min = 09:50.
        pick(0, 20, 0);

        manual.findViewById(R.id.btn_submit).performClick();
        AppHost.run(1000);
        JSONObject workout = new GetRequest("/users/activities/limit:20/strona:1", manual, true)
                .loadDataFromNetwork().getJSONArray("result").getJSONObject(0);
        // The posted date string is also the failure message, so a wrong shift shows the value
        // that was sent.
        assertTrue(workout.getString("manual_date"), workout.getString("manual_date").startsWith("2026-06-14 09:30"));
        assertTrue(workout.getString("finish_date"), workout.getString("finish_date").startsWith("2026-06-14 09:50"));
    }

    @Test
    public void theStartScreensMenuOffersAddingAWorkoutOnce() throws Exception {
        AppHost.signIn("menu@example.com");
        NotificationsActivity_ main = Robolectric.buildActivity(NotificationsActivity_.class).setup().get();
        AppHost.run(1000);
        Menu menu = shadowOf(main).getOptionsMenu();
        // Exactly one item, so the add-workout entry is not duplicated.
        assertEquals(1, menu.size());
        assertEquals(R.id.metters, menu.getItem(0).getItemId());
    }

    @Test
    public void aWorkoutMissingAFieldIsNotSent() throws Exception {
        WorkoutManualActivity_ manual = open("incomplete@example.com");
        // Only the distance is filled in; the type, date and duration stay empty.
        manual.findViewById(R.id.tv_distance).performClick();
        pick(5, 0);
        manual.findViewById(R.id.btn_submit).performClick();
        AppHost.run(500);
        // Submitting with empty fields must show the fill-up-fields toast.
        assertEquals(manual.getString(R.string.validation_fill_up_fields), ShadowToast.getTextOfLatestToast());
        // The server's list for this user stays empty, so nothing was posted.
        assertEquals(0, new GetRequest("/users/activities/limit:20/strona:1", manual, true)
                .loadDataFromNetwork().getJSONArray("result").length());
    }
}
