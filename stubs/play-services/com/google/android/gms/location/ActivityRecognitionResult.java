// Stand-in for Google Play services (client API): the activities carried by an intent sent to the
// PendingIntent given to ActivityRecognitionApi, as two int[] extras: EXTRA_ACTIVITY_TYPES
// (DetectedActivity types) and EXTRA_ACTIVITY_CONFIDENCES (0-100, same order).
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Builds a result from two parallel int-array extras, activity types and confidences; a null
 * intent or a missing, empty or mismatched pair gives null, and activities are sorted by falling
 * confidence.
 */
public class ActivityRecognitionResult {
    public static final String EXTRA_ACTIVITY_TYPES = "com.google.android.gms.location.EXTRA_ACTIVITY_TYPES";
    public static final String EXTRA_ACTIVITY_CONFIDENCES = "com.google.android.gms.location.EXTRA_ACTIVITY_CONFIDENCES";

    private final List<DetectedActivity> activities;

    private ActivityRecognitionResult(List<DetectedActivity> activities) {
        this.activities = activities;
    }

    public static ActivityRecognitionResult extractResult(Intent intent) {
        int[] types = intent == null ? null : intent.getIntArrayExtra(EXTRA_ACTIVITY_TYPES);
        int[] confidences = intent == null ? null : intent.getIntArrayExtra(EXTRA_ACTIVITY_CONFIDENCES);
        if (types == null || confidences == null || types.length == 0 || types.length != confidences.length) {
            return null;
        }
        List<DetectedActivity> list = new ArrayList<DetectedActivity>();
        for (int i = 0; i < types.length; i++) {
            list.add(new DetectedActivity(types[i], confidences[i]));
        }
        Collections.sort(list, new Comparator<DetectedActivity>() {
            @Override
            public int compare(DetectedActivity a, DetectedActivity b) {
                return b.getConfidence() - a.getConfidence();
            }
        });
        return new ActivityRecognitionResult(list);
    }

    public List<DetectedActivity> getProbableActivities() {
        return activities;
    }

    public DetectedActivity getMostProbableActivity() {
        return activities.get(0);
    }
}
