/*
 * Shows three small counters. Each slot's display type is stored as an int preference, and the
 * preference keys are chosen once after injection by the mode argument. A caller hands in a Timer
 * through displayCounter, which caches it and renders one slot's value and unit. Tapping a slot
 * advances that slot's stored type and re-renders it with the cached timer. Taps are ignored until
 * displayCounter has supplied a timer at least once.
 */
package com.velralia.tracker;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velralia.R;
import com.velralia.util.Timer;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;

@EFragment(R.layout.fragment_small_counters)
public class SmallCountersFragment extends Fragment{

    public static final int MODE_MAIN = 1;
    public static final int MODE_MAP = 2;
    /**
     * Read handles for the three stored display types; which keys they point at is fixed by mode
     * in afterInject.
     */
    private IntPrefField counter1, counter2, counter3;

    private IntPrefEditorField<CounterPrefs_.CounterPrefsEditor_> counter1edit, counter2edit, counter3edit;
    /**
     * Cached by displayCounter; while it is still null, changeCounterData ignores taps.
     */
    private Timer timer;

    @Pref
    CounterPrefs_ counterPrefs;

    @FragmentArg
    int mode;

    @ViewById (R.id.tv_counter_1)
    TextView tvCounter1;
    @ViewById (R.id.tv_counter_2)
    TextView tvCounter2;
    @ViewById (R.id.tv_counter_3)
    TextView tvCounter3;

    @ViewById (R.id.tv_counter_1_unit)
    TextView tvCounter1unit;
    @ViewById (R.id.tv_counter_2_unit)
    TextView tvCounter2unit;
    @ViewById (R.id.tv_counter_3_unit)
    TextView tvCounter3unit;

    @ViewById (R.id.layout_small_counters)
    LinearLayout layoutCounters;

    @AfterInject
    void afterInject (){
        // MODE_MAIN selects the main counter keys; any other mode value, not only MODE_MAP,
        // selects the map counter keys.
        counter1 = mode== MODE_MAIN ? counterPrefs.counter1() :
                    counterPrefs.mapCounter1();
        counter2 = mode== MODE_MAIN ? counterPrefs.counter2() :
                counterPrefs.mapCounter2();
        counter3 = mode == MODE_MAIN ? counterPrefs.counter3() :
                counterPrefs.mapCounter3();

        // The editor fields are resolved with the same mode test as the read handles, so a later
        // put(...).apply() writes the key that the matching read handle returns.
        counter1edit = mode == MODE_MAIN ? counterPrefs.edit().counter1() :
                counterPrefs.edit().mapCounter1();
        counter2edit = mode == MODE_MAIN ? counterPrefs.edit().counter2() :
                counterPrefs.edit().mapCounter2();
        counter3edit = mode == MODE_MAIN ? counterPrefs.edit().counter3() :
                counterPrefs.edit().mapCounter3();

    }

    @Click ({R.id.layout_counter1, R.id.layout_counter2, R.id.layout_counter3})
    void changeCounterData (View v){
        if (timer != null) {
            switch (v.getId()) {
                case R.id.layout_counter1:
                    // Advances the stored type by one, skipping 1 and wrapping at the options
                    // length. With a length of 5, repeated taps from 0 give 2, 3, 4 and then 0, so
                    // type 1 is never reached by tapping.
                    int c1 = counter1.get() + 1;
                    if (c1 == 1) c1++;
                    if (c1 == Timer.displayOptions.length) c1 = 0;
                    counter1edit.put(c1).apply();
                    break;
                case R.id.layout_counter2:
                    int c2 = counter2.get() + 1;
                    if (c2 == 1) c2++;
                    if (c2 == Timer.displayOptions.length) c2 = 0;
                    counter2edit.put(c2).apply();
                    break;
                case R.id.layout_counter3:
                    int c3 = counter3.get() + 1;
                    if (c3 == 1) c3++;
                    if (c3 == Timer.displayOptions.length) c3 = 0;
                    counter3edit.put(c3).apply();
                    break;
            }
            // Re-renders only the tapped slot, using the timer cached by the last displayCounter
            // call.
            displayCounter(timer, v.getId());
        }
    }

    /**
     * Caches t for later taps, then shows the data text and unit for the slot's stored type. An id
     * outside the three layouts only caches the timer. The text views are bound only once the
     * layout exists, so calls must come after that.
     */
    public void displayCounter (Timer t, int id){
        timer = t;
        switch (id){
            case R.id.layout_counter1:
                tvCounter1.setText(timer.findDataForCounterType(counter1.get()));
                tvCounter1unit.setText(timer.findUnitForCounterType(getActivity(),counter1.get()));
                break;
            case R.id.layout_counter2:
                tvCounter2.setText(timer.findDataForCounterType(counter2.get()));
                tvCounter2unit.setText(timer.findUnitForCounterType(getActivity(),counter2.get()));
                break;
            case R.id.layout_counter3:
                tvCounter3.setText(timer.findDataForCounterType(counter3.get()));
                tvCounter3unit.setText(timer.findUnitForCounterType(getActivity(),counter3.get()));
                break;
        }
    }
}
