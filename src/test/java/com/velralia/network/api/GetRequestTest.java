/*
 * Exercises GetRequest's handling of a rejected token through the notifications start screen.
 * setUp resets the static re-login counter, and each test plants a stale token before building the
 * screen and letting AppHost.run advance time. One case expects a single re-login to restore the
 * token and finish the request; in the other, re-login fails twice, and the test drives the logout
 * screen and checks which preferences are cleared.
 */
package com.velralia.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.login.LoginActivity_;
import com.velralia.notifications.NotificationsActivity_;
import com.velralia.util.Prefs_;
import com.weldatro.Experimental.ExperimentalLogoutActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GetRequestTest {

    private Prefs_ prefs;
    private ActivityController<NotificationsActivity_> home;

    @Before
    public void setUp() {
        AppHost.start();
        GetRequest.loginAttemps = 0; // static, it outlives earlier tests
        prefs = new Prefs_(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // the start screen leaves the Otto bus, which outlives the test
        if (home != null) {
            home.pause();
        }
    }

    @Test
    public void aRejectedSignatureLogsInAgainAndRepeatsTheRequest() throws Exception {
        AppHost.signIn("stale@example.com");
        String token = prefs.userToken().get();
        // The real token is kept for comparison, then replaced by one the server rejects, which
        // sends the first request down the re-login path.
        prefs.userToken().put("stale-token");

        home = Robolectric.buildActivity(NotificationsActivity_.class).setup();
        AppHost.run(2000);

        assertEquals(token, prefs.userToken().get());
        // The badge showing 1 proves the rejected request was repeated after the re-login and its
        // result reached the screen.
        assertEquals("1", ((TextView) home.get().findViewById(R.id.tv_news_count)).getText().toString());
    }

    @Test
    public void twoFailedReloginsEndInTheLogoutScreen() throws Exception {
        AppHost.signIn("changed@example.com");
        // A changed password makes every re-login fail, and lastUpdate gets a known value so the
        // test can show that logout keeps it.
        prefs.edit().userToken().put("stale-token").userPass().put("changed-elsewhere").lastUpdate().put("2016-01-01 10:00:00").apply();

        home = Robolectric.buildActivity(NotificationsActivity_.class).setup();
        // the count request fails its re-login, is retried a second later and fails again
        AppHost.run(4000);
        ExperimentalLogoutActivity_ logout = AppHost.next(home.get(), ExperimentalLogoutActivity_.class);
        logout.findViewById(R.id.btn_logout).performClick();

        // Logout resets the user id to 0 and the password to empty, keeps lastUpdate and sets
        // firstSteps, then finishes and starts the login screen.
        assertEquals(0L, (long) prefs.userId().get());
        assertEquals("", prefs.userPass().get());
        assertEquals("2016-01-01 10:00:00", prefs.lastUpdate().get());
        assertTrue(prefs.firstSteps().get());
        assertTrue(logout.isFinishing());
        assertEquals(LoginActivity_.class.getName(), shadowOf(logout).getNextStartedActivity().getComponent().getClassName());
    }
}
