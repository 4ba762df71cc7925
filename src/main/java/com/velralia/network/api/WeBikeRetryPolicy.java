/*
 * Retry policy for RoboSpice requests that reports zero retries and a fixed 10000 ms delay before
 * a retry.
 */
package com.velralia.network.api;

import com.octo.android.robospice.retry.DefaultRetryPolicy;

public class WeBikeRetryPolicy extends DefaultRetryPolicy {

    long deleyBeforeRetry = 10000;
    int retryCount = 0;
    @Override
    public long getDelayBeforeRetry() {
        return deleyBeforeRetry;
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }
}
