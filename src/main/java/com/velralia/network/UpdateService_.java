/*
 * Wires up the annotated service. onCreate injects prefs and the DAOs from an OrmDbHelper taken
 * from OpenHelperManager, and onDestroy releases that helper. onHandleIntent maps the intent
 * action to update() or commercials(). IntentBuilder_ builds matching intents, for example
 * UpdateService_.intent(ctx).update(0).start() or .commercials().start().
 */
package com.velralia.network;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.Bikerack;
import com.velralia.model.Category;
import com.velralia.model.City;
import com.velralia.model.State;
import com.velralia.util.Prefs_;

import java.sql.SQLException;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class UpdateService_
        extends UpdateService {

    private OrmDbHelper ormDbHelper_;
    public static final String PARAM_EXTRA = "param";
    public static final String ACTION_UPDATE = "update";
    public static final String ACTION_COMMERCIALS = "commercials";

    public static UpdateService_.IntentBuilder_ intent(Context context) {
        return new UpdateService_.IntentBuilder_(context);
    }

    /**
     * Each DAO lookup has its own try, so one failure only logs and leaves that field null while
     * the others still load.
     */
    private void init_() {
        prefs = new Prefs_(this);
        // getHelper counts one use of the helper, and the releaseHelper call in onDestroy balances
        // it.
        ormDbHelper_ = OpenHelperManager.getHelper(this, OrmDbHelper.class);
        try {
            this.cityDao = this.ormDbHelper_.getDao(City.class);
        } catch (SQLException e) {
            Log.e("UpdateService_", "Could not create DAO cityDao", e);
        }
        try {
            this.bikerackDao = this.ormDbHelper_.getDao(Bikerack.class);
        } catch (SQLException e) {
            Log.e("UpdateService_", "Could not create DAO bikerackDao", e);
        }
        try {
            this.stateDao = this.ormDbHelper_.getDao(State.class);
        } catch (SQLException e) {
            Log.e("UpdateService_", "Could not create DAO stateDao", e);
        }
        try {
            this.categoryDao = this.ormDbHelper_.getDao(Category.class);
        } catch (SQLException e) {
            Log.e("UpdateService_", "Could not create DAO categoryDao", e);
        }
    }

    @Override
    public void onCreate() {
        // Injection runs before super.onCreate, so the fields are set before the IntentService
        // begins handling intents.
        init_();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Balances the getHelper call in init_. The DAOs must not be used after this point.
        OpenHelperManager.releaseHelper();
        ormDbHelper_ = null;
        super.onDestroy();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        String action = intent.getAction();
        Bundle extras_;
        // update runs only when extras exist. An ACTION_UPDATE intent without extras then fails
        // the commercials check and does nothing. If extras exist but lack "param", getInt returns
        // 0.
        if (ACTION_UPDATE.equals(action)) {
            extras_ = intent.getExtras();
            if (extras_ != null) {
                int param = extras_.getInt(PARAM_EXTRA);
                super.update(param);
                return;
            }
        }
        if (ACTION_COMMERCIALS.equals(action)) {
            super.commercials();
        }
    }

    public static class IntentBuilder_ extends ServiceIntentBuilder<UpdateService_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, UpdateService_.class);
        }

        /**
         * Sets the action and PARAM_EXTRA pair that onHandleIntent checks for.
         */
        public UpdateService_.IntentBuilder_ update(int param) {
            action(ACTION_UPDATE);
            super.extra(PARAM_EXTRA, param);
            return this;
        }

        public UpdateService_.IntentBuilder_ commercials() {
            action(ACTION_COMMERCIALS);
            return this;
        }
    }
}
