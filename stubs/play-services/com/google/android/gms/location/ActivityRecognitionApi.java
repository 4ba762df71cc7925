// Stand-in for Google Play services (client API): keeps the PendingIntents activity updates are
// requested for; getPendingIntents() lists them (a test sends one an ActivityRecognitionResult intent).
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class ActivityRecognitionApi {
    private final List<PendingIntent> pendingIntents = new ArrayList<PendingIntent>();

    public PendingResult<Status> requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis,
                                                        PendingIntent callbackIntent) {
        if (!pendingIntents.contains(callbackIntent)) {
            pendingIntents.add(callbackIntent);
        }
        return new PendingResult<Status>(new Status(0));
    }

    public PendingResult<Status> removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        pendingIntents.remove(callbackIntent);
        return new PendingResult<Status>(new Status(0));
    }

    public List<PendingIntent> getPendingIntents() {
        return new ArrayList<PendingIntent>(pendingIntents);
    }
}
