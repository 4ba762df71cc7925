/*
 * Tests the new-post screen opened from What's new, with the platform geocoder shadowed so that
 * locations turn into fixed place names. setUp signs in a fresh account, simulates a GPS fix south
 * of 51°, which the shadow names Krakow, opens the post screen and runs the address service so the
 * place name is shown. The tests post through the wizard, through a place picked on the map, and
 * with an empty text, and they read the results back from the server with GetRequest.
 */
package com.velralia.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.network.AddressDataService_;
import com.velralia.network.api.GetRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostStatusFragmentTest.Geocoder.class)
public class PostStatusFragmentTest {

    /** The platform geocoder: north of 51° lies Szczecin, south of it Krakow. */
    @Implements(android.location.Geocoder.class)
    public static class Geocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.ROOT);
            // Only latitude is checked, so the setUp fix at 50.06 gives Krakow and the map pick at
            // 53.43 gives Szczecin.
            a.setLocality(lat > 51 ? "Szczecin" : "Krakow");
            return Collections.singletonList(a);
        }
    }

    private NotificationsActivity_ home;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // The nanoTime address gives each test an account with an empty wall, which
        // emptyPostIsNotSent relies on.
        AppHost.signIn("me.status." + System.nanoTime() + "@example.com");
        home = Robolectric.buildActivity(NotificationsActivity_.class).setup().get();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(50.06);
        here.setLongitude(19.94);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        AppHost.run(1000);
        NotificationsListFragmentTest.whatsNew(home);
        home.findViewById(R.id.btn_new_post).performClick();
        AppHost.run(1000);
        // The screen starts AddressDataService_ to turn the fix into a place name;
        // AppHost.runStarted is given that service so the name is on screen before each test.
        AppHost.runStarted(AddressDataService_.class);
    }

    /**
     * Taps the item at the given adapter position of the wizard's recycler_view and waits half a
     * second.
     */
    private void pick(int position) {
        RecyclerView choices = (RecyclerView) home.findViewById(R.id.recycler_view);
        choices.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppHost.run(500);
    }

    private JSONObject get(String path) throws Exception {
        return new GetRequest(path, home).loadDataFromNetwork();
    }

    @Test
    public void wizardPostsTheStatusHereForTheChosenHours() throws Exception {
        assertTrue(AppHost.texts(home.findViewById(R.id.container)).contains("Krakow"));

        pick(0);
        pick(0);
        pick(0);
        AppHost.run(1000);

        // Statuses are looked up with radius 1000 around the simulated fix, and the first result
        // is taken.
        JSONObject status = get("/statuses/status/lat:50.06/lng:19.94/radius:1000").getJSONArray("result")
                .getJSONObject(0).getJSONObject("status");
        assertEquals("I want to bike", status.getString("text"));
        assertEquals("Krakow", status.getJSONObject("location").getString("name"));
        // The deadline is parsed as Warsaw time and rounded to whole hours, so a gap of, say, 5 h
        // 59 min still counts as 6.
        SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        server.setTimeZone(TimeZone.getTimeZone("Europe/Warsaw"));
        long left = server.parse(status.getString("deadline")).getTime() - System.currentTimeMillis();
        assertEquals(6, Math.round(left / 3600000.0));
    }

    @Test
    public void placePickedOnTheMapReplacesTheDevicesOwn() throws Exception {
        home.findViewById(R.id.tv_change_btn).performClick();
        AppHost.run(1000);
        GoogleMap map = ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map_content)).getMap();
        // A long press north of 51° moves the post's place, and the shadow names it Szczecin once
        // the address service runs.
        map.performMapLongClick(new LatLng(53.43, 14.55));
        AppHost.runStarted(AddressDataService_.class);
        home.findViewById(R.id.btn_save).performClick();
        AppHost.run(500);
        assertTrue(AppHost.texts(home.findViewById(R.id.container)).contains("Szczecin"));

        ((EditText) home.findViewById(R.id.et_post)).setText("Anyone at the river?");
        home.findViewById(R.id.fab).performClick();
        AppHost.run(1000);

        JSONObject status = get("/statuses/status/lat:53.43/lng:14.55/radius:1000").getJSONArray("result")
                .getJSONObject(0).getJSONObject("status");
        assertEquals("Anyone at the river?", status.getString("text"));
        assertEquals("Szczecin", status.getJSONObject("location").getString("name"));
    }

    @Test
    public void emptyPostIsNotSent() throws Exception {
        // Tapping send with nothing typed must show the too-short toast and leave the wall with no
        // entries.
        home.findViewById(R.id.fab).performClick();
        AppHost.run(500);

        assertEquals("Your post is too short.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, get("/wall/page:1").getJSONArray("result").length());
    }
}
