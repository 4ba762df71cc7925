package com.velralia;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Starts crash reporting, the image pipeline, the Facebook SDK and the analytics tracker for the
 * whole app.
 */
public class WeBikeApp extends Application {

    private static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        Crashlytics.start(this);
        Fresco.initialize(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
    }

    public static Tracker getTracker() {
        return tracker;
    }
}
