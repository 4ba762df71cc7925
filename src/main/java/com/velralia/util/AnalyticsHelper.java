/*
 * Sends one analytics event through the app tracker: category ERROR, action
 * ERROR_SENDING_ACTIVITY, label the given message.
 */
package com.velralia.util;

import com.google.android.gms.analytics.HitBuilders;
import com.velralia.WeBikeApp;

public class AnalyticsHelper {

    public static void sendError(String msg) {
        WeBikeApp.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(Analytics.ERROR)
                .setAction(Analytics.ERROR_SENDING_ACTIVITY)
                .setLabel(msg)
                .build());
    }
}
