/*
 * Checks the profile's goals tab. It covers setting a weekly target through the goal dialog, how
 * progress is shown against it, and that a later dialog starts from the values its pickers show.
 * The pickers are moved with setValue and their change listener is called by hand. The positive
 * button then posts the goal, and AppHost.run lets the reply reach the screen.
 */
package com.velralia.goals;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.velralia.AppHost;
import com.velralia.Drive;
import com.velralia.util.DateUtils;
import com.velralia.workouts.TestUser;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentGoalsTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void weeklyDistanceGoalShowsThisWeeksAndThisMonthsProgress() throws Exception {
        AppHost.signIn("goals@example.com");
        // One manual workout dated now, so it counts in both this week and this month.
        TestUser.manual("RUNNING", 5000, 1800, DateUtils.parseDate(System.currentTimeMillis(), true));
        FragmentGoals goals = TestUser.profileTab(3, FragmentGoals.class);
        assertEquals(View.VISIBLE, goals.layoutMask.getVisibility());

        goals.btnTarget.performClick();
        goals.np1.setValue(10);
        // setValue does not call the change listener, so the test calls it to pass the new value
        // on as a user's swipe would.
        shadowOf(goals.np1).getOnValueChangeListener().onValueChange(goals.np1, 0, 10);
        goals.dialog.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.run(1500);

        assertEquals("5/10", goals.tvWeek.getText().toString());
        // The month figure expected is four times the weekly target of 10.
        assertEquals("5/40", goals.tvMonth.getText().toString());
        assertEquals(View.GONE, goals.layoutMask.getVisibility());
    }

    /** A second goal set without moving the pickers is what they show, not what an earlier dialog's pickers were moved to. */
    @Test
    public void untouchedPickersPostWhatTheyShowNotAnEarlierDialogsValues() throws Exception {
        AppHost.signIn("goals.fresh@example.com");
        FragmentGoals goals = TestUser.profileTab(3, FragmentGoals.class);
        goals.btnTarget.performClick();
        goals.np1.setValue(10);
        shadowOf(goals.np1).getOnValueChangeListener().onValueChange(goals.np1, 0, 10);
        goals.dialog.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.run(1500);

        // Moves to another goal before reopening the dialog; its pickers must show 0, not the 10
        // set earlier.
        goals.btn4.performClick();
        goals.btnTarget.performClick();
        assertEquals(0, goals.np1.getValue());
        assertEquals(0, goals.np2.getValue());
        goals.dialog.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.run(1500);

        JSONArray posted = (JSONArray) Drive.get("/users/goals");
        // Only goals of type ACTIVITIES_COUNT are checked; if none is posted the loop asserts
        // nothing and only the count of two holds.
        for (int i = 0; i < posted.length(); i++)
            if ("ACTIVITIES_COUNT".equals(posted.getJSONObject(i).getString("type")))
                assertEquals(0, posted.getJSONObject(i).getJSONObject("week").getInt("target"));
        assertEquals(2, posted.length());
    }
}
