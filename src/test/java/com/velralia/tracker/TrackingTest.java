/*
 * Robolectric tests of workout tracking end to end: starting from the start screen, GPS fixes
 * turning into distance, pause and end, the summary and the saved Timer row, notifications,
 * autopause, routes, photos, and recovery after the app or the workout service is killed.
 * TrackerHost plays the Android side, running the services the app starts and feeding GPS fixes
 * one second apart. setUp resets it, and tearDown stops what still runs so no service or bus
 * handler leaks into the next test. startScreen fills userId and startTracking fills
 * trackingScreen, so killAndReturn works only after startTracking.
 */
package com.velralia.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.custom.MapFragment;
import com.velralia.db.OrmDbHelper;
import com.velralia.network.api.PostRequest;
import com.velralia.notifications.NotificationsActivity_;
import com.velralia.routes.RoutesListActivity_;
import com.velralia.util.Prefs_;
import com.velralia.util.Timer;
import com.weldatro.Service.Location.ActivityRecognition.DetectedActivitiesIntentService;
import com.weldatro.Service.ServiceWorkout;
import com.weldatro.Service.notification.ManagerNotification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    /**
     * Notification id the GPS-off warning is looked up by; the tests only check whether a
     * notification is posted under it.
     */
    private static final int GPS_WARNING = 1986;

    /**
     * Set from the preferences once the start screen opens, so the database queries below pick
     * this user's saved workouts.
     */
    private long userId;
    private ActivityController<TrackingActivity_> trackingScreen;

    @Before
    public void setUp() {
        AppHost.start();
        TrackerHost.reset();
    }

    @After
    public void tearDown() {
        TrackerHost.stopAll();
    }

    /** Signs in and opens the start screen. */
    private NotificationsActivity_ startScreen(String email) throws Exception {
        NotificationsActivity_ main = TrackerHost.startScreen(email);
        userId = new Prefs_(main).userId().get();
        return main;
    }

    private TrackingActivity_ startTracking(String email) throws Exception {
        trackingScreen = TrackerHost.startTracking(startScreen(email));
        return trackingScreen.get();
    }

    private static List<String> dialogTexts() {
        return AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static boolean paused(TrackingActivity_ tracking) {
        // The tests read the pause state from whether the resume button is visible.
        return tracking.findViewById(R.id.btn_resume).getVisibility() == View.VISIBLE;
    }

    @Test
    public void startTrackPauseAndEndOpensTheSummaryWithTheRide() throws Exception {
        TrackingActivity_ tracking = startTracking("track@example.com");
        for (int k = 1; k <= 5; k++) {
            // Each step moves 0.0003° north, about 33 m. The expected 133 m, shown as "0,13" on
            // the tracking screen, is four such steps, so the five fixes count as four segments.
            TrackerHost.fix(52.2297 + k * 0.0003, 21.0122);
        }
        AppHost.run(1100);
        assertTrue(AppHost.texts(tracking.getWindow().getDecorView()).contains("0,13"));

        tracking.findViewById(R.id.btn_stop).performClick();
        AppHost.run(100);
        assertEquals(View.VISIBLE, tracking.findViewById(R.id.btn_resume).getVisibility());
        tracking.findViewById(R.id.btn_end).performClick();
        TrackerHost.press(DialogAction.POSITIVE);
        AppHost.run(300);

        WorkoutSummaryActivity_ summary = AppHost.next(tracking, WorkoutSummaryActivity_.class);
        // The summary writes the distance with a decimal point and a unit, while the tracking
        // screen uses a comma.
        assertTrue(AppHost.texts(summary.getWindow().getDecorView()).contains("0.13 km"));
        List<Timer> saved = OpenHelperManager.getHelper(tracking, OrmDbHelper.class).getDao(Timer.class).queryForEq("userId", userId);
        assertEquals(1, saved.size());
        assertEquals(false, saved.get(0).isCrashed());
        assertEquals(133, saved.get(0).getDistance(), 5);
    }

    @Test
    public void startWithTheGpsOffOffersTheLocationSettingsInstead() throws Exception {
        // GPS is switched off before the start screen opens, so pressing START meets the disabled
        // provider.
        shadowOf(TrackerHost.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        NotificationsActivity_ main = startScreen("gpsoff@example.com");
        main.findViewById(R.id.liner_gps).performClick();
        AppHost.run(200);
        assertTrue(dialogTexts().contains(main.getString(R.string.dialog_gpsblock_title)));
        TrackerHost.press(DialogAction.POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // The settings screen is the only activity started; no tracking screen follows it.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void startWithAPoorFixAsksFirstAndStartsOnYes() throws Exception {
        NotificationsActivity_ main = startScreen("poorfix@example.com");
        // An accuracy of 150 m makes a poor fix, against the 5 m that fix uses by default. No
        // activity starts until the dialog is confirmed.
        TrackerHost.fix(52.2297, 21.0130, 150);
        main.findViewById(R.id.liner_gps).performClick();
        AppHost.run(200);
        assertTrue(dialogTexts().contains(main.getString(R.string.dialog_gpsblock_title_2)));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        TrackerHost.press(DialogAction.POSITIVE);
        assertEquals(TrackingActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void jitterBelowTheMinimumDistanceAndGpsJumpsAreNotCounted() throws Exception {
        // With a 50 m minimum, moves of one step (about 33 m) are too short to count. The expected
        // "0,07", about 67 m, is the move from step 0 to step 2. The 15-step jump to 17, some 500
        // m within one second, is expected to be dropped.
        new Prefs_(RuntimeEnvironment.getApplication()).edit().workoutMinDistance().put(50f).apply();
        TrackingActivity_ tracking = startTracking("jitter@example.com");
        for (int step : new int[]{0, 1, 0, 1, 2, 17}) {
            TrackerHost.fix(52.2300 + step * 0.0003, 21.0122);
        }
        AppHost.run(1100);
        List<String> texts = AppHost.texts(tracking.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("0,07"));
    }

    @Test
    public void withFusedLocationTheRideIsTrackedAsWell() throws Exception {
        // These are the same kind of fixes as in the first test, but with fused location on and
        // only four of them, so "0,10" is three 33 m steps.
        new Prefs_(RuntimeEnvironment.getApplication()).edit().isLocationFused().put(true).apply();
        TrackingActivity_ tracking = startTracking("fused@example.com");
        for (int k = 1; k <= 4; k++) {
            TrackerHost.fix(52.2297 + k * 0.0003, 21.0122);
        }
        AppHost.run(1100);
        assertTrue(AppHost.texts(tracking.getWindow().getDecorView()).contains("0,10"));
    }

    @Test
    public void theGpsOffWarningShowsWhileAWorkoutRunsAndNotAfterIt() throws Exception {
        TrackingActivity_ tracking = startTracking("gpswarn@example.com");
        AppHost.run(1100);
        NotificationManager nm = (NotificationManager) tracking.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(TrackerHost.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppHost.run(1500);
        assertTrue(shadowOf(nm).getNotification(GPS_WARNING) != null);
        shadowOf(TrackerHost.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppHost.run(1500);
        assertEquals(null, shadowOf(nm).getNotification(GPS_WARNING));

        // Back plus POSITIVE ends the workout. Destroying the screen and calling runServices with
        // no types removes the services that stopped themselves and drains pending starts without
        // running any.
        tracking.onBackPressed();
        TrackerHost.press(DialogAction.POSITIVE);
        AppHost.run(300);
        trackingScreen.pause().stop().destroy();
        TrackerHost.runServices();
        // A fresh start screen restarts ServiceWorkout with no workout running, so turning GPS off
        // now must post no warning.
        Robolectric.buildActivity(NotificationsActivity_.class).setup();
        AppHost.run(1000);
        TrackerHost.runServices(ServiceWorkout.class);
        shadowOf(TrackerHost.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppHost.run(1500);
        assertEquals(null, shadowOf(nm).getNotification(GPS_WARNING));
    }

    @Test
    public void theNotificationPausesAndResumesTheWorkout() throws Exception {
        TrackingActivity_ tracking = startTracking("notify@example.com");
        AppHost.run(1100);
        NotificationManager nm = (NotificationManager) tracking.getSystemService(Context.NOTIFICATION_SERVICE);
        // This is the tracker's ongoing notification. Its first action toggles the workout, titled
        // Pause while running and Start while paused.
        Notification n = shadowOf(nm).getNotification(ManagerNotification.NOTIFICATION_ID);
        assertEquals("Pause", n.actions[0].title.toString());
        // Firing the action's PendingIntent stands in for a tap. The notification is fetched again
        // afterwards because its action title changes.
        n.actions[0].actionIntent.send();
        AppHost.run(200);
        assertTrue(paused(tracking));
        n = shadowOf(nm).getNotification(ManagerNotification.NOTIFICATION_ID);
        assertEquals("Start", n.actions[0].title.toString());
        n.actions[0].actionIntent.send();
        AppHost.run(200);
        assertFalse(paused(tracking));
    }

    @Test
    public void autopauseStopsTheWorkoutWhileStillAndResumesOnTheMove() throws Exception {
        new Prefs_(RuntimeEnvironment.getApplication()).edit().workoutAutopause().put(true).apply();
        TrackingActivity_ tracking = startTracking("still@example.com");
        AppHost.run(200);
        // The first PendingIntent registered with activity recognition once tracking started with
        // autopause on.
        PendingIntent recognition = ActivityRecognition.ActivityRecognitionApi.getPendingIntents().get(0);
        detect(recognition, DetectedActivity.STILL);
        // Sixty idle seconds let the STILL result pause the workout. ON_BICYCLE plus a new fix
        // must then resume it within four seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(paused(tracking));
        detect(recognition, DetectedActivity.ON_BICYCLE);
        TrackerHost.fix(52.2300, 21.0122);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(paused(tracking));
    }

    private static void detect(PendingIntent recognition, int type) throws Exception {
        // Sends a recognition result holding one activity at 90% confidence. It then runs
        // DetectedActivitiesIntentService on it and waits until the service stops itself, so the
        // effect is in place when detect returns.
        recognition.send(RuntimeEnvironment.getApplication(), 0, new Intent()
                .putExtra(ActivityRecognitionResult.EXTRA_ACTIVITY_TYPES, new int[]{type})
                .putExtra(ActivityRecognitionResult.EXTRA_ACTIVITY_CONFIDENCES, new int[]{90}));
        TrackerHost.runServices(DetectedActivitiesIntentService.class);
        TrackerHost.awaitStopped(DetectedActivitiesIntentService.class);
    }

    @Test
    public void aFavouriteRouteChosenOnTheStartScreenIsDrawnOnTheTrackingMap() throws Exception {
        NotificationsActivity_ main = startScreen("route@example.com");
        // The POST marks a route as a favourite so the routes list opened next has an entry.
        new PostRequest("/users/routes/1/favourite/1", null, main).loadDataFromNetwork();
        main.findViewById(R.id.route_visibility).performClick();
        // The request intent is kept so the routes screen's result can be handed back to main
        // below.
        Intent pick = shadowOf(main).peekNextStartedActivityForResult().intent;
        RoutesListActivity_ routes = AppHost.next(main, RoutesListActivity_.class);
        AppHost.run(1000);
        RecyclerView list = (RecyclerView) routes.findViewById(R.id.recycled_view);
        // A RecyclerView creates no child views until it is measured and laid out, so
        // getChildAt(0) needs these two calls.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.getChildAt(0).performClick();
        AppHost.run(1000);
        routes.findViewById(R.id.tv_navigate_btn).performClick();
        // The routes screen's result intent is delivered to main by hand, as if the routes
        // activity had finished.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(routes).getResultIntent());
        assertTrue(AppHost.texts(main.getWindow().getDecorView()).contains("Vistula boulevards"));

        TrackingActivity_ tracking = TrackerHost.startTracking(main).get();
        TrackerHost.fix(52.2300, 21.0122);
        TrackerHost.fix(52.2303, 21.0122);
        AppHost.run(200);
        CounterMapFragment map = (CounterMapFragment) tracking.mSectionsPagerAdapter.getItem(TrackingActivity.MAP);
        Polyline route = null;
        for (Polyline line : map.map.getPolylines()) {
            // The route line is told apart from the track line by its first point. If none
            // matches, route stays null and the size check fails with an exception.
            if (line.getPoints().get(0).latitude == 52.254) {
                route = line;
            }
        }
        assertEquals(6, route.getPoints().size());
    }

    @Test
    public void aPhotoTakenWhileTrackingIsPinnedOnTheSummaryMap() throws Exception {
        TrackingActivity_ tracking = startTracking("photo@example.com");
        TrackerHost.fix(52.2300, 21.0122);
        TrackerHost.fix(52.2303, 21.0122);
        AppHost.run(100);
        // TrackerHost.photo writes a 40 by 30 JPEG into the file named by the camera intent and
        // answers with RESULT_OK, after the second fix.
        TrackerHost.photo(tracking);
        WorkoutSummaryActivity_ summary = TrackerHost.finish(tracking);
        List<Marker> pins = ((MapFragment) summary.getSupportFragmentManager().findFragmentById(R.id.map_content)).getMap().getMarkers();
        Marker pin = null;
        for (Marker m : pins) {
            if ("poi_0".equals(m.getTitle())) {
                pin = m;
            }
        }
        // The pin titled poi_0 is expected at the last fix before the photo, 52.2303; a missing
        // pin fails with a null pointer.
        assertEquals(52.2303, pin.getPosition().latitude, 1e-6);
    }

    /** A ride of 100 m whose app is killed: the start screen opened again, with its service. */
    private NotificationsActivity_ killedRide(String email) throws Exception {
        startTracking(email);
        for (int k = 0; k <= 3; k++) {
            TrackerHost.fix(52.2300 + k * 0.0003, 21.0122);
        }
        AppHost.run(1100);
        // Destroying the screen and then every service, with the bus and pending starts cleared,
        // leaves only the saved workout, as after a killed app.
        trackingScreen.pause().stop().destroy();
        TrackerHost.stopAll();
        NotificationsActivity_ main = Robolectric.buildActivity(NotificationsActivity_.class).setup().get();
        AppHost.run(1000);
        // Both tests below answer the dialog that follows: POSITIVE continues the workout and
        // NEGATIVE deletes it.
        TrackerHost.runServices(ServiceWorkout.class);
        return main;
    }

    @Test
    public void aWorkoutLeftByAKilledAppIsContinuedFromTheStartScreen() throws Exception {
        NotificationsActivity_ main = killedRide("crash@example.com");
        TrackerHost.press(DialogAction.POSITIVE);
        AppHost.run(200);
        TrackingActivity_ resumed = AppHost.next(main, TrackingActivity_.class);
        AppHost.run(1100);
        // The killed ride's three 33 m steps, "0,10", must carry over into the resumed screen.
        assertTrue(AppHost.texts(resumed.getWindow().getDecorView()).contains("0,10"));
    }

    @Test
    public void aWorkoutLeftByAKilledAppCanBeDeletedFromTheStartScreen() throws Exception {
        NotificationsActivity_ main = killedRide("drop@example.com");
        TrackerHost.press(DialogAction.NEGATIVE);
        AppHost.run(200);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertEquals(0, OpenHelperManager.getHelper(main, OrmDbHelper.class).getDao(Timer.class).queryForEq("userId", userId).size());
    }

    /** Leaves the tracking screen, kills the workout service, restarts it and opens the screen it asks for. */
    private TrackingActivity_ killAndReturn() {
        // The screen is stopped but not destroyed. runServices then restarts the killed service
        // from the start request the app issued, and that service's new tracking screen is taken
        // from the application's started activities.
        trackingScreen.pause().stop();
        TrackerHost.kill(ServiceWorkout.class);
        TrackerHost.runServices(ServiceWorkout.class);
        AppHost.run(200);
        TrackingActivity_ back = Robolectric.buildActivity(TrackingActivity_.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        return back;
    }

    @Test
    public void aPausedWorkoutWhoseServiceIsKilledComesBackPaused() throws Exception {
        TrackingActivity_ tracking = startTracking("restart@example.com");
        TrackerHost.fix(52.2300, 21.0122);
        TrackerHost.fix(52.2303, 21.0122);
        tracking.findViewById(R.id.btn_stop).performClick();
        AppHost.run(100);
        TrackingActivity_ back = killAndReturn();
        AppHost.run(1100);
        assertTrue(paused(back));
        // Two fixes, one 33 m step, must come back as "0,03", and the pause must survive the kill.
        assertTrue(AppHost.texts(back.getWindow().getDecorView()).contains("0,03"));
    }

    /** The workout clock on the screen, in seconds. */
    private static long clock(TrackingActivity_ tracking) {
        for (String text : AppHost.texts(tracking.getWindow().getDecorView())) {
            if (text.matches("\\d\\d:\\d\\d:\\d\\d")) {
                // Turns hh:mm:ss into an ISO-8601 duration: "00:01:05" becomes PT00H01M05S, which
                // is 65 seconds. A result of -1 means no clock text was found.
                return Duration.parse(text.replaceFirst("(..):(..):(..)", "PT$1H$2M$3S")).getSeconds();
            }
        }
        return -1;
    }

    @Test
    public void aWorkoutWhoseServiceIsKilledInAPauseResumesWithItsClock() throws Exception {
        TrackingActivity_ tracking = startTracking("clock@example.com");
        for (int k = 0; k <= 3; k++) {
            TrackerHost.fix(52.2300 + k * 0.0003, 21.0122);
        }
        tracking.findViewById(R.id.btn_stop).performClick();
        AppHost.run(1100);
        long before = clock(tracking);
        TrackingActivity_ back = killAndReturn();
        back.findViewById(R.id.btn_resume).performClick();
        AppHost.run(2100);
        // About 2.1 s of running after the resume must add two seconds to the clock read before
        // the kill, give or take one. The paused time must not count, and the earlier time must
        // not be lost.
        assertEquals(before + 2, clock(back), 1);
    }

    @Test
    public void theTrackingMapOpensAtTheLastKnownPosition() throws Exception {
        TrackingActivity_ tracking = startTracking("mapstart@example.com");
        AppHost.run(200);
        CounterMapFragment map = (CounterMapFragment) tracking.mSectionsPagerAdapter.getItem(TrackingActivity.MAP);
        // 52.2297 is the fix startScreen gave before tracking began, so it is the last known
        // position.
        assertEquals(52.2297, map.map.getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void backingOutOfTheCameraAddsNoPhoto() throws Exception {
        TrackingActivity_ tracking = startTracking("nophoto@example.com");
        TrackerHost.fix(52.2300, 21.0122);
        TrackerHost.fix(52.2303, 21.0122);
        Robolectric.setupContentProvider(AppHost.MediaScanner.class, MediaStore.AUTHORITY);
        tracking.findViewById(R.id.btn_camera).performClick();
        // The camera request is answered with RESULT_CANCELED and no data, as when the user backs
        // out of the camera.
        shadowOf(tracking).receiveResult(shadowOf(tracking).peekNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        TrackerHost.finish(tracking);
        // get(0) takes the single saved workout, whose photo list must stay empty.
        assertEquals(0, OpenHelperManager.getHelper(tracking, OrmDbHelper.class).getDao(Timer.class)
                .queryForEq("userId", userId).get(0).getPoi().size());
    }
}
