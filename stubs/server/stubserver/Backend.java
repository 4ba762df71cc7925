// Stand-in for the app's backend (for tests and local runs): accounts, workouts, routes, challenges, wall,
// friends and notifications, kept in memory and computed from what the app sends (contract: shared/api.md).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

final class Backend {
    static final TimeZone WAW = TimeZone.getTimeZone("Europe/Warsaw");
    static final String NO_DATE = "0000-00-00 00:00:00";
    static final List<String> TYPES = Arrays.asList("BIKE_CITY", "BIKE_MOUNTAIN", "BIKE_ROAD", "BIKE_TREKKING",
            "BIKE_ELECTRIC", "RUNNING", "WALKING", "NORDIC_WALKING", "SKI", "SNOWBOARD", "ROLLS", "WHEELCHAIR", "KAYAK",
            "SKATE", "OTHER");
    static final List<String> CHALLENGE_TYPES = Arrays.asList("MAKE_KM", "TIME_TRIAL", "FIGURE", "EVENT",
            "SOCIAL_DISTANCE", "SOCIAL_CALORIES", "COMPETITION_DISTANCE", "COMPETITION_CALORIES", "INDIVIDUAL_DISTANCE",
            "INDIVIDUAL_CALORIES");
    static final List<String> ACCESS = Arrays.asList("PUBLIC", "PRIVATE", "ALLOW_REQUEST");
    static final List<String> GOALS = Arrays.asList("DISTANCE", "DURATION", "CALORIES", "ACTIVITIES_COUNT");
    static final List<String> PRIVACY = Arrays.asList("FULL", "BASIC", "BASIC_STATS");
    static final String[] RECORDS = {"LONGEST_DISTANCE", "LONGEST_DURATION", "BEST_AVG_SPEED", "MOST_CALORIES",
            "LONGEST_ASCENT", "HIGHEST_ALTITUDE"};

    static final class ApiError extends RuntimeException {
        final String error, code;
        final JsonObject fields;

        ApiError(String error, String name, String code) {
            this(error, name, code, null);
        }

        ApiError(String error, String name, String code, JsonObject fields) {
            super(name);
            this.error = error;
            this.code = code;
            this.fields = fields;
        }

        JsonObject json(String url) {
            JsonObject j = o("error", error, "name", getMessage(), "code", code, "url", url);
            if (fields != null) j.add("data", o("validationErrors", fields));
            return j;
        }
    }

    static final class User {
        long id;
        String email, password, token, fbToken, fbId, fbAccess, photo, birthdate, place, created;
        String first = "", last = "", gender = "", privFriends = "FULL", privOthers = "BASIC_STATS";
        float weight;
        final Set<Long> friends = new TreeSet<>();
        final Map<String, Integer> goals = new LinkedHashMap<>();
        final Map<String, String> achieved = new LinkedHashMap<>();

        String name() {
            return (first + " " + last).trim();
        }

        boolean fb() {
            return fbId != null || fbAccess != null;
        }
    }

    static final class Workout {
        long id, user, start, distance, duration, calories;
        String type, date;
        double altitude, ascent;
        JsonObject json;
    }

    static final class Challenge {
        long id, author, startMs, endMs;
        String type, access;
        Double attr1, attr2;
        boolean newGroups;
        int limit;
        JsonObject info;
        final Set<String> kinds = new HashSet<>();
        final Map<Long, Long> members = new LinkedHashMap<>();
        final Map<Long, String[]> groups = new LinkedHashMap<>();
        final Set<Long> resigned = new HashSet<>(), done = new HashSet<>();
    }

    /** One participant's (or, with id = group id, one group's) standing in a challenge. */
    static final class Grad {
        long id, group, time;
        double value;
        int place, count;
        String date = NO_DATE;
        boolean done;
    }

    static final class Note {
        long id, to, from, challenge, group;
        String type, action, time, extraKey;
        JsonObject extra;
        boolean participant;
    }

    static final class WallItem {
        long id, user, target;
        String type, created;
        JsonObject detail;
        final Set<Long> likes = new LinkedHashSet<>();
    }

    static final class Comment {
        long id, user, wall, parent;
        String message, created;
    }

    static final class Status {
        long user, wall, deadline;
        String text, place;
        double lat, lng;
        boolean onlyFriends;
    }

    static final class Req {
        String method;
        final List<String> seg = new ArrayList<>();
        final Map<String, String> p = new HashMap<>();
        JsonObject body = new JsonObject();
        byte[] image;
        User me;

        boolean is(String m, String pattern) {
            String[] ps = pattern.isEmpty() ? new String[0] : pattern.split("/");
            if (!method.equals(m) || ps.length != seg.size()) return false;
            for (int i = 0; i < ps.length; i++) {
                String s = seg.get(i);
                if (ps[i].equals("#") ? !s.matches("-?\\d+") : !ps[i].equals("*") && !ps[i].equals(s)) return false;
            }
            return true;
        }

        long id(int i) {
            return Long.parseLong(seg.get(i));
        }

        long num(String k) {
            try {
                return (long) Double.parseDouble(p.get(k));
            } catch (RuntimeException e) {
                return 0;
            }
        }

        int page() {
            long n = p.containsKey("strona") ? num("strona") : num("page");
            return (int) Math.max(1, n);
        }

        int limit(int def) {
            return p.containsKey("limit") ? (int) num("limit") : def;
        }
    }

    final String base;
    final JsonObject data;
    final SimpleDateFormat fmt = df("yyyy-MM-dd HH:mm:ss"), day = df("yyyy-MM-dd");
    final SecureRandom rnd = new SecureRandom();
    long seq = 100;
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<Long, Workout> workouts = new LinkedHashMap<>();
    final Map<Long, Challenge> challenges = new LinkedHashMap<>();
    final Map<Long, JsonObject> routes = new LinkedHashMap<>();
    final Map<Long, Set<Long>> favs = new HashMap<>();
    final Map<Long, Note> notes = new LinkedHashMap<>();
    final Map<Long, WallItem> wall = new LinkedHashMap<>();
    final Map<Long, Comment> comments = new LinkedHashMap<>();
    final List<Status> statuses = new ArrayList<>();
    final Map<String, byte[]> images = new HashMap<>();
    final Map<String, List<long[]>> pending = new HashMap<>();
    final List<JsonObject> logs = new ArrayList<>();

    Backend(String base, JsonObject data) {
        this.base = base;
        this.data = data;
        for (JsonElement e : data.getAsJsonArray("routes")) {
            JsonObject r = e.getAsJsonObject();
            if (!r.has("distance")) r.addProperty("distance", Math.round(pathLength(r.getAsJsonArray("path"))));
            routes.put(r.get("id").getAsLong(), r);
            favs.put(r.get("id").getAsLong(), new HashSet<Long>());
        }
        for (JsonElement e : data.getAsJsonArray("challenges")) {
            JsonObject b = e.getAsJsonObject();
            makeChallenge(b, 0, str(b, "author"), b.get("id").getAsLong());
        }
    }

    synchronized byte[] image(String name) {
        return images.get(name);
    }

    synchronized JsonElement handle(String method, String path, String uid, String sig, String ctype, byte[] body) {
        Req r = new Req();
        r.method = method;
        for (String s : path.split("/")) {
            int c = s.indexOf(':');
            if (c > 0) r.p.put(s.substring(0, c), dec(s.substring(c + 1)));
            else if (!s.isEmpty()) r.seg.add(dec(s));
        }
        boolean multipart = ctype != null && ctype.startsWith("multipart/");
        boolean open = r.is("POST", "users/login") || r.is("POST", "users/register") || r.is("POST", "users/fblogin")
                || r.is("POST", "users/password/recovery") || r.is("GET", "bikeracks") || r.is("GET", "locations");
        if (!open) r.me = checkSig(uid, sig, path, body, multipart, "GET".equals(method));
        if (multipart) {
            r.image = part(body, ctype, "image");
        } else if ("POST".equals(method) && body.length > 0) {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) r.body = e.getAsJsonObject();
            } catch (JsonParseException e) {
                throw new ApiError("ERR_BAD_REQUEST", "Malformed JSON body", "400");
            }
        }
        return route(r);
    }

    User checkSig(String uid, String sig, String path, byte[] body, boolean multipart, boolean get) {
        User u = null;
        try {
            u = users.get(Long.parseLong(uid));
        } catch (RuntimeException ignored) {
        }
        if (u != null && sig != null) {
            for (String t : Arrays.asList(u.token, u.fbToken)) {
                if (t == null) continue;
                List<String> c = new ArrayList<>();
                if (get) {
                    c.add(md5(utf8(base + path + t)));
                    c.add(md5(utf8(base + dec(path) + t)));
                } else if (multipart) {
                    c.add(md5(utf8(t)));
                } else {
                    byte[] tb = utf8(t), all = Arrays.copyOf(body, body.length + tb.length);
                    System.arraycopy(tb, 0, all, body.length, tb.length);
                    c.add(md5(all));
                }
                for (String h : c) if (h.equalsIgnoreCase(sig) || h.replaceFirst("^0+", "").equalsIgnoreCase(sig)) return u;
            }
        }
        throw new ApiError("ERR_INCORRECT_SIG", "Incorrect signature", "403");
    }

    JsonElement route(Req r) {
        User me = r.me;
        JsonObject b = r.body;
        // A. users and auth
        if (r.is("POST", "users/register")) return register(b);
        if (r.is("POST", "users/login")) return login(b);
        if (r.is("POST", "users/fblogin")) return fbLogin(b);
        if (r.is("POST", "users/password/recovery")) {
            if (byEmail(str(b, "email")) == null) throw invalid("email", "No account with this e-mail address");
            return new JsonObject();
        }
        if (r.is("POST", "users/mailtofb")) return mailToFb(me, b);
        if (r.is("POST", "users/fbtomail")) return fbToMail(me, b);
        if (r.is("POST", "users/disconnectfb")) {
            if (me.email == null || me.password == null)
                throw new ApiError("ERR_FORBIDDEN", "This account has no e-mail login to keep", "403");
            me.fbId = me.fbAccess = me.fbToken = null;
            return new JsonObject();
        }
        if (r.is("GET", "users/multipleaccounts")) return o("multiple", me.password != null && me.fb());
        // B. profile, statistics, trophies, goals
        if (r.is("GET", "users/#")) return profile(user(r.id(1)), me);
        if (r.is("POST", "users/profile")) return updateProfile(me, b);
        if (r.is("POST", "users/photo")) {
            me.photo = store(r.image, "u" + me.id);
            return o("photo", me.photo);
        }
        if (r.is("GET", "users/statistics")) return statistics(r);
        if (r.is("GET", "users/achievements")) return trophies(visible(r));
        if (r.is("GET", "users/goals")) return goals(visible(r));
        if (r.is("POST", "goals")) {
            String type = str(b, "type");
            if (!GOALS.contains(type)) throw invalid("type", "Unknown goal type");
            me.goals.put(type, (int) num(b, "week_target", 0));
            return new JsonObject();
        }
        // C. workouts
        if (r.is("POST", "activities")) return postWorkout(me, b);
        if (r.is("POST", "activities/#/poi/*/image")) return poiImage(me, r);
        if (r.is("POST", "users/log") || r.is("POST", "users/suggestions")) {
            b.addProperty("user_id", me.id);
            b.addProperty("received", now());
            logs.add(b);
            return new JsonObject();
        }
        if (r.is("GET", "users/activities")) {
            List<JsonObject> out = new ArrayList<>();
            for (Workout w : workoutsOf(visible(r).id)) out.add(w.json);
            return arr(page(out, r.limit(20), r.page()));
        }
        if (r.is("GET", "activities/#")) return workout(r.id(1), me, r.p.containsKey("userId") ? r.num("userId") : -1).json;
        if (r.is("POST", "activities/#")) return updateWorkout(ownWorkout(r.id(1), me), b);
        if (r.is("POST", "activities/#/publish_route")) return publishRoute(ownWorkout(r.id(1), me), me, b);
        if (r.is("POST", "activities/#/delete")) {
            Workout w = ownWorkout(r.id(1), me);
            workouts.remove(w.id);
            for (WallItem i : new ArrayList<>(wall.values()))
                if (i.type.equals("ACTIVITY_COMPLETED") && i.detail.get("id").getAsLong() == w.id) removeWall(i.id);
            return new JsonObject();
        }
        // D. routes
        if (r.is("GET", "routes")) return routes(r);
        if (r.is("GET", "users/routes")) {
            User u = visible(r);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject rt : routes.values())
                if (favs.get(id(rt)).contains(u.id) || rt.get("author_id").getAsLong() == u.id) out.add(routeJson(rt, me));
            Collections.reverse(out);
            return arr(page(out, r.limit(20), r.page()));
        }
        if (r.is("GET", "routes/#")) return routeJson(routeFor(r.id(1), me), me);
        if (r.is("POST", "users/routes/#/favourite/*")) {
            JsonObject rt = routeFor(r.id(2), me);
            String f = r.seg.get(4);
            if (f.equals("1") || f.equals("true")) favs.get(id(rt)).add(me.id);
            else favs.get(id(rt)).remove(me.id);
            return o("likes", favs.get(id(rt)).size(), "user_like", favs.get(id(rt)).contains(me.id));
        }
        if (r.is("POST", "routes/#/delete")) {
            JsonObject rt = routeFor(r.id(1), me);
            if (rt.get("author_id").getAsLong() != me.id) throw forbidden("Only the author can delete a route");
            routes.remove(id(rt));
            return new JsonObject();
        }
        // E. challenges
        if (r.is("GET", "challenges")) return challengeList(r);
        if (r.is("GET", "users/challenges")) {
            User u = visible(r);
            List<JsonObject> out = new ArrayList<>();
            for (Challenge c : challenges.values())
                if (c.members.containsKey(u.id) && canSee(c, me)) out.add(chJson(c, me, 10, 1));
            Collections.reverse(out);
            return arr(page(out, r.limit(20), r.page()));
        }
        if (r.is("GET", "challenges/#")) return chJson(challenge(r.id(1), me), me, r.limit(0), 1);
        if (r.is("POST", "challenges")) return createChallenge(me, b);
        if (r.is("POST", "challenges/#/join")) return join(challenge(r.id(1), me), me, r.num("group"), null);
        if (r.is("POST", "challenges/#/join/new_group")) {
            String name = str(b, "name");
            return join(challenge(r.id(1), me), me, 0, name == null ? "" : name);
        }
        if (r.is("GET", "challenges/#/groups")) {
            JsonArray gs = new JsonArray();
            for (Map.Entry<Long, String[]> g : challenge(r.id(1), me).groups.entrySet())
                gs.add(o("id", g.getKey(), "name", g.getValue()[0]));
            return o("groups", gs);
        }
        if (r.is("POST", "challenges/#/resign")) {
            Challenge c = challenge(r.id(1), me);
            if (c.members.remove(me.id) != null) c.resigned.add(me.id);
            return new JsonObject();
        }
        if (r.is("GET", "challenges/#/full_rank")) return chJson(challenge(r.id(1), me), me, r.limit(20), r.page());
        if (r.is("GET", "challenges/#/group_rank/#")) {
            Challenge c = challenge(r.id(1), me);
            List<JsonObject> out = new ArrayList<>();
            for (Grad g : ranking(c)) if (g.group == r.id(3)) out.add(gradJson(g));
            return arr(page(out, r.limit(0), r.page()));
        }
        if (r.is("GET", "challenges/generateInvitationLink/#"))
            return o("url", link("challenge/" + challenge(r.id(2), me).id, me));
        // F. notifications, wall, comments, likes, statuses
        if (r.is("GET", "users/notifications")) {
            JsonArray a = new JsonArray();
            for (Note n : myNotes(me, r)) a.add(noteJson(n, me));
            return a;
        }
        if (r.is("GET", "users/notifications/count")) return o("count", myNotes(me, r).size());
        if (r.is("POST", "notifications/#/*/*")) return answer(me, r.id(1), r.seg.get(3).equals("accept"));
        if (r.is("GET", "wall")) {
            List<JsonObject> out = new ArrayList<>();
            for (WallItem w : wall.values())
                if (w.user == me.id || w.target == me.id || me.friends.contains(w.user)) out.add(wallJson(w, me));
            Collections.reverse(out);
            return arr(page(out, 20, r.page()));
        }
        if (r.is("POST", "wall/likes")) {
            WallItem w = wallItem(r.num("foreign_id"));
            if ("true".equals(r.p.get("is_like"))) {
                if (w.likes.add(me.id)) post(me.id, w.user, "LIKE_ADDED", o("top_foreign_id", w.id));
            } else if (w.likes.remove(me.id)) {
                for (WallItem i : new ArrayList<>(wall.values()))
                    if (i.type.equals("LIKE_ADDED") && i.user == me.id && i.detail.get("top_foreign_id").getAsLong() == w.id)
                        removeWall(i.id);
            }
            return o("likes_count", w.likes.size(), "is_like", w.likes.contains(me.id));
        }
        if (r.is("GET", "wall/likes")) {
            JsonArray a = new JsonArray();
            for (long u : wallItem(r.num("foreign_id")).likes) if (users.containsKey(u)) a.add(brief(users.get(u), me));
            return o("likes", a);
        }
        if (r.is("GET", "wall/comments")) {
            WallItem w = wallItem(r.num("top_foreign_id"));
            JsonArray a = new JsonArray();
            for (Comment c : comments.values()) if (c.wall == w.id && c.parent == 0) a.add(commentJson(c, me));
            return o("notification", wallJson(w, me), "comments", a);
        }
        if (r.is("POST", "wall/comments")) return postComment(me, b);
        if (r.is("POST", "users/statuses")) return postStatus(me, b);
        if (r.is("GET", "statuses/status")) return nearbyStatuses(me, r);
        // G. friends and invitations
        if (r.is("GET", "users/friends")) {
            List<JsonObject> out = new ArrayList<>();
            for (User u : sorted(visible(r).friends)) out.add(brief(u, me));
            return arr(page(out, r.limit(0), r.page()));
        }
        if (r.is("GET", "users")) return findUsers(me, r);
        if (r.is("POST", "users/#/invite")) {
            teamInvite(me, user(r.id(1)));
            return new JsonObject();
        }
        if (r.is("POST", "friends/#/delete")) {
            User u = user(r.id(1));
            me.friends.remove(u.id);
            u.friends.remove(me.id);
            return new JsonObject();
        }
        if (r.is("GET", "friends/generateInvitationLink")) return o("url", link("friend", me));
        if (r.is("GET", "users/suggested/invitations")) return suggested(me, r, null);
        if (r.is("GET", "users/invitations/friends"))
            return suggested(me, r, challenge(r.num("challenge_id"), me));
        if (r.is("POST", "users/suggested/invitations") || r.is("POST", "friends/fbinvitations")) {
            invite(me, b, null, 0);
            return new JsonObject();
        }
        if (r.is("POST", "users/invitations") || r.is("POST", "users/fbinvitations")) {
            invite(me, b, challenge((long) num(b, "challenge_id", 0), me), (long) num(b, "group_id", 0));
            return new JsonObject();
        }
        // H. reference data
        if (r.is("GET", "categories")) return data.get("categories");
        if (r.is("GET", "bikeracks")) {
            JsonArray a = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("bikeracks"))
                if (str(e.getAsJsonObject(), "updated").compareTo(r.p.getOrDefault("date", "")) > 0) a.add(e);
            return a;
        }
        if (r.is("GET", "locations")) {
            JsonObject l = data.getAsJsonObject("locations");
            boolean newer = str(l, "updated").compareTo(r.p.getOrDefault("date", "")) > 0;
            return o("states", newer ? l.get("states") : new JsonArray(), "cities", newer ? l.get("cities") : new JsonArray());
        }
        if (r.is("GET", "commercials")) return data.get("commercials");
        throw new ApiError("ERR_NOT_FOUND", "Unknown endpoint", "404");
    }

    // ---- accounts

    User newUser(String email) {
        User u = new User();
        u.id = ++seq;
        u.email = email;
        u.token = hex();
        u.created = now();
        users.put(u.id, u);
        Note n = notify(u.id, 0, "APP_ACTION", 0, 0);
        n.action = "COMPLETE_PROFILE";
        return u;
    }

    /** Invitations sent to an e-mail or Facebook id before its owner had an account. */
    void claimPending(User u, String key) {
        List<long[]> l = key == null ? null : pending.remove(key);
        if (l == null) return;
        for (long[] p : l) {
            User from = users.get(p[0]);
            Challenge c = challenges.get(p[1]);
            if (from == null) continue;
            if (c == null) {
                teamInvite(from, u);
            } else if (!c.members.containsKey(u.id)) {
                admit(c, u, p[2], true);
                notify(u.id, from.id, "CHALLENGE_AUTO_JOIN", c.id, p[2]);
            }
        }
    }

    JsonObject register(JsonObject b) {
        String email = str(b, "email"), pass = str(b, "password");
        JsonObject v = new JsonObject();
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) addInvalid(v, "email", "Invalid e-mail address");
        else if (byEmail(email) != null) addInvalid(v, "email", "This e-mail address is already registered");
        if (pass == null || pass.length() < 8) addInvalid(v, "password", "The password needs at least 8 characters");
        if (v.size() > 0) throw new ApiError("ERR_VALIDATION", "Validation failed", "400", v);
        User u = newUser(email.trim());
        u.password = pass;
        claimPending(u, "mail:" + u.email.toLowerCase(Locale.ROOT));
        return profileUser(u, u.token, false);
    }

    JsonObject login(JsonObject b) {
        User u = byEmail(str(b, "email"));
        if (u == null || u.password == null || !u.password.equals(str(b, "password")))
            throw invalid("password", "Wrong e-mail or password");
        return profileUser(u, u.token, false);
    }

    JsonObject fbLogin(JsonObject b) {
        String at = str(b, "access_token", "accessToken"), fb = str(b, "facebook_id", "facebookId"), email = str(b, "email");
        if (empty(at) || empty(fb)) throw invalid("access_token", "Facebook sign-in data missing");
        if (email != null && email.isEmpty())
            throw new ApiError("ERR_FACEBOOK_EMAIL", "Your Facebook account has no e-mail address", "400");
        User u = byFb(fb, at);
        boolean created = u == null;
        if (created) u = newUser(empty(email) || byEmail(email) != null ? null : email);
        u.fbId = fb;
        u.fbAccess = at;
        if (u.fbToken == null) u.fbToken = "FB" + hex();
        if (created) claimPending(u, "fb:" + fb);
        return profileUser(u, u.fbToken, created);
    }

    JsonObject mailToFb(User me, JsonObject b) {
        User t = byEmail(str(b, "email"));
        if (t == null || t.password == null || !t.password.equals(str(b, "password")))
            throw invalid("email", "Wrong e-mail or password");
        if (t != me) {
            if (t.fb() && !(me.fbId != null && me.fbId.equals(t.fbId)))
                throw invalid("email", "This account is already linked to another Facebook account");
            t.fbId = me.fbId;
            t.fbAccess = me.fbAccess;
            merge(me, t);
        }
        if (t.fbToken == null) t.fbToken = "FB" + hex();
        return profileUser(t, t.fbToken, false);
    }

    /** Moves what the Facebook-only account made to the account it was joined with, then drops it. */
    void merge(User from, User to) {
        users.remove(from.id);
        notes.values().removeIf(n -> n.to == from.id && n.type.equals("APP_ACTION"));
        for (Workout w : workouts.values()) if (w.user == from.id) w.user = to.id;
        for (WallItem w : wall.values()) {
            if (w.user == from.id) w.user = to.id;
            if (w.target == from.id) w.target = to.id;
        }
        for (Comment c : comments.values()) if (c.user == from.id) c.user = to.id;
        for (Note n : notes.values()) {
            if (n.to == from.id) n.to = to.id;
            if (n.from == from.id) n.from = to.id;
        }
        for (Status s : statuses) if (s.user == from.id) s.user = to.id;
        for (Long f : from.friends) {
            users.get(f).friends.remove(from.id);
            if (f != to.id) befriend(to, users.get(f));
        }
        for (Challenge c : challenges.values()) {
            Long g = c.members.remove(from.id);
            if (g != null && !c.members.containsKey(to.id)) c.members.put(to.id, g);
        }
        for (Set<Long> f : favs.values()) if (f.remove(from.id)) f.add(to.id);
    }

    JsonObject fbToMail(User me, JsonObject b) {
        String at = str(b, "access_token", "accessToken"), fb = str(b, "facebook_id", "facebookId");
        if (empty(at)) throw invalid("access_token", "Facebook sign-in data missing");
        User other = byFb(fb, at);
        if (other != null && other != me)
            throw invalid("access_token", "This Facebook account is already linked to another user");
        me.fbAccess = at;
        if (!empty(fb)) me.fbId = fb;
        if (me.fbToken == null) me.fbToken = "FB" + hex();
        return new JsonObject();
    }

    JsonObject profileUser(User u, String token, boolean isNew) {
        return o("id", u.id, "token", token, "new", isNew, "first_name", u.first, "last_name", u.last, "gender", u.gender,
                "birthdate", u.birthdate, "photo_url", u.photo, "state", 0, "city", 0, "weight", u.weight,
                "manual_location", u.place, "is_friend", false, "rules_acceptation", u.created);
    }

    User byEmail(String email) {
        if (email == null) return null;
        for (User u : users.values()) if (email.trim().equalsIgnoreCase(u.email)) return u;
        return null;
    }

    User byFb(String fb, String at) {
        for (User u : users.values())
            if (!empty(fb) && fb.equals(u.fbId) || !empty(at) && at.equals(u.fbAccess)) return u;
        return null;
    }

    User user(long id) {
        User u = users.get(id);
        if (u == null) throw notFound("User");
        return u;
    }

    String policy(User u, User v) {
        return u == v ? "FULL" : u.friends.contains(v.id) ? u.privFriends : u.privOthers;
    }

    /** The user named by /userId: (or the caller), whose data the caller may see in full. */
    User visible(Req r) {
        User u = r.p.containsKey("userId") ? user(r.num("userId")) : r.me;
        if (!policy(u, r.me).equals("FULL")) throw new ApiError("ERR_PRIVATE", "This profile is private", "403");
        return u;
    }

    // ---- profile

    JsonObject brief(User u, User v) {
        return o("id", u.id, "first_name", u.first, "last_name", u.last, "photo_url", u.photo, "gender", u.gender,
                "manual_location", u.place, "is_friend", u.friends.contains(v.id), "invited", invited(v, u),
                "friends_count", u.friends.size(), "achievements_count", u.achieved.size(),
                "friends_privacy_policy", u.privFriends, "others_privacy_policy", u.privOthers, "is_facebook", u.fb(),
                "city", 0, "state", 0);
    }

    JsonObject profile(User u, User v) {
        JsonObject j = brief(u, v);
        List<Workout> ws = workoutsOf(u.id);
        j.addProperty("weight", u.weight);
        if (u.birthdate != null) j.addProperty("birthdate", u.birthdate);
        j.addProperty("new", false);
        j.addProperty("rules_acceptation", u.created);
        if (u == v && u.email != null) j.addProperty("email", u.email);
        j.add("rank", rank(u, ws));
        List<String> names = new ArrayList<>(u.achieved.keySet());
        Collections.reverse(names);
        JsonArray last = new JsonArray();
        for (String n : names.subList(0, Math.min(5, names.size()))) last.add(trophy(def(n), u.achieved.get(n)));
        j.add("last_achievements", last);
        JsonArray recs = new JsonArray();
        if (!policy(u, v).equals("BASIC")) {
            JsonObject newest = null;
            for (JsonObject rec : records(ws).values()) {
                recs.add(rec);
                if (newest == null || str(rec, "date").compareTo(str(newest, "date")) > 0) newest = rec;
            }
            if (newest != null) j.add("newest_record", newest);
            j.add("statistics", stats(u, ws, false));
            int[][] weekly = new int[2][10];
            long[] bounds = new long[11];
            for (int i = 0; i < 11; i++) bounds[i] = weekStart(i - 1);
            for (Workout w : ws)
                for (int i = 0; i < 10; i++)
                    if (w.start >= bounds[i + 1] && w.start < bounds[i]) {
                        weekly[0][i] += w.distance;
                        weekly[1][i]++;
                    }
            j.add("distance_weekly", el(toList(weekly[0])));
            j.add("activities_weekly", el(toList(weekly[1])));
            final Map<String, Integer> count = new HashMap<>();
            for (Workout w : ws) count.put(w.type, count.getOrDefault(w.type, 0) + 1);
            List<String> sports = new ArrayList<>(count.keySet());
            sports.sort((a, c) -> count.get(c) - count.get(a));
            j.add("favourite_sports", el(sports.subList(0, Math.min(3, sports.size()))));
            if (!ws.isEmpty()) {
                Workout w = ws.get(0);
                j.add("last_session", o("id", w.id, "type", w.type, "date", w.date, "distance", w.distance, "duration", w.duration));
            }
        }
        j.add("records", recs);
        return j;
    }

    JsonObject updateProfile(User me, JsonObject b) {
        JsonObject v = new JsonObject();
        String gender = str(b, "gender"), bd = str(b, "birthdate"), pf = str(b, "friends_privacy_policy"),
                po = str(b, "others_privacy_policy");
        if (!empty(gender) && !gender.equals("MALE") && !gender.equals("FEMALE")) addInvalid(v, "gender", "Unknown gender");
        if (!empty(bd) && parse(bd) == null) addInvalid(v, "birthdate", "Invalid date");
        if (!empty(pf) && !PRIVACY.contains(pf)) addInvalid(v, "friends_privacy_policy", "Unknown privacy level");
        if (!empty(po) && !PRIVACY.contains(po)) addInvalid(v, "others_privacy_policy", "Unknown privacy level");
        if (v.size() > 0) throw new ApiError("ERR_VALIDATION", "Validation failed", "400", v);
        if (!empty(str(b, "first_name"))) me.first = str(b, "first_name").trim();
        if (!empty(str(b, "last_name"))) me.last = str(b, "last_name").trim();
        if (!empty(gender)) me.gender = gender;
        if (!empty(bd)) me.birthdate = bd;
        if (!empty(str(b, "manual_location"))) me.place = str(b, "manual_location");
        if (b.has("weight")) me.weight = (float) num(b, "weight", me.weight);
        if (!empty(pf)) me.privFriends = pf;
        if (!empty(po)) me.privOthers = po;
        if (!me.first.isEmpty()) notes.values().removeIf(n -> n.to == me.id && "COMPLETE_PROFILE".equals(n.action));
        return profile(me, me);
    }

    JsonObject rank(User u, List<Workout> ws) {
        long score = 0;
        for (Workout w : ws) score += w.distance;
        score /= 1000;
        for (String n : u.achieved.keySet()) score += def(n).get("points").getAsLong();
        int level = 1;
        while (50L * (level + 1) * level <= score) level++;
        long cur = 50L * level * (level - 1), next = 50L * (level + 1) * level;
        return o("score", score, "level", level, "current_level_score", cur, "next_level_score", next,
                "to_next_level", 100.0 * (score - cur) / (next - cur));
    }

    JsonObject stats(User u, List<Workout> ws, boolean intSpeed) {
        long n = ws.size(), d = 0, t = 0, c = 0, md = 0;
        double ms = 0;
        for (Workout w : ws) {
            d += w.distance;
            t += w.duration;
            c += w.calories;
            md = Math.max(md, w.distance);
            ms = Math.max(ms, w.json.get("max_speed").getAsDouble());
        }
        return o("completed_challenges", completed(u), "total_activities", n, "total_distance", d, "total_time", t,
                "total_calories", c, "max_speed", intSpeed ? (Object) Math.round(ms) : ms, "max_distance", md,
                "avg_time", n == 0 ? 0 : t / n, "avg_distance", n == 0 ? 0 : d / n, "avg_calories", n == 0 ? 0 : c / n);
    }

    JsonObject statistics(Req r) {
        User u = r.p.containsKey("userId") ? user(r.num("userId")) : r.me;
        if (policy(u, r.me).equals("BASIC")) throw new ApiError("ERR_PRIVATE", "This profile is private", "403");
        String period = r.p.getOrDefault("period", "ALLTIME");
        long from = period.equals("WEEK") ? weekStart(0) : period.equals("MONTH") ? monthStart() : Long.MIN_VALUE;
        List<Workout> ws = new ArrayList<>();
        for (Workout w : workoutsOf(u.id)) if (w.start >= from) ws.add(w);
        return stats(u, ws, true);
    }

    int completed(User u) {
        int n = 0;
        for (Challenge c : challenges.values()) if (c.done.contains(u.id)) n++;
        return n;
    }

    Map<String, JsonObject> records(List<Workout> ws) {
        Map<String, JsonObject> out = new LinkedHashMap<>();
        double[] best = new double[RECORDS.length];
        List<Workout> asc = new ArrayList<>(ws);
        Collections.reverse(asc);
        for (Workout w : asc) {
            double[] v = {w.distance, w.duration, w.duration > 0 ? w.distance * 3.6 / w.duration : 0, w.calories,
                    w.ascent, w.altitude};
            for (int i = 0; i < v.length; i++)
                if (v[i] > best[i]) {
                    best[i] = v[i];
                    out.put(RECORDS[i], o("type", RECORDS[i], "date", w.date, "value", (float) v[i]));
                }
        }
        return out;
    }

    JsonObject def(String name) {
        for (JsonElement e : data.getAsJsonArray("achievements"))
            if (name.equals(str(e.getAsJsonObject(), "name"))) return e.getAsJsonObject();
        throw notFound("Achievement");
    }

    JsonObject trophy(JsonObject def, String date) {
        return o("name", str(def, "name"), "description", str(def, "description"), "photo_url", str(def, "photo_url"),
                "points", def.get("points").getAsInt(), "achieved_date", date);
    }

    JsonObject trophies(User u) {
        JsonArray got = new JsonArray(), todo = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("achievements")) {
            String n = str(e.getAsJsonObject(), "name");
            (u.achieved.containsKey(n) ? got : todo).add(trophy(e.getAsJsonObject(), u.achieved.get(n)));
        }
        return o("achieved", got, "to_achieve", todo);
    }

    /** Awards the trophies whose threshold the user's totals now reach. */
    List<JsonObject> achievements(User u) {
        List<Workout> ws = workoutsOf(u.id);
        JsonObject s = stats(u, ws, true);
        s.addProperty("friends", u.friends.size());
        List<JsonObject> got = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("achievements")) {
            JsonObject d = e.getAsJsonObject();
            String name = str(d, "name");
            if (u.achieved.containsKey(name) || s.get(str(d, "stat")).getAsLong() < d.get("min").getAsLong()) continue;
            u.achieved.put(name, now());
            JsonObject t = trophy(d, u.achieved.get(name));
            Note n = notify(u.id, 0, "ACHIEVEMENT_GAINED", 0, 0);
            n.extraKey = "achievement";
            n.extra = t;
            post(u.id, 0, "ACHIEVEMENT_GAINED", t);
            got.add(t);
        }
        return got;
    }

    JsonArray goals(User u) {
        JsonArray a = new JsonArray();
        for (Map.Entry<String, Integer> g : u.goals.entrySet()) {
            long[] v = new long[2];
            for (Workout w : workoutsOf(u.id))
                for (int i = 0; i < 2; i++)
                    if (w.start >= (i == 0 ? weekStart(0) : monthStart()))
                        v[i] += g.getKey().equals("DISTANCE") ? w.distance : g.getKey().equals("DURATION") ? w.duration
                                : g.getKey().equals("CALORIES") ? w.calories : 1;
            a.add(o("type", g.getKey(), "week", o("target", g.getValue(), "value", v[0]),
                    "month", o("target", g.getValue() * 4, "value", v[1])));
        }
        return a;
    }

    // ---- workouts

    List<Workout> workoutsOf(long user) {
        List<Workout> out = new ArrayList<>();
        for (Workout w : workouts.values()) if (w.user == user) out.add(w);
        out.sort((a, b) -> a.start != b.start ? Long.compare(b.start, a.start) : Long.compare(b.id, a.id));
        return out;
    }

    JsonObject postWorkout(User me, JsonObject b) {
        String type = str(b, "type"), date = empty(str(b, "date")) ? str(b, "manual_date") : str(b, "date");
        Long start = parse(date);
        JsonObject v = new JsonObject();
        if (!TYPES.contains(type)) addInvalid(v, "type", "Unknown workout type");
        if (start == null || date.length() < 19) addInvalid(v, "date", "Missing or invalid start date");
        if (num(b, "distance", 0) < 0) addInvalid(v, "distance", "Negative distance");
        if (num(b, "duration", 0) <= 0) addInvalid(v, "duration", "The workout has no duration");
        if (v.size() > 0) throw new ApiError("ERR_VALIDATION", "The workout was rejected", "400", v);
        for (Workout w : workouts.values())
            if (w.user == me.id && w.date.equals(date)) {
                JsonArray ids = new JsonArray();
                for (JsonElement p : w.json.getAsJsonArray("poi")) ids.add(p.getAsJsonObject().get("id"));
                return o("id", w.id, "updated", now(), "poi", ids, "same_activity", true, "achievements",
                        new JsonArray(), "challenges", new JsonArray());
            }
        Map<String, JsonObject> before = records(workoutsOf(me.id));
        Workout w = new Workout();
        w.id = ++seq;
        w.user = me.id;
        w.type = type;
        w.date = date;
        w.start = start;
        w.distance = Math.round(num(b, "distance", 0));
        w.duration = Math.round(num(b, "duration", 0));
        w.calories = Math.round(num(b, "calories", 0));
        w.altitude = num(b, "altitude", 0);
        w.ascent = num(b, "ascent", 0);
        JsonObject j = b.deepCopy();
        for (String k : Arrays.asList("isPoisSend", "isLocal", "dateReal")) j.remove(k);
        JsonArray pois = new JsonArray(), ids = new JsonArray();
        if (b.get("poi") instanceof JsonArray)
            for (JsonElement p : b.getAsJsonArray("poi")) {
                JsonObject po = p.isJsonObject() ? p.getAsJsonObject().deepCopy() : new JsonObject();
                po.addProperty("id", String.valueOf(++seq));
                pois.add(po);
                ids.add(po.get("id"));
            }
        for (String k : Arrays.asList("path", "statistics", "hr")) if (!(j.get(k) instanceof JsonArray)) j.add(k, new JsonArray());
        j.add("poi", pois);
        putAll(j, o("id", w.id, "type", type, "date", date, "distance", w.distance, "duration", w.duration,
                "calories", w.calories, "altitude", w.altitude, "ascent", w.ascent,
                "max_speed", num(b, "max_speed", 0), "suspicious", false));
        w.json = j;
        workouts.put(w.id, w);
        post(me.id, 0, "ACTIVITY_COMPLETED", o("id", w.id, "type", type, "distance", w.distance, "duration", w.duration));
        for (Map.Entry<String, JsonObject> rec : records(workoutsOf(me.id)).entrySet()) {
            JsonObject old = before.get(rec.getKey());
            if (old != null && rec.getValue().get("value").getAsFloat() > old.get("value").getAsFloat()) {
                Note n = notify(me.id, 0, "RECORD", 0, 0);
                n.extraKey = "record";
                n.extra = rec.getValue();
            }
        }
        JsonArray done = new JsonArray();
        for (JsonObject c : completions(me)) done.add(c);
        return o("id", w.id, "updated", now(), "poi", ids, "same_activity", false, "achievements", el(achievements(me)),
                "challenges", done);
    }

    Workout workout(long id, User me, long owner) {
        Workout w = workouts.get(id);
        if (w == null || owner >= 0 && w.user != owner || !policy(users.get(w.user), me).equals("FULL"))
            throw new ApiError("ERR_NOT_FOUND", "Workout not found or private", "404");
        return w;
    }

    Workout ownWorkout(long id, User me) {
        return workout(id, me, me.id);
    }

    JsonObject updateWorkout(Workout w, JsonObject b) {
        for (String k : Arrays.asList("note", "feeling", "terrain", "weather"))
            if (b.has(k) && !b.get(k).isJsonNull()) w.json.add(k, b.get(k));
        if (bool(b, "fb_share")) w.json.addProperty("fb_share", true);
        return w.json;
    }

    /** A route drawn from the workout's track, under the author's name (PostRoute body). */
    JsonObject publishRoute(Workout w, User me, JsonObject b) {
        JsonArray path = new JsonArray();
        for (JsonElement p : w.json.getAsJsonArray("path"))
            path.add(el(Arrays.asList(p.getAsJsonArray().get(0), p.getAsJsonArray().get(1))));
        JsonObject v = new JsonObject();
        if (empty(str(b, "name"))) addInvalid(v, "name", "The route needs a name");
        if (path.size() < 2) addInvalid(v, "path", "The workout has no track");
        if (v.size() > 0) throw new ApiError("ERR_VALIDATION", "Validation failed", "400", v);
        JsonObject rt = o("id", ++seq, "name", str(b, "name"), "description", str(b, "description"),
                "manual_location", str(b, "manual_location"), "categories", b.has("categories") ? b.get("categories") : new JsonArray(),
                "tags", b.has("tags") ? b.get("tags") : new JsonArray(), "poi", new JsonArray(), "thumb", "", "updated", now(),
                "date", w.date, "published", bool(b, "publish"), "author_id", me.id, "author", me.name(),
                "duration", w.duration, "distance", w.distance, "path", path);
        routes.put(id(rt), rt);
        favs.put(id(rt), new HashSet<Long>());
        return routeJson(rt, me);
    }

    JsonObject poiImage(User me, Req r) {
        Workout w = ownWorkout(r.id(1), me);
        for (JsonElement p : w.json.getAsJsonArray("poi")) {
            JsonObject po = p.getAsJsonObject();
            if (r.seg.get(3).equals(str(po, "id"))) {
                po.addProperty("image", store(r.image, "p" + str(po, "id")));
                return o("image", po.get("image"));
            }
        }
        throw notFound("POI");
    }

    String store(byte[] img, String prefix) {
        if (img == null || img.length == 0) throw invalid("image", "No image sent");
        String name = prefix + "-" + (++seq) + ".jpg";
        images.put(name, img);
        return base + "/img/" + name;
    }

    // ---- routes

    JsonObject routeFor(long id, User me) {
        JsonObject rt = routes.get(id);
        if (rt == null || !bool(rt, "published") && rt.get("author_id").getAsLong() != me.id) throw notFound("Route");
        return rt;
    }

    JsonObject routeJson(JsonObject rt, User me) {
        JsonObject j = rt.deepCopy();
        j.addProperty("likes", favs.get(id(rt)).size());
        j.addProperty("user_like", favs.get(id(rt)).contains(me.id));
        return j;
    }

    JsonArray routes(Req r) {
        final boolean near = r.p.containsKey("lat") && r.p.containsKey("lng");
        final double lat = near ? Double.parseDouble(r.p.get("lat")) : 0, lng = near ? Double.parseDouble(r.p.get("lng")) : 0;
        String q = r.p.get("szukaj");
        final Map<JsonObject, Double> dist = new HashMap<>();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject rt : routes.values()) {
            if (!bool(rt, "published")) continue;
            if (q != null && !contains(q, str(rt, "name"), str(rt, "description"), str(rt, "manual_location"), String.valueOf(rt.get("tags"))))
                continue;
            double d = Double.MAX_VALUE;
            for (JsonElement p : rt.getAsJsonArray("path"))
                if (near) d = Math.min(d, metres(lat, lng, p.getAsJsonArray().get(0).getAsDouble(), p.getAsJsonArray().get(1).getAsDouble()));
            if (near && r.p.containsKey("radius") && d > r.num("radius")) continue;
            dist.put(rt, d);
            out.add(rt);
        }
        if (near) out.sort((a, c) -> Double.compare(dist.get(a), dist.get(c)));
        JsonArray a = new JsonArray();
        for (JsonObject rt : page(out, r.limit(20), r.page())) a.add(routeJson(rt, r.me));
        return a;
    }

    // ---- challenges

    Challenge makeChallenge(JsonObject b, long author, String authorName, long id) {
        String name = str(b, "name"), type = str(b, "type"), access = empty(str(b, "access")) ? "PUBLIC" : str(b, "access");
        Long s = parse(str(b, "start")), e = parse(str(b, "end"));
        Double a1 = dnum(b, "attribute1"), a2 = dnum(b, "attribute2");
        JsonObject v = new JsonObject();
        if (empty(name)) addInvalid(v, "name", "The challenge needs a name");
        if (!CHALLENGE_TYPES.contains(type)) addInvalid(v, "type", "Unknown challenge type");
        if (!ACCESS.contains(access)) addInvalid(v, "access", "Unknown access");
        if (s == null) addInvalid(v, "start", "Invalid start date");
        if (e == null || s != null && e <= s) addInvalid(v, "end", "The end must come after the start");
        if ("TIME_TRIAL".equals(type) && (a1 == null || a2 == null))
            addInvalid(v, "attribute2", "A time trial needs a distance and a time");
        if (v.size() > 0) throw new ApiError("ERR_VALIDATION", "Validation failed", "400", v);
        Challenge c = new Challenge();
        c.id = id;
        c.author = author;
        c.type = type;
        c.access = access;
        c.startMs = s;
        c.endMs = e;
        c.attr1 = a1;
        c.attr2 = a2;
        c.newGroups = bool(b, "new_groups");
        c.limit = (int) num(b, "participants_limit", 0);
        c.kinds.addAll(strs(b, "activity_types"));
        c.kinds.remove("ALL");
        c.info = o("name", name, "description", str(b, "description"), "type", type, "access", access, "start", fmt(s),
                "end", fmt(e), "author_id", author, "author", authorName, "attribute1", a1, "attribute2", a2,
                "special", bool(b, "special"), "featured", bool(b, "featured"), "new_groups", c.newGroups,
                "activity_types", c.kinds.isEmpty() ? Collections.singletonList("ALL") : c.kinds,
                "city_id", (long) num(b, "city_id", 0), "state_id", (long) num(b, "state_id", 0), "html", str(b, "html"),
                "path", b.get("path") instanceof JsonArray ? b.get("path") : new JsonArray(), "updated", now());
        long mine = 0;
        if (b.get("groups") instanceof JsonArray)
            for (JsonElement g : b.getAsJsonArray("groups")) {
                if (!g.isJsonObject() || empty(str(g.getAsJsonObject(), "name"))) continue;
                long gid = ++seq;
                c.groups.put(gid, new String[]{str(g.getAsJsonObject(), "name"), str(g.getAsJsonObject(), "description")});
                if (bool(g.getAsJsonObject(), "my_group")) mine = gid;
            }
        challenges.put(c.id, c);
        if (users.containsKey(author)) admit(c, users.get(author), mine, false);
        return c;
    }

    JsonObject createChallenge(User me, JsonObject b) {
        Challenge c = makeChallenge(b, me.id, me.name(), ++seq);
        if (!c.access.equals("PRIVATE") && !(b.has("wall") && !bool(b, "wall")))
            post(me.id, 0, "CHALLENGE_ADDED", o("id", c.id, "name", str(c.info, "name")));
        return chJson(c, me, 10, 1);
    }

    Challenge challenge(long id, User me) {
        Challenge c = challenges.get(id);
        if (c == null || !canSee(c, me)) throw notFound("Challenge");
        return c;
    }

    boolean canSee(Challenge c, User v) {
        return !c.access.equals("PRIVATE") || c.author == v.id || c.members.containsKey(v.id) || invitation(c, v, false) != null;
    }

    Note invitation(Challenge c, User v, boolean byAuthor) {
        for (Note n : notes.values())
            if (n.type.equals("CHALLENGE_INVITATION") && n.to == v.id && n.challenge == c.id && (!byAuthor || n.from == c.author))
                return n;
        return null;
    }

    JsonArray challengeList(Req r) {
        String q = r.p.get("szukaj"), typ = r.p.get("typ"), sort = r.p.getOrDefault("sort", "");
        boolean special = "true".equals(r.p.get("special")), featured = "true".equals(r.p.get("featured"));
        final Map<Challenge, Integer> count = new HashMap<>();
        List<Challenge> out = new ArrayList<>();
        for (Challenge c : challenges.values()) {
            if (!canSee(c, r.me) || q != null && !contains(q, str(c.info, "name"), str(c.info, "description"))) continue;
            if ((special || featured) && !(special && bool(c.info, "special") || featured && bool(c.info, "featured"))) continue;
            if (typ != null && !(typ.equals("DURATION") ? c.type.equals("TIME_TRIAL") : typ.equals("CALORIES")
                    ? c.type.contains("CALORIES") || c.type.equals("FIGURE") : !c.type.contains("CALORIES") && !c.type.equals("FIGURE")))
                continue;
            if ("true".equals(r.p.get("znajomi")) && Collections.disjoint(r.me.friends, c.members.keySet())) continue;
            if (sort.equals("do_konca") && c.endMs < System.currentTimeMillis()) continue;
            count.put(c, c.members.size());
            out.add(c);
        }
        Collections.reverse(out);
        if (sort.equals("popularnosc")) out.sort((a, c) -> count.get(c) - count.get(a));
        if (sort.equals("do_konca")) out.sort((a, c) -> Long.compare(a.endMs, c.endMs));
        JsonArray a = new JsonArray();
        for (Challenge c : page(out, r.limit(20), r.page())) a.add(chJson(c, r.me, 10, 1));
        return a;
    }

    List<Grad> ranking(Challenge c) {
        List<Grad> out = new ArrayList<>();
        boolean cal = c.type.contains("CALORIES") || c.type.equals("FIGURE"), trial = c.type.equals("TIME_TRIAL");
        boolean target = c.attr1 != null && c.attr1 > 0;
        double total = 0;
        for (Map.Entry<Long, Long> m : c.members.entrySet()) {
            Grad g = new Grad();
            g.id = m.getKey();
            g.group = m.getValue();
            Workout best = null;
            for (Workout w : workoutsOf(g.id)) {
                if (w.start < c.startMs || w.start > c.endMs || !c.kinds.isEmpty() && !c.kinds.contains(w.type)) continue;
                if (trial) {
                    g.value = Math.max(g.value, w.distance);
                    if (w.distance >= c.attr1 && (best == null || w.duration < best.duration)) best = w;
                } else {
                    g.value += cal ? w.calories : w.distance;
                    g.time += w.duration;
                    if (c.type.equals("EVENT")) best = w;
                }
            }
            if (best != null) {
                g.date = best.date;
                if (trial) g.time = best.duration;
            }
            g.done = trial ? best != null && best.duration <= c.attr2 : c.type.equals("EVENT") ? best != null
                    : target && !c.type.startsWith("SOCIAL") && g.value >= c.attr1;
            total += g.value;
            out.add(g);
        }
        if (c.type.startsWith("SOCIAL") && target && total >= c.attr1) for (Grad g : out) g.done = true;
        Comparator<Grad> cmp = trial
                ? Comparator.comparing((Grad g) -> g.date.equals(NO_DATE)).thenComparingLong(g -> g.time).thenComparingDouble(g -> -g.value)
                : Comparator.comparingDouble((Grad g) -> -g.value);
        out.sort(cmp.thenComparingLong(g -> g.id));
        for (int i = 0; i < out.size(); i++) out.get(i).place = i + 1;
        return out;
    }

    List<Grad> groupRanking(Challenge c, List<Grad> rank) {
        List<Grad> out = new ArrayList<>();
        for (long gid : c.groups.keySet()) {
            Grad g = new Grad();
            g.id = gid;
            for (Grad m : rank)
                if (m.group == gid) {
                    g.value += m.value;
                    g.time += m.time;
                    g.count++;
                }
            out.add(g);
        }
        out.sort(Comparator.comparingDouble((Grad g) -> -g.value).thenComparingLong(g -> g.id));
        for (int i = 0; i < out.size(); i++) out.get(i).place = i + 1;
        return out;
    }

    int progress(Challenge c, Grad g, List<Grad> all) {
        if (g.done) return 100;
        if (c.attr1 == null || c.attr1 <= 0 || c.type.equals("EVENT")) return -1;
        double v = 0;
        for (Grad x : c.type.startsWith("SOCIAL") ? all : Collections.singletonList(g)) v += x.value;
        return (int) Math.min(99, v * 100 / c.attr1);
    }

    String status(Challenge c, Grad g, List<Grad> all) {
        if (g.done) return "COMPLETED";
        if (System.currentTimeMillis() > c.endMs)
            return (c.attr1 == null || c.attr1 <= 0) && !c.type.equals("EVENT") && !c.type.equals("TIME_TRIAL") && g.value > 0
                    ? "COMPLETED" : "TIMEOUT";
        int p = progress(c, g, all);
        return p < 0 ? null : p + "%";
    }

    JsonObject chLite(Challenge c) {
        JsonObject j = c.info.deepCopy();
        j.addProperty("id", c.id);
        j.addProperty("participants_count", c.members.size());
        return j;
    }

    JsonObject chJson(Challenge c, User v, int limit, int page) {
        JsonObject j = chLite(c);
        List<Grad> rank = ranking(c), groups = groupRanking(c, rank);
        Grad mine = null, myGroup = null;
        long total = 0;
        int finished = 0;
        for (Grad g : rank) {
            if (g.id == v.id) mine = g;
            total += Math.round(g.value);
            if (g.done) finished++;
        }
        for (Grad g : groups) if (mine != null && g.id == mine.group) myGroup = g;
        boolean grp = c.type.startsWith("COMPETITION") && myGroup != null;
        String st = mine != null ? status(c, mine, rank) : c.resigned.contains(v.id) ? "RESIGN" : null;
        putAll(j, o("is_participant", mine != null, "individual_value", mine == null ? 0 : Math.round(mine.value),
                "individual_rank", mine == null ? 0 : mine.place, "rank", grp ? myGroup.place : mine == null ? 0 : mine.place,
                "total_value", grp ? Math.round(myGroup.value) : total, "graduated_finish_count", finished, "status", st,
                "progress", mine == null ? 0 : Math.max(0, progress(c, mine, rank))));
        JsonArray grads = new JsonArray(), friends = new JsonArray(), gs = new JsonArray();
        for (Grad g : page(rank, limit, page)) grads.add(gradJson(g));
        for (Grad g : rank) if (v.friends.contains(g.id)) friends.add(gradJson(g));
        long myGid = mine == null ? 0 : mine.group;
        for (Grad g : page(groups, limit, page)) gs.add(groupJson(c, g, myGid));
        putAll(j, o("graduated", grads, "friends_graduated", friends, "groups", gs));
        if (myGroup != null) j.add("my_group", groupJson(c, myGroup, myGid));
        return j;
    }

    JsonObject gradJson(Grad g) {
        User u = users.get(g.id);
        Long fb = null;
        try {
            fb = Long.valueOf(u.fbId);
        } catch (RuntimeException ignored) {
        }
        String photo = u.photo == null ? "" : u.photo;
        return o("id", g.id, "name", u.name(), "photo_url", photo, "avatar", photo, "facebook_id", fb, "order_number", g.place,
                "value", g.value, "time", g.time, "date", g.date);
    }

    JsonObject groupJson(Challenge c, Grad g, long myGid) {
        String[] info = c.groups.get(g.id);
        return o("id", g.id, "name", info[0], "description", info[1], "photo_url", "", "avatar", "", "order_number", g.place,
                "rank", g.place, "value", g.value, "time", g.time, "date", NO_DATE, "participants", g.count,
                "my_group", g.id == myGid, "is_my_group", g.id == myGid);
    }

    JsonObject join(Challenge c, User me, long gid, String newGroup) {
        if (c.members.containsKey(me.id)) return o("join_request_send", false, "join_request_send_before", false);
        if (System.currentTimeMillis() > c.endMs) throw new ApiError("ERR_CHALLENGE_ENDED", "The challenge has ended", "400");
        if (c.limit > 0 && c.members.size() >= c.limit) throw new ApiError("ERR_CHALLENGE_FULL", "The challenge is full", "400");
        if (gid != 0 && !c.groups.containsKey(gid)) throw notFound("Group");
        boolean author = c.author == me.id || c.author == 0;
        if (c.access.equals("PRIVATE") && !author && invitation(c, me, false) == null)
            throw forbidden("This challenge is private");
        if (newGroup != null) {
            if (!c.newGroups) throw forbidden("This challenge takes no new groups");
            if (newGroup.trim().length() < 4 || newGroup.trim().length() > 20)
                throw invalid("name", "A group name has 4 to 20 characters");
            gid = ++seq;
            c.groups.put(gid, new String[]{newGroup.trim(), null});
        }
        if (c.access.equals("ALLOW_REQUEST") && !author && invitation(c, me, true) == null) {
            for (Note n : notes.values())
                if (n.type.equals("CHALLENGE_JOIN_REQUEST") && n.from == me.id && n.challenge == c.id) {
                    n.group = gid;
                    return o("join_request_send", true, "join_request_send_before", true);
                }
            notify(c.author, me.id, "CHALLENGE_JOIN_REQUEST", c.id, gid);
            return o("join_request_send", true, "join_request_send_before", false);
        }
        admit(c, me, gid, true);
        return o("join_request_send", false, "join_request_send_before", false);
    }

    void admit(Challenge c, User u, long gid, boolean onWall) {
        c.members.put(u.id, gid);
        c.resigned.remove(u.id);
        notes.values().removeIf(n -> n.to == u.id && n.challenge == c.id && n.type.equals("CHALLENGE_INVITATION"));
        if (onWall) post(u.id, 0, "PARTICIPANT_CHALLENGE_JOINED", o("id", c.id, "name", str(c.info, "name")));
    }

    /** Marks new finishers of the caller's challenges; returns those the caller finished. */
    List<JsonObject> completions(User me) {
        List<JsonObject> mine = new ArrayList<>();
        for (Challenge c : challenges.values()) {
            if (!c.members.containsKey(me.id)) continue;
            for (Grad g : ranking(c))
                if (g.done && c.done.add(g.id)) {
                    notify(g.id, 0, "CHALLENGE_COMPLETED", c.id, g.group);
                    post(g.id, 0, "PARTICIPANT_CHALLENGE_COMPLETED", o("id", c.id, "name", str(c.info, "name")));
                    if (g.id != me.id) achievements(users.get(g.id));
                    else mine.add(chJson(c, me, 10, 1));
                }
        }
        return mine;
    }

    // ---- notifications, wall, comments, statuses

    Note notify(long to, long from, String type, long challenge, long group) {
        Note n = new Note();
        n.id = ++seq;
        n.to = to;
        n.from = from;
        n.type = type;
        n.challenge = challenge;
        n.group = group;
        n.time = now();
        notes.put(n.id, n);
        return n;
    }

    List<Note> myNotes(User me, Req r) {
        List<String> types = r.p.containsKey("types") ? Arrays.asList(r.p.get("types").split(",")) : null;
        List<Note> out = new ArrayList<>();
        for (Note n : notes.values()) if (n.to == me.id && (types == null || types.contains(n.type))) out.add(n);
        Collections.reverse(out);
        return out;
    }

    JsonObject noteJson(Note n, User v) {
        JsonObject j = o("id", n.id, "type", n.type, "timestamp", n.time, "participant", n.participant, "action", n.action);
        if (users.containsKey(n.from)) j.add("sender", brief(users.get(n.from), v));
        Challenge c = challenges.get(n.challenge);
        if (c != null) {
            j.add("challenge", chLite(c));
            Long mine = c.members.get(v.id);
            for (Grad g : groupRanking(c, ranking(c)))
                if (g.id == n.group) j.add("group", groupJson(c, g, mine == null ? 0 : mine));
        }
        if (n.extra != null) j.add(n.extraKey, n.extra);
        return j;
    }

    JsonObject answer(User me, long id, boolean accept) {
        Note n = notes.get(id);
        if (n == null || n.to != me.id) throw notFound("Notification");
        notes.remove(id);
        User from = users.get(n.from);
        Challenge c = challenges.get(n.challenge);
        if (n.type.equals("TEAM_INVITATION") && accept && from != null) {
            befriend(me, from);
        } else if (n.type.equals("CHALLENGE_INVITATION") && accept && c != null && !c.members.containsKey(me.id)) {
            if (c.access.equals("ALLOW_REQUEST") && n.from != c.author && c.author != 0) notify(c.author, me.id, "CHALLENGE_JOIN_REQUEST", c.id, n.group);
            else admit(c, me, n.group, true);
        } else if (n.type.equals("CHALLENGE_JOIN_REQUEST") && c != null && from != null) {
            if (accept) admit(c, from, n.group, true);
            notify(from.id, me.id, "CHALLENGE_JOIN_RESPONSE", c.id, n.group).participant = accept;
        }
        return new JsonObject();
    }

    WallItem post(long user, long target, String type, JsonObject detail) {
        WallItem w = new WallItem();
        w.id = ++seq;
        w.user = user;
        w.target = target;
        w.type = type;
        w.detail = detail;
        w.created = now();
        wall.put(w.id, w);
        return w;
    }

    void removeWall(long id) {
        wall.remove(id);
        comments.values().removeIf(c -> c.wall == id);
        statuses.removeIf(s -> s.wall == id);
    }

    WallItem wallItem(long id) {
        WallItem w = wall.get(id);
        if (w == null) throw notFound("Wall entry");
        return w;
    }

    JsonObject wallJson(WallItem w, User v) {
        int n = 0;
        for (Comment c : comments.values()) if (c.wall == w.id) n++;
        return o("id", w.id, "type", w.type, "likes_count", w.likes.size(), "comments_count", n, "created", w.created,
                "user_like", w.likes.contains(v.id), "count", 1, "user", brief(users.get(w.user), v), "detail", w.detail);
    }

    JsonObject commentJson(Comment c, User v) {
        JsonArray replies = new JsonArray();
        for (Comment r : comments.values()) if (r.parent == c.id) replies.add(commentJson(r, v));
        return o("id", c.id, "message", c.message, "created", c.created, "user", brief(users.get(c.user), v),
                "comments", replies);
    }

    JsonObject postComment(User me, JsonObject b) {
        String msg = str(b, "message");
        if (empty(msg) || msg.trim().isEmpty()) throw invalid("message", "The comment is empty");
        Comment c = new Comment();
        long fid = (long) num(b, "foreign_id", 0);
        if ("COMMENT".equals(str(b, "type"))) {
            Comment parent = comments.get(fid);
            if (parent == null) throw notFound("Comment");
            c.parent = parent.parent != 0 ? parent.parent : parent.id;
            c.wall = parent.wall;
            post(me.id, parent.user, "COMMENT_REPLY_ADDED", o("top_foreign_id", c.wall));
        } else {
            WallItem w = wallItem(fid);
            c.wall = w.id;
            post(me.id, w.user, "COMMENT_ADDED", o("top_foreign_id", w.id));
        }
        c.id = ++seq;
        c.user = me.id;
        c.message = msg.trim();
        c.created = now();
        comments.put(c.id, c);
        return commentJson(c, me);
    }

    JsonObject postStatus(User me, JsonObject b) {
        String text = str(b, "text");
        if (empty(text)) throw invalid("text", "The status is empty");
        Status s = new Status();
        s.user = me.id;
        s.text = text;
        s.deadline = System.currentTimeMillis() + 1000L * (long) num(b, "lifetime", 3600);
        s.onlyFriends = bool(b, "only_friends");
        JsonObject loc = b.get("location") instanceof JsonObject ? b.getAsJsonObject("location") : null;
        if (loc != null) {
            s.place = str(loc, "name");
            s.lat = num(loc, "lat", 0);
            s.lng = num(loc, "lng", 0);
        }
        s.wall = post(me.id, 0, "STATUS_ADDED", o("text", text, "location_name", s.place)).id;
        if (loc != null) statuses.add(s);
        return new JsonObject();
    }

    JsonArray nearbyStatuses(User me, Req r) {
        double lat = Double.parseDouble(r.p.get("lat")), lng = Double.parseDouble(r.p.get("lng"));
        Map<Long, Status> latest = new LinkedHashMap<>();
        for (Status s : statuses)
            if (s.deadline > System.currentTimeMillis() && metres(lat, lng, s.lat, s.lng) <= r.num("radius")
                    && (!s.onlyFriends || s.user == me.id || me.friends.contains(s.user)))
                latest.put(s.user, s);
        JsonArray a = new JsonArray();
        for (Status s : latest.values()) {
            JsonObject j = brief(users.get(s.user), me);
            j.add("status", o("text", s.text, "deadline", fmt(s.deadline), "location", o("name", s.place, "lat", s.lat, "lng", s.lng),
                    "notification", o("id", s.wall)));
            a.add(j);
        }
        return a;
    }

    // ---- friends and invitations

    boolean invited(User from, User to) {
        for (Note n : notes.values()) if (n.type.equals("TEAM_INVITATION") && n.from == from.id && n.to == to.id) return true;
        return false;
    }

    void befriend(User a, User b) {
        a.friends.add(b.id);
        b.friends.add(a.id);
        notes.values().removeIf(n -> n.type.equals("TEAM_INVITATION") && (n.from == a.id && n.to == b.id || n.from == b.id && n.to == a.id));
        achievements(a);
        achievements(b);
    }

    void teamInvite(User from, User to) {
        if (from == to || from.friends.contains(to.id) || invited(from, to)) return;
        if (invited(to, from)) befriend(from, to);
        else notify(to.id, from.id, "TEAM_INVITATION", 0, 0);
    }

    /** Friend invitations (c == null) or invitations to challenge c, by user id, e-mail or Facebook id. */
    void invite(User me, JsonObject b, Challenge c, long gid) {
        List<String> keys = new ArrayList<>();
        for (String id : strs(b, "portal")) keys.add("id:" + id);
        for (String id : strs(b, "friends")) keys.add("fb:" + id);
        for (String e : strs(b, "email")) keys.add("mail:" + e.trim().toLowerCase(Locale.ROOT));
        for (String f : strs(b, "facebook")) keys.add("fb:" + f);
        for (String k : keys) {
            User to = null;
            String v = k.substring(k.indexOf(':') + 1);
            if (k.startsWith("mail:")) to = byEmail(v);
            else if (k.startsWith("fb:")) to = byFb(v, null);
            if (to == null && !k.startsWith("mail:")) try {
                to = users.get(Long.parseLong(v));
            } catch (NumberFormatException ignored) {
            }
            if (to == null) {
                if (!k.startsWith("id:")) pending.computeIfAbsent(k, x -> new ArrayList<>()).add(new long[]{me.id, c == null ? 0 : c.id, gid});
            } else if (c == null) {
                teamInvite(me, to);
            } else if (to != me && !c.members.containsKey(to.id)) {
                boolean sent = false;
                for (Note n : notes.values()) sent |= n.type.equals("CHALLENGE_INVITATION") && n.from == me.id && n.to == to.id && n.challenge == c.id;
                if (!sent) notify(to.id, me.id, "CHALLENGE_INVITATION", c.id, gid);
            }
        }
    }

    JsonArray findUsers(User me, Req r) {
        List<User> out = new ArrayList<>();
        String q = r.p.get("szukaj");
        for (User u : users.values())
            if (u != me && (q != null ? contains(q, u.name(), u.email) : !me.friends.contains(u.id))) out.add(u);
        if (q == null) Collections.shuffle(out, new Random(r.p.getOrDefault("seed", "").hashCode()));
        JsonArray a = new JsonArray();
        for (User u : page(out, r.limit(20), r.page())) a.add(brief(u, me));
        return a;
    }

    /** SuggestedFriends: non-friends to befriend, or (for a challenge) friends to invite to it. */
    JsonObject suggested(User me, Req r, Challenge c) {
        boolean fb = "FACEBOOK".equals(r.p.get("type"));
        String q = r.p.containsKey("szukaj") ? r.p.get("szukaj") : r.p.get("search");
        List<JsonObject> out = new ArrayList<>();
        for (User u : c == null ? sorted(users.keySet()) : sorted(me.friends)) {
            if (u == me || c == null && me.friends.contains(u.id) || c != null && c.members.containsKey(u.id)) continue;
            if (fb && !u.fb() || q != null && !contains(q, u.name(), u.email)) continue;
            JsonObject j = brief(u, me);
            if (c != null) j.addProperty("invited", invitationFrom(c, me, u));
            out.add(j);
        }
        JsonArray page = arr(q != null ? out : page(out, r.limit(20), r.page()));
        return o("portal", fb ? new JsonArray() : page, "facebook", fb ? page : new JsonArray());
    }

    boolean invitationFrom(Challenge c, User from, User to) {
        for (Note n : notes.values())
            if (n.type.equals("CHALLENGE_INVITATION") && n.from == from.id && n.to == to.id && n.challenge == c.id) return true;
        return false;
    }

    List<User> sorted(Collection<Long> ids) {
        List<User> out = new ArrayList<>();
        for (Long id : ids) if (users.containsKey(id)) out.add(users.get(id));
        out.sort(Comparator.comparing((User u) -> u.name().toLowerCase(Locale.ROOT)).thenComparingLong(u -> u.id));
        return out;
    }

    String link(String what, User me) {
        return base + "/invite/" + what + "/" + me.id + "/" + md5(utf8(what + me.id + me.token)).substring(0, 8);
    }

    // ---- helpers

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) j.add((String) kv[i], el(kv[i + 1]));
        return j;
    }

    static JsonElement el(Object v) {
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) return arr((Collection<?>) v);
        return new JsonPrimitive(String.valueOf(v));
    }

    static void putAll(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) into.add(e.getKey(), e.getValue());
    }

    static JsonArray arr(Collection<?> c) {
        JsonArray a = new JsonArray();
        for (Object x : c) a.add(el(x));
        return a;
    }

    static List<Integer> toList(int[] a) {
        List<Integer> l = new ArrayList<>();
        for (int x : a) l.add(x);
        return l;
    }

    static <T> List<T> page(List<T> all, int limit, int page) {
        if (limit <= 0) return page <= 1 ? all : Collections.<T>emptyList();
        int from = Math.min(all.size(), (page - 1) * limit);
        return all.subList(from, Math.min(all.size(), from + limit));
    }

    static String str(JsonObject b, String... keys) {
        for (String k : keys) if (b.get(k) != null && b.get(k).isJsonPrimitive()) return b.get(k).getAsString();
        return null;
    }

    static double num(JsonObject b, String k, double def) {
        Double d = dnum(b, k);
        return d == null ? def : d;
    }

    static Double dnum(JsonObject b, String k) {
        try {
            return b.get(k) != null && b.get(k).isJsonPrimitive() ? b.get(k).getAsDouble() : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static boolean bool(JsonObject b, String k) {
        return b.get(k) != null && b.get(k).isJsonPrimitive() && b.get(k).getAsBoolean();
    }

    static List<String> strs(JsonObject b, String k) {
        List<String> l = new ArrayList<>();
        if (b.get(k) instanceof JsonArray)
            for (JsonElement e : b.getAsJsonArray(k)) if (e.isJsonPrimitive()) l.add(e.getAsString());
        return l;
    }

    static long id(JsonObject o) {
        return o.get("id").getAsLong();
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static boolean contains(String q, String... texts) {
        for (String t : texts) if (t != null && t.toLowerCase(Locale.ROOT).contains(q.trim().toLowerCase(Locale.ROOT))) return true;
        return false;
    }

    static void addInvalid(JsonObject v, String field, String msg) {
        v.add(field, o("success", false, "messages", Collections.singletonList(msg)));
    }

    static ApiError invalid(String field, String msg) {
        JsonObject v = new JsonObject();
        addInvalid(v, field, msg);
        return new ApiError("ERR_VALIDATION", msg, "400", v);
    }

    static ApiError notFound(String what) {
        return new ApiError("ERR_NOT_FOUND", what + " not found", "404");
    }

    static ApiError forbidden(String msg) {
        return new ApiError("ERR_FORBIDDEN", msg, "403");
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static String md5(byte[] b) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    String hex() {
        return String.format("%032x", new BigInteger(128, rnd));
    }

    static SimpleDateFormat df(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(WAW);
        f.setLenient(false);
        return f;
    }

    String fmt(long ms) {
        return fmt.format(new Date(ms));
    }

    String now() {
        return fmt(System.currentTimeMillis());
    }

    Long parse(String s) {
        try {
            return s == null ? null : (s.length() > 10 ? fmt : day).parse(s).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    /** Monday 00:00 (Warsaw) of the week `back` weeks before the current one (-1 = next week). */
    static long weekStart(int back) {
        Calendar c = midnight();
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) c.add(Calendar.DATE, -1);
        c.add(Calendar.DATE, -7 * back);
        return c.getTimeInMillis();
    }

    static long monthStart() {
        Calendar c = midnight();
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    static Calendar midnight() {
        Calendar c = Calendar.getInstance(WAW);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double pathLength(JsonArray path) {
        double d = 0;
        for (int i = 1; i < path.size(); i++) {
            JsonArray a = path.get(i - 1).getAsJsonArray(), b = path.get(i).getAsJsonArray();
            d += metres(a.get(0).getAsDouble(), a.get(1).getAsDouble(), b.get(0).getAsDouble(), b.get(1).getAsDouble());
        }
        return d;
    }

    /** The bytes of the named part of a multipart/form-data body. */
    static byte[] part(byte[] body, String ctype, String name) {
        int bi = ctype.indexOf("boundary=");
        if (bi < 0) return null;
        String boundary = ctype.substring(bi + 9).split(";")[0].replace("\"", "").trim();
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int he = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            int next = he < 0 ? -1 : indexOf(body, delim, he + 4);
            if (next < 0) return null;
            if (new String(body, pos, he - pos, StandardCharsets.ISO_8859_1).contains("name=\"" + name + "\""))
                return Arrays.copyOfRange(body, he + 4, next);
            pos = next + 2;
        }
        return null;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
