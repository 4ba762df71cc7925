/*
 * Robolectric tests of the wizard that publishes a tracked ride as a route, opened from the ride's
 * details screen. The helpers keep the wizard in a field: toLocationPage fills in the name and
 * description and moves on, next presses the action bar's done button, and page finds the wizard
 * fragment now visible, failing the test if there is none. The tests step through the location,
 * category and tag pages and read the user's published routes back from the backend. Others check
 * that the location and category pages get their data from the services the app starts. A workout
 * without a track shows a toast instead of opening the wizard.
 */
package com.velralia.workouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.challenges.wizard.DescriptionFragment;
import com.velralia.notifications.PostStatusFragmentTest;
import com.velralia.network.AddressDataService_;
import com.velralia.network.UpdateService_;
import com.velralia.network.api.GetRequest;
import com.velralia.workouts.wizard.CategoriesFragment;
import com.velralia.workouts.wizard.RouteLocationFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostRouteWizardActivityTest {

    /**
     * Set by toLocationPage and read by page and next, so both fail until it has run.
     */
    private PostRouteWizardActivity_ wizard;

    @Before
    public void setUp() {
        AppHost.start();
    }

    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment f : wizard.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.isVisible()) return type.cast(f);
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private void next() {
        wizard.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
        // Each step is followed by a short run, so the next page is in place before page() looks
        // for it.
        AppHost.run(300);
    }

    /** Publish route on the ride's details: the wizard, with name and description, on its location page. */
    private void toLocationPage(WorkoutDetailsActivity_ details) {
        shadowOf(details).clickMenuItem(R.id.action_publish_route);
        wizard = AppHost.next(details, PostRouteWizardActivity_.class);
        ((EditText) wizard.findViewById(R.id.et_name)).setText("River loop");
        ((EditText) wizard.findViewById(R.id.et_descr)).setText("Flat ride north");
        next();
    }

    @Test
    public void publishedRouteJoinsTheAuthorsRoutes() throws Exception {
        AppHost.signIn("route@example.com");
        // The update service is run by hand here before any page needs it; the categories test
        // below relies on the run the app starts itself instead.
        Robolectric.buildIntentService(UpdateService_.class,
                UpdateService_.intent(RuntimeEnvironment.getApplication()).update(0).get()).create().handleIntent();
        // Six minutes of tracking leave seven fixes, which is the path length the published route
        // is expected to have.
        TestUser.tracked("2024-05-12 10:00:00", 6);
        TestUser.sync();
        toLocationPage(TestUser.workoutDetails(0));
        ((EditText) page(RouteLocationFragment.class).getView().findViewById(R.id.et_groupsize)).setText("Warsaw");
        next();
        ((ListView) page(CategoriesFragment.class).getView().findViewById(android.R.id.list)).getChildAt(0).performClick();
        next();
        ((EditText) page(DescriptionFragment.class).getView().findViewById(R.id.et_groupsize)).setText("river, flat");
        next();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Publishing happens only after the confirmation dialog's positive button, and the wizard
        // is then expected to be finishing.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(1000);

        JSONArray mine = new GetRequest("/users/routes/pokaz:opublikowane/ulubione:true/limit:20/strona:1",
                wizard).loadDataFromNetwork().getJSONArray("result");
        assertEquals(1, mine.length());
        JSONObject route = mine.getJSONObject(0);
        assertEquals("River loop", route.getString("name"));
        assertEquals("Warsaw", route.getString("manual_location"));
        assertEquals("[1]", route.getJSONArray("categories").toString());
        assertEquals("[\"river\",\"flat\"]", route.getJSONArray("tags").toString());
        assertEquals(7, route.getJSONArray("path").length());
        assertEquals(true, wizard.isFinishing());
    }

    @Test
    @Config(shadows = PostStatusFragmentTest.Geocoder.class)
    public void locationPageIsFilledWithTheRoutesPlace() throws Exception {
        AppHost.signIn("route.place@example.com");
        TestUser.tracked("2024-05-12 10:00:00", 6);
        TestUser.sync();
        toLocationPage(TestUser.workoutDetails(0));

        AppHost.runStarted(AddressDataService_.class);
        assertEquals("Szczecin", ((EditText) page(RouteLocationFragment.class).getView().findViewById(R.id.et_groupsize)).getText().toString());
    }

    @Test
    public void categoriesComeFromTheRefreshTheAppStarts() throws Exception {
        AppHost.signIn("route.categories@example.com");
        TestUser.tracked("2024-05-12 10:00:00", 6);
        TestUser.sync();
        WorkoutDetailsActivity_ details = TestUser.workoutDetails(0);
        // Here the update service is the one the app started itself, run before the wizard opens
        // so that the categories list is not empty.
        AppHost.runStarted(UpdateService_.class);
        toLocationPage(details);
        ((EditText) page(RouteLocationFragment.class).getView().findViewById(R.id.et_groupsize)).setText("Warsaw");
        next();

        assertTrue(((ListView) page(CategoriesFragment.class).getView().findViewById(android.R.id.list)).getCount() > 0);
    }

    @Test
    public void aWorkoutWithoutATrackHasNoRouteToPublish() throws Exception {
        AppHost.signIn("no.route@example.com");
        TestUser.manual("RUNNING", 5000, 1800, "2024-05-06 07:08:09");
        WorkoutDetailsActivity_ details = TestUser.workoutDetails(0);

        shadowOf(details).clickMenuItem(R.id.action_publish_route);

        // No track means no route: the toast shows the app's own string and no activity is
        // started.
        assertEquals(details.getString(R.string.no_route_with_activity), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());
    }
}
