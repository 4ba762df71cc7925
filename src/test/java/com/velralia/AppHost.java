package com.velralia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.squareup.otto.Bus;
import com.velralia.model.PostLogin;
import com.velralia.network.WeBikeSpiceService;
import com.velralia.network.api.GetUserProfileRequest;
import com.velralia.network.api.PostRequest;
import com.velralia.util.Prefs_;
import com.weldatro.Otto.Otto;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * The part of the host that Android does and Robolectric doesn't: the stub backend on the port that
 * server_address names, the request service's binder for bindService, and the main looper run
 * while requests finish on their threads.
 */
public final class AppHost {

    private static StubServer server;

    private AppHost() {
    }

    /**
     * Starts a fresh stub backend for each test, drops the database helper that ORMLite keeps across
     * tests, the Facebook session and the screens of earlier tests still on the app's static event
     * bus, as a new process would, and hands SpiceManagers the real service binder.
     */
    public static void start() {
        OpenHelperManager.setHelper(null);
        AccessToken.setCurrentAccessToken(null);
        try {
            for (String map : new String[] {"handlersByType", "producersByType"}) {
                Field field = Bus.class.getDeclaredField(map);
                field.setAccessible(true);
                ((Map<?, ?>) field.get(Otto.getInstance())).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (server != null) {
            server.stop();
        }
        server = StubServer.start(8089);
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(app, WeBikeSpiceService.class);
        Intent intent = new Intent().setComponent(component);
        ServiceController<WeBikeSpiceService> service = Robolectric.buildService(WeBikeSpiceService.class, intent);
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.get().onBind(intent));
        service.create();
    }

    /**
     * Registers an account and signs in as the login screen does, through the app's requests: the
     * stored id and token, e-mail and password, first steps done, and the own profile in the database.
     */
    public static long signIn(String email) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        PostLogin body = new PostLogin(ctx);
        body.setEmail(email);
        body.setPassword(PASSWORD);
        new PostRequest("/users/register", body, ctx).loadDataFromNetwork();
        Prefs_ prefs = new Prefs_(ctx);
        prefs.edit().userEmail().put(email).userPass().put(PASSWORD).firstSteps().put(true).apply();
        new GetUserProfileRequest(ctx).loadDataFromNetwork();
        return prefs.userId().get();
    }

    public static final String PASSWORD = "password1";

    /**
     * Runs the main looper for the given time, letting background requests post their results; on a
     * slow machine it goes on (up to ten seconds more) while the backend is still answering.
     */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (System.currentTimeMillis() < end
                || (server != null && server.busy(200) && System.currentTimeMillis() < end + 10000)) {
            looper.idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Runs the intent services of the given class that the app asked to start, as Android would. */
    public static <T extends IntentService> void runStarted(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService())
            if (i.getComponent().getClassName().equals(type.getName()))
                Robolectric.buildIntentService(type, i).create().handleIntent();
        run(500);
    }

    /** Starts the activity that the given one asked Android to start, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError(type.getSimpleName() + " was not started");
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** The texts of the shown views, top to bottom. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                out.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** A content provider of the phone's that a test plays; what it isn't asked for answers nothing. */
    public abstract static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The media scanner, which Android asks to scan a camera target handed to another app: a scanned file keeps its file Uri. */
    public static class MediaScanner extends Provider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
    }
}
