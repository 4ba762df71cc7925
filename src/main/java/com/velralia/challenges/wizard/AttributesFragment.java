/*
 * Wizard step where the user sets a challenge's target with number pickers, shaped by the category
 * chosen on an earlier page. onCreateView reads that category and shows distance pickers by
 * default. It switches them to calories, or adds hour, minute and second pickers for time, and
 * writes the TIME flag. The picker listeners post their work and turn picker positions into a
 * number (meters, kcal or seconds), store it on the shared page under ATTR1 or ATTR2, then notify
 * the pager. The no-limit switch clears the target and stores LIMIT as false, and onAttach must
 * supply the callbacks before onCreate looks up the page.
 */
package com.velralia.challenges.wizard;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.util.Tools;
import com.velralia.util.libwizardpager.model.Page;
import com.velralia.util.libwizardpager.ui.PageFragmentCallbacks;

public class AttributesFragment extends Fragment {

    private static final String TAG = AttributesFragment.class.getSimpleName();

    /**
     * Bundle key under which create stores the page key that onCreate reads back.
     */
    protected static final String ARG_KEY = "key";

    private PageFragmentCallbacks mCallbacks;
    private String mKey;
    private Page mPage;

    /**
     * Distance or calories pickers (attr1) and hour, minute and second pickers (attr2); kept as
     * fields because the posted listener code reads them after onCreateView returns.
     */
    private NumberPicker npAttr1_1, npAttr1_2, npAttr2_1, npAttr2_2, npAttr2_3;
    private TextView tvAttr1Title, tvValue;

    /**
     * Set true only when onCreateView takes the calories branch; it picks the kcal text in the
     * switch handler and in the initial summary.
     */
    boolean calories;

    /**
     * Passes the key through the arguments bundle, so a fragment the system re-creates with the
     * empty constructor still finds its page.
     */
    public static AttributesFragment create(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        AttributesFragment f = new AttributesFragment();
        f.setArguments(args);
        return f;
    }

    public AttributesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mKey = args.getString(ARG_KEY);
        // Relies on onAttach having run first, since mCallbacks is set there and is null before
        // it.
        mPage = mCallbacks.onGetPage(mKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = (View) inflater.inflate(R.layout.fragment_wizard_attributes, container, false);

        // Views initialization
        LinearLayout layoutAttr1 = (LinearLayout) rootView.findViewById(R.id.layout_attr1);
        LinearLayout layoutAttr2 = (LinearLayout) rootView.findViewById(R.id.layout_attr2);
        tvAttr1Title = (TextView) rootView.findViewById(R.id.tv_attr_title1);
        TextView tvAttr2Title = (TextView) rootView.findViewById(R.id.tv_attr_title2);
        tvValue = (TextView) rootView.findViewById(R.id.tv_value);

        npAttr1_1 = (NumberPicker) rootView.findViewById(R.id.np_attr1_1);
        npAttr1_2 = (NumberPicker) rootView.findViewById(R.id.np_attr1_2);
        npAttr2_1 = (NumberPicker) rootView.findViewById(R.id.np_attr2_1);
        npAttr2_2 = (NumberPicker) rootView.findViewById(R.id.np_attr2_2);
        npAttr2_3 = (NumberPicker) rootView.findViewById(R.id.np_attr2_3);

        TextView tvAttr1_1 = (TextView) rootView.findViewById(R.id.tv_attr1_1);
        TextView tvAttr1_2 = (TextView) rootView.findViewById(R.id.tv_attr1_2);

        Switch switchNoLimit = (Switch) rootView.findViewById(R.id.switch_no_limit);
        // Turning the switch on hides the target row, zeroes every picker and drops ATTR1 so no
        // old target remains; NumberPicker.setValue does not fire value-change listeners, so these
        // resets do not write ATTR1 or LIMIT back.
        switchNoLimit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                layoutAttr1.setVisibility(isChecked? View.GONE : View.VISIBLE);
                if (isChecked) {
                    tvValue.setText(calories?"0 kcal":"0.0 km");
                    npAttr1_1.setValue(0);
                    npAttr1_2.setValue(0);
                    npAttr2_1.setValue(0);
                    npAttr2_2.setValue(0);
                    npAttr2_3.setValue(0);
                    mPage.getData().remove(AttributesPage.ATTR1);
                }
                tvValue.setEnabled(!isChecked);                
                // LIMIT is the inverse of the switch; AttributesPage.isCompleted treats a missing
                // LIMIT as true.
                mPage.getData().putBoolean(AttributesPage.LIMIT, !isChecked);
                mPage.notifyDataChanged();
            }
        });

        Page typePage = mCallbacks.onGetPage(getString(R.string.ch_wizard_title_category));

        // The category page stores its picked label under the key "_"; it is compared with string
        // resources, so the texts must match exactly.
        String pickedType = typePage.getData().getString("_");
        // For time the no-limit switch is hidden, while every other category hides the duration
        // pickers.
        if (pickedType.equals(getString(R.string.ch_wizard_category_time))) {
            rootView.findViewById(R.id.layout_switch).setVisibility(View.GONE);
        } else {
            layoutAttr2.setVisibility(View.GONE);
        }

        // Distance setup runs for every category and is then partly overridden below for calories.
        tvAttr1_1.setText("km");
        tvAttr1Title.setText(R.string.distance);
        npAttr1_1.setMinValue(0);
        npAttr1_1.setMaxValue(40000); //=40000 km
        npAttr1_2.setMinValue(0);
        npAttr1_2.setMaxValue(99); //= 990 m
        // The second picker shows steps of 10 m: position 45 is labelled 450.
        npAttr1_2.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.valueOf(value * 10);
            }
        });

        // The page is shared by the category branches, so TIME is rewritten on each visit.
        // AttributesPage.isCompleted asks for the duration only when it is true.
        mPage.getData().putBoolean(AttributesPage.TIME, pickedType.equals(getString(R.string.ch_wizard_category_time)));

        if (pickedType.equals(getString(R.string.ch_wizard_category_time))) {

            layoutAttr2.setVisibility(View.VISIBLE);
            tvAttr2Title.setText(R.string.time);
            npAttr2_1.setMinValue(0);
            npAttr2_2.setMinValue(0);
            npAttr2_3.setMinValue(0);
            // Ranges 0 to 23 h, 0 to 59 min and 0 to 59 s, matching the seconds sum in
            // pickerChangeListener2.
            npAttr2_1.setMaxValue(23);
            npAttr2_2.setMaxValue(59);
            npAttr2_3.setMaxValue(59);

        } else if (pickedType.equals(getString(R.string.ch_wizard_category_calories))) {

            calories = true;
            // Calories use one picker, so the fraction picker and its unit label are hidden.
            npAttr1_2.setVisibility(View.GONE);
            tvAttr1_2.setVisibility(View.GONE);
            // Positions 5 to 50000 are shown multiplied by 20, giving 100 to 1,000,000 kcal;
            // raising the minimum to 5 also moves the current value up to 5, so the first stored
            // target is 100 kcal.
            npAttr1_1.setMinValue(5);
            npAttr1_1.setMaxValue(50000);
            npAttr1_1.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return String.valueOf(value * 20);
                }
            });
            tvAttr1_1.setText("kcal");
            tvAttr1Title.setText(R.string.calories);
            // Stored only when absent, so a rebuilt page keeps the value the user picked. The
            // notify is posted like the picker listeners, so the pager is not changed while it
            // builds this page.
            if (!mPage.getData().containsKey(AttributesPage.ATTR1)) {
                mPage.getData().putDouble(AttributesPage.ATTR1, npAttr1_1.getValue() * 20.0);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mPage.notifyDataChanged();
                    }
                });
            }

        }

        // Both target pickers share one listener that recomputes from both values; the three time
        // pickers share another.
        npAttr1_1.setOnValueChangedListener(pickerChangeListener1);
        npAttr1_2.setOnValueChangedListener(pickerChangeListener1);
        npAttr2_1.setOnValueChangedListener(pickerChangeListener2);
        npAttr2_2.setOnValueChangedListener(pickerChangeListener2);
        npAttr2_3.setOnValueChangedListener(pickerChangeListener2);

        // Initial summary: calories show the starting target, 100 kcal at the lowest position, and
        // distance starts at zero.
        tvValue.setText(calories ? (npAttr1_1.getValue() * 20) + " kcal" : "0.0km");

        return rootView;
    }

    /**
     * The work is posted, so the values are read once the picker has settled; the calories check
     * is made again from the title text, not from the field.
     */
    private NumberPicker.OnValueChangeListener pickerChangeListener1 = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int before, int after) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    Double value;
                    boolean calories = tvAttr1Title.getText().toString().equals(getString(R.string.calories));

                    if (calories) {
                        value = (npAttr1_1.getValue() * 20.0);
                        tvValue.setText(value.intValue() + " kcal");
                    } else {
                        // Distance is stored in meters: 5 km with fraction position 2 gives 5 *
                        // 1000 + 2 * 10 = 5020.0, and 5.02 with 2 is passed to Tools.round for the
                        // km text.
                        value = (npAttr1_1.getValue() * 1000.0 + npAttr1_2.getValue() * 10);
                        tvValue.setText(Tools.round(value / 1000, 2) + " km");
                    }

                    // The same ATTR1 slot holds meters or kcal depending on the category, so the
                    // value is read together with that category.
                    mPage.getData().putDouble(AttributesPage.ATTR1, value);
                    //even if the No Limit switch is on, we've to save the limit by default
                    mPage.getData().putBoolean(AttributesPage.LIMIT, true);
                    mPage.notifyDataChanged();
                }
            });
        }
    };

    private NumberPicker.OnValueChangeListener pickerChangeListener2 = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int before, int after) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    double value;
                    // In the time branch npAttr2_1 tops out at 23, so the seconds sum is used: 1 h
                    // 30 min 15 s gives 3600 + 1800 + 15 = 5415.
                    if (npAttr2_1.getMaxValue() >= 100) {
                        value = npAttr2_1.getValue();
                    } else {
                        value = npAttr2_1.getValue() * 3600 + npAttr2_2.getValue() * 60 + npAttr2_3.getValue();
                    }
                    mPage.getData().putDouble(AttributesPage.ATTR2, value);
                    mPage.notifyDataChanged();
                }
            });

        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at once if the host activity cannot serve pages, because onCreate depends on
        // mCallbacks.
        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        mCallbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment keeps no reference to the activity.
        mCallbacks = null;
    }

}
