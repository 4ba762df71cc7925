/*
 * An event object carried on the bus that wraps one activity recognition result, set once in the
 * constructor, and exposes its most probable activity and its full probable list by delegating to
 * that result.
 */
package com.weldatro.Service.Location.ActivityRecognition;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.List;

public class EventDetectedActivity {

    ActivityRecognitionResult mActivityRecognitionResult;
    public EventDetectedActivity(ActivityRecognitionResult result){

        mActivityRecognitionResult = result;
    }

    public DetectedActivity getMostProbableActivity(){
        return mActivityRecognitionResult.getMostProbableActivity();
    }
    public List<DetectedActivity> getProbableActivities(){
        return mActivityRecognitionResult.getProbableActivities();
    }

}
