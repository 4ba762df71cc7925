/*
 * Shows progress toward weekly and monthly goals as two ring-shaped pie charts, an inner one for
 * the week and an outer one for the month, for one goal type at a time, and lets the user set a
 * new target through a picker dialog. On start it loads goals from the server when online,
 * mirroring them into the local Goal table, or reads that table when offline; either list ends up
 * in currentGoals. The type buttons, the spinner and the goal loaders go through setType, which
 * stores the type, recomputes slice targets and labels from currentGoals, animates both charts and
 * puts the month percentage in the centre. Saving a target posts it and then reloads the goals,
 * which redraws the charts.
 */
package com.velralia.goals;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.Goal;
import com.velralia.model.GoalsList;
import com.velralia.model.Profile;
import com.velralia.network.NetworkTools;
import com.velralia.network.api.GetRequest;
import com.velralia.network.api.PostRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.util.Tools;
import com.velralia.widget.RobotoTextView;
import com.velralia.widget.numberpicker.NumberPicker;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.PieChartView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;

/**
 * The fragment is its own listener: the four type buttons use onClick, the spinner uses
 * onItemSelected and both dialog pickers use onValueChange, so they all share the type and value
 * fields.
 */
@EFragment(R.layout.fragment_goals)
public class FragmentGoals extends Fragment implements AdapterView.OnItemSelectedListener, NumberPicker.OnValueChangeListener, View.OnClickListener {

    private final String TAG = getClass().getSimpleName();

    /**
     * Optional; when null the goals request uses the plain path, otherwise the profile id is
     * appended to it.
     */
    @FragmentArg
    Profile profile;

    /**
     * Any value other than 0 hides both target buttons, so the dialog that posts a new target
     * cannot be opened.
     */
    @FragmentArg
    int mode;

    @ViewById(R.id.chartInner)
    PieChartView chartInner;

    @ViewById(R.id.chartOuter)
    PieChartView chartOuter;

    @ViewById(R.id.button1)
    Button btn1;

    @ViewById(R.id.button2)
    Button btn2;

    @ViewById(R.id.button3)
    Button btn3;

    @ViewById(R.id.button4)
    Button btn4;

    @ViewById(R.id.tvWeek)
    RobotoTextView tvWeek;

    @ViewById(R.id.tvMonth)
    RobotoTextView tvMonth;

    @ViewById(R.id.btnTarget)
    Button btnTarget;

    @ViewById(R.id.btnTarget2)
    Button btnTarget2;

    /**
     * Overlay shown when the current type has no goal or no week target, and hidden once a week
     * target is drawn.
     */
    @ViewById(R.id.mask)
    LinearLayout layoutMask;

    /**
     * Alternative type selector; when it is GONE the four buttons are used instead and DISTANCE is
     * preselected at start.
     */
    @ViewById(R.id.goals_spinner)
    Spinner spinner;

    /**
     * Pickers of the dialog; bound again each time showDialog builds a new dialog, and read by
     * onValueChange and by the OK callback.
     */
    NumberPicker np1, np2;
    MaterialDialog dialog;
    RobotoTextView tvDialogValue;
    /**
     * Unit suffix set by showDialog for the current type and appended to the preview text in
     * onValueChange.
     */
    String formatString;

    /**
     * Goals for all types; prepareGoalsDataForAnimation looks up the entry matching type. It is
     * replaced by a new list when the server answers.
     */
    ArrayList<Goal> currentGoals;

    /**
     * Goal table keyed by a String id; the server sync deletes rows by their type column instead.
     */
    @OrmLiteDao(helper = OrmDbHelper.class, model = Goal.class)
    Dao<Goal, String> goalsDao;

    /**
     * Selected goal type: DISTANCE, DURATION, CALORIES or ACTIVITIES_COUNT. It is null until
     * setType first runs, and a switch on a null String throws, so the methods that switch on it
     * need it set first.
     */
    private String type;

    private PieChartData dataInner;
    private PieChartData dataOuter;

    /**
     * Each chart holds two slices. After prepareGoalsDataForAnimation, index 0 is the grey
     * remainder and index 1 is the progress in the type colour, with targets summing to 100.
     */
    private List<SliceValue> valuesInner = new ArrayList<SliceValue>();
    private List<SliceValue> valuesOuter = new ArrayList<SliceValue>();

    /**
     * Last picker positions, read again on every picker change and when OK is pressed.
     */
    int value1, value2;
    /**
     * Unclamped percentages used as centre text. Slices are capped at 100, so 150% can appear
     * while the ring is full.
     */
    int percentInner, percentOuter;

    /**
     * Both target buttons open the same dialog for the current type.
     */
    @Click(R.id.btnTarget)
    void onCLickTarget() {
        showDialog();
    }

    @Click(R.id.btnTarget2)
    void onClickTarget2() {
        showDialog();
    }

    /**
     * Sets default values for the 2 {@link PieChartView}
     */
    @AfterViews
    void onAfterViews() {
        // All four type buttons share this fragment's onClick.
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        if (mode != 0) {
            btnTarget2.setVisibility(View.GONE);
            btnTarget.setVisibility(View.GONE);
        }
        // Starts hidden; prepareGoalsDataForAnimation shows it again when there is nothing to
        // draw.
        layoutMask.setVisibility(View.GONE);
        spinner.setOnItemSelectedListener(this);
        // Must exist before loading, because prepareGoalsDataForAnimation reads its size even when
        // the offline query fails and nothing was added.
        currentGoals = new ArrayList<Goal>();

        //INNER
        SliceValue sliceValue = new SliceValue(0, getActivity().getResources().getColor(R.color.app_blue));
        // Both slices start at 0. Their colours are overwritten with grey and the type colour
        // before any animation.
        SliceValue sliceValue2 = new SliceValue(0, getActivity().getResources().getColor(R.color.app_light_grey));

        valuesInner.add(sliceValue);
        valuesInner.add(sliceValue2);

        dataInner = new PieChartData(valuesInner);
        dataInner.setHasCenterCircle(true);
        // The inner ring leaves a 70% centre hole and the outer ring 75%, which is where the
        // centre text is drawn.
        dataInner.setCenterCircleScale(0.7f);
        dataInner.setCenterText1FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
                getResources().getDimensionPixelSize(R.dimen.goal_font_size_primary)));
        dataInner.setCenterText2FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
                getResources().getDimensionPixelSize(R.dimen.goal_font_size_secondary)));
        chartInner.setPieChartData(dataInner);
        // Rotating by -90 degrees starts the first slice at the top. Rotation by touch is
        // disabled, so that start point stays fixed.
        chartInner.setChartRotation(-90, false);
        chartInner.setChartRotationEnabled(false);
        // Touching the inner ring moves the centre text to the week percentage. updateInner runs
        // before animate, so it prints percentInner from the last computation for the unchanged
        // type.
        chartInner.setOnValueTouchListener(new PieChartOnValueSelectListener() {
            public void onValueSelected(int arcIndex, SliceValue value) {
                updateInner();
                animate();
            }

            public void onValueDeselected() {
            }
        });

        //OUTER
        SliceValue sliceValue3 = new SliceValue(0, getActivity().getResources().getColor(R.color.app_blue));
        SliceValue sliceValue4 = new SliceValue(0, getActivity().getResources().getColor(R.color.app_light_grey));

        valuesOuter.add(sliceValue3);
        valuesOuter.add(sliceValue4);

        dataOuter = new PieChartData(valuesOuter);
        dataOuter.setHasCenterCircle(true);
        dataOuter.setCenterCircleScale(0.75f);
        chartOuter.setPieChartData(dataOuter);
        chartOuter.setChartRotation(-90, false);
        chartOuter.setChartRotationEnabled(false);

        dataOuter.setCenterText1FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
                getResources().getDimensionPixelSize(R.dimen.goal_font_size_primary)));
        dataOuter.setCenterText2FontSize(ChartUtils.px2sp(getResources().getDisplayMetrics().scaledDensity,
                getResources().getDimensionPixelSize(R.dimen.goal_font_size_secondary)));
        // Outer counterpart: touching it shows the month percentage and replays the animation.
        chartOuter.setOnValueTouchListener(new PieChartOnValueSelectListener() {
            public void onValueSelected(int arcIndex, SliceValue value) {
                updateOuter();
                animate();
            }

            public void onValueDeselected() {
            }
        });

        // Online, the server result replaces currentGoals asynchronously; offline, the cached rows
        // are used at once. A failed query only logs, which leaves the list empty.
        if (NetworkTools.isOnline(getActivity())) {
            getGoalsFromApi();
        } else {
            try {
                currentGoals.addAll(goalsDao.queryForAll());
                doSomethingWithGoals(currentGoals);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // With the spinner hidden nothing else picks a type, so DISTANCE is chosen here and its
        // button is highlighted like a click on button1. This runs right after an online load
        // starts, so the server result is applied later.
        if (spinner.getVisibility() == View.GONE) {
            setType("DISTANCE");
            btn1.setBackgroundResource(R.color.app_pink);
            btn1.setTextColor(Color.WHITE);
            btn2.setBackgroundResource(0);
            btn2.setTextColor(Color.BLACK);
            btn3.setBackgroundResource(0);
            btn3.setTextColor(Color.BLACK);
            btn4.setBackgroundResource(0);
            btn4.setTextColor(Color.BLACK);
        }
    }

    /**
     * Only one ring carries centre text at a time, and the other is blanked with a space. The data
     * is set again on both views after the text changes.
     */
    public void updateInner() {
        dataInner.setCenterText1(percentInner + "%");
        dataInner.setCenterText2(getString(R.string.goals_in_this_week));
        dataOuter.setCenterText1(" ");
        dataOuter.setCenterText2(" ");
        chartInner.setPieChartData(dataInner);
        chartOuter.setPieChartData(dataOuter);
    }

    /**
     * Month counterpart of updateInner. setType ends with it, so after any type change the month
     * percentage is shown.
     */
    public void updateOuter() {
        dataInner.setCenterText1(" ");
        dataInner.setCenterText2(" ");
        dataOuter.setCenterText1(percentOuter + "%");
        dataOuter.setCenterText2(getString(R.string.goals_in_this_month));
        chartInner.setPieChartData(dataInner);
        chartOuter.setPieChartData(dataOuter);
    }

    /**
     * Animate the 2  {@link PieChartView} for a new type
     *
     * @param newType The new type
     */
    public void setType(String newType) {
        // Order matters here: animate computes percentOuter, which updateOuter then prints.
        this.type = newType;
        animate();
        updateOuter();
    }

    /**
     * Slice targets are set first, then both charts animate from their current values toward them.
     */
    private void animate() {
        prepareGoalsDataForAnimation();
        chartOuter.startDataAnimation();
        chartInner.startDataAnimation();
    }

    /**
     * Turns the goal of the current type into slice targets and labels. Stored numbers are divided
     * for display: DISTANCE by 1000 and DURATION by 3600. CALORIES uses a divider of 1, and its
     * value, but not its target, is then divided by 1000.
     */
    private void prepareGoalsDataForAnimation() {
        // Defaults used when type matches no case: blue progress and grey remainder.
        int tmpColor = getActivity().getResources().getColor(R.color.app_blue);
        int colorGrey = getActivity().getResources().getColor(R.color.app_light_grey);

        switch (type) {
            case "DISTANCE":
                tmpColor = getActivity().getResources().getColor(R.color.app_pink);
                break;
            case "ACTIVITIES_COUNT":
                tmpColor = getActivity().getResources().getColor(R.color.app_blue);
                break;
            case "DURATION":
                tmpColor = getActivity().getResources().getColor(R.color.app_green);
                break;
            case "CALORIES":
                tmpColor = getActivity().getResources().getColor(R.color.app_red);
                break;
        }

        // Only the first goal whose type matches is used; the loop breaks after it.
        if (currentGoals.size() != 0) {

            // Stays false when no goal has the current type, which leads to the not-set labels
            // below.
            boolean tmpBoo = false;
            for (int i = 0; i < currentGoals.size(); i++) {
                if (currentGoals.get(i).getType().equals(type)) {
                    tmpBoo = true;
                    int divider = 1;
                    if (type.equals("ACTIVITIES_COUNT")) {
                        divider = 1;
                    } else if (type.equals("DISTANCE")) {
                        divider = 1000;
                    } else if (type.equals("CALORIES")) {
                        divider = 1;
                    } else if (type.equals("DURATION")) {
                        divider = 3600;
                    }
                    // Example: a DISTANCE week target of 5000 and value of 3200 give 5 and 3, so
                    // 3*100/5 = 60%, with a grey slice of 40 and a coloured slice of 60. A
                    // DURATION target of 36000 gives 10.
                    int tmpTarget = currentGoals.get(i).getWeek().getTarget() / divider;
                    int tmpValue = currentGoals.get(i).getWeek().getValue() / divider;
                    if (type.equals("CALORIES")) {
                        // Example: a CALORIES value of 1500000 becomes 1500, which against a
                        // target of 2000 is 75%.
                        tmpValue = tmpValue / 1000;
                    }
                    // For short targets the division truncates to zero (a 500 m DISTANCE target
                    // gives 500/1000 = 0), so the week shows the raw stored numbers instead, and
                    // its percentage is computed from them.
                    if (tmpTarget == 0) {
                        // A raw target of zero or less means no week goal: the label reads not
                        // set, the ring is fully grey and the mask is shown.
                        if (currentGoals.get(i).getWeek().getTarget() > 0) {
                            layoutMask.setVisibility(View.GONE);
                            tvWeek.setText(currentGoals.get(i).getWeek().getValue() + "/" + currentGoals.get(i).getWeek().getTarget());
                            // Example: a raw target of 500 and value of 200 give 40%. weekCircle
                            // caps the ring at 100, while percentInner keeps the full value.
                            percentInner = currentGoals.get(i).getWeek().getValue() * 100 / currentGoals.get(i).getWeek().getTarget();
                            int weekCircle = Math.min(percentInner, 100);
                            dataInner.getValues().get(0).setColor(colorGrey).setTarget(100 - weekCircle);
                            dataInner.getValues().get(1).setColor(tmpColor).setTarget(weekCircle);
                        } else {
                            tvWeek.setText(getActivity().getResources().getString(R.string.goal_notset));
                            dataInner.getValues().get(0).setColor(colorGrey).setTarget(100);
                            dataInner.getValues().get(1).setColor(tmpColor).setTarget(0);

                            layoutMask.setVisibility(View.VISIBLE);
                        }
                    } else {
                        layoutMask.setVisibility(View.GONE);
                        // Integer division floors the result; 3*100/7 gives 42.
                        int tmpPercentInner = tmpValue * 100 / tmpTarget;
                        int tmpPercentInnerCircle = tmpPercentInner * 100 / 100;
                        percentInner = tmpPercentInnerCircle;

                        Log.d(TAG, "#inner tmpValue*100/tmpTarget: " + tmpValue * 100 / tmpTarget);
                        Log.d(TAG, "#inner tmpPercentInnerCircle: " + tmpPercentInnerCircle);
                        // Only the ring is clamped. percentInner was set before this, so the text
                        // can exceed 100%.
                        if (tmpPercentInnerCircle > 100) {
                            tmpPercentInnerCircle = 100;
                        }
                        tvWeek.setText(tmpValue + "/" + tmpTarget);
                        dataInner.getValues().get(0).setColor(colorGrey).setTarget(100 - tmpPercentInnerCircle);
                        dataInner.getValues().get(1).setColor(tmpColor).setTarget(tmpPercentInnerCircle);
                    }

                    Log.d(TAG, "currentGoals.get(i).getMonth().getTarget(): " + currentGoals.get(i).getMonth().getTarget());
                    // Same truncation guard as the week: when the divided month target is 0, the
                    // raw target and value are used, e.g. 500 stays 500. Unlike the week, there is
                    // no mask here.
                    int tmpTarget1 = currentGoals.get(i).getMonth().getTarget() / divider;
                    int tmpValue1 = currentGoals.get(i).getMonth().getValue() / divider;
                    if (tmpTarget1 == 0) {
                        tmpTarget1 = currentGoals.get(i).getMonth().getTarget();
                        tmpValue1 = currentGoals.get(i).getMonth().getValue();
                    }
                    if (type.equals("CALORIES")) {
                        tmpValue1 = tmpValue1 / 1000;
                    }
                    // Month label in display units, or in raw units when the truncation guard
                    // kicked in.
                    tvMonth.setText(tmpValue1 + "/" + tmpTarget1);

                    Log.d(TAG, "tmpTarget: " + tmpTarget1);
                    // a month without target counts as 0%
                    int tmpPercentInner = tmpTarget1 == 0 ? 0 : tmpValue1 * 100 / tmpTarget1;
                    int tmpPercentInnerCircle = tmpPercentInner * 100 / 100;
                    percentOuter = tmpPercentInnerCircle;
                    Log.d(TAG, "#outer tmpValue*100/tmpTarget: " + tmpPercentInner);
                    Log.d(TAG, "#outer tmpPercentInnerCircle: " + tmpPercentInnerCircle);

                    if (tmpPercentInnerCircle > 100) {
                        tmpPercentInnerCircle = 100;
                    }
                    // Example: a month value of 45 against a target of 30 gives 150%, so
                    // percentOuter is 150 and the ring is grey 0, coloured 100.
                    dataOuter.getValues().get(0).setColor(colorGrey).setTarget(100 - tmpPercentInnerCircle);
                    dataOuter.getValues().get(1).setColor(tmpColor).setTarget(tmpPercentInnerCircle);
                    break;
                }
            }

            // Only the labels and mask change here; slice targets keep whatever values they had
            // before.
            if (!tmpBoo) {
                tvWeek.setText(getActivity().getResources().getString(R.string.goal_notset));
                tvMonth.setText(getActivity().getResources().getString(R.string.goal_notset));
                layoutMask.setVisibility(View.VISIBLE);
            }

        } else {

            // Empty list: both rings become fully grey and the mask is shown. The progress slices
            // keep their colour, and the week and month labels are left as they were.
            dataOuter.getValues().get(0).setColor(colorGrey).setTarget(100);
            dataOuter.getValues().get(1).setTarget(0);

            dataInner.getValues().get(0).setColor(colorGrey).setTarget(100);
            dataInner.getValues().get(1).setTarget(0);
            layoutMask.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets random inner slice targets in the range 15 to 45, and a random outer split whose two
     * targets sum to 100.
     */
    private void prepareDataAnimation() {
        for (SliceValue value : dataInner.getValues()) {
            value.setTarget((float) Math.random() * 30 + 15);
        }
        float tmp = (float) Math.random() * 30 + 15;
        Log.d(TAG, "tmp " + tmp);

        for (int i = 0; i < dataOuter.getValues().size(); i++) {
            if (i == 0) {
                dataOuter.getValues().get(i).setTarget(tmp);
            } else {
                dataOuter.getValues().get(i).setTarget(100 - tmp);
            }
        }
    }

    private String getRequestUrl() {
        // Without a profile the plain path is requested; with one, its id is appended after
        // userId:.
        return profile == null ? "/users/goals" : "/users/goals/userId:" + profile.getId();
    }

    private void getGoalsFromApi() {
        // The request runs on spiceManager from the parent Fragment, and results arrive in the
        // callbacks below.
        GetRequest getGoals = new GetRequest(getRequestUrl(), getActivity());
        spiceManager.execute(getGoals, new WeBikeResponse<GoalsList>(getActivity(), GoalsList.class) {

            @Override
            public void handleRequestResult() {
                Log.d(TAG, "handleRequestResult");
                GoalsList goals = getResponse();
                // A fresh list replaces currentGoals, so goals from an earlier load or from the
                // cache do not linger.
                currentGoals = new ArrayList<Goal>();
                ArrayList<String> ids = new ArrayList<String>();
                for (Goal g : goals) {
                    try {
                        // Each goal is saved on its own. A failed save is logged, and the goal
                        // still goes into currentGoals and ids.
                        goalsDao.createOrUpdate(g);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    ids.add(g.getType());
                    currentGoals.add(g);
                }
                try {
                    DeleteBuilder<Goal, String> db = goalsDao.deleteBuilder();
                    // Removes cached goals whose type the server no longer returned, so the
                    // offline table matches the last response by type.
                    db.where().notIn("type", ids);
                    goalsDao.delete(db.prepare());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Passes the response itself, which holds the same goals just copied into
                // currentGoals.
                doSomethingWithGoals(goals);
            }

            @Override
            public void handleRequestError(String errorMsg) {
                // On error only a log line is written; currentGoals and the charts stay as they
                // were.
                Log.d(TAG, "handleRequestError : " + errorMsg);
            }
        });
    }

    /**
     * On success the goals are fetched again, so the charts show what the server now holds. Errors
     * are ignored.
     */
    public void postGoalsToApi(PostObjectGoal g) {
        PostRequest post = new PostRequest("/goals", g, getActivity());
        spiceManager.execute(post, new WeBikeResponse<Object>(getActivity(), Object.class) {

            @Override
            public void handleRequestResult() {
                getGoalsFromApi();
            }

            @Override
            public void handleRequestError(String errorMsg) {

            }
        });
    }

    /**
     * Redraws only when the list holds a goal of the current type, calling setType with that same
     * type; an empty list falls back to DISTANCE. While type is still null, equals is false for
     * every goal, so nothing is redrawn.
     */
    private void doSomethingWithGoals(ArrayList<Goal> goals) {
        if (goals.size() != 0) {
            for (int i = 0; i < goals.size(); i++) {
                if (goals.get(i).getType().equals(type)) {
                    setType(goals.get(i).getType());
                    break;
                }
            }
        } else {
            setType("DISTANCE");
        }
    }

    private void showDialog() {
        String tmpTitle = null;
        // Copied into a final local so the button callback can switch on it.
        final String tmpType = type;
        switch (tmpType) {
            case "DISTANCE":
                tmpTitle = getActivity().getResources().getString(R.string.distance_km_weekly);
                formatString = "Km";
                break;
            case "DURATION":
                tmpTitle = getActivity().getResources().getString(R.string.duration_h_weekly);
                formatString = "h";
                break;
            case "CALORIES":
                tmpTitle = getActivity().getResources().getString(R.string.calories_kcal_weekly);
                formatString = getActivity().getResources().getString(R.string.calories);
                break;
            case "ACTIVITIES_COUNT":
                tmpTitle = getActivity().getResources().getString(R.string.activities_count_weekly);
                formatString = getActivity().getResources().getString(R.string.activities);
                break;
        }
        // A new dialog is built on every call and kept in the field.
        dialog = new MaterialDialog.Builder(getActivity())
                .title(tmpTitle)
                .customView(R.layout.dialog_multiple_pickers, true)
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // value1 and value2 are read from the pickers, so they hold what the
                        // pickers show.
                        value1 = np1.getValue();
                        value2 = np2.getValue();
                        switch (tmpType) {
                            case "DISTANCE":
                                // DISTANCE: np2 is hidden, so the kilometres from np1 are sent as
                                // metres; np1 at 12 with value2 at 0 posts 12000.
                                postGoalsToApi(new PostObjectGoal(type, (value1 + value2) * 1000));
                                break;
                            case "DURATION":
                                // DURATION: np1 counts tens of hours and np2 single hours, sent in
                                // seconds; 1 and 5 give 15 h, which is 54000.
                                postGoalsToApi(new PostObjectGoal(type, (value1 * 10 + value2) * 3600));
                                break;
                            case "CALORIES":
                                // CALORIES: np1 counts thousands and np2 steps of 50, so 2 and 3
                                // give 2150.
                                postGoalsToApi(new PostObjectGoal(type, value1 * 1000 + value2 * 50));
                                break;
                            case "ACTIVITIES_COUNT":
                                // ACTIVITIES_COUNT: tens plus units, so 1 and 2 give 12.
                                postGoalsToApi(new PostObjectGoal(type, value1 * 10 + value2));
                                break;
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                })
                .build();
        // Looked up now and enabled after show, so OK can be pressed without touching a picker.
        View positiveAction = dialog.getActionButton(DialogAction.POSITIVE);
        np1 = (NumberPicker) dialog.getCustomView().findViewById(R.id.np_value1);
        np1.setOnValueChangedListener(this);
        np2 = (NumberPicker) dialog.getCustomView().findViewById(R.id.np_value2);
        np2.setOnValueChangedListener(this);
        tvDialogValue = (RobotoTextView) dialog.getCustomView().findViewById(R.id.tvDialogValue);
        // The preview stays empty until a picker changes, because onValueChange is the only place
        // that fills it.
        tvDialogValue.setText("");


        switch (tmpType) {
            case "DISTANCE":
                np1.setMinValue(0);
                np1.setMaxValue(300);
                // Only np1 is visible for DISTANCE, covering whole kilometres from 0 to 300. np2
                // is still configured in 50-unit steps and is read in onValueChange.
                np2.setVisibility(View.GONE);
                np2.setMinValue(0);
                np2.setMaxValue(19);
                np2.setFormatter(new NumberPicker.Formatter() {
                    @Override
                    public String format(int value) {
                        return String.valueOf(value * 50);
                    }
                });
                break;
            case "DURATION":
                np1.setMinValue(0);
                np1.setMaxValue(100);
                np2.setMinValue(0);
                np2.setMaxValue(9);
                break;
            case "CALORIES":
                np1.setMinValue(0);
                np1.setMaxValue(30);
                np2.setMinValue(0);
                np2.setMaxValue(19);
                // Displays np2 positions 0 to 19 as 0 to 950 in steps of 50.
                np2.setFormatter(new NumberPicker.Formatter() {
                    @Override
                    public String format(int value) {
                        return String.valueOf(value * 50);
                    }
                });
                break;
            case "ACTIVITIES_COUNT":
                np1.setMinValue(0);
                np1.setMaxValue(10);
                np2.setMinValue(0);
                np2.setMaxValue(9);
                break;
        }
        dialog.show();
        positiveAction.setEnabled(true);
    }

    @Override
    // @formatter:off
    public void onClick(View v) {
        // Each button sets its type, then fills itself with that type's colour and clears the
        // other three. The colours match those used for the rings in prepareGoalsDataForAnimation.
        if (v.getId() == R.id.button1) {
            setType("DISTANCE");
            btn1.setBackgroundResource(R.color.app_pink);
            btn1.setTextColor(Color.WHITE);
            btn2.setBackgroundResource(0);
            btn2.setTextColor(Color.BLACK);
            btn3.setBackgroundResource(0);
            btn3.setTextColor(Color.BLACK);
            btn4.setBackgroundResource(0);
            btn4.setTextColor(Color.BLACK);
        } else if (v.getId() == R.id.button2) {
            setType("DURATION");
            btn1.setBackgroundResource(0);
            btn1.setTextColor(Color.BLACK);
            btn2.setBackgroundResource(R.color.app_green);
            btn2.setTextColor(Color.WHITE);
            btn3.setBackgroundResource(0);
            btn3.setTextColor(Color.BLACK);
            btn4.setBackgroundResource(0);
            btn4.setTextColor(Color.BLACK);
        } else if (v.getId() == R.id.button3) {
            setType("CALORIES");
            btn1.setBackgroundResource(0);
            btn1.setTextColor(Color.BLACK);
            btn2.setBackgroundResource(0);
            btn2.setTextColor(Color.BLACK);
            btn3.setBackgroundResource(R.color.app_red);
            btn3.setTextColor(Color.WHITE);
            btn4.setBackgroundResource(0);
            btn4.setTextColor(Color.BLACK);
        } else if (v.getId() == R.id.button4) {
            setType("ACTIVITIES_COUNT");
            btn1.setBackgroundResource(0);
            btn1.setTextColor(Color.BLACK);
            btn2.setBackgroundResource(0);
            btn2.setTextColor(Color.BLACK);
            btn3.setBackgroundResource(0);
            btn3.setTextColor(Color.BLACK);
            btn4.setBackgroundResource(R.color.app_blue);
            btn4.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "position: " + position);
        // Spinner positions map to types in the order DISTANCE, DURATION, CALORIES,
        // ACTIVITIES_COUNT; any other position is ignored.
        if (position == 0) {
            setType("DISTANCE");
        } else if (position == 1) {
            setType("DURATION");
        } else if (position == 2) {
            setType("CALORIES");
        } else if (position == 3) {
            setType("ACTIVITIES_COUNT");
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Recomputes the preview from both pickers, whichever one changed, in the unit of the
        // current type.
        value1 = np1.getValue();
        value2 = np2.getValue();
        Log.d(TAG, "type: " + type + "  np1: " + np1.getValue() + "   np2: " + np2.getValue());

        switch (type) {
            case "DISTANCE":
                Log.d(TAG, "type: " + type + "  np1: " + np1.getValue() + "   np2: " + np2.getValue());
                Log.d(TAG, "type: " + type + "  np1: " + (np1.getValue() * 1000) + "   np2: " + (np2.getValue() * 50));
                // Example: np1 at 12 and np2 at 3 give 12150, which is divided to 12.15 before
                // formatting with the Km suffix.
                double tmpValueDistance = np1.getValue() * 1000 + np2.getValue() * 50;
                tvDialogValue.setText(Tools.formatDoubleTo2Decimals(tmpValueDistance / 1000) + " " + formatString);
                break;
            case "DURATION":
                // Tens and units of hours, so 1 and 5 preview 15 with the h suffix.
                double tmpValueDuration = np1.getValue() * 10 + np2.getValue();
                tvDialogValue.setText(Tools.formatDoubleTo2Decimals(tmpValueDuration) + " " + formatString);
                break;
            case "CALORIES":
                // np1 at 2 and np2 at 3 preview 2150.
                double tmpValueCalories = np1.getValue() * 1000 + np2.getValue() * 50;
                tvDialogValue.setText(Tools.formatDoubleTo2Decimals(tmpValueCalories) + " " + formatString);
                break;
            case "ACTIVITIES_COUNT":
                Log.d(TAG, "type: " + type + "  np1: " + np1.getValue() + "   np2: " + np2.getValue());
                Log.d(TAG, "type: " + type + "  np1: " + np1.getValue() + "   np2: " + np2.getValue());
                // Tens plus units, so 1 and 2 preview 12.
                double tmpValueActivities = np1.getValue() * 10 + np2.getValue();
                tvDialogValue.setText(Tools.formatDoubleTo2Decimals(tmpValueActivities) + " " + formatString);
                break;
        }
    }
// @formatter:on
}
