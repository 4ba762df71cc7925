/*
 * Subclass of LocationService that is the class actually started and bound: before the parent's
 * onCreate runs it fills the injected fields (preferences, the LocationManager, and the Timer DAO
 * from a shared OrmLite helper), and on destroy it releases that helper. Its intent builder makes
 * intents aimed at this class.
 */
package com.velralia.tracker;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.velralia.db.OrmDbHelper;
import com.velralia.util.Prefs_;
import com.velralia.util.Timer;

import java.sql.SQLException;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class LocationService_
    extends LocationService
{

    private OrmDbHelper ormDbHelper_;

    @Override
    public void onCreate() {
        init_();
        // Fields are filled first, so they are ready before any LocationService code uses them.
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Each getHelper in init_ is matched by this single release.
        OpenHelperManager.releaseHelper();
        ormDbHelper_ = null;
        super.onDestroy();
    }

    private void init_() {
        prefs = new Prefs_(this);
        mLocationManager = ((LocationManager) this.getSystemService(Context.LOCATION_SERVICE));
        ormDbHelper_ = OpenHelperManager.getHelper(this, OrmDbHelper.class);
        try {
            timerDao = ormDbHelper_.getDao(Timer.class);
        } catch (SQLException e) {
            // If the DAO cannot be created the error is logged and timerDao stays null.
            Log.e(LocationService_.class.getSimpleName(), "Could not create DAO timerDao", e);
        }
    }

    public static LocationService_.IntentBuilder_ intent(Context context) {
        return new LocationService_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<LocationService_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, LocationService_.class);
        }

    }

}
