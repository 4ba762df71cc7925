/*
 * Branch page of the challenge wizard whose fragment is a ChallengeTypeFragment bound to this
 * page's key; both constructors pass straight to BranchPage, the second with a drawable id.
 */
package com.velralia.challenges.wizard;

import android.support.v4.app.Fragment;

import com.velralia.util.libwizardpager.model.BranchPage;
import com.velralia.util.libwizardpager.model.ModelCallbacks;

public class ChallengeTypePage extends BranchPage {

    public ChallengeTypePage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    public ChallengeTypePage(ModelCallbacks callbacks, String title, int drawable) {
        super(callbacks, title, drawable);
    }

    @Override
    public Fragment createFragment() {
        return ChallengeTypeFragment.create(getKey());
    }
}
