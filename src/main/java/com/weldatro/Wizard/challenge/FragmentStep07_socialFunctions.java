/*
 * Holds three switches that write social options into the parent challenge: whether to post to the
 * wall, and the access level. The step is complete as soon as its views are bound, so the user
 * does not have to change anything. Each switch change is dispatched by view id in
 * onCheckedChanged. The hide and request switches disable each other, so only one access mode can
 * be turned on at a time.
 */
package com.weldatro.Wizard.challenge;

import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import com.weldatro.Wizard.FragmentChallengeBase;
import com.velralia.R;
import com.velralia.widget.RobotoTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_wizard_challenge_step_07_social_funktions)

public class FragmentStep07_socialFunctions extends FragmentChallengeBase implements CompoundButton.OnCheckedChangeListener {

    String TAG = getClass().getSimpleName();


    @ViewById(R.id.switch_facebook)
    SwitchCompat mSwitchFacebook;

    @ViewById(R.id.switch_hide_challenge_on_list)
    SwitchCompat mSwitchHideChallenge;

    @ViewById(R.id.switch_controll_ussers)
    SwitchCompat mSwitchControllUssert;

    @ViewById(R.id.pageTitle)
    RobotoTextView mPageTitle;

    listenerStep07_socialFunctions mListener;


    public interface listenerStep07_socialFunctions {
        public void callbackStep07_socialFunctions(Boolean completed);
    }


    public void setListener(listenerStep07_socialFunctions mListener) {
        this.mListener = mListener;
    }

    @AfterViews
    void onAfterViews() {
        setPageTitle(mPageTitle,"Funkcje społecznościowe");
        // No input is required, so the step counts as complete from the start.
        setFragmentCompleted(true);
        // Listeners are attached after the views are bound, so the initial switch states write
        // nothing to the challenge until one is toggled.
        mSwitchFacebook.setOnCheckedChangeListener(this);
        mSwitchHideChallenge.setOnCheckedChangeListener(this);
        mSwitchControllUssert.setOnCheckedChangeListener(this);
    }

    private void notifyListener(boolean completed) {
        if(mListener!=null) {
            mListener.callbackStep07_socialFunctions(completed);
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches by view id, so all three switches share this one handler.
        switch (buttonView.getId()) {

            case R.id.switch_facebook:
                // The wall flag simply follows the switch state.
                getParentActivity().getChallange().setWall(isChecked);
                break;
            case R.id.switch_hide_challenge_on_list:
                // private and request-controlled access exclude each other
                if(isChecked) {
                    getParentActivity().getChallange().setAccess("PRIVATE");
                    mSwitchControllUssert.setEnabled(false);
                } else {
                    getParentActivity().getChallange().setAccess("PUBLIC");
                    mSwitchControllUssert.setEnabled(true);
                }
                break;

            // Request-controlled access sets ALLOW_REQUEST, and turning it off returns to PUBLIC.
            // Disabling the hide switch keeps the two modes from overwriting each other.
            case R.id.switch_controll_ussers:
                if(isChecked) {
                    getParentActivity().getChallange().setAccess("ALLOW_REQUEST");
                    mSwitchHideChallenge.setEnabled(false);
                } else {
                    getParentActivity().getChallange().setAccess("PUBLIC");
                    mSwitchHideChallenge.setEnabled(true);
                }
                break;

            default:
                break;
        }
    }


}
