/*
 * Wizard page for a name and a description, both read from the page data under NAME and DESCR. The
 * hint and the two headers set through the chainable setters are passed to
 * ChallengeDescriptionFragment only when createFragment runs. They must therefore be set before
 * that call to show up.
 */
package com.velralia.challenges.wizard;

import android.text.TextUtils;

import com.velralia.custom.Fragment;
import com.velralia.util.libwizardpager.model.ModelCallbacks;
import com.velralia.util.libwizardpager.model.TextPage;

public class NameAndDescrPage extends TextPage {
    public static final String NAME = "name";
    public static final String DESCR = "descr";

    String mHint;
    String mHeader1;
    String mHeader2;

    public NameAndDescrPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        return ChallengeDescriptionFragment.create(getKey(), mHint, mHeader1, mHeader2);
    }

    @Override
    public boolean isCompleted() {

        // TextUtils.isEmpty treats null and "" alike, so both fields need at least one character.
        return !TextUtils.isEmpty(getData().getString(NAME)) && !TextUtils.isEmpty(getData().getString(DESCR));
    }

    public NameAndDescrPage setHint(String text)
    {
        mHint = text;
        return this;
    }

    public NameAndDescrPage setHeader1(String text)
    {
        mHeader1 = text;
        return this;
    }

    public NameAndDescrPage setHeader2(String text)
    {
        mHeader2 = text;
        return this;
    }
}
