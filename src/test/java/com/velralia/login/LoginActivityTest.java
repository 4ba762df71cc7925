package com.velralia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.db.OrmDbHelper;
import com.velralia.info.FirstStepsActivity_;
import com.velralia.model.Profile;
import com.velralia.notifications.NotificationsActivity_;
import com.velralia.util.Prefs_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity_ activity;
    private Prefs_ prefs;

    @Before
    public void setUp() {
        AppHost.start();
        activity = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        prefs = new Prefs_(activity);
    }

    private void submit(String email, String password) {
        ((EditText) activity.findViewById(R.id.et_login)).setText(email);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        AppHost.run(1500);
    }

    @Test
    public void registerStoresTheSessionAndOpensFirstSteps() throws Exception {
        activity.findViewById(R.id.btn_new_account).performClick();
        submit("new.rider@example.com", AppHost.PASSWORD);

        assertTrue(prefs.userId().get() > 0);
        assertEquals("new.rider@example.com", prefs.userEmail().get());
        Dao<Profile, Long> profiles = OpenHelperManager.getHelper(activity, OrmDbHelper.class).getDao(Profile.class);
        Profile stored = profiles.queryForId(prefs.userId().get());
        assertNotNull(stored);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FirstStepsActivity_.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginAfterFirstStepsOpensTheNewWorkoutScreen() throws Exception {
        AppHost.signIn("rider@example.com");
        prefs.clear();
        prefs.edit().firstSteps().put(true).apply();

        submit("rider@example.com", AppHost.PASSWORD);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationsActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(5, next.getIntExtra("fragmentToOpen", 0));
    }
}
