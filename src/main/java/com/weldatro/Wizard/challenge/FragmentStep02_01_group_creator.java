/*
 * Collects group names typed by the user, shows them in a list and stores each accepted name in
 * the parent activity's challenge. The add button accepts names of 5 to 50 characters, appends
 * each to both the adapter and the challenge, then clears the field. The step only counts as
 * completed once the list holds at least two names. At that point the listener hears true and
 * onFragmentSelected is called on the parent activity's f0202 field.
 */
package com.weldatro.Wizard.challenge;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import com.weldatro.Wizard.FragmentChallengeBase;
import com.velralia.R;
import com.velralia.widget.RobotoTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_wizard_challenge_step_02_01_group_creator)
public class FragmentStep02_01_group_creator extends FragmentChallengeBase {
    listenerStep02_01_group_creator mListener;
    @ViewById(R.id.recycler)
    RecyclerView mRecyclerView;
    @ViewById(R.id.pageTitle)
    RobotoTextView mPageTitle;
    String TAG = getClass().getSimpleName();
    @ViewById(R.id.username_text_input_layout)
    TextInputLayout textInputLayout;
    @ViewById(R.id.met_name)
    EditText mMaterialEditTextName;
    boolean nameIsValid = false;
    boolean descriptionIsValid = false;
    private GroupAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    /**
     * Starts not completed; onAfterViews resets this again on a posted task once the views exist.
     */
    public FragmentStep02_01_group_creator() {
        setFragmentCompleted(false);
    }

    public void setListener(listenerStep02_01_group_creator listener) {
        this.mListener = listener;
    }

    @Click(R.id.bt_1)
    void onClickAdd() {
        Log.d(this.TAG, "onClickAdd()");
        // Length bounds are inclusive: "Team" (4 characters) is rejected with an empty error set
        // on the layout, while "Runners" (7) is added. validate runs in both cases, so the
        // listener is told the current state after every click.
        if (mMaterialEditTextName.getText().length() < 5 || mMaterialEditTextName.getText().length() > 50) {
            textInputLayout.setError("");
        } else {
            mAdapter.addItem(mMaterialEditTextName.getText().toString());
            getParentActivity().getChallange().addGroupCreated(mMaterialEditTextName.getText().toString());
            mMaterialEditTextName.setText("");
        }
        validate();
    }

    @AfterViews
    void onAfterViews() {
        setPageTitle(mPageTitle, getActivity().getString(R.string.challenge_group_creator_title));
        this.mRecyclerView.setHasFixedSize(true);
        this.mLayoutManager = new LinearLayoutManager(getActivity());
        this.mRecyclerView.setLayoutManager(this.mLayoutManager);
        this.mAdapter = new GroupAdapter(getActivity());
        this.mRecyclerView.setAdapter(this.mAdapter);
        this.mMaterialEditTextName.post(new Runnable() {
            public void run() {
                FragmentStep02_01_group_creator.this.setFragmentCompleted(false);
            }
        });
        this.mMaterialEditTextName.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Only updates nameIsValid; unlike the add button, it neither sets an error nor calls
            // validate.
            public void afterTextChanged(Editable s) {
                if (FragmentStep02_01_group_creator.this.mMaterialEditTextName.getText().length() < 5 || FragmentStep02_01_group_creator.this.mMaterialEditTextName.getText().length() > 50) {
                    FragmentStep02_01_group_creator.this.nameIsValid = false;
                    return;
                }
                FragmentStep02_01_group_creator.this.nameIsValid = true;
            }
        });
    }

    private void validate() {
        // Needs more than one item: after the first name the count is 1 and the step stays
        // incomplete, and the second name makes it 2 and completes it.
        if (this.mAdapter.getItemCount() > 1) {
            setFragmentCompleted(true);
            notifyListener(true);
            // Runs whenever validate finds two or more groups, including on clicks whose typed
            // name was rejected.
            getParentActivity().f0202.onFragmentSelected();
            return;
        }
        setFragmentCompleted(false);
        notifyListener(false);
    }

    private void notifyListener(boolean flag) {
        if (this.mListener != null) {
            this.mListener.callbackStep02_01_group_creator(flag);
        }
    }

    public interface listenerStep02_01_group_creator {
        void callbackStep02_01_group_creator(Boolean completed);
    }
}
