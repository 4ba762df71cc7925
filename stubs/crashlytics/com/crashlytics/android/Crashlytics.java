// Stand-in for Crashlytics (Fabric crash reporting): keeps log lines, non-fatal exceptions and the
// user's id and e-mail in memory and writes them to android.util.Log; as with Crashlytics, calls
// before start(Context) are ignored.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Crashlytics {
    private static final String TAG = "Crashlytics";
    public static final List<String> LOG = Collections.synchronizedList(new ArrayList<String>());
    public static final List<Throwable> EXCEPTIONS = Collections.synchronizedList(new ArrayList<Throwable>());
    public static volatile String userIdentifier, userEmail;
    private static volatile boolean started;

    /**
     * The context is ignored and nothing is set up for sending reports; only the flag that later
     * calls check is set.
     */
    public static void start(Context context) {
        started = true;
    }

    private static boolean ready(String call) {
        if (!started) {
            Log.e(TAG, "Crashlytics must be started before calling " + call);
        }
        return started;
    }

    public static void log(String msg) {
        if (ready("log")) {
            LOG.add(msg);
        }
    }

    public static void log(int priority, String tag, String msg) {
        if (ready("log")) {
            LOG.add(tag + ": " + msg);
            Log.println(priority, tag, msg);
        }
    }

    public static void logException(Throwable throwable) {
        if (ready("logException")) {
            EXCEPTIONS.add(throwable);
            Log.w(TAG, "non-fatal", throwable);
        }
    }

    public static void setUserIdentifier(String identifier) {
        if (ready("setUserIdentifier")) {
            userIdentifier = identifier;
        }
    }

    public static void setUserEmail(String email) {
        if (ready("setUserEmail")) {
            userEmail = email;
        }
    }
}
