/*
 * Extends FragmentGoals to fill in what that fragment needs before and after its view exists. In
 * onCreate it reads the "profile" and "mode" arguments, gets the shared OrmLite helper and a Goal
 * DAO; onDestroy gives the helper back. onCreateView uses the superclass view or inflates
 * fragment_goals. After onViewCreated it looks up the widgets, wires both target buttons to the
 * superclass click handlers and then calls onAfterViews. The nested builder creates instances with
 * an argument Bundle that onCreate later reads.
 */
package com.velralia.goals;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.velralia.R;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.Goal;
import com.velralia.model.Profile;
import com.velralia.widget.RobotoTextView;

import java.sql.SQLException;

import lecho.lib.hellocharts.view.PieChartView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragmentGoals_
    extends FragmentGoals
    implements HasViews, OnViewChangedListener
{

    /**
     * Key shared by the builder's profile() setter and injectFragmentArguments_, so both sides
     * must keep using this same constant.
     */
    public final static String PROFILE_ARG = "profile";
    public final static String MODE_ARG = "mode";
    private View contentView_;
    /**
     * Collects the listeners registered while init_ runs; it is fired once, from onViewCreated,
     * when the view hierarchy is ready.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private OrmDbHelper ormDbHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current static one, so the registration inside init_
        // lands here; the previous notifier is put back afterwards so other components are not
        // affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so profile, mode and goalsDao are already set when the
        // superclass onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView there is no hierarchy, so every lookup yields
        // null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins; otherwise the layout is inflated with
        // attachToRoot false, because the fragment manager attaches it itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_goals, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared so findViewById stops returning views from a torn-down hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // OpenHelperManager counts helper users, so each getHelper from init_ needs exactly one
        // releaseHelper; the null check and reset keep it to one.
        if (ormDbHelper_ != null) {
            OpenHelperManager.releaseHelper();
            ormDbHelper_ = null;
        }
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        ormDbHelper_ = OpenHelperManager.getHelper(getActivity(),OrmDbHelper.class);
        try {
            // If the DAO cannot be created the error is only logged, goalsDao is not assigned, and
            // the fragment carries on.
            goalsDao = ormDbHelper_.getDao(Goal.class);
        } catch (SQLException e) {
            Log.e(FragmentGoals_.class.getSimpleName(), "Could not create DAO goalsDao", e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged with this fragment as the HasViews, so its lookups go through
        // findViewById above and search contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is null when its id is not in the inflated layout.
        layoutMask = ((LinearLayout) hasViews.findViewById(R.id.mask));
        btn1 = ((Button) hasViews.findViewById(R.id.button1));
        btnTarget = ((Button) hasViews.findViewById(R.id.btnTarget));
        btn2 = ((Button) hasViews.findViewById(R.id.button2));
        btn4 = ((Button) hasViews.findViewById(R.id.button4));
        tvWeek = ((RobotoTextView) hasViews.findViewById(R.id.tvWeek));
        btnTarget2 = ((Button) hasViews.findViewById(R.id.btnTarget2));
        chartOuter = ((PieChartView) hasViews.findViewById(R.id.chartOuter));
        tvMonth = ((RobotoTextView) hasViews.findViewById(R.id.tvMonth));
        chartInner = ((PieChartView) hasViews.findViewById(R.id.chartInner));
        spinner = ((Spinner) hasViews.findViewById(R.id.goals_spinner));
        btn3 = ((Button) hasViews.findViewById(R.id.button3));
        // A click listener is attached only when the button exists in the layout.
        if (btnTarget2 != null) {
            btnTarget2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FragmentGoals_.this.onClickTarget2();
                }
            });
        }
        if (btnTarget!= null) {
            btnTarget.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FragmentGoals_.this.onCLickTarget();
                }
            });
        }
        // Runs last, so the superclass can rely on every view field above already being assigned.
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        // A missing Bundle or key leaves profile and mode at their defaults.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(PROFILE_ARG)) {
                profile = ((Profile) args_.getSerializable(PROFILE_ARG));
            }
            if (args_.containsKey(MODE_ARG)) {
                mode = args_.getInt(MODE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FragmentGoals>
    {


        @Override
        public FragmentGoals build() {
            FragmentGoals_ fragment_ = new FragmentGoals_();
            // args is the builder's Bundle filled by profile() and mode(); the new fragment reads
            // it back in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ profile(Profile profile) {
            args.putSerializable(PROFILE_ARG, profile);
            return this;
        }

        public FragmentBuilder_ mode(int mode) {
            args.putInt(MODE_ARG, mode);
            return this;
        }

    }

}
