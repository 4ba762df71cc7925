/*
 * Robolectric test of the rating prompt shown after saving workouts. save() opens the note screen
 * for the same tracked ride and presses Save. next() reports where that led: by component class
 * name, or by data URI for an implicit intent. The first two saves lead to the start screen, and
 * the third asks for a rating whose OK opens the store page and sets the didUserRated preference.
 * A later save goes straight back to the start screen.
 */
package com.weldatro.Rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.notifications.NotificationsActivity_;
import com.velralia.tracker.WorkoutNoteActivity_;
import com.velralia.util.Prefs_;
import com.velralia.util.Timer;
import com.velralia.workouts.TestUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeadswinesRatingWatcherTest {

    private Timer ride;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppHost.signIn("rating@example.com");
        ride = TestUser.tracked("2024-05-13 10:00:00", 5);
    }

    /** Saves the finished ride on its note screen, as the tracker's summary leads there. */
    private WorkoutNoteActivity_ save() {
        WorkoutNoteActivity_ note = Robolectric.buildActivity(WorkoutNoteActivity_.class,
                WorkoutNoteActivity_.intent(RuntimeEnvironment.getApplication()).t(ride).get()).setup().get();
        shadowOf(note).clickMenuItem(R.id.action_save);
        return note;
    }

    private static String next(WorkoutNoteActivity_ from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        // An explicit intent is named by its class. The store link has no component, so its data
        // string is returned instead.
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString();
    }

    @Test
    public void thirdSavedWorkoutAsksForARatingThatOpensThePlayStore() {
        for (int i = 0; i < 2; i++) assertEquals(NotificationsActivity_.class.getName(), next(save()));

        WorkoutNoteActivity_ third = save();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals("market://details?id=com.velralia", next(third));
        assertTrue(new Prefs_(third).didUserRated().get());
        assertEquals(NotificationsActivity_.class.getName(), next(save()));
    }
}
