/*
 * Checks the Meet new people map, opened from the start screen's drawer, against statuses posted
 * by other registered users. status posts a status with the given text, a fixed lifetime and a
 * named place through a peer. openMap starts the start screen, simulates a GPS fix and opens the
 * map, and map reads the GoogleMap out of the map fragment. One test checks that only the nearby
 * status becomes a marker and that a reply from its popup lands in the poster's comment thread;
 * the other checks the map after coming back from a reply.
 */
package com.velralia.meetnewpeople;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.notifications.NotificationsActivity_;
import com.velralia.team.Peer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MeetNewPeopleMapFragmentTest {

    /**
     * The body nests the place map under location, with lat and lng as the doubles the caller
     * gives.
     */
    private static void status(Peer who, String text, double lat, double lng) throws Exception {
        Map<String, Object> place = new HashMap<>();
        place.put("name", "Somewhere");
        place.put("lat", lat);
        place.put("lng", lng);
        Map<String, Object> status = new HashMap<>();
        status.put("text", text);
        status.put("lifetime", 7200);
        status.put("location", place);
        who.post("/users/statuses", status);
    }

    /** Opens Meet new people from the drawer, the device being at 54.35, 18.64. */
    private static NotificationsActivity_ openMap() {
        NotificationsActivity_ home = Robolectric.buildActivity(NotificationsActivity_.class).setup().get();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(54.35);
        here.setLongitude(18.64);
        // A Location built this way starts with time 0, so the fix is given the current time
        // instead.
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        AppHost.run(1000);

        home.findViewById(R.id.layout_meet_peoples).performClick();
        AppHost.run(2000);
        return home;
    }

    private static GoogleMap map(NotificationsActivity_ home) {
        return ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map_content)).getMap();
    }

    @Test
    public void backFromAReplyFitsTheMapToTwoPinnedPeople() throws Exception {
        AppHost.start();
        // Both statuses lie within about 0.02 degrees of the simulated fix at 54.35, 18.64, so
        // both are expected as pins.
        status(Peer.register("bea.pins@example.com", "Bea"), "Coffee ride?", 54.36, 18.65);
        status(Peer.register("dan.pins@example.com", "Dan"), "Sunset loop", 54.34, 18.62);
        Peer.signIn("me.pins@example.com", "Ann");
        NotificationsActivity_ home = openMap();
        map(home).performMarkerClick(map(home).getMarkers().get(0));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.run(1500);

        home.onBackPressed();
        AppHost.run(1000);
        assertEquals(2, map(home).getMarkers().size());
        // A zoom above 11 is expected once the camera fits both pins, which lie about 0.02 degrees
        // of latitude apart.
        assertTrue(map(home).getCameraPosition().zoom > 11);
    }

    @Test
    public void nearbyStatusIsPinnedAndItsReplyGoesToTheThread() throws Exception {
        AppHost.start();
        Peer bea = Peer.register("bea.map@example.com", "Bea");
        status(bea, "Coffee ride?", 54.36, 18.65);
        Peer cid = Peer.register("cid.map@example.com", "Cid");
        // This status is about 2 degrees of latitude from the fix, so it is not pinned and the
        // single marker left is Bea's.
        status(cid, "Far away", 52.23, 21.01);
        Peer.signIn("me.map@example.com", "Ann");
        NotificationsActivity_ home = openMap();
        GoogleMap map = map(home);
        assertEquals(1, map.getMarkers().size());
        map.performMarkerClick(map.getMarkers().get(0));
        MaterialDialog popup = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The popup text must include the poster's name followed by a space.
        assertTrue(AppHost.texts(popup.getWindow().getDecorView()).contains("Bea "));
        popup.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.run(1500);
        ((EditText) home.findViewById(R.id.et_comment)).setText("Count me in");
        home.findViewById(R.id.add_btn).performClick();
        AppHost.run(1500);

        // Bea queries statuses within radius 100 of her own status position to get the
        // notification id her status was stored under.
        long post = bea.get("/statuses/status/lat:54.36/lng:18.65/radius:100").getJSONArray("result").getJSONObject(0)
                .getJSONObject("status").getJSONObject("notification").getLong("id");
        // That notification's comment thread must contain the reply typed on the reply screen.
        assertTrue(bea.get("/wall/comments/type:NOTIFICATION/top_foreign_id:" + post).toString().contains("Count me in"));
        home.onBackPressed();
        AppHost.run(500);
        // Back from the thread must put the map fragment back in the container.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MeetNewPeopleMapFragment);
    }
}
