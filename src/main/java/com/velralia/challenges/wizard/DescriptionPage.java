/*
 * Text page of the wizard whose fragment is a DescriptionFragment with this page's key and hint;
 * setHint returns the page for chaining and takes effect only if called before createFragment.
 */
package com.velralia.challenges.wizard;

import com.velralia.custom.Fragment;
import com.velralia.util.libwizardpager.model.ModelCallbacks;
import com.velralia.util.libwizardpager.model.TextPage;

public class DescriptionPage extends TextPage {

    String mHint;


    public DescriptionPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        return DescriptionFragment.create(getKey(), mHint);
    }

    public DescriptionPage setHint(String text) {
        this.mHint = text;
        return this;
    }
}
