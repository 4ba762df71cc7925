/*
 * Subclass that sends each incoming intent by its action string to startCounter or pauseCounter
 * and ignores any other action. Its intent builder sets those actions, and showNotification in
 * LocationService uses it for the notification buttons.
 */
package com.velralia.tracker;

import android.content.Context;
import android.content.Intent;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class NotificationControllerService_
    extends NotificationControllerService
{

    public static final String ACTION_PAUSE_COUNTER = "pauseCounter";
    public static final String ACTION_START_COUNTER = "startCounter";

    @Override
    public void onHandleIntent(Intent intent) {
        // The parent method does nothing, so the action dispatch below does all the work.
        super.onHandleIntent(intent);
        final String action = intent.getAction();
        if (ACTION_START_COUNTER.equals(action)) {
            super.startCounter();
        } else {
            // An intent with a null or unknown action matches neither check and is ignored.
            if (ACTION_PAUSE_COUNTER.equals(action)) {
                super.pauseCounter();
            }
        }
    }

    public static NotificationControllerService_.IntentBuilder_ intent(Context context) {
        return new NotificationControllerService_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<NotificationControllerService_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, NotificationControllerService_.class);
        }

        /**
         * Sets ACTION_START_COUNTER as the intent action; pauseCounter below does the same with
         * ACTION_PAUSE_COUNTER.
         */
        public NotificationControllerService_.IntentBuilder_ startCounter() {
            action(ACTION_START_COUNTER);
            return this;
        }

        public NotificationControllerService_.IntentBuilder_ pauseCounter() {
            action(ACTION_PAUSE_COUNTER);
            return this;
        }

    }

}
