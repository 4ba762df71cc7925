/*
 * Static helpers for connectivity checks and for suppressing a repeated request to the same URL
 * within a short window. getConnectivityStatus reduces the active network to one of three int
 * codes, isOnline tests that code, and isOnlineAlert also shows a toast when offline.
 */
package com.velralia.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.velralia.R;

public class NetworkTools {
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;

    /**
     * Process-wide state of isRequestAlreadyFired: the last accepted URL, when it was accepted,
     * and the 2000 ms window.
     */
    static long prevPostTime = 0, postTimeout = 2000;
    static String prevPostUrl;

    /**
     * Returns true for the same URL within postTimeout of the last accepted call, without moving
     * the stored time. Otherwise it records url and the current time. For example, calls at 0,
     * 1500 and 2500 ms return false, true, false.
     */
    public static boolean isRequestAlreadyFired(String url) {
        if (url.equals(prevPostUrl) && ((System.currentTimeMillis() - prevPostTime) < postTimeout)) {
            return true;
        }

        prevPostUrl = url;
        prevPostTime = System.currentTimeMillis();
        return false;
    }


    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Only Wi-Fi and mobile count, and an active network of any other type is reported as not
        // connected.
        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
        }
        return TYPE_NOT_CONNECTED;
    }

    public static boolean isOnline(Context context) {
        int conn = getConnectivityStatus(context);
        return conn != TYPE_NOT_CONNECTED;
    }

    public static boolean isOnlineAlert(Activity c) {
        boolean ret = isOnline(c);
        if (!ret) {
            Toast.makeText(c, c.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
        return ret;
    }

}
