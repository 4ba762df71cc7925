/*
 * Wizard page for choosing a workout type. It supplies a WorkoutTypeFragment keyed to this page,
 * and it counts as completed once that fragment has stored a non-empty name under TYPE_NAME.
 */
package com.velralia.workouts.wizard;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.velralia.util.libwizardpager.model.ModelCallbacks;
import com.velralia.util.libwizardpager.model.SingleFixedChoicePage;

public class WorkoutTypePage extends SingleFixedChoicePage {

    public static final String TYPE_NAME="type_name";

    public WorkoutTypePage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        return WorkoutTypeFragment.create(getKey());
    }

    @Override
    public boolean isCompleted() {
        return !TextUtils.isEmpty(mData.getString(TYPE_NAME));
    }
}
