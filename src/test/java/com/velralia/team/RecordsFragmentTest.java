/*
 * Checks that the profile's records card opens a RecordsFragment listing the best workout of each
 * kind. A 5 km run in 1800 s and a 40 km road ride in 5400 s are added, and every record is
 * expected from the ride: its 40 km over 1.5 h gives 26.67 km/h, against the run's 10 km/h.
 */
package com.velralia.team;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;

import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.network.api.GetUserProfileRequest;
import com.velralia.workouts.TestUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecordsFragmentTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void recordsCardOpensTheBestOfEachKind() throws Exception {
        AppHost.signIn("records@example.com");
        TestUser.manual("RUNNING", 5000, 1800, "2024-05-06 07:08:09");
        TestUser.manual("BIKE_ROAD", 40000, 5400, "2024-05-20 07:08:09");
        new GetUserProfileRequest(RuntimeEnvironment.getApplication()).loadDataFromNetwork();

        ProfileDetailsFragment general = TestUser.profileTab(0, ProfileDetailsFragment.class);
        general.getView().findViewById(R.id.layout_trophies_record).performClick();
        AppHost.run(1000);

        RecordsFragment records = null;
        // The records fragment is sought among the children of the general tab's parent. If none
        // is there, records stays null and the assertion fails with an exception.
        for (Fragment f : general.getParentFragment().getChildFragmentManager().getFragments())
            if (f instanceof RecordsFragment) records = (RecordsFragment) f;
        assertEquals(Arrays.asList("Longest distance", "2024-05-20", "40.00 km", "Longest duration", "2024-05-20", "01:30:00",
                "Best average speed", "2024-05-20", "26.67 km/h", "Most calories", "2024-05-20", "1158.5 kcal"),
                AppHost.texts(records.recyclerView));
    }
}
