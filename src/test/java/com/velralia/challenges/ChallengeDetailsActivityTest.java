/*
 * Drives the challenge details screen against the stub backend. Each test signs in through
 * AppHost, often creates a challenge as one account and opens it as another. It then clicks the
 * join, quit and invite buttons or works the group picker. It checks both the texts on screen and
 * what the server now reports. open builds the activity from the server's copy of a challenge,
 * joinAndPick and choose work the picker dialog, and myGroup reads back the group the server put
 * the user in. AppHost.run follows each click so the posted requests and screen updates finish
 * before anything is asserted.
 */
package com.velralia.challenges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.velralia.AppHost;
import com.velralia.Drive;
import com.velralia.R;
import com.velralia.model.Challenge;
import com.velralia.team.AddNewFriendsActivity_;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChallengeDetailsActivityTest {

    private ChallengeDetailsActivity_ d;

    @Before
    public void setUp() {
        // Runs before every test, so the stub backend is up before any sign-in or request.
        AppHost.start();
    }

    /** Opens a challenge as the lists do, with the list's copy of it. */
    private void open(long id) throws Exception {
        // Fetches the challenge as the server gives it and turns it into the model with Gson, so
        // the activity gets the same kind of object a list row passes in the ch extra.
        Challenge ch = new Gson().fromJson(Drive.get("/challenges/" + id).toString(), Challenge.class);
        Intent intent = ChallengeDetailsActivity_.intent(RuntimeEnvironment.getApplication()).ch(ch).get();
        // setup takes the activity through create, start and resume; the run that follows lets its
        // loading requests answer before the screen is read.
        d = Robolectric.buildActivity(ChallengeDetailsActivity_.class, intent).setup().get();
        AppHost.run(1500);
    }

    private List<String> screen() {
        return AppHost.texts(d.getWindow().getDecorView());
    }

    private static void name(String first, String last) throws Exception {
        // The body holds only the two name fields; the ranking asserts then expect the first and
        // last name joined by a space.
        Map<String, String> p = new HashMap<>();
        p.put("first_name", first);
        p.put("last_name", last);
        Drive.post("/users/profile", p);
    }

    /** A challenge made by the signed-in user, who joins the first of the groups given. */
    private static long create(String type, boolean newGroups, String... groups) throws Exception {
        Map<String, Object> b = new HashMap<>();
        // nanoTime makes each name unique, so several challenges of one type can be made in one
        // run.
        b.put("name", type + " " + System.nanoTime());
        b.put("type", type);
        b.put("attribute1", 50000);
        b.put("start", "2024-01-01 00:00:00");
        b.put("end", "2099-12-31 00:00:00");
        // new_groups decides the picker's create-new entry: true puts it first, false leaves only
        // the given groups, as the picker tests check.
        b.put("new_groups", newGroups);
        List<Map<String, Object>> gs = new ArrayList<>();
        for (String g : groups) {
            Map<String, Object> group = new HashMap<>();
            group.put("name", g);
            // my_group is true only for the first group, because gs is empty only then; with no
            // groups given, nothing is marked.
            group.put("my_group", gs.isEmpty());
            gs.add(group);
        }
        b.put("groups", gs);
        return Drive.post("/challenges/", b).getJSONObject("result").getLong("id");
    }

    private MaterialDialog joinAndPick() {
        d.findViewById(R.id.btn_join).performClick();
        AppHost.run(1000);
        // The cast throws if the newest dialog is not a MaterialDialog.
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        return picker;
    }

    /** The picker's rows, between its title and its button. */
    private static List<String> items(MaterialDialog picker) {
        List<String> texts = AppHost.texts(picker.getWindow().getDecorView());
        // Drops the first text, the title, and the last, the button: title, North side, South
        // side, Choose gives North side and South side. With fewer than two texts subList throws.
        return texts.subList(1, texts.size() - 1);
    }

    private void choose(MaterialDialog picker, String item) {
        // The row is selected first and the choose button pressed second; each tap must find its
        // text on the shown dialog or the assert fails.
        assertTrue(Drive.tap(picker.getWindow().getDecorView(), item));
        assertTrue(Drive.tap(picker.getWindow().getDecorView(), d.getString(R.string.choose)));
        AppHost.run(1500);
    }

    private String myGroup(long id) throws Exception {
        // Reads my_group.name from the server's challenge; a JSON exception is thrown when the
        // user is in no group.
        return ((JSONObject) Drive.get("/challenges/" + id)).getJSONObject("my_group").getString("name");
    }

    /** Description and ranking: the top list names the participants; a group row lists its members. */
    @Test
    public void detailsShowTheRankingAndAGroupItsMembers() throws Exception {
        AppHost.signIn("ranked@example.com");
        name("Ann", "Ranked");
        // A distance challenge with no groups, so the top list holds only what the server ranks,
        // including the author named just above.
        open(create("MAKE_KM", false));
        List<String> texts = screen();
        assertTrue(texts.contains("Leave"));
        assertTrue(texts.contains("Ann Ranked"));

        open(create("COMPETITION_DISTANCE", false, "North side", "South side"));
        ((ViewPager) d.findViewById(R.id.pager)).setCurrentItem(1);
        assertTrue(Drive.tap(d.findViewById(R.id.pager), "North side"));
        AppHost.run(1500);
        // Tapping a group fills the container with its members, among them the author, who joined
        // North side as the first group.
        assertTrue(AppHost.texts(d.findViewById(R.id.container)).contains("Ann Ranked"));
    }

    /** Join a social challenge, then leave it: the progress, the buttons and the server follow. */
    @Test
    public void joinThenLeaveASocialChallenge() throws Exception {
        AppHost.signIn("social.author@example.com");
        long id = create("SOCIAL_DISTANCE", false);
        // Switching accounts makes the joiner someone who is not yet taking part, so the join
        // button is offered.
        AppHost.signIn("joiner@example.com");
        open(id);
        assertTrue(screen().contains("0 / 50"));
        d.findViewById(R.id.btn_join).performClick();
        AppHost.run(1500);
        assertTrue(screen().contains("Leave"));
        // Asks the server directly, so the join is checked at the backend and not only on the
        // buttons.
        assertTrue(((JSONObject) Drive.get("/challenges/" + id)).getBoolean("is_participant"));

        d.findViewById(R.id.btn_quit).performClick();
        AppHost.run(300);
        // The quit button only opens a confirmation; leaving happens when its confirm text is
        // tapped.
        assertTrue(Drive.tap(Drive.dialog(), d.getString(R.string.challenge_quit)));
        AppHost.run(1500);
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_join).getVisibility());
        // After leaving, the server keeps the entry with status RESIGN, and the join button is
        // visible again.
        assertEquals("RESIGN", ((JSONObject) Drive.get("/challenges/" + id)).getString("status"));
    }

    /** Joining redraws the details: the icon bar still holds one icon per activity type of the challenge. */
    @Test
    public void joiningKeepsOneIconPerActivityType() throws Exception {
        AppHost.signIn("icons@example.com");
        // Challenge 2 already exists on the stub backend with the group North side, which the
        // picker offers.
        open(2);
        choose(joinAndPick(), "North side");
        assertTrue(screen().contains("Invite"));
        ViewGroup icons = (ViewGroup) d.findViewById(R.id.layout_icons_bar);
        assertEquals(3, icons.getChildCount());
    }

    /** A group challenge offers its groups and a new one; the picked group is the one joined. */
    @Test
    public void joinAGroupChallengeInAnExistingGroup() throws Exception {
        AppHost.signIn("grouper.author@example.com");
        // new_groups is true, so the create-new entry comes before the existing groups.
        long id = create("COMPETITION_DISTANCE", true, "North side", "South side");
        AppHost.signIn("grouper@example.com");
        open(id);
        MaterialDialog picker = joinAndPick();
        assertEquals(Arrays.asList(d.getString(R.string.create_new_group), "North side", "South side"), items(picker));
        choose(picker, "South side");
        assertEquals("South side", myGroup(id));
        assertTrue(screen().contains("Invite"));
    }

    /** With no groups yet, the picker still offers a new group, and the user's group is made. */
    @Test
    public void aChallengeWithoutGroupsOffersANewOne() throws Exception {
        AppHost.signIn("nogroups.author@example.com");
        // No groups are given, so the create-new entry is the picker's only row.
        long id = create("COMPETITION_DISTANCE", true);
        AppHost.signIn("nogroups.joiner@example.com");
        open(id);
        MaterialDialog picker = joinAndPick();
        assertEquals(Arrays.asList(d.getString(R.string.create_new_group)), items(picker));
        choose(picker, d.getString(R.string.create_new_group));
        // Choosing the create-new entry opens a second dialog that asks for the group's name, now
        // the newest dialog.
        MaterialDialog naming = (MaterialDialog) ShadowDialog.getLatestDialog();
        naming.getInputEditText().setText("Night riders");
        naming.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        AppHost.run(1500);
        assertEquals("Night riders", myGroup(id));
    }

    /** A challenge that takes no new groups offers only its own. */
    @Test
    public void noNewGroupWhenTheChallengeTakesNone() throws Exception {
        AppHost.signIn("closed.author@example.com");
        long id = create("COMPETITION_DISTANCE", false, "Old guard", "New guard");
        AppHost.signIn("closed.joiner@example.com");
        open(id);
        MaterialDialog picker = joinAndPick();
        assertEquals(Arrays.asList("Old guard", "New guard"), items(picker));
        choose(picker, "Old guard");
        assertEquals("Old guard", myGroup(id));
    }

    /** Invite: the friend list for the challenge offers my friend, and the tap sends the invitation. */
    @Test
    public void inviteAFriendToTheChallenge() throws Exception {
        // signIn returns the account's id, used in the invite paths below.
        long friend = AppHost.signIn("invitee@example.com");
        name("Ivy", "Invitee");
        long me = AppHost.signIn("inviter@example.com");
        // Each account posts an invite to the other, switching sessions with Drive.login, so the
        // pair are friends before the challenge's invite list is asked for.
        Drive.post("/users/" + friend + "/invite", null);
        Drive.login("invitee@example.com");
        Drive.post("/users/" + me + "/invite", null);
        Drive.login("inviter@example.com");
        // Joining challenge 3 first gives the details screen its invite button; the other tests
        // show Invite only after a join.
        Drive.post("/challenges/3/join", null);
        open(3);
        d.findViewById(R.id.btn_invite).performClick();
        AddNewFriendsActivity_ invite = AppHost.next(d, AddNewFriendsActivity_.class);
        AppHost.run(1500);
        // The add button is looked up inside the row showing the friend's name, so that row's
        // button is pressed.
        View row = row(invite.findViewById(R.id.container), "Ivy Invitee");
        row.findViewById(R.id.iv_add).performClick();
        AppHost.run(1000);
        // Reads the challenge's friend list back from the server; entry 0 of portal must now be
        // marked invited.
        String url = "/users/invitations/friends/for:CHALLENGE/challenge_id:3/type:PORTAL/limit:20/page:1";
        assertTrue(((JSONObject) Drive.get(url)).getJSONArray("portal").getJSONObject(0).getBoolean("invited"));
    }

    /** The list row that shows the text. */
    private static View row(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            // Climbs parents until the parent is an AdapterView, so the whole row is returned; the
            // text must sit inside such a list, or the climb runs past the root and throws.
            while (!(v.getParent() instanceof AdapterView)) {
                v = (View) v.getParent();
            }
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = row(((ViewGroup) v).getChildAt(i), text);
                if (r != null) {
                    return r;
                }
            }
        }
        // null when nothing in this subtree shows the text.
        return null;
    }
}
