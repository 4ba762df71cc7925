/*
 * Checks that the main screen's promotion check opens a promotion and that its details item opens
 * the promotion's site. It also checks that ticking the don't-show-again box stops the next check
 * from opening anything. The check runs in UpdateService_, which Robolectric records but does not
 * run, so runCommercialsCheck finds its intent and runs it by hand.
 */
package com.velralia.commercials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;

import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.network.UpdateService_;
import com.velralia.notifications.NotificationsActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommercialActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.start();
    }

    /** Runs the promotion check the main screen starts, as Android would. */
    private void runCommercialsCheck() {
        Intent started;
        do {
            // Skips other services the main screen started until the one with the commercials
            // action; if none is recorded, started becomes null and the loop throws.
            started = shadowOf(app).getNextStartedService();
        } while (!UpdateService_.ACTION_COMMERCIALS.equals(started.getAction()));
        // handleIntent runs the service's work at once on the test thread.
        Robolectric.buildIntentService(UpdateService_.class, started).create().handleIntent();
    }

    @Test
    public void promotionOpensOnStartLinksToItsSiteAndCanBeMuted() throws Exception {
        AppHost.signIn("promo@example.com");
        Robolectric.buildActivity(NotificationsActivity_.class).setup();
        AppHost.run(500);
        runCommercialsCheck();

        // The promotion screen is built from the intent the check just started.
        CommercialActivity_ promo = Robolectric.buildActivity(CommercialActivity_.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Bike to work week", promo.getSupportActionBar().getTitle().toString());
        shadowOf(promo).clickMenuItem(R.id.action_details);
        assertEquals("https://example.org/bike-to-work/join", shadowOf(promo).getNextStartedActivity().getDataString());

        ((CheckBox) promo.findViewById(R.id.checkDonShowAgain)).setChecked(true);
        // Starts the main screen and the check again after the box is ticked; this time no
        // activity may be started.
        Robolectric.buildActivity(NotificationsActivity_.class).setup();
        AppHost.run(500);
        runCommercialsCheck();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
