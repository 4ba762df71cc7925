/*
 * Checks the challenge browsing screen and the profile's challenge tab against the stub backend. A
 * test signs in and opens a drawer entry with Drive.drawer, then reads the texts of each list.
 * tabs collects the texts of every child list of the discover fragment, keyed by the mode argument
 * each list was made with. first asks the server what it puts at the top for a sort, so the lists
 * are compared with the server rather than with fixed names.
 */
package com.velralia.challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.velralia.AppHost;
import com.velralia.Drive;
import com.velralia.R;
import com.velralia.model.Challenge;
import com.velralia.notifications.NotificationsActivity_;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChallengesDiscoverFragmentTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    /** The texts of each tab's list, by the list's mode. */
    private static Map<Integer, List<String>> tabs(NotificationsActivity_ a) {
        Fragment discover = a.getSupportFragmentManager().findFragmentById(R.id.container);
        Map<Integer, List<String>> out = new HashMap<>();
        for (Fragment f : discover.getChildFragmentManager().getFragments()) {
            // Each child fragment must carry a mode argument; two lists with the same mode would
            // leave only the last one in the map.
            out.put(f.getArguments().getInt("mode"), AppHost.texts(f.getView()));
        }
        return out;
    }

    /** The name of the first challenge the server lists. */
    private static String first(String path) throws Exception {
        // Reads a first page of up to 20 and takes entry 0, so this throws if the server lists
        // nothing.
        return ((JSONArray) Drive.get(path + "/limit:20/strona:1")).getJSONObject(0).getString("name");
    }

    /** Promoted shows the special featured challenge only; newest and popular start as the server sorts; a row opens it. */
    @Test
    public void tabsListTheChallengesAndARowOpensIt() throws Exception {
        AppHost.signIn("ch.browse@example.com");
        NotificationsActivity_ a = Drive.drawer(R.id.layout_challenges);
        assertTrue(AppHost.texts(a.findViewById(R.id.tabs)).contains("Popular"));

        Map<Integer, List<String>> tabs = tabs(a);
        assertTrue(tabs.get(14).contains("Around the world together"));
        // The featured list holds the special challenge only, so any other challenge, such as City
        // teams, must be missing.
        assertFalse(tabs.get(14).contains("City teams"));
        assertTrue(tabs.get(13).contains(first("/challenges/sort:data_utworzenia")));
        assertTrue(tabs.get(12).contains(first("/challenges/sort:popularnosc")));

        assertTrue(Drive.tap(a.findViewById(R.id.pager), "Around the world together"));
        ChallengeDetailsActivity_ d = AppHost.next(a, ChallengeDetailsActivity_.class);
        // The tapped row opens details with that challenge in the ch extra, whose id must be 1.
        assertEquals(1, ((Challenge) d.getIntent().getSerializableExtra("ch")).getId());
    }

    /** My profile's Challenges tab lists the challenges I take part in. */
    @Test
    public void myChallengesTabListsTheOnesIJoined() throws Exception {
        AppHost.signIn("ch.mine@example.com");
        Drive.post("/challenges/3/join", null);
        NotificationsActivity_ a = Drive.drawer(R.id.tv_my_profile);
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(2);
        AppHost.run(1500);

        List<String> mine = AppHost.texts(a.findViewById(R.id.pager));
        assertTrue(mine.contains("First 100 km"));
        // This account joined only challenge 3, listed as First 100 km, so City teams must not
        // appear.
        assertFalse(mine.contains("City teams"));
    }
}
