/*
 * Lets the user pick one of three challenge categories from a radio group and reports the choice
 * to a registered listener. Each check change maps the chosen button to the state code 1, 2 or 3
 * (the STATE_DISTANCE, STATE_TIME and STATE_CALLORIES constants), marks the step completed and
 * passes that code on. Clearing the group reports the step as not completed. After the views are
 * bound, a posted task resets the step to not completed and reports false with state still 0.
 */
package com.weldatro.Wizard.challenge;

import android.widget.RadioGroup;

import com.weldatro.Wizard.FragmentChallengeBase;
import com.velralia.R;
import com.velralia.widget.RobotoTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_wizard_challenge_step_01_wybierz_kategorie_wyzwania)
public class FragmentStep01_wybierzKategorieWyzwania extends FragmentChallengeBase implements RadioGroup.OnCheckedChangeListener {
    public static final int STATE_CALLORIES = 3;
    public static final int STATE_TIME = 2;
    public static final int STATE_DISTANCE = 1;
    @ViewById(R.id.pageTitle)
    RobotoTextView mPageTitle;
    @ViewById(R.id.radio)
    RadioGroup mRadioGroup;
    String TAG = getClass().getSimpleName();
    /**
     * Holds 0 until a radio button is checked, then 1, 2 or 3; a checked id that matches none of
     * the three buttons keeps the previous value but still completes the step.
     */
    private int state = 0;
    listenerStep01 mListener;

    public void setListener(listenerStep01 listener) {
        this.mListener = listener;
    }

    @AfterViews
    void onAfterViews() {
        setPageTitle(mPageTitle, getActivity().getString(R.string.challenge_kategory_title));
        this.mRadioGroup.setOnCheckedChangeListener(this);
        this.mPageTitle.post(new Runnable() {
            public void run() {
                FragmentStep01_wybierzKategorieWyzwania.this.setFragmentCompleted(false);
                FragmentStep01_wybierzKategorieWyzwania.this.notifyListener(false);
            }
        });
    }

    private void notifyListener(boolean flag) {
        if (this.mListener != null) {
            this.mListener.callbackStep01(flag, this.state);
        }
    }

    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // -1 arrives when the group has been cleared, so no category is selected.
        if (checkedId == -1) {
            setFragmentCompleted(false);
            notifyListener(false);
            return;
        }
        if (checkedId == R.id.radio_1) {
            this.state = 1;
        } else if (checkedId == R.id.radio_2) {
            this.state = 2;
        } else if (checkedId == R.id.radio_3) {
            this.state = 3;
        }
        setFragmentCompleted(true);
        notifyListener(true);
    }

    public interface listenerStep01 {
        void callbackStep01(Boolean completed, int state);
    }
}
