package com.velralia.team;

import android.content.Context;

import com.velralia.AppHost;
import com.velralia.network.api.GetRequest;
import com.velralia.network.api.PostRequest;
import com.velralia.util.Prefs_;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Another account in social tests, registered before the device's user signs in; it acts through
 * the app's requests with its own id and token.
 */
public final class Peer {

    public final long id;
    private final String token;

    private Peer(long id, String token) {
        this.id = id;
        this.token = token;
    }

    public static Peer register(String email, String firstName) throws Exception {
        long id = AppHost.signIn(email);
        Peer peer = new Peer(id, new Prefs_(ctx()).userToken().get());
        peer.post("/users/profile", Collections.singletonMap("first_name", firstName));
        return peer;
    }

    /** Signs the device's user in and names it; the user's id. */
    public static long signIn(String email, String firstName) throws Exception {
        long id = AppHost.signIn(email);
        new PostRequest("/users/profile", Collections.singletonMap("first_name", firstName), ctx()).loadDataFromNetwork();
        return id;
    }

    /** The whole reply ({success, result}) to a POST sent as this user. */
    public JSONObject post(String path, Object body) throws Exception {
        Prefs_ prefs = new Prefs_(ctx());
        long ownId = prefs.userId().get();
        String ownToken = prefs.userToken().get();
        prefs.edit().userId().put(id).userToken().put(token).apply();
        try {
            return path.startsWith("GET ") ? new GetRequest(path.substring(4), ctx()).loadDataFromNetwork()
                    : new PostRequest(path, body, ctx()).loadDataFromNetwork();
        } finally {
            prefs.edit().userId().put(ownId).userToken().put(ownToken).apply();
        }
    }

    public JSONObject get(String path) throws Exception {
        return post("GET " + path, null);
    }

    /** Makes this user and the signed-in one friends (invitations both ways). */
    public void befriend(long me) throws Exception {
        post("/users/" + me + "/invite", null);
        new PostRequest("/users/" + id + "/invite", null, ctx()).loadDataFromNetwork();
    }

    /** A workout of this many metres, starting now, as the signed-in user's sync sends it. */
    public static void workout(long metres) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("Europe/Warsaw"));
        Map<String, Object> w = new HashMap<>();
        w.put("type", "BIKE_CITY");
        w.put("date", f.format(new Date()));
        w.put("distance", metres);
        w.put("duration", 1200);
        new PostRequest("/activities/", w, ctx()).loadDataFromNetwork();
    }

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }
}
