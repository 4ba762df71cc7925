package com.velralia.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.notifications.NotificationsActivity_;
import com.velralia.util.Prefs_;
import com.weldatro.Experimental.ExperimentalLogoutActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetRequestTest {

    private Prefs_ prefs;

    @Before
    public void setUp() {
        AppHost.start();
        GetRequest.loginAttemps = 0;
        prefs = new Prefs_(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aRejectedSignatureLogsInAgainAndRepeatsTheRequest() throws Exception {
        AppHost.signIn("stale@example.com");
        String token = prefs.userToken().get();
        prefs.userToken().put("stale-token");

        NotificationsActivity_ activity = Robolectric.buildActivity(NotificationsActivity_.class).setup().get();
        AppHost.run(2000);

        assertEquals(token, prefs.userToken().get());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_news_count)).getText().toString());
    }

    @Test
    public void twoFailedReloginsOpenTheLogoutScreen() throws Exception {
        AppHost.signIn("changed@example.com");
        prefs.edit().userToken().put("stale-token").userPass().put("changed-elsewhere").apply();

        NotificationsActivity_ activity = Robolectric.buildActivity(NotificationsActivity_.class).setup().get();
        AppHost.run(3000);

        boolean logout = false;
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            logout |= ExperimentalLogoutActivity_.class.getName().equals(i.getComponent().getClassName());
        }
        assertEquals(true, logout);
        assertNotEquals("1", ((TextView) activity.findViewById(R.id.tv_news_count)).getText().toString());
    }
}
