/*
 * Checks that tracker options on the settings screen and options on the advanced screen end up in
 * preferences and in their labels. Without Bluetooth LE only two tabs exist, and the test opens
 * the second. There it picks a countdown from a list, toggles two checkboxes and reads back
 * preferences and label text. It then opens the advanced screen from the menu, picks a distance
 * and an accuracy, and toggles fused location. While that last click runs, a subscriber on the
 * Otto bus collects the service requests it posts.
 */
package com.velralia.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Subscribe;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.Profile;
import com.velralia.util.Prefs_;
import com.weldatro.Otto.Events.Service.EventServiceRequest;
import com.weldatro.Otto.Otto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTrackerFragmentTest {

    /** Stands where the workout service listens for service requests. */
    public static class ServiceRequests {
        /**
         * Holds the request codes in arrival order; it is registered only around the
         * fused-location click, so it holds just that click's requests.
         */
        final List<Integer> got = new ArrayList<>();

        @Subscribe
        public void on(EventServiceRequest request) {
            got.add(request.getRequest());
        }
    }

    /**
     * Clicks the item at the given position in the newest list dialog, using the adapter's view
     * for that position as the clicked row.
     */
    private static void pick(int position) {
        ListView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void trackerAndAdvancedOptionsAreKept() throws Exception {
        AppHost.start();
        Context app = RuntimeEnvironment.getApplication();
        Dao<Profile, Long> profiles = OpenHelperManager.getHelper(app, OrmDbHelper.class).getDao(Profile.class);
        Profile me = profiles.queryForId(AppHost.signIn("tracker@example.com"));
        SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class, SettingsActivity_.intent(app).p(me).get()).setup().get();
        Prefs_ prefs = new Prefs_(settings);
        // This test turns on no Bluetooth LE feature, so the assertion below expects only two
        // tabs.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) settings.findViewById(R.id.tabs)).getChildAt(0);
        // no heart rate tab without Bluetooth LE
        assertEquals(2, tabs.getChildCount());
        // Child 1 is the tracker tab when only two tabs exist.
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View tracker = null;
        for (android.support.v4.app.Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingsTrackerFragment) {
                tracker = f.getView();
            }
        }

        tracker.findViewById(R.id.layout_start_count).performClick();
        // Position 2 is stored as countdown value 2 and shown as 10 seconds, as the assertions
        // below expect.
        pick(2);
        tracker.findViewById(R.id.cb_autopause).performClick();
        // Each click toggles its box once; afterwards autopause is expected on and keep-screen-on
        // off.
        tracker.findViewById(R.id.cb_screen_on).performClick();

        assertEquals(2, (int) prefs.workoutCountdown().get());
        assertEquals("10 " + settings.getString(R.string.seconds), ((TextView) tracker.findViewById(R.id.tv_start_count)).getText().toString());
        assertTrue(prefs.workoutAutopause().get());
        assertFalse(prefs.workoutKeepScreenOn().get());

        shadowOf(settings).clickMenuItem(R.id.action_settings_advanced);
        SettingsAdvancedActivity_ advanced = AppHost.next(settings, SettingsAdvancedActivity_.class);
        advanced.findViewById(R.id.btn_distance).performClick();
        // Position 3 stores a minimum distance of 13 and shows "13 m".
        pick(3);
        advanced.findViewById(R.id.btn_accuracy).performClick();
        // Position 0 stores a minimum accuracy of 10 and shows "10 m".
        pick(0);
        ServiceRequests service = new ServiceRequests();
        // The subscriber is registered only around the fused-location click, so it sees no
        // requests posted before or after it.
        Otto.getInstance().register(service);
        advanced.findViewById(R.id.cb_locationFused).performClick();
        Otto.getInstance().unregister(service);

        assertEquals(13f, prefs.workoutMinDistance().get(), 0f);
        assertEquals("13 m", ((TextView) advanced.findViewById(R.id.tv_distance_count)).getText().toString());
        assertEquals(10, (int) prefs.workoutMinAccuracy().get());
        assertEquals("10 m", ((TextView) advanced.findViewById(R.id.tv_accuracy_count)).getText().toString());
        assertTrue(prefs.isLocationFused().get());
        // The first request posted by switching on fused location must carry code 1.
        assertEquals(1, (int) service.got.get(0));
    }
}
