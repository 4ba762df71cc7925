/*
 * Wires WorkoutGraphsFragment to its layout: inflates fragment_workout_graphs, copies the Workout
 * from the fragment arguments into w, binds every view field, attaches the three button click
 * handlers and then calls onAfterViews. Binding runs from onViewCreated through an
 * OnViewChangedNotifier registered during onCreate, so the fields are valid only between
 * onViewCreated and onDestroyView. Instances are built through builder(), which stores the workout
 * in the arguments bundle.
 */
package com.velralia.workouts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velralia.R;
import com.velralia.model.Workout;
import com.velralia.widget.RobotoTextView;

import weldatro.com.view.charts.WeldatroInteractiveChart;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WorkoutGraphsFragment_
        extends WorkoutGraphsFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Argument key shared by the builder and injectFragmentArguments_.
     */
    public static final String W_ARG = "w";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one, so the registration in init_ lands on
        // it, then restores the previous notifier after super.onCreate.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before the view is created and after it is destroyed, so lookups never
        // reach a stale view.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating the layout when the superclass returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_workout_graphs, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the fields and finally calls onAfterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up in the current view; an id the layout lacks leaves its field
        // null.
        tvSpeed = ((RobotoTextView) hasViews.findViewById(R.id.tv_speed));
        tvSpeed2 = ((RobotoTextView) hasViews.findViewById(R.id.tv_speed2));
        buttonsLayout = ((LinearLayout) hasViews.findViewById(R.id.buttons));
        chart = ((WeldatroInteractiveChart) hasViews.findViewById(R.id.weldatroChartInteractive));
        btnClimb = ((Button) hasViews.findViewById(R.id.btn_climb));
        tvPulse2 = ((RobotoTextView) hasViews.findViewById(R.id.tv_pulse2));
        tvPulse = ((RobotoTextView) hasViews.findViewById(R.id.tv_pulse));
        containerClimb = ((LinearLayout) hasViews.findViewById(R.id.container_climb));
        containerPulse = ((LinearLayout) hasViews.findViewById(R.id.container_pulse));
        containerSpeed = ((LinearLayout) hasViews.findViewById(R.id.container_speed));
        btnSpeed = ((Button) hasViews.findViewById(R.id.btn_speed));
        tvClimb2 = ((RobotoTextView) hasViews.findViewById(R.id.tv_climb2));
        btnPulse = ((Button) hasViews.findViewById(R.id.btn_pulse));
        textsLayout = ((LinearLayout) hasViews.findViewById(R.id.texts));
        tvClimb = ((RobotoTextView) hasViews.findViewById(R.id.tv_climb));
        {
            View view = hasViews.findViewById(R.id.btn_pulse);
            // A click handler is attached only when its button exists in the layout.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WorkoutGraphsFragment_.this.onClickPulse();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_speed);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WorkoutGraphsFragment_.this.onClickSpeed();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_climb);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WorkoutGraphsFragment_.this.onClickClimb();
                    }
                });
            }
        }
        // Runs last, so chart and the other fields are bound before onAfterViews uses them.
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        // w is set only when the key is present; otherwise it keeps its current value, which is
        // null for a new instance.
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(W_ARG)) {
                w = ((Workout) args_.getSerializable(W_ARG));
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, WorkoutGraphsFragment> {

        @Override
        public WorkoutGraphsFragment build() {
            WorkoutGraphsFragment_ fragment_ = new WorkoutGraphsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ w(Workout w) {
            // Stores the workout as a Serializable under W_ARG and returns the builder for
            // chaining.
            args.putSerializable(W_ARG, w);
            return this;
        }
    }
}
