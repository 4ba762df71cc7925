/*
 * Wizard step fragment that titles its page with its own runtime class name and keeps itself
 * marked incomplete. It holds a listener slot for step callbacks.
 */
package com.weldatro.Wizard.challenge;

import com.weldatro.Wizard.FragmentChallengeBase;
import com.velralia.R;
import com.velralia.widget.RobotoTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_wizard_challenge_step_01_wybierz_kategorie_wyzwania)
public class FragmentStepBASE extends FragmentChallengeBase {

    String TAG = getClass().getSimpleName();

    listenerStep02 mListener;

    @ViewById(R.id.pageTitle)
    RobotoTextView mPageTitle;

    public interface listenerStep02 {
        void callbackStep02(Boolean flag);
    }

    public FragmentStepBASE() {
        setFragmentCompleted(false);
    }

    public void setListener(listenerStep02 listener) {
        mListener = listener;
    }

    @AfterViews
    void onAfterViews() {
        setPageTitle(mPageTitle, TAG);
        // Incompleteness is set again after views are bound, so each view creation resets the step
        // regardless of earlier state.
        setFragmentCompleted(false);
    }
}
