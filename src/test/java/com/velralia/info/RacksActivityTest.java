/*
 * Checks the rack map screen: a first visit fetches racks while a loading dialog shows, records
 * today's date as the last update and shows one marker per rack. A second visit on the same day
 * shows the stored racks with no dialog. The second test presets that date with no racks stored
 * and checks the dialog still closes. The map helper reaches the GoogleMap through the map
 * fragment held in the container view.
 */
package com.velralia.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.util.DateUtils;
import com.velralia.util.Prefs_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RacksActivityTest {

    /**
     * Looks the fragment up by the container id, so the cast fails if the screen puts anything
     * else there.
     */
    private static GoogleMap map(RacksActivity_ a) {
        return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.container)).getMap();
    }

    /**
     * The first visit downloads the racks while a dialog waits, then shows them as markers; a marker's
     * window opens the rack. A second visit that day shows the stored racks without asking again.
     */
    @Test
    public void racksShowAsMarkersThatOpenTheRack() throws Exception {
        AppHost.start();
        AppHost.signIn("racks@example.com");
        RacksActivity_ a = Robolectric.buildActivity(RacksActivity_.class).setup().get();
        AppHost.run(1500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The stored date is compared with DateUtils.getCurrentDate() taken now, so a run crossing
        // midnight between the two calls would fail here.
        assertEquals(DateUtils.getCurrentDate(), new Prefs_(a).lastRacksUpdate().get());
        GoogleMap map = map(a);
        assertEquals(2, map.getMarkers().size());

        // Clicking the second marker opens its info window inside the container, whose texts are
        // then searched for the rack name.
        map.performMarkerClick(map.getMarkers().get(1));
        assertTrue(AppHost.texts(a.findViewById(R.id.container)).contains("Old Town"));
        map.performInfoWindowClick();
        RackDetailsActivity_ rack = AppHost.next(a, RackDetailsActivity_.class);
        List<String> texts = AppHost.texts(rack.getWindow().getDecorView());
        assertTrue(texts.contains("12"));
        assertTrue(texts.contains("Warszawa"));
        assertTrue(texts.contains("Mazowieckie"));

        // Resetting the dialog record makes the null check below see only dialogs raised by the
        // second visit.
        ShadowDialog.reset();
        RacksActivity_ again = Robolectric.buildActivity(RacksActivity_.class).setup().get();
        AppHost.run(500);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(2, map(again).getMarkers().size());
    }

    /** Racks already updated today but none stored: the loading dialog still closes. */
    @Test
    public void loadingDialogClosesWhenRacksWereUpdatedTodayButNoneAreStored() throws Exception {
        AppHost.start();
        AppHost.signIn("racks.today@example.com");
        // Today's date is stored before the screen starts, while this fresh user has no racks
        // stored, so the screen sees the update as done and has nothing to show.
        new Prefs_(RuntimeEnvironment.getApplication()).edit().lastRacksUpdate().put(DateUtils.getCurrentDate()).apply();
        RacksActivity_ a = Robolectric.buildActivity(RacksActivity_.class).setup().get();
        AppHost.run(1500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, map(a).getMarkers().size());
    }
}
