/*
 * Tests route discovery on the map finder reached from the drawer. openFinder signs in and opens
 * the finder, fix() simulates a GPS location, and search() taps the search button and returns the
 * container's texts. Which seeded routes appear depends on the centre and the radius: 10 km around
 * the fix by default, a centre moved by a long press, or no radius after No limit is chosen in the
 * radius popup. Further tests open a route from the list and favourite routes, including one
 * published from the user's own ride.
 */
package com.velralia.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.velralia.AppHost;
import com.velralia.Drive;
import com.velralia.R;
import com.velralia.model.PostRoute;
import com.velralia.notifications.NotificationsActivity_;
import com.velralia.util.Prefs_;
import com.velralia.workouts.TestUser;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoutesFinderMapFragmentTest {

    private NotificationsActivity_ a;

    /**
     * Starts the app host, signs in the given address and opens the finder from the drawer; every
     * test calls it or repeats these steps first.
     */
    private void openFinder(String email) throws Exception {
        AppHost.start();
        AppHost.signIn(email);
        a = Drive.drawer(R.id.layout_routes);
    }

    /**
     * The map lives in a child fragment of whatever fragment currently fills the container.
     */
    private GoogleMap map() {
        Fragment finder = a.getSupportFragmentManager().findFragmentById(R.id.container);
        return ((SupportMapFragment) finder.getChildFragmentManager().findFragmentById(R.id.map_content)).getMap();
    }

    private List<String> search() {
        a.findViewById(R.id.fab).performClick();
        AppHost.run(1500);
        return AppHost.texts(a.findViewById(R.id.container));
    }

    /**
     * This helper is shared with other tests; the fix carries the current time and gets 300 ms to
     * arrive.
     */
    static void fix(Context ctx, double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        AppHost.run(300);
    }

    /** Discover routes, centred on my location: the list holds the routes within the 10 km radius. */
    @Test
    public void searchesAroundMyLocationWithinTheRadius() throws Exception {
        openFinder("routes.near@example.com");
        assertTrue(AppHost.texts(a.findViewById(R.id.container)).contains("Radius: 10 km"));
        // The search button is not clickable before any location is known.
        assertFalse(a.findViewById(R.id.fab).isClickable());

        fix(a, 52.23, 21.04);
        // Once the fix arrives, one circle shows the search radius around it.
        assertEquals(1, map().getCircles().size());
        List<String> list = search();

        assertTrue(list.contains("Vistula boulevards"));
        assertFalse(list.contains("Kampinos loop"));
        assertFalse(list.contains("Wawel to Tyniec"));
    }

    /** A long press moves the centre; the radius popup's "No limit" is kept in prefs and drops the radius. */
    @Test
    public void longPressMovesTheCentreAndNoLimitFindsEveryRoute() throws Exception {
        openFinder("routes.far@example.com");
        fix(a, 52.23, 21.04);
        // A long press at 50.05, 19.93 moves the centre marker there, so the search finds the
        // route near it but not the one near the first fix.
        map().performMapLongClick(new LatLng(50.05, 19.93));
        assertEquals(50.05, map().getMarkers().get(0).getPosition().latitude, 1e-9);
        List<String> list = search();
        assertTrue(list.contains("Wawel to Tyniec"));
        assertFalse(list.contains("Vistula boulevards"));

        // Back leaves the results for the map before the radius popup is opened.
        a.onBackPressed();
        AppHost.run(500);
        a.findViewById(R.id.tv_location).performClick();
        AppHost.run(300);
        assertTrue(Drive.tap(a.getWindow().getDecorView(), "No limit"));
        AppHost.run(300);
        // No limit is stored as a radius of 0 and removes the circle, after which the search
        // returns routes from both areas.
        assertEquals(0, (int) new Prefs_(a).routesDiscoverRadius().get());
        assertEquals(0, map().getCircles().size());
        list = search();
        assertTrue(list.contains("Wawel to Tyniec"));
        assertTrue(list.contains("Vistula boulevards"));
    }

    /** A route in the list opens its details with the list's mode. */
    @Test
    public void aRouteOpensItsDetails() throws Exception {
        openFinder("routes.open@example.com");
        fix(a, 52.23, 21.04);
        search();
        assertTrue(Drive.tap(a.findViewById(R.id.container), "Vistula boulevards"));
        RouteDetailsActivity_ d = AppHost.next(a, RouteDetailsActivity_.class);
        AppHost.run(1000);
        // A route opened from the finder's list gets mode 0.
        assertEquals(0, d.getIntent().getIntExtra("mode", -1));
        assertTrue(AppHost.texts(d.getWindow().getDecorView()).contains("Flat ride along the river."));
    }

    /** The star on a listed route makes it a favourite. */
    @Test
    public void theStarMarksAFavourite() throws Exception {
        openFinder("routes.star@example.com");
        fix(a, 52.23, 21.04);
        search();
        // findViewById returns the first star in the view tree, so this favourites the first
        // listed route, which is expected to be Vistula boulevards.
        a.findViewById(R.id.iv_fav).performClick();
        AppHost.run(1000);
        String mine = Drive.get("/users/routes/pokaz:opublikowane/ulubione:true/limit:20/strona:1").toString();
        assertTrue(mine.contains("Vistula boulevards"));
    }

    /** The star on my own listed route makes it a favourite; the route stays on the server. */
    @Test
    public void theStarOnMyOwnRouteKeepsItAsAFavourite() throws Exception {
        AppHost.start();
        AppHost.signIn("routes.own@example.com");
        // A tracked ride is recorded and synced so the server has an activity to publish as a
        // route named My loop.
        TestUser.tracked("2024-05-12 10:00:00", 6);
        TestUser.sync();
        // The newest entry of the user's activities, index 0, is taken as the ride just synced.
        long ride = ((JSONArray) Drive.get("/users/activities/limit:20/strona:1")).getJSONObject(0).getLong("id");
        PostRoute route = new PostRoute();
        route.setName("My loop");
        route.setLocation("Warsaw");
        route.setPublish(true);
        Drive.post("/activities/" + ride + "/publish_route", route);
        a = Drive.drawer(R.id.layout_routes);
        fix(a, 52.2, 21.0);
        search();

        RecyclerView list = (RecyclerView) a.findViewById(R.id.recycled_view);
        int row = 0;
        while (!AppHost.texts(list.getChildAt(row)).contains("My loop")) row++;
        list.getChildAt(row).findViewById(R.id.iv_fav).performClick();
        AppHost.run(1000);
        JSONArray mine = (JSONArray) Drive.get("/users/routes/pokaz:opublikowane/ulubione:true/limit:20/strona:1");
        // Exactly one favourite, with user_like true, is expected after the tap.
        assertEquals(1, mine.length());
        assertTrue(mine.getJSONObject(0).getBoolean("user_like"));
    }

    /** With no route around, the list says so, and its button leads back to the map. */
    @Test
    public void noRouteAroundOffersANewSearch() throws Exception {
        openFinder("routes.none@example.com");
        // A fix with no seeded route within the default radius makes the list show the no-routes
        // text.
        fix(a, 54.35, 18.65);
        List<String> list = search();
        assertTrue(list.contains(a.getString(R.string.no_routes_text)));
        assertTrue(Drive.tap(a.findViewById(R.id.container), a.getString(R.string.search_routes)));
        AppHost.run(1000);
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RoutesFinderMapFragment);
    }
}
