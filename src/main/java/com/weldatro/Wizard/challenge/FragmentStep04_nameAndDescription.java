/*
 * Collects the challenge name and description, copies each edit into the parent activity's
 * challenge, and completes the step only when both texts are valid. Two text watchers each
 * recompute one validity flag, call validate, and then store the full text whether it is valid or
 * not. validate sends the combined result to the listener and updates the completed flag.
 */
package com.weldatro.Wizard.challenge;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.weldatro.Wizard.FragmentChallengeBase;
import com.velralia.R;
import com.velralia.widget.RobotoTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_wizard_challenge_step_04)
public class FragmentStep04_nameAndDescription extends FragmentChallengeBase {
    listenerStep04_nameAndDescription mListener;
    @ViewById(R.id.pageTitle)
    RobotoTextView mPageTitle;
    String TAG = getClass().getSimpleName();
    @ViewById(R.id.met_name)
    EditText mMaterialEditTextName;
    @ViewById(R.id.met_description)
    EditText mMaterialEditTextDescription;
    /**
     * Both start false, so the step stays incomplete until each field has been edited into range
     * at least once.
     */
    boolean nameIsValid = false;
    boolean descriptionIsValid = false;

    public FragmentStep04_nameAndDescription() {
        setFragmentCompleted(false);
    }

    public void setListener(listenerStep04_nameAndDescription listener) {
        this.mListener = listener;
    }

    @AfterViews
    void onAfterViews() {
        setPageTitle(mPageTitle, getActivity().getString(R.string.challenge_name_description_title));
        setFragmentCompleted(false);
        // Called without a null check, so a listener must be set before the views are bound; it
        // reports false because the line above has just reset the flag.
        this.mListener.callbackStep04_nameAndDescription(isFragmentCompleted());
        this.mMaterialEditTextDescription.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Valid length is 5 to 50 characters inclusive: 4 characters gives false, 50 gives
                // true and 51 gives false again.
                if (FragmentStep04_nameAndDescription.this.mMaterialEditTextDescription.getText().length() < 5 || FragmentStep04_nameAndDescription.this.mMaterialEditTextDescription.getText().length() > 50) {
                    FragmentStep04_nameAndDescription.this.descriptionIsValid = false;
                    FragmentStep04_nameAndDescription.this.validate();
                } else {
                    FragmentStep04_nameAndDescription.this.descriptionIsValid = true;
                    FragmentStep04_nameAndDescription.this.validate();
                }
                // Stored after validate on every change, so the challenge holds the raw text even
                // while it is out of range.
                FragmentStep04_nameAndDescription.this.getParentActivity().getChallange().setDescription(s.toString());
            }
        });
        this.mMaterialEditTextName.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Same bounds for the name; for example, a name of "Morning run" (11 characters)
                // with a 3-character description still leaves the step incomplete.
                if (FragmentStep04_nameAndDescription.this.mMaterialEditTextName.getText().length() < 5 || FragmentStep04_nameAndDescription.this.mMaterialEditTextName.getText().length() > 50) {
                    FragmentStep04_nameAndDescription.this.nameIsValid = false;
                    FragmentStep04_nameAndDescription.this.validate();
                } else {
                    FragmentStep04_nameAndDescription.this.nameIsValid = true;
                    FragmentStep04_nameAndDescription.this.validate();
                }
                FragmentStep04_nameAndDescription.this.getParentActivity().getChallange().setName(s.toString());
            }
        });
    }

    private void validate() {
        // Requires both flags; the true branch sets the completed flag before notifying, while the
        // false branch notifies first.
        if (this.nameIsValid && this.descriptionIsValid) {
            setFragmentCompleted(true);
            notifyListener(true);
            return;
        }
        notifyListener(false);
        setFragmentCompleted(false);
    }

    private void notifyListener(boolean flag) {
        if (this.mListener != null) {
            this.mListener.callbackStep04_nameAndDescription(flag);
        }
    }

    public interface listenerStep04_nameAndDescription {
        void callbackStep04_nameAndDescription(Boolean completed);
    }
}
