/*
 * Holds the shared keys and settings for activity recognition and turns a detected activity type
 * into readable text from the app's string resources. Every string key is built by appending a
 * suffix to PACKAGE_NAME, so each stays distinct under one prefix. getActivityString needs a
 * Context only to reach its Resources. The class offers only static members and cannot be
 * instantiated.
 */
package com.weldatro.Service.Location.ActivityRecognition;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.location.DetectedActivity;
import com.velralia.R;

public final class Constants {

    public static final String PACKAGE_NAME = "com.google.android.gms.location.activityrecognition";
    /**
     * The desired time between activity detections.
     */
    public static final long DETECTION_INTERVAL_IN_MILLISECONDS = 1000*2;
    /**
     * Built from PACKAGE_NAME, so changing that prefix also changes this preferences file name,
     * and values saved under the old name are no longer found.
     */
    public static final String SHARED_PREFERENCES_NAME =
            PACKAGE_NAME + ".SHARED_PREFERENCES";
    public static final String ACTIVITY_UPDATES_REQUESTED_KEY =
            PACKAGE_NAME + ".ACTIVITY_UPDATES_REQUESTED";
    public static final String ACTIVITY_EXTRA = PACKAGE_NAME + ".ACTIVITY_EXTRA";
    public static final String BROADCAST_ACTION = PACKAGE_NAME + ".BROADCAST_ACTION";
    public static final String DETECTED_ACTIVITIES = PACKAGE_NAME + ".DETECTED_ACTIVITIES";
    /**
     * Map detected activity types to strings
     * @param activityType The detected activity type
     * @return A user-readable name for the type
     */
    public static String getActivityString(Context context, int activityType) {
        Resources resources = context.getResources();
        // Each of the eight known types maps to its own string resource. Any other int falls to
        // the default, which passes the number as text into a format resource; for example, a type
        // of 42 becomes the text "42" inside that message.
        switch(activityType) {
            case DetectedActivity.ON_BICYCLE:
                return resources.getString(R.string.detected_activity_on_bicicle);
            case DetectedActivity.ON_FOOT:
                return resources.getString(R.string.detected_activity_on_foot);
            case DetectedActivity.RUNNING:
                return resources.getString(R.string.detected_activity_running);
            case DetectedActivity.IN_VEHICLE:
                return resources.getString(R.string.detected_activity_in_vehicle);
            case DetectedActivity.STILL:
                return resources.getString(R.string.detected_activity_still);
            case DetectedActivity.TILTING:
                return resources.getString(R.string.detected_activity_tilting);
            case DetectedActivity.WALKING:
                return resources.getString(R.string.detected_activity_walking);
            case DetectedActivity.UNKNOWN:
                return resources.getString(R.string.detected_activity_unknown);
            default:
                return resources.getString(R.string.detected_activity_unidentifable, "" + activityType);
        }
    }
    /**
     * Lists the same eight types that the switch above names, starting with STILL.
     */
    protected static final int[] MONITORED_ACTIVITIES = {
            DetectedActivity.STILL,
            DetectedActivity.ON_FOOT,
            DetectedActivity.WALKING,
            DetectedActivity.RUNNING,
            DetectedActivity.ON_BICYCLE,
            DetectedActivity.IN_VEHICLE,
            DetectedActivity.TILTING,
            DetectedActivity.UNKNOWN,
    };
    /**
     * A private constructor, so no instance can be created.
     */
    private Constants() {
    }
}
