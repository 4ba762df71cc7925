package com.velralia.goals;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.velralia.AppHost;
import com.velralia.util.DateUtils;
import com.velralia.workouts.TestUser;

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
        TestUser.manual("RUNNING", 5000, 1800, DateUtils.parseDate(System.currentTimeMillis(), true));
        FragmentGoals goals = TestUser.profileTab(3, FragmentGoals.class);
        assertEquals(View.VISIBLE, goals.layoutMask.getVisibility());

        goals.btnTarget.performClick();
        goals.np1.setValue(10);
        shadowOf(goals.np1).getOnValueChangeListener().onValueChange(goals.np1, 0, 10);
        goals.dialog.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.run(1500);

        assertEquals("5/10", goals.tvWeek.getText().toString());
        assertEquals("5/40", goals.tvMonth.getText().toString());
        assertEquals(View.GONE, goals.layoutMask.getVisibility());
    }
}
