/*
 * Subclass that is the service actually started. onCreate fills the preference helper before the
 * base onCreate. onHandleIntent maps the update action to AddressDataService.update, passing the
 * params list from the extras. IntentBuilder_ builds the starting intent with that same action and
 * extra key, so callers chain intent(context).update(list) instead of writing the intent by hand.
 */
package com.velralia.network;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.velralia.util.Prefs_;

import java.util.ArrayList;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class AddressDataService_
    extends AddressDataService
{

    /**
     * Must equal the action set by IntentBuilder_.update, because onHandleIntent ignores every
     * other action.
     */
    public final static String ACTION_UPDATE = "update";
    public final static String PARAMS_EXTRA = "params";

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    private void init_() {
        prefs = new Prefs_(this);

    }


    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        String action = intent.getAction();
        if (ACTION_UPDATE .equals(action))
        {
            Bundle extras_ = intent.getExtras();
            // Intents without extras are ignored. With extras but no params entry, the list is
            // null and update receives null.
            if (extras_!= null) {
                ArrayList<Location> paramsExtra_ = extras_.getParcelableArrayList(PARAMS_EXTRA);
                super.update(paramsExtra_);
            }
        }
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, AddressDataService_ .class);
        }

        public IntentBuilder_ update(ArrayList<Location> params) {
            action(ACTION_UPDATE);
            super.extra(PARAMS_EXTRA, params);
            return this;
        }

    }

}
