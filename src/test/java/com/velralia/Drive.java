package com.velralia;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.velralia.model.PostLogin;
import com.velralia.network.api.GetRequest;
import com.velralia.network.api.PostRequest;
import com.velralia.notifications.NotificationsActivity_;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Test steps shared by the route, challenge and wizard tests: the app's screens and the stub backend. */
public final class Drive {

    private Drive() {
    }

    /** Starts the main screen for the signed-in user and taps the given drawer entry. */
    public static NotificationsActivity_ drawer(int entry) {
        NotificationsActivity_ a = Robolectric.buildActivity(NotificationsActivity_.class).setup().get();
        AppHost.run(1000);
        a.findViewById(entry).performClick();
        AppHost.run(1500);
        return a;
    }

    /** Taps the nearest clickable ancestor of the shown text; false when no such text is shown. */
    public static boolean tap(View v, String text) {
        if (!v.isShown()) {
            return false;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) p.getParent();
                    int at = list.getPositionForView(p);
                    return list.performItemClick(p, at, list.getItemIdAtPosition(at));
                }
                if (p.hasOnClickListeners()) {
                    return p.performClick();
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tap(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The window of the dialog shown last. */
    public static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : d.getWindow().getDecorView();
    }

    /** The result the stub backend now gives the signed-in user. */
    public static Object get(String path) throws Exception {
        return new GetRequest(path, ctx()).loadDataFromNetwork().get("result");
    }

    public static JSONObject post(String path, Object body) throws Exception {
        return new PostRequest(path, body, ctx()).loadDataFromNetwork();
    }

    /** Signs in again as an account made by AppHost.signIn. */
    public static void login(String email) throws Exception {
        PostLogin body = new PostLogin(ctx());
        body.setEmail(email);
        body.setPassword(AppHost.PASSWORD);
        post("/users/login", body);
    }

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }
}
