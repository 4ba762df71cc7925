/*
 * Lets the user tune the workout location settings: a minimum distance, a minimum accuracy and
 * whether fused location is used. Each choice is written straight to the shared preferences, and
 * afterViews is rerun so the screen shows the stored values again. Changing the fused option also
 * posts a service request on the Otto bus after the preference is saved.
 */
package com.velralia.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weldatro.Otto.Events.Service.EventServiceRequest;
import com.weldatro.Otto.Otto;
import com.velralia.R;
import com.velralia.custom.Activity;
import com.velralia.util.AppFontManager;
import com.velralia.util.D;
import com.velralia.util.Prefs_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_settings_advanced)
public class SettingsAdvancedActivity extends Activity {

    @Pref Prefs_ prefs;

    @ViewById(R.id.cb_locationFused) CheckBox cbLocationFused;

    @ViewById(R.id.tv_distance_count) TextView tvDistance;
    @ViewById(R.id.tv_accuracy_count) TextView tvAccuracy;

    @Click(R.id.btn_distance) void onClick_distance() {
        new MaterialDialog.Builder(this)
                .title(R.string.distance)
                .typeface(AppFontManager.getRegular(this), AppFontManager.getLight(this))
                .items(D.DISTANCE)
                .autoDismiss(true)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        // The tapped row i of the D.DISTANCE list selects D.DISTANCE_VALUES[i], so
                        // both arrays must line up index for index. intValue() drops any
                        // fractional part before the value is stored.
                        prefs.edit().workoutMinDistance().put(D.DISTANCE_VALUES[i].intValue()).apply();

                        afterViews();
                    }
                })
                .show();
    }

    @Click(R.id.btn_accuracy) void onClick_accuracy() {
        new MaterialDialog.Builder(this)
                .title(R.string.accuracy)
                .typeface(AppFontManager.getRegular(this), AppFontManager.getLight(this))
                .items(D.ACCURACY)
                .autoDismiss(true)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        // Uses the same index pairing as the distance dialog, here between
                        // D.ACCURACY and D.ACCURACY_VALUES, and stores the value without
                        // conversion.
                        prefs.edit().workoutMinAccuracy().put(D.ACCURACY_VALUES[i]).apply();

                        afterViews();
                    }
                })
                .show();
    }

    @CheckedChange(R.id.cb_locationFused) void locationFused(boolean b) {
        prefs.edit().isLocationFused().put(b).apply();

        afterViews();

        // Posted only after apply() has updated the in-memory preference, so any subscriber that
        // reads isLocationFused already gets the new value.
        Otto.getInstance().post(new EventServiceRequest(1));
    }

    /**
     * Runs once after view binding and again after every change, so it must stay idempotent.
     * setChecked with an unchanged state does not fire the CheckedChange handler, which keeps
     * locationFused from calling itself in a loop.
     */
    @AfterViews
    void afterViews() {
        setupToolbar(true, R.string.setings_advanced);

        cbLocationFused.setChecked(prefs.isLocationFused().get());

        tvDistance.setText(Math.round(prefs.workoutMinDistance().get()) + " m");
        tvAccuracy.setText(prefs.workoutMinAccuracy().get() + " m");
    }

    /**
     * Only delegates to the superclass; this screen registers nothing that would need starting or
     * stopping here.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
