/*
 * Robolectric tests of the challenge-creation wizard, opened from the add item in the challenges
 * list's menu. start() opens the wizard into the field w, and the other helpers act on the current
 * pager page. next() checks that Next is enabled before pressing it, so a test fails at the first
 * step left incomplete. toTimeFrame() and finish() walk the steps shared by the distance paths,
 * submit, confirm the dialog and then look up the created challenge by name among the newest on
 * the server. The tests cover an individual challenge, the end-date picker, a group challenge and
 * rebuilding the steps after a change of category.
 */
package com.weldatro.Wizard.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.velralia.AppHost;
import com.velralia.Drive;
import com.velralia.R;
import com.velralia.notifications.NotificationsActivity_;
import com.velralia.widget.numberpicker.NumberPicker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ActivityWizardChallangeTest {

    private ActivityWizardChallange_ w;

    /** Challenges from the drawer, then "Add challenge" in the list's menu. */
    private void start(String email) throws Exception {
        // Each test calls start() itself, so the app is started here rather than in an @Before
        // method.
        AppHost.start();
        AppHost.signIn(email);
        NotificationsActivity_ a = Drive.drawer(R.id.layout_challenges);
        // The add item must be visible in the challenges list's menu before it is clicked.
        assertTrue(shadowOf(a).getOptionsMenu().findItem(R.id.action_addnew).isVisible());
        shadowOf(a).clickMenuItem(R.id.action_addnew);
        w = AppHost.next(a, ActivityWizardChallange_.class);
        // Lets the wizard's first page settle before the tests use it.
        AppHost.run(500);
    }

    private View page() {
        return w.mPagerAdapter.getCurrentFragment().getView();
    }

    private void next() {
        // Fails here if the current page has not accepted its input.
        assertTrue(w.mBtnNext.isEnabled());
        w.findViewById(R.id.next_button).performClick();
        AppHost.run(300);
    }

    private void click(int id) {
        page().findViewById(id).performClick();
        AppHost.run(300);
    }

    private void type(int id, String text) {
        ((EditText) page().findViewById(id)).setText(text);
    }

    /** The shared steps from the allowed types and the distance up to the time frame. */
    private void toTimeFrame(String name) {
        next();
        next();
        // The distance step's picker is set to 25, which the summary later shows as 25000 m.
        NumberPicker km = (NumberPicker) page().findViewById(R.id.np_1);
        km.setValue(25);
        // The change listener is called by hand so the step receives the value; setValue is not
        // relied on to notify it.
        shadowOf(km).getOnValueChangeListener().onValueChange(km, 0, 25);
        next();
        type(R.id.met_name, name);
        type(R.id.met_description, "Ride 25 km in two weeks");
        next();
    }

    /** Distance, then the shared steps from the allowed types to the summary, then submit. */
    private JSONObject finish(String name) throws Exception {
        toTimeFrame(name);
        next();
        next();
        // 25 km × 1000 gives the 25000 m shown on the summary page.
        assertTrue(AppHost.texts(page()).contains("Cover 25000 m"));
        next();
        assertTrue(Drive.tap(Drive.dialog(), w.getString(android.R.string.ok)));
        AppHost.run(1500);
        assertTrue(w.isFinishing());
        // The newest challenges are searched by name, since other challenges may exist on the
        // server.
        JSONArray newest = (JSONArray) Drive.get("/challenges/sort:data_utworzenia/limit:20/strona:1");
        for (int i = 0; i < newest.length(); i++) {
            if (name.equals(newest.getJSONObject(i).getString("name"))) {
                return newest.getJSONObject(i);
            }
        }
        // Reached only when no challenge on the first page has the given name.
        throw new AssertionError(name + " was not created");
    }

    /** Individual distance challenge with every activity type, which is sent as "all". */
    @Test
    public void createsAnIndividualDistanceChallenge() throws Exception {
        start("wizard.solo@example.com");
        // On step 1, radio_1 picks the distance category; on step 2, radio_1 picks the individual
        // choice.
        click(R.id.radio_1);
        next();
        click(R.id.radio_1);
        JSONObject ch = finish("Spring ride");
        assertEquals("MAKE_KM", ch.getString("type"));
        assertEquals(25000, ch.getInt("attribute1"));
        assertEquals("[\"ALL\"]", ch.getJSONArray("activity_types").toString());
        assertTrue(ch.getBoolean("is_participant"));
    }

    /** The time frame's end is picked in the last year its picker offers. */
    @Test
    public void endDatePickedInThePickersRangeIsTaken() throws Exception {
        start("wizard.dates@example.com");
        click(R.id.radio_1);
        next();
        click(R.id.radio_1);
        toTimeFrame("Long ride");
        // Opens the end-date picker, a child fragment tagged date_end.
        click(R.id.date_end);
        DatePickerDialog picker = (DatePickerDialog) w.mPagerAdapter.getCurrentFragment().getChildFragmentManager()
                .findFragmentByTag("date_end");
        // Calendar months are zero-based; this picks December 1 of the last year the picker
        // offers.
        picker.onDayOfMonthSelected(picker.getMaxYear(), Calendar.DECEMBER, 1);
        picker.getDialog().findViewById(R.id.done).performClick();
        next();
        // Accepting the date moves the wizard on to the social-functions step.
        assertTrue(w.mPagerAdapter.getCurrentFragment() instanceof FragmentStep07_socialFunctions);
    }

    /** Group challenge: two groups made, the user's own picked; adding on the settings page is harmless. */
    @Test
    public void createsAGroupChallengeWithTheUsersGroup() throws Exception {
        start("wizard.group@example.com");
        click(R.id.radio_1);
        next();
        click(R.id.radio_2);
        next();
        // Each group is named and then added with bt_1 on the groups page.
        for (String group : new String[]{"Red team", "Blue team"}) {
            type(R.id.met_name, group);
            click(R.id.bt_1);
        }
        next();
        // Position 1 is the second group, Blue team.
        shadowOf((ListView) page().findViewById(R.id.list_group)).performItemClick(1);
        type(R.id.met_name, "Green team");
        // Adding Green team on this page must not add a group: the challenge still ends up with
        // two.
        click(R.id.bt_1);
        JSONObject ch = finish("Team ride");
        assertEquals(2, ch.getJSONArray("groups").length());
        assertEquals("Blue team", ch.getJSONObject("my_group").getString("name"));
    }

    /** Distance as a group, back to step 1 for calories: step 2 rebuilds the wizard for the new choice. */
    @Test
    public void changingTheCategoryAfterAGroupChoiceRebuildsTheSteps() throws Exception {
        start("wizard.back@example.com");
        click(R.id.radio_1);
        next();
        click(R.id.radio_2);
        // Goes back to step 1 after the group choice has already been made.
        w.findViewById(R.id.prev_button).performClick();
        AppHost.run(300);
        click(R.id.radio_3);
        next();
        click(R.id.radio_1);
        // With the individual choice replacing the earlier group one, the pager holds eight pages.
        // The next step is then the allowed-types step rather than a group page.
        assertEquals(8, w.mPagerAdapter.getCount());
        next();
        assertTrue(w.mPagerAdapter.getCurrentFragment() instanceof FragmentStep03_DozwoloneTypyAktywnosci);
    }
}
