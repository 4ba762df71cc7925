/*
 * Covers the friend-finding tabs: searching app users by name and inviting one, the empty-result
 * message, and listing phone contacts by address to invite them by e-mail. `Contacts` is an
 * in-memory provider registered under the contacts authority, and `contact` fills it through the
 * content resolver. `tab` finds a list fragment by mode, `search` types and presses Enter, and
 * `rows` and `tapAdd` read or act on the visible rows. `invitations` checks the invited peer's
 * team invitations on the server.
 */
package com.velralia.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.notifications.NotificationsActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FriendsListFragmentTest {

    /** The phone's contacts: e-mail data rows joined with their contact's name, as the platform gives them. */
    public static class Contacts extends AppHost.Provider {
        /**
         * Created in `onCreate`; the other overrides assume it has already run.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that is gone when the provider is dropped.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, display_name TEXT, photo_id INTEGER, data1 TEXT,"
                    + " data4 TEXT, contact_id INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The URI is ignored, so every contacts URI reads this one table with the caller's
            // projection, selection and order.
            return db.query("data", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id to the URI; a failed insert gives id -1.
            return ContentUris.withAppendedId(uri, db.insert("data", null, values));
        }

    }

    @Before
    public void setUp() {
        AppHost.start();
    }

    /**
     * Walks the child fragments of the container's pager and casts each one, so a child of any
     * other type throws ClassCastException.
     */
    static FriendsListFragment_ tab(AddNewFriendsActivity_ a, int mode) {
        for (Fragment f : a.getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().getFragments())
            if (((FriendsListFragment_) f).mode == mode) return (FriendsListFragment_) f;
        throw new AssertionError("no tab " + mode);
    }

    /** Searches the tab for the text, as the user does: typing it and pressing Enter. */
    static void search(FriendsListFragment_ tab, String text) {
        EditText query = (EditText) tab.getView().findViewById(R.id.et_search);
        query.setText(text);
        // Only the key-down event is sent; the assertions expect this to start the search.
        query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppHost.run(1500);
    }

    /**
     * Each entry is the list of texts in one visible row, for example "[Dax ]", so rows scrolled
     * out of view are not included.
     */
    private static List<String> rows(FriendsListFragment_ tab) {
        List<String> out = new ArrayList<>();
        ListView list = (ListView) tab.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) out.add(AppHost.texts(list.getChildAt(i)).toString());
        return out;
    }

    /**
     * Taps the add icon on each visible row whose texts contain the name, not just the first.
     */
    private static void tapAdd(FriendsListFragment_ tab, String who) {
        ListView list = (ListView) tab.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++)
            if (AppHost.texts(list.getChildAt(i)).toString().contains(who)) list.getChildAt(i).findViewById(R.id.iv_add).performClick();
        AppHost.run(1000);
    }

    /**
     * Returns the peer's team-invitation notifications from the server as raw JSON text for a
     * substring check.
     */
    private static String invitations(Peer p) throws Exception {
        return p.get("/users/notifications/types:TEAM_INVITATION").getJSONArray("result").toString();
    }

    @Test
    public void findFriendsFromMyFriendsTabInvitesSomeoneFoundBySearch() throws Exception {
        // Cal is registered so the search for "dax" has a non-matching user to leave out.
        Peer.register("cal.search@example.com", "Cal");
        Peer dax = Peer.register("dax.search@example.com", "Dax");
        Peer.signIn("me.search@example.com", "Ann");
        NotificationsActivity_ home = Robolectric.buildActivity(NotificationsActivity_.class).setup().get();
        AppHost.run(1000);
        home.findViewById(R.id.tv_my_profile).performClick();
        AppHost.run(1000);
        ((FullProfileFragment_) home.getSupportFragmentManager().findFragmentById(R.id.container)).pager.setCurrentItem(6);
        AppHost.run(500);
        shadowOf(home).clickMenuItem(R.id.action_invite_friends);
        AddNewFriendsActivity_ a = AppHost.next(home, AddNewFriendsActivity_.class);
        AppHost.run(1500);
        FriendsListFragment_ search = tab(a, FriendsListFragment.MODE_APP);

        search(search, "dax");
        // Exactly one row is expected, so Cal was filtered out by the query.
        assertEquals("[[Dax ]]", rows(search).toString());

        tapAdd(search, "Dax");
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertTrue(invitations(dax).contains("\"first_name\":\"Ann\""));
    }

    @Test
    public void aSearchWithNoMatchSaysSoAndTheNextMatchIsListedAgain() throws Exception {
        Peer.register("dax.none@example.com", "Dax");
        Peer.signIn("me.none@example.com", "Ann");
        AddNewFriendsActivity_ a = Robolectric.buildActivity(AddNewFriendsActivity_.class).setup().get();
        AppHost.run(1500);
        FriendsListFragment_ search = tab(a, FriendsListFragment.MODE_APP);

        search(search, "nobody");
        // With no match, the empty-state layout shows its message text.
        assertEquals("[Brak wyników]", AppHost.texts(search.getView().findViewById(R.id.layout_no_items)).toString());

        search(search, "dax");
        // A later search with results must hide the empty-state layout again.
        assertFalse(search.getView().findViewById(R.id.layout_no_items).isShown());
        assertEquals("[[Dax ]]", rows(search).toString());
    }

    @Test
    public void contactsTabListsEachAddressOnceAndInvitesByEmail() throws Exception {
        Peer cid = Peer.register("cid.contacts@example.com", "Cid");
        Peer.signIn("me.contacts@example.com", "Ann");
        // The provider must be registered before any contact is inserted and before the activity
        // reads contacts.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        contact("Zoe", "zoe@example.com");
        contact("Cid", "cid.contacts@example.com");
        // The same address again in a different case, and then a contact with an empty address,
        // test deduplication and skipping of blank addresses.
        contact("Cid", "CID.contacts@example.com");
        contact("Nobody", "");
        AddNewFriendsActivity_ a = Robolectric.buildActivity(AddNewFriendsActivity_.class).setup().get();
        AppHost.run(1500);
        ((AddNewFriendsFragment_) a.getSupportFragmentManager().findFragmentById(R.id.container)).pager.setCurrentItem(1);
        AppHost.run(500);
        FriendsListFragment_ contacts = tab(a, FriendsListFragment.MODE_CONTACTS);

        // Four contacts inserted give two rows: Cid once despite two case variants, Zoe, and no
        // row for the empty address. The expected order puts Cid first.
        assertEquals("[[Cid , cid.contacts@example.com], [Zoe , zoe@example.com]]", rows(contacts).toString());
        tapAdd(contacts, "Cid");
        assertTrue(invitations(cid).contains("\"first_name\":\"Ann\""));
    }

    /**
     * Writes only a display name and an e-mail address into the fake provider, through the
     * platform's e-mail content URI.
     */
    private static void contact(String name, String email) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        v.put(ContactsContract.CommonDataKinds.Email.DATA, email);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(ContactsContract.CommonDataKinds.Email.CONTENT_URI, v);
    }
}
