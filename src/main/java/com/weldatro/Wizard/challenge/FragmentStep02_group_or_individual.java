/*
 * Asks whether the challenge is individual or group and updates the parent activity's challenge
 * accordingly. When a radio button changes while the group is on screen, the code sets the group
 * flag and marks the step completed. It then tells the listener which follow-up fragment index to
 * use, based on the category state from step one, and switches the challenge type between its
 * individual and competition forms. Right after view binding, a posted task resets the step to not
 * completed without notifying.
 */
package com.weldatro.Wizard.challenge;

import android.util.Log;
import android.widget.RadioGroup;

import com.weldatro.Wizard.FragmentChallengeBase;
import com.velralia.R;
import com.velralia.widget.RobotoTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_wizard_challenge_step_02_group_or_indyvidual)
public class FragmentStep02_group_or_individual extends FragmentChallengeBase implements RadioGroup.OnCheckedChangeListener {
    String TAG = getClass().getSimpleName();
    @ViewById(R.id.radio)
    RadioGroup mRadioGroup;
    @ViewById(R.id.pageTitle)
    RobotoTextView mPageTitle;
    private boolean mRestoringInstanceState;
    listenerStep02_group_or_individual mListener;

    public void setListener(listenerStep02_group_or_individual listener) {
        this.mListener = listener;
    }

    private void notifyListener(boolean flag, int selectedFragment) {
        if (this.mListener != null) {
            this.mListener.callbackStep02_group_or_individual(flag, selectedFragment);
        }
    }

    @AfterViews
    void onAfterViews() {
        Log.d(this.TAG, "onAfterViews()");
        setPageTitle(mPageTitle, getActivity().getString(R.string.challenge_group_type_title));
        this.mRadioGroup.setOnCheckedChangeListener(this);
        this.mPageTitle.post(new Runnable() {
            public void run() {
                FragmentStep02_group_or_individual.this.setFragmentCompleted(false);
            }
        });
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Log.d(this.TAG, "onCheckedChanged: " + checkedId);
        // Changes made while the group is not shown are dropped entirely: no flag, completion or
        // type is written.
        if (group.isShown()) {
            // Category code from step one: STATE_DISTANCE is 1, STATE_TIME is 2 and
            // STATE_CALLORIES is 3.
            int state = getParentActivity().getStateBasic();
            if (checkedId == R.id.radio_1) {
                getParentActivity().getChallange().setIsGroup(false);
                setFragmentCompleted(true);
                // Individual calories sends index 5 and individual distance sends 3. With
                // STATE_TIME no notification is sent, even though the step is already marked
                // completed.
                if (state == FragmentStep01_wybierzKategorieWyzwania.STATE_CALLORIES) {
                    notifyListener(true, 5);
                }
                if (state == FragmentStep01_wybierzKategorieWyzwania.STATE_DISTANCE) {
                    notifyListener(true, 3);
                }
                // Switching to individual turns COMPETITION_DISTANCE into INDIVIDUAL_DISTANCE and
                // COMPETITION_CALORIES into INDIVIDUAL_CALORIES; other types are kept.
                if ("COMPETITION_DISTANCE".equals(getParentActivity().getChallange().getType())) {
                    getParentActivity().getChallange().setType("INDIVIDUAL_DISTANCE");
                } else if ("COMPETITION_CALORIES".equals(getParentActivity().getChallange().getType())) {
                    getParentActivity().getChallange().setType("INDIVIDUAL_CALORIES");
                }
            } else if (checkedId == R.id.radio_2) {
                getParentActivity().getChallange().setIsGroup(true);
                setFragmentCompleted(true);
                // Group mode sends 4 for calories and 2 for distance; again nothing is sent for
                // STATE_TIME.
                if (state == FragmentStep01_wybierzKategorieWyzwania.STATE_CALLORIES) {
                    notifyListener(true, 4);
                }
                if (state == FragmentStep01_wybierzKategorieWyzwania.STATE_DISTANCE) {
                    notifyListener(true, 2);
                }
                // Reverse of the individual case: INDIVIDUAL_DISTANCE becomes COMPETITION_DISTANCE
                // and INDIVIDUAL_CALORIES becomes COMPETITION_CALORIES, and any other type is
                // kept.
                if ("INDIVIDUAL_DISTANCE".equals(getParentActivity().getChallange().getType())) {
                    getParentActivity().getChallange().setType("COMPETITION_DISTANCE");
                } else if ("INDIVIDUAL_CALORIES".equals(getParentActivity().getChallange().getType())) {
                    getParentActivity().getChallange().setType("COMPETITION_CALORIES");
                }
            }
        }
    }

    public interface listenerStep02_group_or_individual {
        void callbackStep02_group_or_individual(Boolean completed, int selectedFragment);
    }
}
