/*
 * Shows the names created in the group creator step as a single-choice list and lets the user pick
 * one. A switch and a number picker write two more settings straight into the parent activity's
 * challenge. onFragmentSelected fills the list by building a fresh ArrayAdapter from
 * getGroupCreated. Each click, selection or loss of selection runs validate, which marks the step
 * completed only when an item is checked. It then rebuilds the challenge's group list with the
 * checked entry flagged true.
 */
package com.weldatro.Wizard.challenge;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.weldatro.Wizard.FragmentChallengeBase;
import com.velralia.R;
import com.velralia.widget.RobotoTextView;
import com.velralia.widget.numberpicker.NumberPicker;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_wizard_challenge_step_02_02_group_settings)
public class FragmentStep02_02_group_settings extends FragmentChallengeBase implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, NumberPicker.OnValueChangeListener {
    listenerStep02_02_group_settings mListener;
    @ViewById(R.id.list_group)
    ListView listView;
    @ViewById(R.id.pageTitle)
    RobotoTextView mPageTitle;
    String TAG = getClass().getSimpleName();
    @ViewById(R.id.met_name)
    EditText mMaterialEditTextName;
    @ViewById(R.id.switch_settings)
    SwitchCompat mSwitch;
    @ViewById(R.id.np_1)
    NumberPicker npKm;
    boolean nameIsValid = false;
    boolean descriptionIsValid = false;
    private GroupAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private String[] data = new String[]{"1", "2", "3", "4", "5", "6", "7", "8"};

    public FragmentStep02_02_group_settings() {
        setFragmentCompleted(false);
    }

    public void setListener(listenerStep02_02_group_settings listener) {
        this.mListener = listener;
    }

    /**
     * Copies the switch position into the challenge through setNew_groups on every toggle; it has
     * no effect on completion.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        getParentActivity().getChallange().setNew_groups(isChecked);
    }

    /**
     * Each picker change stores the new value, within the 0 to 20 range set in onAfterViews, as
     * the participants limit.
     */
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        getParentActivity().getChallange().setParticipantsLimit(newVal);
    }

    @Click(R.id.bt_1)
    void onClickAdd() {
        Log.d(this.TAG, "onClickAdd()");
        // Same inclusive 5 to 50 character rule as the group creator; text outside that range is
        // ignored and left in the field.
        if (this.mMaterialEditTextName.getText().length() >= 5 && this.mMaterialEditTextName.getText().length() <= 50) {
            this.mAdapter.addItem(this.mMaterialEditTextName.getText().toString());
            this.mMaterialEditTextName.setText("");
        }
    }

    @AfterViews
    void onAfterViews() {
        setPageTitle(mPageTitle, getActivity().getString(R.string.challenge_group_settings_title));
        this.npKm.setMinValue(0);
        this.npKm.setMaxValue(20);
        this.npKm.setOnValueChangedListener(this);
        this.mSwitch.setOnCheckedChangeListener(this);
        this.mAdapter = new GroupAdapter(getActivity());
        this.listView.setItemsCanFocus(true);
        // 1 is ListView.CHOICE_MODE_SINGLE, so getCheckedItemCount is 0 or 1 and
        // getCheckedItemPosition names the one choice.
        this.listView.setChoiceMode(1);
        this.listView.setOnItemSelectedListener(this);
        this.listView.setOnItemClickListener(this);
        // Called without a null check, so setListener has to be called before the views are bound.
        this.mListener.callbackStep02_02_group_settings(isFragmentCompleted());
        // Defers validate to a later pass of the UI thread's message queue instead of running it
        // during view binding.
        this.npKm.post(new Runnable() {
            public void run() {
                FragmentStep02_02_group_settings.this.validate();
            }
        });
    }

    public void onResume() {
        super.onResume();
        Log.d(this.TAG, "onResume()");
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(this.TAG, "onItemClick: " + position);
        validate();
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Log.d(this.TAG, "onItemSelected: " + position);
        validate();
    }

    public void onNothingSelected(AdapterView<?> parent) {
        Log.d(this.TAG, "onNothingSelected: ");
        validate();
    }

    public void onFragmentSelected() {
        // Builds a new adapter on every call, so names added in the creator step since the last
        // call appear in the list.
        this.listView.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_single_choice, getParentActivity().getChallange().getGroupCreated()));
    }

    private void validate() {
        Log.d(this.TAG, "validate - listView.getCheckedItemCount() " + this.listView.getCheckedItemCount());
        if (this.listView.getCheckedItemCount() > 0) {
            setFragmentCompleted(true);
            notifyListener(true);
            // groupClear runs before the loop re-adds every created name, with only the checked
            // position flagged true. For example, created [A, B, C] with position 1 checked gives
            // addGroup(A, false), addGroup(B, true), addGroup(C, false).
            getParentActivity().getChallange().groupClear();
            ArrayList<String> tmp = getParentActivity().getChallange().getGroupCreated();
            for (int i = 0; i < tmp.size(); i++) {
                if (i == this.listView.getCheckedItemPosition()) {
                    getParentActivity().getChallange().addGroup(tmp.get(i), true);
                } else {
                    getParentActivity().getChallange().addGroup(tmp.get(i), false);
                }
            }
            return;
        }
        // With nothing checked the step is incomplete, and the challenge's groups stay as the last
        // successful run left them.
        setFragmentCompleted(false);
        notifyListener(false);
    }

    private void notifyListener(boolean flag) {
        if (this.mListener != null) {
            this.mListener.callbackStep02_02_group_settings(flag);
        }
    }

    public interface listenerStep02_02_group_settings {
        void callbackStep02_02_group_settings(Boolean completed);
    }
}
