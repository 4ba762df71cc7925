/*
 * Robolectric tests of the workout details screen, each signing in its own user against the test
 * backend. Workouts are built with TestUser, either as a posted manual workout or as a tracked
 * ride left in the local Timer table. Most tests then upload the ride with a sync. The screen is
 * opened as it is from the profile's workout list. Checks read its pager fragments through the
 * public adapter fields, its dialogs through shadows, and the stored workout through onServer. The
 * tests cover the map, the charts and lap table, note edits online and offline, deleting uploaded
 * and unsent workouts, sharing through the Facebook SDK, and someone else's private workout.
 */
package com.velralia.workouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.FacebookAnswer;
import com.google.android.gms.maps.SupportMapFragment;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.google.android.gms.maps.model.Polyline;
import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.Hr;
import com.velralia.model.PostFbToMail;
import com.velralia.model.Workout;
import com.velralia.network.api.GetRequest;
import com.velralia.network.api.PostRequest;
import com.velralia.util.Timer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WorkoutDetailsActivityTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    /**
     * Reads one workout back from the backend by its id and returns only the result object, so
     * assertions see what was stored rather than what the screen shows.
     */
    private static JSONObject onServer(long id) throws Exception {
        return new GetRequest("/activities/" + id, RuntimeEnvironment.getApplication()).loadDataFromNetwork().getJSONObject("result");
    }

    @Test
    public void showsTheRideOnTheMapItsChartsAndLapTimes() throws Exception {
        AppHost.signIn("details@example.com");
        // Ten minutes of tracking leave 11 fixes about 333.6 m apart. That gives 10 × 333.6 ≈ 3336
        // m, shown as 3.34, and a time of 00:10:00. Over a sixth of an hour, 3.336 km is about
        // 20.01 km/h.
        TestUser.tracked("2024-05-07 10:00:00", 10);
        TestUser.sync();

        WorkoutDetailsActivity_ details = TestUser.workoutDetails(0);
        List<String> map = AppHost.texts(details.adapter.details.getView());
        assertTrue(map.toString(), map.containsAll(Arrays.asList("3.34", "00:10:00", "20.01")));
        List<Polyline> route = ((SupportMapFragment) details.adapter.details.getChildFragmentManager()
                .findFragmentById(R.id.map_content)).getMap().getPolylines();
        assertEquals(1, route.size());
        // The single polyline has one point per fix, so 11 points for ten minutes.
        assertEquals(11, route.get(0).getPoints().size());

        ((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(2);
        AppHost.run(500);
        WorkoutGraphsFragment graphs = details.adapter.graphs;
        // Speed has one entry per pair of neighbouring fixes, 10 in all, each about 20 km/h, while
        // climb keeps one entry per fix, 11 in all.
        assertEquals(10, graphs.chart.getDataSpeed().size());
        assertEquals(20.0, graphs.chart.getDataSpeed().get(0).getSpeed(), 0.1);
        assertEquals(11, graphs.chart.getDataClimb().size());
        List<String> laps = AppHost.texts(details.adapter.stats.getView());
        assertEquals("1", laps.get(0));
        // Integer division: 16 to 19 texts give 4. At four texts per row, that is kilometres one
        // to three plus the last 0.34 km, and the first text is lap number 1.
        assertEquals(4, laps.size() / 4);
    }

    @Test
    public void chartsShowAHeartRateStrapThatStoppedEarly() throws Exception {
        AppHost.signIn("strap@example.com");
        Timer ride = TestUser.tracked("2024-05-07 10:00:00", 10);
        // Three heart-rate samples a minute apart cover only the start of a ten-minute ride. The
        // ride is saved again so the sync uploads them, and the chart is expected to hold just
        // those 3 points.
        for (int i = 0; i < 3; i++) ride.setRecentHr(new Hr(120 + i, ride.getStartTime() + i * 60000L));
        OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), OrmDbHelper.class).getDao(Timer.class).update(ride);
        TestUser.sync();

        WorkoutDetailsActivity_ details = TestUser.workoutDetails(0);
        ((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(2);
        AppHost.run(500);
        assertEquals(3, details.adapter.graphs.chart.getDataHeart().size());
    }

    @Test
    public void editedNoteIsSavedOnTheServer() throws Exception {
        AppHost.signIn("note@example.com");
        TestUser.tracked("2024-05-08 10:00:00", 5);
        TestUser.sync();
        WorkoutDetailsActivity_ details = TestUser.workoutDetails(0);

        shadowOf(details).clickMenuItem(R.id.action_edit_note);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edtNote)).setText("Windy along the river");
        // The positive button sends the note, which the test then expects both on the backend and
        // on the details page.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(1000);

        assertEquals("Windy along the river", onServer(details.w.getId()).getString("note"));
        assertTrue(AppHost.texts(details.adapter.details.getView()).contains("Windy along the river"));
    }

    @Test
    public void aNoteThatFailsToSaveOfflineLeavesTheOldNoteShown() throws Exception {
        AppHost.signIn("notefail@example.com");
        TestUser.tracked("2024-05-08 10:00:00", 5);
        TestUser.sync();
        WorkoutDetailsActivity_ details = TestUser.workoutDetails(0);
        List<String> before = AppHost.texts(details.adapter.details.getView());

        shadowOf(details).clickMenuItem(R.id.action_edit_note);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edtNote)).setText("Windy along the river");
        ConnectivityManager cm = (ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The active network is removed only around the save and restored afterwards, so onServer
        // can still reach the backend for the check.
        shadowOf(cm).setActiveNetworkInfo(null);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(1000);
        shadowOf(cm).setActiveNetworkInfo(network);

        // The page text must equal the snapshot taken before the dialog, and the backend must not
        // hold the new note.
        assertEquals(before, AppHost.texts(details.adapter.details.getView()));
        assertFalse("Windy along the river".equals(onServer(details.w.getId()).optString("note")));
    }

    @Test
    public void deletedWorkoutLeavesTheServerAndTheList() throws Exception {
        AppHost.signIn("delete@example.com");
        // There are two workouts, the manual run and the later tracked ride. Row 0 is the one
        // deleted, and the remaining row shows the run's 5.00 and 00:30:00.
        TestUser.manual("RUNNING", 5000, 1800, "2024-05-06 07:08:09");
        TestUser.tracked("2024-05-09 10:00:00", 5);
        TestUser.sync();
        WorkoutListFragment list = TestUser.profileTab(1, WorkoutListFragment.class);
        list.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        WorkoutDetailsActivity_ details = AppHost.next(list.getActivity(), WorkoutDetailsActivity_.class);
        AppHost.run(1000);

        shadowOf(details).clickMenuItem(R.id.action_delete_activity);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.run(1000);
        assertTrue(details.isFinishing());
        // The list activity learns of the deletion only from the details screen's result, so the
        // result is delivered by hand before the list is checked.
        shadowOf(list.getActivity()).receiveResult(details.getIntent(), shadowOf(details).getResultCode(),
                shadowOf(details).getResultIntent());
        AppHost.run(1000);

        assertEquals(Arrays.asList("5.00", "00:30:00"), AppHost.texts(list.recyclerView));
        assertEquals(1, new GetRequest("/users/activities/limit:20/strona:1", RuntimeEnvironment.getApplication())
                .loadDataFromNetwork().getJSONArray("result").length());
    }

    @Test
    public void deletingAnUnsentWorkoutDropsItsLocalRecord() throws Exception {
        AppHost.signIn("unsent@example.com");
        // There is no sync here, so the ride exists only as a local Timer row. Deleting it is
        // expected to return RESULT_OK and remove that row by its local id.
        Timer unsent = TestUser.tracked("2024-05-10 10:00:00", 5);
        WorkoutDetailsActivity_ details = TestUser.workoutDetails(0);

        shadowOf(details).clickMenuItem(R.id.action_delete_activity);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.run(500);

        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        Dao<Timer, Long> timers = OpenHelperManager.getHelper(details, OrmDbHelper.class).getDao(Timer.class);
        assertNull(timers.queryForId(unsent.getLocalId()));
    }

    @Test
    public void anUnsentWorkoutOpensWithoutARunningRefreshSpinner() throws Exception {
        AppHost.signIn("unsentspin@example.com");
        TestUser.tracked("2024-05-10 10:00:00", 5);
        WorkoutDetailsActivity_ details = TestUser.workoutDetails(0);

        // With nothing on the backend for this ride, the pull-to-refresh layout must not be left
        // spinning when the screen opens.
        assertFalse(details.ptrLayout.isRefreshing());
    }

    @Test
    public void sharingOnFacebookGetsPublishingLeaveAndFlagsTheWorkout() throws Exception {
        AppHost.signIn("share@example.com");
        // The token holds only public_profile and email, so sharing has to ask for publish_actions
        // through a login screen; the test feeds back that screen's result as granted.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-share", FacebookSdk.getApplicationId(), "3001",
                Arrays.asList("public_profile", "email"), null, null, null, null));
        // Posts the token string to the backend's fbtomail endpoint for the signed-in user before
        // any sharing starts.
        new PostRequest("/users/fbtomail", new PostFbToMail("fb-share"), RuntimeEnvironment.getApplication()).loadDataFromNetwork();
        TestUser.tracked("2024-05-11 10:00:00", 5);
        TestUser.sync();
        WorkoutDetailsActivity_ details = TestUser.workoutDetails(0);

        shadowOf(details).clickMenuItem(R.id.action_publish_activity_on_fb);
        Intent login = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(details).receiveResult(login, Activity.RESULT_OK, FacebookAnswer.granted(login));
        AppHost.run(1000);

        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions"));
        // Success is checked on both sides: the token now carries publish_actions and the stored
        // workout has fb_share set.
        assertTrue(onServer(details.w.getId()).getBoolean("fb_share"));
    }

    @Test
    public void someoneElsesPrivateWorkoutIsRefusedAndClosed() throws Exception {
        long owner = AppHost.signIn("private@example.com");
        Workout hidden = new Workout();
        // Only the id comes from the backend; type, distance and duration are set by hand so the
        // intent carries a filled Workout.
        hidden.setId(TestUser.manual("RUNNING", 5000, 1800, "2024-05-06 07:08:09"));
        hidden.setType("RUNNING");
        hidden.setDistance(5000);
        hidden.setDuration(1800);
        AppHost.signIn("stranger@example.com");

        // The intent names the first user as the owner while the second user is signed in, with
        // mode passed as 1.
        WorkoutDetailsActivity_ details = Robolectric.buildActivity(WorkoutDetailsActivity_.class,
                WorkoutDetailsActivity_.intent(RuntimeEnvironment.getApplication()).w(hidden).userId(owner).mode(1).get())
                .setup().get();
        AppHost.run(1000);
        MaterialDialog refused = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(details.getString(R.string.workout_privacy_blok_title), refused.getTitleView().getText().toString());
        // Confirming the refusal dialog is what closes the screen.
        refused.getActionButton(DialogAction.POSITIVE).performClick();

        assertTrue(details.isFinishing());
    }
}
