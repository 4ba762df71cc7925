/*
 * Checks how the notifications start screen handles sign-in state and app-wide broadcasts. A
 * signed-in user gets the start fragment, the toolbar title and the unread badge. With no session,
 * or with a user id that has no profile row, the screen finishes and starts the login screen. A
 * third test sends the profile-updated and kill-switch broadcasts to a live screen, and tearDown
 * pauses any screen kept in home.
 */
package com.velralia.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.db.OrmDbHelper;
import com.velralia.login.LoginActivity_;
import com.velralia.main.StartScreenFragment_;
import com.velralia.model.Profile;
import com.velralia.util.Prefs_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {

    private ActivityController<NotificationsActivity_> home;

    @Before
    public void setUp() {
        AppHost.start();
    }

    @After
    public void tearDown() {
        // the start screen leaves the Otto bus, which outlives the test
        if (home != null) {
            home.pause();
        }
    }

    @Test
    public void signedInUserGetsTheStartScreenDrawerAndUnreadBadge() throws Exception {
        AppHost.signIn("opener@example.com");
        home = Robolectric.buildActivity(NotificationsActivity_.class).setup();
        NotificationsActivity_ activity = home.get();
        AppHost.run(1500);

        assertFalse(activity.isFinishing());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof StartScreenFragment_);
        assertEquals(activity.getString(R.string.new_workout), ((TextView) activity.findViewById(R.id.my_toolbar_title)).getText().toString());
        // The toolbar shows the new-workout title as text while the logo view is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_logo).getVisibility());
        // a new account has one server nudge (complete your profile)
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_news_count)).getText().toString());
        // The badge text and the stored pending count must agree at 1.
        assertEquals(1, new Prefs_(activity).whatsNewPendingNumber().get().intValue());
    }

    @Test
    public void loginGuardSendsToLoginWithoutSessionOrProfileRow() {
        // No sign-in has happened in this test, so the guard must end the screen at once.
        NotificationsActivity_ noSession = Robolectric.buildActivity(NotificationsActivity_.class).setup().get();
        assertTrue(noSession.isFinishing());
        assertTrue(started(noSession, LoginActivity_.class));

        // A user id of 4242 with no Profile row behind it still counts as no session.
        new Prefs_(RuntimeEnvironment.getApplication()).userId().put(4242L);
        NotificationsActivity_ noRow = Robolectric.buildActivity(NotificationsActivity_.class).setup().get();
        assertTrue(noRow.isFinishing());
        assertTrue(started(noRow, LoginActivity_.class));
    }

    /**
     * Drains the activities started from this screen and reports whether any of them targets the
     * given class. Each intent it reads is consumed, so a second call on the same screen sees only
     * what remains.
     */
    private static boolean started(Activity from, Class<?> type) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (type.getName().equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void killSwitchFinishesAndProfileUpdateRefreshesTheDrawer() throws Exception {
        AppHost.signIn("switch@example.com");
        home = Robolectric.buildActivity(NotificationsActivity_.class).setup();
        NotificationsActivity_ activity = home.get();
        AppHost.run(1500);
        Dao<Profile, Long> profiles = OpenHelperManager.getHelper(activity, OrmDbHelper.class).getDao(Profile.class);
        // The profile is edited directly in the database, so only the broadcast below tells the
        // screen to reload it.
        Profile me = profiles.queryForId(new Prefs_(activity).userId().get());
        me.setName("Renamed");
        profiles.update(me);

        activity.sendBroadcast(new Intent("com.velralia.Settings.PROFILE_UPDATED"));
        AppHost.run(100);
        // The drawer name is read after a pause and resume cycle that follows the broadcast.
        home.pause().resume();
        assertEquals("Renamed", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());

        // The kill-switch broadcast with reason logout must finish the screen.
        activity.sendBroadcast(new Intent("com.velralia.Settings.KILL_SWITCH").putExtra("reason", "logout"));
        AppHost.run(100);
        assertTrue(activity.isFinishing());
    }
}
