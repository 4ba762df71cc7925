/*
 * Checks that the statistics screen, opened from the general profile tab, counts and sums workouts
 * separately for each period tab. It stores one workout dated now and one at a fixed past date.
 * Then it reads each period fragment's row after the "Activities" and "Total distance" labels,
 * indexed by that fragment's mode.
 */
package com.velralia.statistics;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;

import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.team.ProfileDetailsFragment;
import com.velralia.util.DateUtils;
import com.velralia.workouts.TestUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsActivityTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void eachPeriodTabSumsTheWorkoutsOfThatPeriod() throws Exception {
        AppHost.signIn("stats@example.com");
        TestUser.manual("RUNNING", 5000, 1800, DateUtils.parseDate(System.currentTimeMillis(), true));
        // The fixed past timestamp falls outside the current week and month, so only the all-time
        // tab counts this workout.
        TestUser.manual("BIKE_ROAD", 40000, 5400, "2024-05-06 07:08:09");

        ProfileDetailsFragment general = TestUser.profileTab(0, ProfileDetailsFragment.class);
        general.getView().findViewById(R.id.layout_statistics).performClick();
        StatisticsActivity_ stats = AppHost.next(general.getActivity(), StatisticsActivity_.class);
        AppHost.run(1000);

        Fragment periods = stats.getSupportFragmentManager().findFragmentById(R.id.container);
        // Sized 101 so any mode value from 0 to 100 can index it; a larger mode would throw
        // ArrayIndexOutOfBoundsException.
        String[] byMode = new String[101];
        for (Fragment f : periods.getChildFragmentManager().getFragments()) {
            List<String> rows = AppHost.texts(f.getView());
            // Each value is the text right after its label in the fragment's list of texts, joined
            // with a space, for example "2 45.0 km".
            byMode[((StatisticsListFragment) f).mMode] = rows.get(rows.indexOf("Activities") + 1) + " "
                    + rows.get(rows.indexOf("Total distance") + 1);
        }
        // 5000 m plus 40000 m gives 45.0 km over 2 workouts; the week and month tabs hold only the
        // 5000 m run, shown as 5.0 km.
        assertEquals("2 45.0 km", byMode[StatisticsListFragment.MODE_ALL]);
        assertEquals("1 5.0 km", byMode[StatisticsListFragment.MODE_MONTH]);
        assertEquals("1 5.0 km", byMode[StatisticsListFragment.MODE_WEEK]);
    }
}
