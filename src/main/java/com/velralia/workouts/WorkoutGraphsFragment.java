/*
 * Shows a workout's speed, climb and heart-rate series on one interactive chart, with one toggle
 * button per series and one detail panel per series placed in the containers content_0, content_1
 * and content_2. refresh must be called after the views are bound, because it needs the chart, the
 * buttons and the fragment manager that onAfterViews sets. A click toggles a series on the chart
 * and its panel together. The chart reports back through the interface callbacks, which recolour
 * the buttons and, while a point is selected, swap the button row for a row of values at that
 * point.
 */
package com.velralia.workouts;

import android.animation.Animator;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.model.Workout;
import com.velralia.util.ChartUtils;
import com.velralia.widget.RobotoTextView;

import weldatro.com.view.charts.Data.BarDataClimb;
import weldatro.com.view.charts.Data.BarDataHeart;
import weldatro.com.view.charts.Data.BarDataSpeed;
import weldatro.com.view.charts.WeldatroInteractiveChart;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_workout_graphs)
public class WorkoutGraphsFragment extends Fragment implements WeldatroInteractiveChart.WeldatroInteractiveChartInterface {
    /**
     * Workout whose statistics feed the chart and every child panel; it is filled from the
     * fragment arguments under the key "w".
     */
    @FragmentArg
    Workout w;
    /**
     * Set in onAfterViews; the show*Data methods use it, so they must not run before the views are
     * bound.
     */
    FragmentManager fm;
    FragmentTransaction ft0, ft1, ft2;
    @ViewById(R.id.btn_pulse)
    Button btnPulse;
    @ViewById(R.id.btn_speed)
    Button btnSpeed;
    @ViewById(R.id.btn_climb)
    Button btnClimb;
    @ViewById(R.id.weldatroChartInteractive)
    WeldatroInteractiveChart chart;
    @ViewById(R.id.buttons)
    LinearLayout buttonsLayout;
    @ViewById(R.id.texts)
    LinearLayout textsLayout;
    @ViewById(R.id.container_climb)
    LinearLayout containerClimb;
    @ViewById(R.id.container_speed)
    LinearLayout containerSpeed;
    @ViewById(R.id.container_pulse)
    LinearLayout containerPulse;
    @ViewById(R.id.tv_climb)
    RobotoTextView tvClimb;
    @ViewById(R.id.tv_climb2)
    RobotoTextView tvClimb2;
    @ViewById(R.id.tv_speed)
    RobotoTextView tvSpeed;
    @ViewById(R.id.tv_speed2)
    RobotoTextView tvSpeed2;
    @ViewById(R.id.tv_pulse)
    RobotoTextView tvPulse;
    @ViewById(R.id.tv_pulse2)
    RobotoTextView tvPulse2;

    /**
     * Child panels are built on first show and then reused, so one instance per series is added
     * and removed repeatedly.
     */
    WorkoutGraphHeartRate mWorkoutGraphHeartRate;
    WorkoutGraphHeight mWorkoutGraphHeight;
    WorkoutGraphSpeed mWorkoutGraphSpeed;
    /**
     * True while the chart reports a selected point; it is read when the button fade-out ends, to
     * decide whether to fade the buttons back in.
     */
    boolean touch;

    @AfterViews
    public void onAfterViews() {
        fm = getFragmentManager();
        chart.setmInterface(this);
        // The chart starts in its no-data state.
        chart.drawNoData(true);
    }


    /**
     * Loads the workout's series into the chart and enables a button only for a series that has
     * points. Heart data is prepared only when the workout has HR stats; otherwise the pulse
     * button is disabled up front. Panels are toggled, not forced on, because each show*Data call
     * removes a panel that is already in its container.
     */
    public void refresh() {

        //prepare data
        ArrayList<BarDataSpeed> tmp = ChartUtils.prepareSpeedData(w, false);
        ArrayList<BarDataClimb> tmp2 = ChartUtils.prepareClimbData(w, false);
        ArrayList<BarDataHeart> tmp3 = null;

        if (w.getHrStats() != null && w.getHrStats().size() > 0) {
            tmp3 = ChartUtils.prepareHeartData(w, false);
        } else {
            btnPulse.setEnabled(false);
            btnPulse.setClickable(false);
        }

        String tmpDistance = w.getDistanceString();
        // Distance strings may use a comma as the decimal separator, so "12,5" becomes "12.5" and
        // Float.valueOf can parse it.
        if (tmpDistance.contains(",")) {
            tmpDistance = tmpDistance.replace(",", ".");
        }
        //check for data
        if ((tmp3 != null && tmp3.size() > 0) || (tmp2 != null && tmp2.size() > 0) || ((tmp != null && tmp.size() > 0))) {

            // When heart data exists, the overload that takes three series is used; otherwise only
            // speed and climb are passed.
            if (tmp3 != null && tmp3.size() > 0) {
                chart.setMultipleData(tmp, tmp2, tmp3, Float.valueOf(tmpDistance), Float.valueOf(w.getAvgSpeed()), 0);
                showPulseData();
            } else {
                //no data for heart rate, print view with others
                chart.setMultipleData(tmp, tmp2, Float.valueOf(tmpDistance), Float.valueOf(w.getAvgSpeed()));
            }

            // A series with no points keeps its button disabled and gets no panel; a series with
            // points has its panel shown.
            if (!((tmp != null) && (tmp.size() > 0))) {
                btnSpeed.setEnabled(false);
            } else {
                showSpeedData();
            }
            if (!((tmp2 != null) && (tmp2.size() > 0))) {
                btnClimb.setEnabled(false);
            } else {
                showClimbData();
            }
        } else {
            //all data are empty, print no data text in fragment
            chart.drawNoData(true);
            btnSpeed.setEnabled(false);
            btnClimb.setEnabled(false);
            btnPulse.setEnabled(false);
        }
    }

    /**
     * Toggles the climb series on the chart and the height panel in content_0 together, so both
     * stay in step.
     */
    @Click(R.id.btn_climb)
    void onClickClimb() {
        chart.toggleClimb();
        showClimbData();
    }

    @Click(R.id.btn_speed)
    void onClickSpeed() {
        chart.toggleSpeed();
        showSpeedData();
    }

    @Click(R.id.btn_pulse)
    void onClickPulse() {
        chart.togglePulse();
        showPulseData();
    }

    @Override
    public void onDrawingSpeed(boolean boolDrawSpeed) {
        if (boolDrawSpeed) {
            btnSpeed.setBackgroundColor(getResources().getColor(R.color.app_blue)); //background
            btnSpeed.setTextColor(getResources().getColor(R.color.white)); //text color
        } else {
            btnSpeed.setBackgroundColor(Color.TRANSPARENT); //background
            btnSpeed.setTextColor(getResources().getColor(android.R.color.black)); //text color
        }
    }

    @Override
    public void onDrawingClimb(boolean boolDrawClimb) {
        if (boolDrawClimb) {
            btnClimb.setBackgroundColor(getResources().getColor(R.color.app_green)); //background
            btnClimb.setTextColor(getResources().getColor(R.color.white)); //text color
        } else {
            btnClimb.setBackgroundColor(Color.TRANSPARENT); //background
            btnClimb.setTextColor(getResources().getColor(android.R.color.black)); //text color
        }
    }

    @Override
    public void onDrawingPulse(boolean boolDrawPulse) {
        if (boolDrawPulse) {
            btnPulse.setBackgroundColor(getResources().getColor(R.color.app_red)); //background
            btnPulse.setTextColor(getResources().getColor(R.color.white)); //text color
        } else {
            btnPulse.setBackgroundColor(Color.TRANSPARENT); //background
            btnPulse.setTextColor(getResources().getColor(android.R.color.black)); //text color
        }
    }

    @Override
    public void onSelectorDataChanged(double speed, double climb, double heart) {

        log("onSelectorDataChanged");

        if (speed == -1 && climb == -1 && heart == -1) {
            touch = false;
        }

        if (speed == -1 && climb == -1 && heart == -1) {
            hide();
        } else {
            touch = true;
            log("speed: " + speed + "  climb: " + climb + " heart: " + heart);
            // The buttons are faded out only while they are not already INVISIBLE, so repeated
            // updates during one touch do not restart the fade.
            if (buttonsLayout.getVisibility() != View.INVISIBLE) {
                show();
            }
            if (speed != -1) {
                containerSpeed.setVisibility(View.VISIBLE);
                tvSpeed2.setText(speed + "km/h");
            } else {
                containerSpeed.setVisibility(View.GONE);
                tvSpeed2.setText("");
            }
            if (climb != -1) {
                containerClimb.setVisibility(View.VISIBLE);
                tvClimb2.setText(climb + "m");
            } else {
                containerClimb.setVisibility(View.GONE);
                tvClimb2.setText("");
            }
            if (heart != -1) {
                containerPulse.setVisibility(View.VISIBLE);
                tvPulse2.setText(heart + "bpm");
            } else {
                containerPulse.setVisibility(View.GONE);
                tvPulse2.setText("");
            }

        }
    }

    /**
     * Fades the button row out and the value row in. When the fade-out ends the buttons become
     * INVISIBLE, and if the selection was cleared in the meantime (touch is false) hide runs, so
     * the buttons do not stay hidden.
     */
    private void show() {
        buttonsLayout.animate().alpha(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                buttonsLayout.setVisibility(View.INVISIBLE);
                if (!touch) {
                    hide();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();
        // The value row must be made visible before it fades in, because hide leaves it GONE.
        textsLayout.setVisibility(View.VISIBLE);
        textsLayout.animate().alpha(1).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();
    }

    /**
     * Reverse of show: makes the buttons visible before fading them to full opacity, and fades the
     * value row out, setting it GONE only once that fade ends.
     */
    private void hide() {
        buttonsLayout.setVisibility(View.VISIBLE);
        buttonsLayout.animate().alpha(1).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                buttonsLayout.clearAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();


        textsLayout.animate().alpha(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                textsLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).start();
    }


    /**
     * Builds the speed panel on first use, then toggles it in content_1. If that container already
     * holds a WorkoutGraphSpeed, the panel is removed; otherwise it replaces whatever the
     * container holds.
     */
    private void showSpeedData() {

        if (mWorkoutGraphSpeed == null) {
            mWorkoutGraphSpeed = WorkoutGraphSpeed_.builder()
                    .w(w)
                    .build();
        }

        ft1 = fm.beginTransaction();

        android.support.v4.app.Fragment f = fm.findFragmentById(R.id.content_1);
        if (f instanceof WorkoutGraphSpeed) {
            ft1.remove(mWorkoutGraphSpeed);
            ft1.commit();

        } else {
            ft1.replace(R.id.content_1, mWorkoutGraphSpeed);
            ft1.commit();
        }

    }

    /**
     * Same toggle as showSpeedData, applied to the height panel in content_0.
     */
    private void showClimbData() {

        if (mWorkoutGraphHeight == null) {
            mWorkoutGraphHeight = WorkoutGraphHeight_.builder()
                    .w(w)
                    .build();
        }
        ft0 = fm.beginTransaction();

        android.support.v4.app.Fragment f = fm.findFragmentById(R.id.content_0);
        if (f instanceof WorkoutGraphHeight) {
            ft0.remove(mWorkoutGraphHeight);
            ft0.commit();

        } else {
            ft0.replace(R.id.content_0, mWorkoutGraphHeight);
            ft0.commit();
        }

    }

    private void showPulseData() {
        // Unlike the other two, this does nothing when the workout has no HR stats, so content_2
        // never receives a heart-rate panel without data.
        if (w.getHrStats() != null && w.getHrStats().size() != 0) {
            if (mWorkoutGraphHeartRate == null) {
                mWorkoutGraphHeartRate = WorkoutGraphHeartRate_.builder()
                        .w(w)
                        .build();
            }
            ft2 = fm.beginTransaction();

            android.support.v4.app.Fragment f = fm.findFragmentById(R.id.content_2);
            if (f instanceof WorkoutGraphHeartRate) {
                ft2.remove(mWorkoutGraphHeartRate);
                ft2.commit();

            } else {
                ft2.replace(R.id.content_2, mWorkoutGraphHeartRate);
                ft2.commit();
            }
        }
    }


}
