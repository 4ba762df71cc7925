/*
 * Collects the challenge's numeric target, which is a distance, a calorie count, or a distance
 * plus a time limit, depending on the state given to setState. Every picker change goes through
 * onValueChange. It refreshes the displayed number, rewrites the parent challenge's type to a
 * limited variant, and then calls validate. validate decides whether the step is complete and
 * stores the target in attribute1, plus the total seconds in attribute2 for time attack. The
 * switch marks the target as unlimited instead, which clears attribute1 and completes the step.
 * setState and setListener must both run before the views are bound, because onAfterViews reads
 * state and calls mListener directly.
 */
package com.weldatro.Wizard.challenge;

import android.app.Activity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldatro.Wizard.FragmentChallengeBase;
import com.velralia.R;
import com.velralia.util.DateUtils;
import com.velralia.util.Tools;
import com.velralia.widget.RobotoTextView;
import com.velralia.widget.numberpicker.NumberPicker;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_wizard_challenge_step_05_distance_or_callories)
public class FragmentStep05_distanceOrCallories extends FragmentChallengeBase implements CompoundButton.OnCheckedChangeListener, NumberPicker.OnValueChangeListener {


    String TAG = getClass().getSimpleName();
    /**
     * State 0 is the initial value and matches none of these constants, so onAfterViews then sets
     * no picker ranges and showDialog does nothing.
     */
    public static final int STATE_CALLORIES = 1;
    public static final int STATE_TIME_ATTACK = 2;
    public static final int STATE_DISTANCE = 3;
    /**
     * These are static, so the localized strings assigned in onAfterViews replace the defaults for
     * every instance.
     */
    public static String FORMAMMER_KM = " km";
    public static String FORMAMMER_KC = " kalori";
    @ViewById(R.id.tvDistanceCallories)
    RobotoTextView mTvDistanceCalloriesNumber;

    @ViewById(R.id.tv_unit)
    RobotoTextView mTvDistanceCalloriesUnit;

    /**
     * Counts whole kilometres in distance modes and thousands of calories in calories mode,
     * because onValueChange always multiplies it by 1000.
     */
    @ViewById(R.id.np_1)
    NumberPicker npKm;

    /**
     * Holds an index from 0 to 19 rather than a distance: each step adds 50, so the fraction
     * covers 0 to 950 below the next whole unit.
     */
    @ViewById(R.id.np_2)
    NumberPicker npMeters;


    @ViewById(R.id.tv_limit)
    RobotoTextView mTvLimit;



    @ViewById(R.id.switch_cos)
    SwitchCompat mSwitchCompat;

    @ViewById(R.id.tvTime)
    RobotoTextView mTvTime;

    @ViewById(R.id.layout_time)
    LinearLayout mLayoutTime;

    @ViewById(R.id.layout_switch)
    LinearLayout mLayoutSwitch;

    @ViewById(R.id.np_3)
    NumberPicker npHours;

    @ViewById(R.id.np_4)
    NumberPicker npMinutes;


    @ViewById(R.id.pageTitle)
    RobotoTextView mPageTitle;

    @ViewById(R.id.np_5)
    NumberPicker npSeconds;


    listenerStep05_distanceOrCallories mListener;

    private int state = 0;
    private String formatString;
    private String checkboxString;


    /**
     * Told whether the step currently holds a valid target; it is called again on every change,
     * not only once.
     */
    public interface listenerStep05_distanceOrCallories {
        public void callbackStep05_distanceOrCallories(Boolean completed);
    }


    public FragmentStep05_distanceOrCallories() {
        setFragmentCompleted(false);

    }

    public void setListener(listenerStep05_distanceOrCallories mListener) {
        this.mListener = mListener;
    }

    @AfterViews
    void onAfterViews() {

        FORMAMMER_KM = getActivity().getString(R.string.challenge_dist_cal_time_km);
        FORMAMMER_KC = getActivity().getString( R.string.challenge_dist_cal_time_calories);
        setFragmentCompleted(false);
        // Reports "incomplete" right away. There is no null check here, unlike notifyListener, so
        // a listener must already be set.
        mListener.callbackStep05_distanceOrCallories(isFragmentCompleted());
        mSwitchCompat.setOnCheckedChangeListener(this);
        npKm.setOnValueChangedListener(this);
        npMeters.setOnValueChangedListener(this);
        // each step of the meters picker is 50 m
        npMeters.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return String.valueOf(i*50);
            }
        });
        npHours.setOnValueChangedListener(this);
        npMinutes.setOnValueChangedListener(this);
        npSeconds.setOnValueChangedListener(this);

        Log.d(TAG,"state: "+state);

        // Distance mode allows up to 300 km plus index 19 (950 m), so 300.95 km at most.
        if(state == STATE_DISTANCE) {
            mLayoutTime.setVisibility(View.GONE);
            mLayoutSwitch.setVisibility(View.VISIBLE);
            setPageTitle(mPageTitle, getActivity().getString(R.string.challenge_dist_cal_time_title_distance));
            formatString = FORMAMMER_KM;
            checkboxString = getActivity().getString( R.string.challenge_dist_cal_time_nolimit_kilometers);
            mTvDistanceCalloriesUnit.setText(getActivity().getString( R.string.challenge_dist_cal_time_distance));
            mTvLimit.setText(checkboxString);
            npKm.setMinValue(0);
            npKm.setMaxValue(300);
            npMeters.setMinValue(0);
            npMeters.setMaxValue(19);
        } else if(state == STATE_TIME_ATTACK) {
            mLayoutTime.setVisibility(View.VISIBLE);
            mLayoutSwitch.setVisibility(View.GONE);
            setPageTitle(mPageTitle, getActivity().getString(R.string.challenge_dist_cal_time_title_distance_and_time));
            formatString = "";
            checkboxString = getActivity().getString( R.string.challenge_dist_cal_time_nolimit_calories);
            mTvDistanceCalloriesUnit.setText(getActivity().getString( R.string.challenge_dist_cal_time_distance));
            mTvLimit.setText(checkboxString);
            npKm.setMinValue(0);
            npKm.setMaxValue(100);
            npMeters.setMinValue(0);
            npMeters.setMaxValue(19);
            npHours.setMinValue(0);
            npHours.setMaxValue(23);
            npMinutes.setMinValue(0);
            npMinutes.setMaxValue(59);
            npSeconds.setMinValue(0);
            npSeconds.setMaxValue(59);
        } else  if(state == STATE_CALLORIES) {
            mLayoutTime.setVisibility(View.GONE);
            mLayoutSwitch.setVisibility(View.VISIBLE);
            setPageTitle(mPageTitle, getActivity().getString(R.string.challenge_dist_cal_time_title_calories));
            formatString = "";
            checkboxString = getActivity().getString( R.string.challenge_dist_cal_time_nolimit_calories);
            mTvDistanceCalloriesUnit.setText(getActivity().getString( R.string.challenge_dist_cal_time_kalories));
            mTvLimit.setText(checkboxString);
            npKm.setMinValue(0);
            npKm.setMaxValue(10);
            npMeters.setMinValue(0);
            npMeters.setMaxValue(19);
        }



        // Shows zero until a picker moves; formatString is empty outside distance mode, so only
        // the number appears there.
        mTvDistanceCalloriesNumber.setText("0 " + formatString);

    }


    @Click(R.id.tvDistanceCallories)
    void onClickNumber() {
        showDialog();
        return;
    }



    private void notifyListener(boolean completed) {
        if(mListener!=null) {
            mListener.callbackStep05_distanceOrCallories(completed);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }


    public void setState(int state) {
        Log.d(TAG, "setState: "+state);
        this.state = state;
    }

    /**
     * Only distance mode opens a dialog; in other states tapping the number does nothing.
     */
    public void showDialog() {
        if(state == STATE_DISTANCE) {
            showDistanceDialog();
        }
    }

    /**
     * The dialog has its own pickers. OK copies their values into npKm and npMeters, which
     * onValueChange, onCheckedChanged and validate read.
     */
    private void showDistanceDialog() {

        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.distance)
                .customView(R.layout.dialog_two_pickers, true)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Copies the dialog's choice into the inline pickers, because
                        // onValueChange, validate and the switch handler read only npKm and
                        // npMeters.
                        npKm.setValue(((NumberPicker) dialog.getCustomView().findViewById(R.id.np_value1)).getValue());
                        npMeters.setValue(((NumberPicker) dialog.getCustomView().findViewById(R.id.np_value2)).getValue());
                        // For example, 12 km and index 5 give 12 × 1000 + 5 × 50 = 12250 m, and
                        // 12250 / 1000.0 = 12.25.
                        double d = (npKm.getValue()*1000)+(npMeters.getValue()*50);
                        mTvDistanceCalloriesNumber.setText(Tools.formatDoubleTo2Decimals(d/1000.0) + formatString);
                        // Passing the same old and new value just reuses the normal change path,
                        // so the type rewrite, attribute1 and the completion state update as they
                        // would for a manual change.
                        onValueChange(npKm, npKm.getValue(), npKm.getValue());
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                })
                .build();

        View positive = dialog.getActionButton(DialogAction.POSITIVE);

        // The dialog pickers get the same ranges as distance mode, but they are not seeded with
        // the current npKm/npMeters values.
        NumberPicker kmPicker = (NumberPicker) dialog.getCustomView().findViewById(R.id.np_value1);
        NumberPicker metersPicker = (NumberPicker) dialog.getCustomView().findViewById(R.id.np_value2);
        kmPicker.setMinValue(0);
        kmPicker.setMaxValue(300);
        metersPicker.setMinValue(0);
        metersPicker.setMaxValue(19);
        metersPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return String.valueOf(i*50);
            }
        });

        dialog.show();
        positive.setEnabled(true);

    }



    /**
     * The switch marks the target as unlimited. Switching it off unlocks the pickers and applies
     * their value again. Switching it on clears the target and locks the pickers.
     */
    @Override
    public void onCheckedChanged(android.widget.CompoundButton buttonView,
                                 boolean isChecked) {

        // Turning the limit back on goes through onValueChange, so the type returns to a limited
        // variant and attribute1 is written again from the pickers.
        if(!isChecked) {
            npKm.setEnabled(true);
            npMeters.setEnabled(true);
            onValueChange(npKm, npKm.getValue(), npKm.getValue());
        } else {
            // Maps any current type to the unlimited variant by substring. CALORIES is tested
            // before DISTANCE, and FIGURE and KM catch the names that onValueChange writes for
            // individual challenges. A type matching none of the four is left as it is.
            if(getParentActivity().getChallange().isGroup) {
                if (getParentActivity().getChallange().getType().contains("CALORIES")) {
                    getParentActivity().getChallange().setType("COMPETITION_CALORIES");
                } else if (getParentActivity().getChallange().getType().contains("DISTANCE")) {
                    getParentActivity().getChallange().setType("COMPETITION_DISTANCE");
                } else  if (getParentActivity().getChallange().getType().contains("FIGURE")) {
                    getParentActivity().getChallange().setType("COMPETITION_CALORIES");
                } else  if (getParentActivity().getChallange().getType().contains("KM")) {
                    getParentActivity().getChallange().setType("COMPETITION_DISTANCE");
                }

            } else {
                if (getParentActivity().getChallange().getType().contains("CALORIES")) {
                    getParentActivity().getChallange().setType("INDIVIDUAL_CALORIES");
                } else if (getParentActivity().getChallange().getType().contains("DISTANCE")) {
                    getParentActivity().getChallange().setType("INDIVIDUAL_DISTANCE");
                } else  if (getParentActivity().getChallange().getType().contains("FIGURE")) {
                    getParentActivity().getChallange().setType("INDIVIDUAL_CALORIES");
                } else  if (getParentActivity().getChallange().getType().contains("KM")) {
                    getParentActivity().getChallange().setType("INDIVIDUAL_DISTANCE");
                }
            }
            // An empty attribute1 stands for "no limit". validate is skipped here, so the step
            // counts as complete even while the pickers are at zero.
            getParentActivity().getChallange().setAttribute1("");
            npKm.setEnabled(false);
            npMeters.setEnabled(false);
            setFragmentCompleted(true);
            notifyListener(true);
        }



    }


    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        Log.d(TAG, "onValueChange(): " + newVal);
        double dValue = 0;
        if (state == STATE_DISTANCE) {
            // Distance in metres from both pickers: 3 km and index 10 give 3500, displayed as 3.5
            // with the km suffix.
            dValue = (npKm.getValue() * 1000) + (npMeters.getValue() * 50);
            mTvDistanceCalloriesNumber.setText(Tools.formatDoubleTo2Decimals(dValue / 1000.0) + formatString);
        } else if (state == STATE_CALLORIES) {
            // The same formula read as calories without dividing: 2 and index 3 give 2150.
            dValue = (npKm.getValue() * 1000) + (npMeters.getValue() * 50);
            mTvDistanceCalloriesNumber.setText(Tools.formatDoubleTo2Decimals(dValue) + formatString);
        } else if (state == STATE_TIME_ATTACK) {
            // Only the pickers that moved are redisplayed; a change to the hours, minutes or
            // seconds pickers updates the time text instead.
            if (picker == npKm || picker == npMeters) {
                dValue = (npKm.getValue() * 1000) + (npMeters.getValue() * 50);
                mTvDistanceCalloriesNumber.setText(Tools.formatDoubleTo2Decimals(dValue / 1000.0) + formatString);
            } else {
                // Total seconds: 1 h 2 min 3 s gives 3600 + 120 + 3 = 3723.
                mTvTime.setText(DateUtils.ConvertSecondToHHMMString((npHours.getValue() * 60) * 60 + npMinutes.getValue() * 60 + npSeconds.getValue()));
            }
        }

        Log.d(TAG, "onValueChange(): " + dValue);


        // Moves the type back to a limited variant. Group challenges become SOCIAL_*, and
        // individual ones become FIGURE or MAKE_KM. Those two contain neither CALORIES nor
        // DISTANCE, so later calls leave them unchanged.
        if(getParentActivity().getChallange().isGroup) {
            if (getParentActivity().getChallange().getType().contains("CALORIES")) {
                getParentActivity().getChallange().setType("SOCIAL_CALORIES");

            } else if (getParentActivity().getChallange().getType().contains("DISTANCE")) {
                getParentActivity().getChallange().setType("SOCIAL_DISTANCE");
            }
        } else {
            if (getParentActivity().getChallange().getType().contains("CALORIES")) {
                getParentActivity().getChallange().setType("FIGURE");

            } else if (getParentActivity().getChallange().getType().contains("DISTANCE")) {
                getParentActivity().getChallange().setType("MAKE_KM");
            }
        }


        validate();
    }

    /**
     * Marks the step complete and notifies the listener, then writes the picker values into the
     * challenge.
     */
    public void validate() {
        if(state == STATE_DISTANCE) {
            // A zero target (0 km and index 0) is the only value rejected here.
            if(npKm.getValue() == 0 && npMeters.getValue() == 0) {
                setFragmentCompleted(false);
                notifyListener(false);
            } else {
                setFragmentCompleted(true);
                notifyListener(true);
            }
        } else if(state == STATE_CALLORIES) {
            if(npKm.getValue() == 0 && npMeters.getValue() == 0) {
                setFragmentCompleted(false);
                notifyListener(false);
            } else {
                setFragmentCompleted(true);
                notifyListener(true);
            }
        } else if(state == STATE_TIME_ATTACK) {
            // Time attack needs both a nonzero distance and a nonzero duration; either one at zero
            // leaves the step incomplete.
            if( ((npKm.getValue() == 0) && (npMeters.getValue() == 0)) || (npHours.getValue() == 0 && npMinutes.getValue() == 0 && npSeconds.getValue() == 0)) {
                setFragmentCompleted(false);
                notifyListener(false);
            } else {
                setFragmentCompleted(true);
                notifyListener(true);
            }


            Log.d(TAG, "npHours.getValue(): " + npHours.getValue());
            Log.d(TAG, "npMinutes.getValue(): " + npMinutes.getValue());
            Log.d(TAG, "npSeconds.getValue(): " + npSeconds.getValue());
            // Stored as a string of total seconds, for example "3723" for 1:02:03.
            getParentActivity().getChallange().setAttribute2("" + (((npHours.getValue() * 60) * 60) + (npMinutes.getValue() * 60) + npSeconds.getValue()));
        }

        // Written in every state, so attribute1 holds metres (or calories) such as "12250", even
        // when the step is incomplete and the value is "0".
        getParentActivity().getChallange().setAttribute1(""+((npKm.getValue()*1000)+(npMeters.getValue()*50)));


    }
}
