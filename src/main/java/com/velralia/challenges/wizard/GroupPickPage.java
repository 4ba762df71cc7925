/*
 * Wizard page for choosing one of a fixed set of options; its fragment is a GroupPickFragment
 * built from the page key, and it always reports itself completed.
 */
package com.velralia.challenges.wizard;

import android.support.v4.app.Fragment;

import com.velralia.util.libwizardpager.model.ModelCallbacks;
import com.velralia.util.libwizardpager.model.SingleFixedChoicePage;

public class GroupPickPage extends SingleFixedChoicePage {


    public GroupPickPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);

    }

    @Override
    public Fragment createFragment() {
        return GroupPickFragment.create(getKey());
    }

    @Override
    public boolean isCompleted() {
        return true;
    }
}
