/*
 * Subclass that is the service actually started. onCreate fills the preference helper and the
 * three DAOs from one OrmDbHelper before the base onCreate, and onDestroy releases that helper.
 * onHandleIntent runs SyncService.sync for the sync action. postToast is redirected to a
 * main-thread handler, so the base toast code runs on the UI thread rather than the worker thread.
 */
package com.velralia.network;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.PoiToSend;
import com.velralia.model.Workout;
import com.velralia.util.Prefs_;
import com.velralia.util.Timer;

import java.sql.SQLException;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class SyncService_
    extends SyncService
{

    public final static String ACTION_SYNC = "sync";
    private OrmDbHelper ormDbHelper_;
    /**
     * Bound to the main looper, so posted toasts run on the UI thread while sync runs on the
     * worker thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    private void init_() {
        prefs = new Prefs_(this);
        // This getHelper is paired with releaseHelper in onDestroy, and the DAOs stay usable until
        // then.
        ormDbHelper_ = OpenHelperManager.getHelper(this, OrmDbHelper.class);
        try {
            workoutDao = ormDbHelper_.getDao(Workout.class);
        } catch (SQLException e) {
            Log.e("SyncService_", "Could not create DAO workoutDao", e);
        }
        try {
            timerDao = ormDbHelper_.getDao(Timer.class);
        } catch (SQLException e) {
            Log.e("SyncService_", "Could not create DAO timerDao", e);
        }
        try {
            poiToSendDao = ormDbHelper_.getDao(PoiToSend.class);
        } catch (SQLException e) {
            Log.e("SyncService_", "Could not create DAO poiToSendDao", e);
        }
    }

    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        OpenHelperManager.releaseHelper();
        ormDbHelper_ = null;
        super.onDestroy();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // The base onHandleIntent is empty, and any action other than sync is ignored.
        super.onHandleIntent(intent);
        String action = intent.getAction();
        if (ACTION_SYNC .equals(action)) {
            {
                super.sync();
            }
        }
    }

    @Override
    public void postToast(final String s) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // Runs the base implementation, which still checks debug, inside the posted
                // Runnable.
                SyncService_.super.postToast(s);
            }
        });
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, SyncService_ .class);
        }

        /**
         * sync takes no extras, so only the action that onHandleIntent checks is set.
         */
        public IntentBuilder_ sync() {
            action(ACTION_SYNC);
            return this;
        }

    }

}
