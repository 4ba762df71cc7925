/*
 * Drives the comment and like flows of What's new against the server with two accounts: Bea,
 * created per test, and Ann, signed in on the device and made Bea's friend in setUp. Each test
 * seeds posts, comments, likes or challenges before whatsNew() builds the start screen, because
 * the list shows what the server holds at that moment. Outcomes are checked both on screen through
 * AppHost.texts and on the server by reading the comment thread as Bea.
 */
package com.velralia.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.velralia.AppHost;
import com.velralia.R;
import com.velralia.challenges.ChallengeDetailsActivity_;
import com.velralia.network.api.PostRequest;
import com.velralia.team.Peer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CommentsListFragmentTest {

    private NotificationsActivity_ home;
    private Peer bea;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // A nanoTime suffix makes both addresses new for every test, so each test starts with
        // accounts that have no earlier posts or friends.
        String run = System.nanoTime() + "@example.com";
        bea = Peer.register("bea." + run, "Bea");
        bea.befriend(Peer.signIn("me." + run, "Ann"));
    }

    /**
     * Builds the start screen anew and opens What's new, so it must be called after the test's
     * server data is in place.
     */
    private RecyclerView whatsNew() {
        home = Robolectric.buildActivity(NotificationsActivity_.class).setup().get();
        AppHost.run(1000);
        return NotificationsListFragmentTest.whatsNew(home);
    }

    /**
     * Types the text into the comment box, taps add and waits 1.5 s for the post to go through.
     */
    private static void comment(android.app.Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.et_comment)).setText(text);
        screen.findViewById(R.id.add_btn).performClick();
        AppHost.run(1500);
    }

    private static void like(RecyclerView list) {
        NotificationsListFragmentTest.row(list, "Hello all").findViewById(R.id.tv_like_btn).performClick();
        AppHost.run(1000);
    }

    /**
     * Reads, as Bea, the comment thread of the given notification id; the tests look at its
     * notification.likes_count and comments array.
     */
    private JSONObject onServer(long post) throws Exception {
        return bea.get("/wall/comments/type:NOTIFICATION/top_foreign_id:" + post).getJSONObject("result");
    }

    /** The newest entry on Bea's wall. */
    private JSONObject beasPost() throws Exception {
        return bea.get("/wall/page:1").getJSONArray("result").getJSONObject(0);
    }

    @Test
    public void likeCommentAndReplyOnAFriendsPost() throws Exception {
        bea.post("/users/statuses", Collections.singletonMap("text", "Hello all"));
        long post = beasPost().getLong("id");
        RecyclerView list = whatsNew();

        like(list);
        assertTrue(AppHost.texts(NotificationsListFragmentTest.row(list, "Hello all")).contains("(1)"));
        // Like works as a toggle: the first tap shows (1), the second takes the like back so the
        // server counts 0, and the third likes again.
        like(list);
        assertEquals(0, onServer(post).getJSONObject("notification").getInt("likes_count"));
        like(list);
        NotificationsListFragmentTest.row(list, "Hello all").findViewById(R.id.tv_comment_btn).performClick();
        CommentsLikesActivity_ thread = AppHost.next(home, CommentsLikesActivity_.class);
        AppHost.run(1500);
        comment(thread, "Nice one");
        // Reply targets the comment just added, so Thanks is sent as a child of Nice one.
        thread.findViewById(R.id.tv_reply_btn).performClick();
        comment(thread, "Thanks");

        String comments = onServer(post).getJSONArray("comments").toString();
        // The pattern requires Nice one first, then a nested comments array holding Thanks, which
        // matches a reply stored under its parent.
        assertTrue(comments, comments.matches(".*\"message\":\"Nice one\".*\"comments\":\\[\\{.*\"message\":\"Thanks\".*"));
        // The thread's own comment button lists who liked the post, and Ann's like from the third
        // tap should appear there.
        thread.findViewById(R.id.tv_comment_btn).performClick();
        AppHost.run(1500);
        assertTrue(AppHost.texts(thread.findViewById(R.id.content)).contains("Ann "));
    }

    @Test
    public void friendsCommentOpensTheThreadInPlaceAndBackReturns() throws Exception {
        // Ann's status goes straight to the server through PostRequest; beasPost() then gives the
        // id of the newest wall entry Bea sees, which is used here as that status.
        new PostRequest("/users/statuses", Collections.singletonMap("text", "Ride tonight"), RuntimeEnvironment.getApplication())
                .loadDataFromNetwork();
        Map<String, Object> c = new HashMap<>();
        c.put("foreign_id", beasPost().getLong("id"));
        c.put("type", "NOTIFICATION");
        c.put("message", "Count me in");
        bea.post("/wall/comments", c);
        RecyclerView list = whatsNew();

        NotificationsListFragmentTest.row(list, "Bea  commented").findViewById(R.id.content_parent).performClick();
        AppHost.run(1500);
        // Tapping a commented row shows the thread inside the start screen's container instead of
        // starting an activity, and back must bring the list fragment back.
        assertTrue(AppHost.texts(home.findViewById(R.id.container)).contains("Count me in"));

        home.onBackPressed();
        AppHost.run(500);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NotificationsListFragment);
    }

    @Test
    public void likesOfAThreadOpenedInPlaceOpenTheLikesList() throws Exception {
        new PostRequest("/users/statuses", Collections.singletonMap("text", "Ride tonight"), RuntimeEnvironment.getApplication())
                .loadDataFromNetwork();
        long post = beasPost().getLong("id");
        Map<String, Object> c = new HashMap<>();
        c.put("foreign_id", post);
        c.put("type", "NOTIFICATION");
        c.put("message", "Count me in");
        bea.post("/wall/comments", c);
        bea.post("/wall/likes/type:NOTIFICATION/is_like:true/foreign_id:" + post, null);
        RecyclerView list = whatsNew();
        NotificationsListFragmentTest.row(list, "Bea  commented").findViewById(R.id.content_parent).performClick();
        AppHost.run(1500);

        // In a thread shown in place, the comment button opens CommentsLikesActivity_, whose
        // content lists Bea for her like.
        home.findViewById(R.id.tv_comment_btn).performClick();
        CommentsLikesActivity_ likes = AppHost.next(home, CommentsLikesActivity_.class);
        AppHost.run(1500);
        assertTrue(AppHost.texts(likes.findViewById(R.id.content)).contains("Bea "));
    }

    @Test
    public void newChallengesThreadNamesItAndOpensIt() throws Exception {
        Map<String, Object> ch = new HashMap<>();
        ch.put("name", "Spring ride");
        ch.put("type", "MAKE_KM");
        ch.put("start", "2026-01-01 00:00:00");
        ch.put("end", "2036-01-01 00:00:00");
        ch.put("attribute1", 100000);
        bea.post("/challenges", ch);
        RecyclerView list = whatsNew();
        NotificationsListFragmentTest.row(list, "Spring ride").findViewById(R.id.tv_comment_btn).performClick();
        CommentsLikesActivity_ thread = AppHost.next(home, CommentsLikesActivity_.class);
        AppHost.run(1500);

        assertTrue(AppHost.texts(thread.findViewById(R.id.content)).contains("Bea  created the challenge \"Spring ride\""));
        ListView comments = (ListView) thread.findViewById(R.id.lv_list);
        // Clicking the first entry of the thread's list is expected to start
        // ChallengeDetailsActivity_.
        comments.performItemClick(comments.getChildAt(0), 0, 0);
        AppHost.run(1500);
        assertEquals(ChallengeDetailsActivity_.class.getName(),
                shadowOf(thread).getNextStartedActivity().getComponent().getClassName());
    }
}
