/*
 * Tests the route details screen, opened either directly with a route fetched from the server or
 * by moving through the app as a user would. open() builds the screen from a Route parsed with
 * Gson and a mode: 0 as from the nearby list, 1 as from my profile's Routes tab. The tests cover
 * toggling a favourite in both modes, the gallery tab leading to a POI, and tracking, which hands
 * the route to the start screen.
 */
package com.velralia.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.Gson;
import com.velralia.AppHost;
import com.velralia.Drive;
import com.velralia.R;
import com.velralia.model.Route;
import com.velralia.notifications.NotificationsActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RouteDetailsActivityTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    /** Opens a route as a routes list does: the list's copy of the route and the list's mode. */
    private static RouteDetailsActivity_ open(int id, int mode) throws Exception {
        // The route JSON from the server is mapped to Route with Gson, so the screen gets the same
        // kind of object a list would pass.
        Route r = new Gson().fromJson(Drive.get("/routes/" + id).toString(), Route.class);
        Intent intent = RouteDetailsActivity_.intent(RuntimeEnvironment.getApplication()).r(r).mode(mode).get();
        RouteDetailsActivity_ d = Robolectric.buildActivity(RouteDetailsActivity_.class, intent).setup().get();
        AppHost.run(1000);
        return d;
    }

    private static String myFavourites() throws Exception {
        // Returns this user's routes listing at the path as one string, so a route name can be
        // checked with contains.
        return Drive.get("/users/routes/pokaz:opublikowane/ulubione:true/limit:20/strona:1").toString();
    }

    /**
     * From the nearby list the menu item marks the route as a favourite; my profile's Routes tab then
     * lists it, and from there the same item takes it off again.
     */
    @Test
    public void favouriteThenUnfavouriteFromMyRoutes() throws Exception {
        AppHost.signIn("route.fan@example.com");
        RouteDetailsActivity_ d = open(1, 0);
        List<String> texts = AppHost.texts(d.getWindow().getDecorView());
        assertTrue(texts.contains("Vistula boulevards"));
        assertTrue(texts.contains("Flat ride along the river."));
        assertFalse(map(d).getPolylines().isEmpty());

        // Marking the favourite finishes the screen, and the server listing then contains the
        // route.
        shadowOf(d).clickMenuItem(R.id.route_detials_action_fav);
        AppHost.run(1000);
        assertTrue(d.isFinishing());
        assertTrue(myFavourites().contains("Vistula boulevards"));

        NotificationsActivity_ a = Drive.drawer(R.id.tv_my_profile);
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(5);
        AppHost.run(1500);
        assertTrue(Drive.tap(a.findViewById(R.id.pager), "Vistula boulevards"));
        d = AppHost.next(a, RouteDetailsActivity_.class);
        AppHost.run(1000);
        // Opened from the profile, the screen gets mode 1, and the same menu item now removes the
        // favourite.
        assertEquals(1, d.getIntent().getIntExtra("mode", -1));
        shadowOf(d).clickMenuItem(R.id.route_detials_action_fav);
        AppHost.run(1000);
        assertFalse(myFavourites().contains("Vistula boulevards"));
    }

    /** A route with photos gets a gallery tab; a photo opens the POI with its description. */
    @Test
    public void galleryOpensThePhoto() throws Exception {
        AppHost.signIn("route.gallery@example.com");
        RouteDetailsActivity_ d = open(3, 0);
        assertTrue(AppHost.texts(d.findViewById(R.id.tabs)).contains("Gallery"));
        ((ViewPager) d.findViewById(R.id.pager)).setCurrentItem(1);
        AppHost.run(300);
        ListView photos = (ListView) d.findViewById(R.id.gallery_list);
        photos.getChildAt(0).performClick();
        PoiDetailsActivity_ poi = AppHost.next(d, PoiDetailsActivity_.class);
        assertTrue(AppHost.texts(poi.getWindow().getDecorView()).contains("Tyniec Abbey"));
    }

    /** Track asks first, then opens the start screen with the route to follow. */
    @Test
    public void trackOpensTheStartScreenWithTheRoute() throws Exception {
        AppHost.signIn("route.track@example.com");
        RouteDetailsActivity_ d = open(2, 1);
        shadowOf(d).clickMenuItem(R.id.route_detials_action_track);
        AppHost.run(300);
        // Track first asks for confirmation; tapping the platform yes button in the dialog starts
        // the start screen.
        assertTrue(Drive.tap(Drive.dialog(), d.getString(android.R.string.yes)));
        Intent next = shadowOf(d).getNextStartedActivity();
        assertEquals(NotificationsActivity_.class.getName(), next.getComponent().getClassName());
        // fragmentToOpen 5 and the serialized route with its six path points tell the start screen
        // what to track.
        assertEquals(5, next.getIntExtra("fragmentToOpen", 0));
        Route r = (Route) next.getSerializableExtra("routeToTrack");
        assertEquals(6, r.getPath().size());
        assertTrue(d.isFinishing());
    }

    /**
     * The map sits in a child fragment of the first fragment added to the activity.
     */
    private static GoogleMap map(RouteDetailsActivity_ d) {
        Fragment page = d.getSupportFragmentManager().getFragments().get(0);
        return ((SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.map_content)).getMap();
    }
}
