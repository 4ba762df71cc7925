/*
 * Robolectric tests of the friend actions on a profile: inviting a stranger, and removing a friend
 * after a confirm dialog. The class also holds two navigation helpers shared with
 * FullProfileFragmentTest. found searches the find-friends tab and opens the first hit.
 * friendsProfile walks from the start screen to my profile's Friends tab and opens the first
 * friend, optionally after cutting the network.
 */
package com.velralia.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.notifications.NotificationsActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileDetailsFragmentTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void addFriendOnAStrangersProfileSendsAnInvitation() throws Exception {
        Peer cob = Peer.register("cob.invite@example.com", "Cob");
        long me = Peer.signIn("me.invite@example.com", "Ann");
        AddNewFriendsActivity_ a = Robolectric.buildActivity(AddNewFriendsActivity_.class).setup().get();
        AppHost.run(1500);
        // found leaves the stranger's profile in the activity's container, so the button clicked
        // next belongs to that profile.
        found(a, "Cob");

        a.findViewById(R.id.layout_friends).performClick();
        AppHost.run(1000);

        assertTrue(AppHost.texts(a.findViewById(R.id.container)).contains("Invitation sent"));
        // The check reads Cob's invitation notifications as Cob. The trailing comma keeps an id
        // such as 12 from matching inside 123.
        String invitations = cob.get("/users/notifications/types:TEAM_INVITATION").getJSONArray("result").toString();
        assertTrue(invitations, invitations.contains("\"id\":" + me + ","));
    }

    @Test
    public void removeFriendAsksFirstThenEndsTheFriendship() throws Exception {
        Peer bea = Peer.register("bea.remove@example.com", "Bea");
        bea.befriend(Peer.signIn("me.remove@example.com", "Ann"));
        ProfileDetailsActivity_ a = friendsProfile();

        a.findViewById(R.id.layout_friends).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // NEGATIVE must leave the friendship in place, so Bea still has exactly one friend. Only
        // the second click, confirmed with POSITIVE, brings the count to zero.
        confirm.getActionButton(DialogAction.NEGATIVE).performClick();
        AppHost.run(500);
        assertEquals(1, bea.get("/users/friends").getJSONArray("result").length());

        a.findViewById(R.id.layout_friends).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.run(1000);
        assertEquals(0, bea.get("/users/friends").getJSONArray("result").length());
    }

    /** Searches find-friends for the name and opens the first person found; the profile shown. */
    static FullProfileFragment_ found(AddNewFriendsActivity_ a, String name) {
        FriendsListFragment_ search = FriendsListFragmentTest.tab(a, FriendsListFragment.MODE_APP);
        FriendsListFragmentTest.search(search, name);
        ListView people = (ListView) search.getView().findViewById(android.R.id.list);
        // Taps row 0, the first person found; the cast below assumes that tap put a
        // FullProfileFragment_ into the container.
        people.performItemClick(people.getChildAt(0), 0, 0);
        AppHost.run(1500);
        return (FullProfileFragment_) a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The first friend's profile, opened from the Friends tab of my profile. */
    static ProfileDetailsActivity_ friendsProfile() {
        return friendsProfile(false);
    }

    /** The same, with the network gone (offline) once the Friends tab is shown, before the tap. */
    static ProfileDetailsActivity_ friendsProfile(boolean offline) {
        NotificationsActivity_ home = Robolectric.buildActivity(NotificationsActivity_.class).setup().get();
        AppHost.run(1000);
        home.findViewById(R.id.tv_my_profile).performClick();
        AppHost.run(1000);
        FullProfileFragment_ tabs = (FullProfileFragment_) home.getSupportFragmentManager().findFragmentById(R.id.container);
        // Page 6 of the pager holds the Friends list, the TeamFragment searched for below.
        tabs.pager.setCurrentItem(6);
        AppHost.run(1000);
        // Cutting the network here, after the Friends list has loaded, keeps the list on screen
        // while the friend's profile must open without a connection.
        if (offline)
            shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Every TeamFragment among the pager's children gets a tap on its first row.
        // findViewHolderForAdapterPosition returns null if that row is not laid out, which fails
        // the test with an exception.
        for (Fragment tab : tabs.getChildFragmentManager().getFragments())
            if (tab instanceof TeamFragment)
                ((RecyclerView) tab.getView().findViewById(R.id.recycled_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The profile activity started by the tap is taken with AppHost.next before the run lets
        // it load.
        ProfileDetailsActivity_ profile = AppHost.next(home, ProfileDetailsActivity_.class);
        AppHost.run(1500);
        return profile;
    }
}
