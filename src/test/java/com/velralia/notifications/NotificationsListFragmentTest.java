/*
 * Tests the What's new list reached from the start screen's drawer, and provides whatsNew() and
 * row(), which the comment tests reuse. Team invitations are answered from their rows, and the
 * results are checked in the pending count, a toast and the friend lists on the server. An app
 * action row opens settings and leaves nothing pending.
 */
package com.velralia.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.settings.SettingsActivity_;
import com.velralia.team.Peer;
import com.velralia.util.Prefs_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class NotificationsListFragmentTest {

    private NotificationsActivity_ home;

    @Before
    public void setUp() {
        AppHost.start();
    }

    /** Opens What's new from the drawer, as the user does. */
    static RecyclerView whatsNew(NotificationsActivity_ home) {
        home.findViewById(R.id.layout_news).performClick();
        AppHost.run(2000);
        return (RecyclerView) home.findViewById(R.id.recycled_view);
    }

    /**
     * Returns the first laid-out row whose texts contain the given substring; rows not attached to
     * the RecyclerView are not searched, and a miss fails with every text in the list.
     */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (AppHost.texts(list.getChildAt(i)).toString().contains(text)) return list.getChildAt(i);
        throw new AssertionError("no \"" + text + "\" in " + AppHost.texts(list));
    }

    /**
     * Builds the start screen, lets it load for a second, then opens What's new.
     */
    private RecyclerView launch() {
        home = Robolectric.buildActivity(NotificationsActivity_.class).setup().get();
        AppHost.run(1000);
        return whatsNew(home);
    }

    @Test
    public void joinAndRejectAnswerTeamInvitationsAndFriendsPostsFollow() throws Exception {
        Peer bea = Peer.register("bea.news@example.com", "Bea");
        bea.post("/users/statuses", Collections.singletonMap("text", "Hello all"));
        Peer cid = Peer.register("cid.news@example.com", "Cid");
        long me = Peer.signIn("me.news@example.com", "Ann");
        // Two pending invitations, from Bea and Cid, are in place before the screen loads, which
        // gives the count of 2.
        bea.post("/users/" + me + "/invite", null);
        cid.post("/users/" + me + "/invite", null);
        RecyclerView list = launch();
        Prefs_ prefs = new Prefs_(home);
        assertEquals(2, prefs.whatsNewPendingNumber().get().intValue());

        // Accept and reject are tapped back to back and then given 1.5 s to reach the server
        // together.
        row(list, "Bea  invites you").findViewById(R.id.btn_accept).performClick();
        row(list, "Cid  invites you").findViewById(R.id.btn_cancel).performClick();
        AppHost.run(1500);

        assertFalse(AppHost.texts(list).toString().contains("invites you"));
        assertEquals("Bea  is now in your team.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, prefs.whatsNewPendingNumber().get().intValue()); // the trophy for a first friend
        // Bea's friend list gains Ann while Cid's stays empty, showing that only the accepted
        // invitation made a friendship.
        assertEquals(1, bea.get("/users/friends").getJSONArray("result").length());
        assertEquals(0, cid.get("/users/friends").getJSONArray("result").length());
        // Once the two are friends, Bea's earlier status appears in a freshly opened What's new.
        assertTrue(AppHost.texts(whatsNew(home)).contains("Bea  posted a status \"Hello all\""));
    }

    @Test
    public void appActionOpensWhatItAsksForAndGoesAway() throws Exception {
        AppHost.signIn("me.appaction@example.com");
        RecyclerView list = launch();

        // A new account gets a Complete profile row; its accept button starts SettingsActivity_
        // and brings the pending count to 0.
        View action = row(list, "Complete profile");
        action.findViewById(R.id.btn_accept).performClick();
        AppHost.run(1000);

        assertEquals(SettingsActivity_.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, new Prefs_(home).whatsNewPendingNumber().get().intValue());
    }
}
