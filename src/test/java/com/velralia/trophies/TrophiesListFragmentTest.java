/*
 * Robolectric tests of the trophies tab on a profile, run against the backend the host starts. One
 * test signs in and posts a first workout, then checks both the grid and the local Trophy table
 * before opening that trophy's details. The other test has one user open their profile to everyone
 * and post a workout. A second user then views that profile, and the test checks that a refresh
 * leaves the item count unchanged.
 */
package com.velralia.trophies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.PostProfile;
import com.velralia.model.Trophy;
import com.velralia.network.api.PostRequest;
import com.velralia.notifications.NotificationsActivity_;
import com.velralia.workouts.TestUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrophiesListFragmentTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void firstWorkoutEarnsATrophyShownWithItsDetails() throws Exception {
        AppHost.signIn("trophies@example.com");
        // One manual run of 5000 m in 1800 s is enough to move "First workout" into the collected
        // section.
        TestUser.manual("RUNNING", 5000, 1800, "2024-05-06 07:08:09");

        TrophiesListFragment trophies = TestUser.profileTab(7, TrophiesListFragment.class);
        List<String> grid = AppHost.texts(trophies.recyclerView);
        // Positions 0 and 2 are section headers and 1 and 3 are trophies, so subList(0, 4) pins
        // the collected section before the one still to collect.
        assertEquals(Arrays.asList("Collected trophies", "First workout", "Trophies to collect", "Ten workouts"), grid.subList(0, 4));
        Dao<Trophy, String> stored = OpenHelperManager.getHelper(trophies.getActivity(), OrmDbHelper.class).getDao(Trophy.class);
        assertNotNull(stored.queryForId("First workout"));

        // Adapter position 1 is the trophy under the first header, the one just earned.
        trophies.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        TrophyDetailsActivity_ details = AppHost.next(trophies.getActivity(), TrophyDetailsActivity_.class);
        List<String> shown = AppHost.texts(details.getWindow().getDecorView());
        assertEquals(true, shown.containsAll(Arrays.asList("First workout", "Finish your first workout", "+ 10 pts")));
    }

    @Test
    public void refreshingSomeoneElsesTrophiesShowsEachOnce() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        long other = AppHost.signIn("open.trophies@example.com");
        PostProfile open = new PostProfile();
        // The privacy is set to FULL before the workout is posted, so the second user may see the
        // first user's trophies.
        open.setOthers_privacy_policy("FULL");
        new PostRequest("/users/profile", open, ctx).loadDataFromNetwork();
        TestUser.manual("RUNNING", 5000, 1800, "2024-05-06 07:08:09");
        AppHost.signIn("viewer@example.com");
        NotificationsActivity_ app = Robolectric.buildActivity(NotificationsActivity_.class).setup().get();
        AppHost.run(1000);

        app.showProfile(other);
        AppHost.run(1500);
        Fragment profile = app.getSupportFragmentManager().findFragmentById(R.id.container);
        ((ViewPager) profile.getView().findViewById(R.id.pager)).setCurrentItem(7);
        AppHost.run(1000);
        TrophiesListFragment trophies = null;
        for (Fragment f : profile.getChildFragmentManager().getFragments())
            if (f instanceof TrophiesListFragment) trophies = (TrophiesListFragment) f;
        // Nine items before and after onRefresh, so the items loaded again by the refresh must not
        // be added a second time.
        assertEquals(9, trophies.getAdapter().getItemCount());

        trophies.onRefresh();
        AppHost.run(1000);
        assertEquals(9, trophies.getAdapter().getItemCount());
    }
}
