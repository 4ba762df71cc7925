/*
 * Signs the user out when the bound view is clicked. It resets preferences, clears user rows from
 * the local database, logs out of Facebook and sends a sign_out analytics event. It then opens the
 * login screen on top of a cleared back stack, stops the location service if it runs, and closes
 * itself.
 */
package com.weldatro.Experimental;

import com.velralia.custom.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.velralia.R;
import com.velralia.WeBikeApp;
import com.velralia.db.OrmDbHelper;
import com.velralia.login.LoginActivity_;
import com.velralia.tracker.LocationService_;
import com.velralia.util.Prefs_;
import com.velralia.util.Tools;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.experimental_activity_logout)
public class ExperimentalLogoutActivity extends Activity {

    @Pref
    Prefs_ prefs;

    @AfterViews
    void onAfterViews() {
    }

    @Click(2131689775)
    void onClick(){
        logout();
    }

    public void logout(){
        //Clear prefs, keeping the last update value and first steps flag
        String lastSavedUpdate = prefs.lastUpdate().get();
        // The last-update value must be read before this clear, or it would be lost.
        prefs.clear();
        // firstSteps is set to true after the clear, rather than kept from before.
        prefs.edit().lastUpdate().put(lastSavedUpdate).firstSteps().put(true).apply();

        //Clear db
        OrmDbHelper dbHelper = OpenHelperManager.getHelper(this, OrmDbHelper.class);
        dbHelper.clearUserData();
        // Pairs with the getHelper call above so the helper's reference count is released.
        OpenHelperManager.releaseHelper();

        //Clear Facebook
        LoginManager.getInstance().logOut();

        //Tracker
        WeBikeApp.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("app_flow")
                .setAction("sign_out")
                .build());

        //Back to LoginActivity
        LoginActivity_.intent(this)
                .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .start();

        //Stop the location service if it is running
        if(Tools.isServiceRunning(this, LocationService_.class.getName())){
            // Stopped through the application context, because this activity finishes right after.
            LocationService_.intent(getApplication()).stop();
        }

        // Runs last, after the login activity has been started.
        finish();
    }

}
