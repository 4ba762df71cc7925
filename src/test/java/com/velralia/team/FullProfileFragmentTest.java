/*
 * Robolectric tests of the tabbed profile screen. They cover the signed-in user's own profile
 * opened from the start screen, a friend's profile opened from the Friends tab (online and
 * offline), and strangers' profiles found by search, whose tabs and statistics card depend on the
 * stranger's privacy setting. Each test creates accounts with Peer, advances the app with
 * AppHost.run, and checks pager counts and visible texts. ProfileDetailsFragmentTest's helpers do
 * the navigation.
 */
package com.velralia.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.notifications.NotificationsActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FullProfileFragmentTest {

    @Before
    public void setUp() {
        // Runs before every test so each starts from AppHost's fresh state; each test also uses
        // its own account emails.
        AppHost.start();
    }

    /** The texts a view draws on the canvas. */
    private static List<String> drawn(View view) {
        final List<String> out = new ArrayList<>();
        // The Canvas subclass records only the drawText(String, float, float, Paint) overload, so
        // text drawn through other overloads is not in the list. The 400 by 300 bitmap only gives
        // draw a target.
        view.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                out.add(text);
            }
        });
        return out;
    }

    @Test
    public void myProfileShowsEightTabsAndThisWeeksDistance() throws Exception {
        Peer.signIn("me.profile@example.com", "Ann");
        // The workout is posted as the signed-in user before any screen opens. Its 5000 m is
        // expected as "5.00 km" in the views and as "5.0 KM" drawn by the chart.
        Peer.workout(5000);
        NotificationsActivity_ a = Robolectric.buildActivity(NotificationsActivity_.class).setup().get();
        AppHost.run(1000);

        // The run before the click lets the start screen load; the longer run after it lets the
        // profile and its pager fill in.
        a.findViewById(R.id.tv_my_profile).performClick();
        AppHost.run(1500);

        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        assertEquals(8, pager.getAdapter().getCount());
        List<String> texts = AppHost.texts(a.findViewById(R.id.container));
        // The text list is the assertion message, so a failure shows what the container held.
        assertTrue(texts.toString(), texts.contains("5.00 km"));
        assertTrue(drawn(a.findViewById(R.id.weldatroChart)).contains("5.0 KM"));
    }

    @Test
    public void friendsProfileFromTheFriendsTabShowsAllTabs() throws Exception {
        Peer bea = Peer.register("bea.friendprofile@example.com", "Bea");
        bea.befriend(Peer.signIn("me.friendprofile@example.com", "Ann"));
        ProfileDetailsActivity_ profile = ProfileDetailsFragmentTest.friendsProfile();

        assertEquals(8, ((ViewPager) profile.findViewById(R.id.pager)).getAdapter().getCount());
        List<String> texts = AppHost.texts(profile.findViewById(R.id.container));
        // The name is matched with a trailing space, as the view's text holds it.
        assertTrue(texts.toString(), texts.contains("Bea ") && texts.contains("Remove friend"));
    }

    /** Offline, a friend's profile from the Friends tab still opens on its tabs, with the friend's name. */
    @Test
    public void friendsProfileOpensOfflineWithTheirName() throws Exception {
        Peer bea = Peer.register("bea.offline@example.com", "Bea");
        bea.befriend(Peer.signIn("me.offline@example.com", "Ann"));
        ProfileDetailsActivity_ profile = ProfileDetailsFragmentTest.friendsProfile(true);

        ViewPager pager = (ViewPager) profile.findViewById(R.id.pager);
        // Offline, the test only asks that the pager has an adapter, not how many tabs it has.
        assertNotNull("no tabs set up", pager.getAdapter());
        List<String> texts = AppHost.texts(profile.findViewById(R.id.container));
        assertTrue(texts.toString(), texts.contains("Bea "));
    }

    @Test
    public void strangersProfileShowsWhatTheirPrivacyAllows() throws Exception {
        Peer cyd = Peer.register("cyd.privacy@example.com", "Cyd");
        // Only Cyd narrows what others see, to BASIC, and Dex sets nothing, so the two results
        // below differ by that setting alone.
        cyd.post("/users/profile", Collections.singletonMap("others_privacy_policy", "BASIC"));
        Peer.register("dex.privacy@example.com", "Dex");
        Peer.signIn("me.privacy@example.com", "Ann");
        AddNewFriendsActivity_ a = Robolectric.buildActivity(AddNewFriendsActivity_.class).setup().get();
        AppHost.run(1500);

        assertEquals(View.GONE, statsShownFor(a, "Cyd"));
        assertEquals(View.VISIBLE, statsShownFor(a, "Dex"));
    }

    /**
     * Finds the person in the search tab and opens their profile, which must have the general tab
     * only; the visibility of its statistics card. Then back to the list.
     */
    private static int statsShownFor(AddNewFriendsActivity_ a, String name) {
        // Every stranger's profile is expected to have one tab. The visibility is read before
        // going back, because onBackPressed leaves the profile and the next search starts from the
        // list.
        FullProfileFragment_ shown = ProfileDetailsFragmentTest.found(a, name);
        assertEquals(1, shown.pager.getAdapter().getCount());
        assertTrue(AppHost.texts(shown.getView()).contains(name + " "));
        int stats = shown.getView().findViewById(R.id.layout_basic_stats).getVisibility();
        a.onBackPressed();
        AppHost.run(500);
        return stats;
    }
}
