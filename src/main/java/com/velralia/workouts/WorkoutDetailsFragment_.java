/*
 * Subclass that wires WorkoutDetailsFragment to its layout, arguments and database. onCreate runs
 * init_, which reads prefs, the arguments and the Workout DAO under a temporarily installed
 * notifier; onViewCreated then fires onViewChanged, which looks up every bound view, attaches the
 * two button click handlers and finally calls afterViews. FragmentBuilder_ packs the workout and
 * mode into the arguments bundle that injectFragmentArguments_ reads back under the same keys. The
 * database helper taken in init_ is released in onDestroy.
 */
package com.velralia.workouts;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.velralia.R;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.Workout;
import com.velralia.util.Prefs_;

import java.sql.SQLException;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WorkoutDetailsFragment_
    extends WorkoutDetailsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys for the two arguments; the builder and injectFragmentArguments_ use the same literal
     * strings.
     */
    public final static String MODE_ARG = "mode";
    public final static String W_ARG = "w";
    /**
     * Root view from onCreateView; findViewById searches only inside it.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private OrmDbHelper ormDbHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the listener registered by init_ lands on
        // onViewChangedNotifier_, then restores the previous notifier afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before the view exists or after it is destroyed, every lookup returns null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the superclass's view if it made one, otherwise inflates fragment_workout_details
        // without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_workout_details, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared so lookups between view destruction and recreation return null.
        contentView_ = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the getHelper call in init_.
        OpenHelperManager.releaseHelper();
        ormDbHelper_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Arguments are injected before the DAO is fetched; a SQLException is only logged, leaving
        // workoutDao null.
        prefs = new Prefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        ormDbHelper_ = OpenHelperManager.getHelper(getActivity(), OrmDbHelper.class);
        try {
            workoutDao = ormDbHelper_.getDao(Workout.class);
        } catch (SQLException e) {
            Log.e("WorkoutDetailsFragment_", "Could not create DAO workoutDao", e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only after the view exists, so the view lookups there can succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout stays null, and click listeners are attached only to
        // buttons that were found.
        mBtnTogleMapType = ((ImageView) hasViews.findViewById(R.id.btn_map_type));
        tvDate = ((TextView) hasViews.findViewById(R.id.tv_date));
        tvNote = ((TextView) hasViews.findViewById(R.id.tv_note));
        mMapBelow = ((LinearLayout) hasViews.findViewById(R.id.map_below));
        mMapHost = ((RelativeLayout) hasViews.findViewById(R.id.map_host));
        tvDuration = ((TextView) hasViews.findViewById(R.id.tv_duration));
        ivMood = ((ImageView) hasViews.findViewById(R.id.iv_mood));
        mMapDock = ((LinearLayout) hasViews.findViewById(R.id.map_dock));
        tvDistance = ((TextView) hasViews.findViewById(R.id.tv_distance));
        tvCal = ((TextView) hasViews.findViewById(R.id.tv_cal));
        tvSpeed = ((TextView) hasViews.findViewById(R.id.tv_speed));
        ivToggleMap = ((ImageView) hasViews.findViewById(R.id.btn_toggle_map));
        if (mBtnTogleMapType!= null) {
            mBtnTogleMapType.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WorkoutDetailsFragment_.this.toggleMapType();
                }

            });
        }
        if (ivToggleMap!= null) {
            ivToggleMap.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    WorkoutDetailsFragment_.this.toggleMap();
                }

            });
        }
        // Runs last, after every view field is assigned.
        afterViews();
    }

    /**
     * Each field is assigned only if its key is present, so a missing mode stays 0 and a missing
     * workout leaves w null.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey("w")) {
                w = ((Workout) args_.getSerializable("w"));
            }
            if (args_.containsKey("mode")) {
                mode = args_.getInt("mode");
            }
        }
    }

    /**
     * Builder usage: builder().w(workout).mode(MODE_VIEW).build() returns a fragment whose
     * arguments carry both values.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, WorkoutDetailsFragment>
    {


        @Override
        public WorkoutDetailsFragment build() {
            // Builds this subclass, not the base class, so the view, argument and DAO wiring above
            // runs.
            WorkoutDetailsFragment_ fragment_ = new WorkoutDetailsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ w(Workout w) {
            args.putSerializable("w", w);
            return this;
        }

        public FragmentBuilder_ mode(int mode) {
            args.putInt("mode", mode);
            return this;
        }

    }

}
