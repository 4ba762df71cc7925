/*
 * Subclasses CounterFragment and wires its annotated members. In onCreate it loads both preference
 * stores and the two colors, takes an OrmLite helper, creates the Timer DAO and restores
 * reCreating. After the view exists it binds every view field, attaches click listeners and then
 * calls afterViews. It repeats @Subscribe on each bus handler, routes request code 452 to
 * onWorkoutTypeChanges and moves setupToolbarTitle onto the main thread. The helper taken in
 * onCreate is released in onDestroy.
 */
package com.velralia.tracker;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldatro.Otto.Events.Location.EventLocationSettings;
import com.weldatro.Otto.Events.Workout.EventWorkoutCountdown;
import com.weldatro.Otto.Events.Workout.EventWorkoutStateChanged;
import com.weldatro.Otto.Events.Workout.EventWorkoutTimer;
import com.weldatro.eska.view.EskaView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.squareup.otto.Subscribe;
import com.velralia.R;
import com.velralia.db.OrmDbHelper;
import com.velralia.util.Prefs_;
import com.velralia.util.Timer;

import java.sql.SQLException;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CounterFragment_
    extends CounterFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key under which the workout type picker returns its choice.
     */
    public final static String TYPE_EXTRA = "type";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper so setupToolbarTitle runs there whatever thread calls it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    private View contentView_;
    private OrmDbHelper ormDbHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier for the duration of init_, so the listener registered
        // there attaches to this instance, then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before the view is created and after it is destroyed.
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating the counter layout when the superclass supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_counter, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared so later view lookups return null instead of reaching a destroyed view.
        contentView_ = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the getHelper call in init_.
        OpenHelperManager.releaseHelper();
        ormDbHelper_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        counterPrefs = new CounterPrefs_(getActivity());
        prefs = new Prefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Resources resources_ = getActivity().getResources();
        colorRed = resources_.getColor(R.color.material_red_light);
        colorDark = resources_.getColor(R.color.gray_dark);
        // Takes a shared helper from OpenHelperManager; onDestroy releases it.
        ormDbHelper_ = OpenHelperManager.getHelper(getActivity(), OrmDbHelper.class);
        try {
            timerDao = ormDbHelper_.getDao(Timer.class);
        } catch (SQLException e) {
            // On failure timerDao stays null and the fragment is still created.
            Log.e("CounterFragment_", "Could not create DAO timerDao", e);
        }
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment through the notifier it registered with in
        // init_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CounterFragment_.FragmentBuilder_ builder() {
        return new CounterFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each view field is looked up in the content view and may be null if the layout lacks
        // that id.
        btnNightMode = ((ImageButton) hasViews.findViewById(R.id.btn_night_mode));
        btnCamera = ((ImageButton) hasViews.findViewById(R.id.btn_camera));
        btnMap = ((ImageButton) hasViews.findViewById(R.id.btn_map));
        tvWorkout = ((TextView) hasViews.findViewById(R.id.tv_left));
        ivWorkout = ((ImageView) hasViews.findViewById(R.id.iv_left));
        mEskaView = ((EskaView) hasViews.findViewById(R.id.eskaView));
        mToolbarTitle = ((TextView) hasViews.findViewById(R.id.my_toolbar_title));
        ivGps = ((ImageView) hasViews.findViewById(R.id.iv_gps));
        tvCounter0 = ((TextView) hasViews.findViewById(R.id.tv_counter_0));
        mCircleProgressBar = ((CircleProgressBar) hasViews.findViewById(R.id.eksaProgressBar));
        btnDebug = ((Button) hasViews.findViewById(R.id.btnDebug));
        tvGps = ((TextView) hasViews.findViewById(R.id.tv_gps));
        btnEnd = ((LinearLayout) hasViews.findViewById(R.id.btn_end));
        tvCounter0unit = ((TextView) hasViews.findViewById(R.id.tv_counter_0_unit));
        btnStop = ((LinearLayout) hasViews.findViewById(R.id.btn_stop));
        btnResume = ((LinearLayout) hasViews.findViewById(R.id.btn_resume));
        mEskaImageView = ((ImageView) hasViews.findViewById(R.id.eskaImageView));
        mToolbar = ((Toolbar) hasViews.findViewById(R.id.my_toolbar));
        // Listeners are attached only to views that exist, and each forwards to the matching
        // handler in CounterFragment.
        if (btnResume!= null) {
            btnResume.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onClick_resumeButton();
                }

            }
            );
        }
        if (btnMap!= null) {
            btnMap.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onClick_mapButton();
                }

            }
            );
        }
        if (btnNightMode!= null) {
            btnNightMode.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onClick_nightMode();
                }

            }
            );
        }
        {
            View view = hasViews.findViewById(R.id.layout_counter0);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        onClick_changeMainCounterData();
                    }

                }
                );
            }
        }
        if (btnStop!= null) {
            btnStop.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onClick_stop();
                }

            }
            );
        }
        if (btnEnd!= null) {
            btnEnd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onClick_end();
                }

            }
            );
        }
        {
            View view = hasViews.findViewById(R.id.layout_left_settings);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        onClick_workoutType();
                    }

                }
                );
            }
        }
        if (btnDebug!= null) {
            btnDebug.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onClick_Debug();
                }

            }
            );
        }
        if (btnCamera!= null) {
            btnCamera.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onCLick_photoButton();
                }

            }
            );
        }
        {
            View view = hasViews.findViewById(R.id.layout_gps_settings);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        onClick_gpsSettings();
                    }

                }
                );
            }
        }
        // Called last so afterViews sees every field bound and every listener in place.
        afterViews();
    }

    @Override
    @Subscribe
    public void onEventWorkoutStateChanged(EventWorkoutStateChanged event) {
        super.onEventWorkoutStateChanged(event);
    }

    @Override
    @Subscribe
    public void onEventWorkoutCountdown(EventWorkoutCountdown event) {
        super.onEventWorkoutCountdown(event);
    }

    @Override
    @Subscribe
    public void onEventLocationSettings(EventLocationSettings event) {
        super.onEventLocationSettings(event);
    }

    @Override
    @Subscribe
    public void onEventWorkoutTimer(EventWorkoutTimer event) {
        super.onEventWorkoutTimer(event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that restoreSavedInstanceState_ reads.
        outState.putBoolean("reCreating", reCreating);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Without a saved bundle, the field keeps its default of false.
            reCreating = savedInstanceState.getBoolean("reCreating");
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Matches SHOW_WORKOUT_TYPES; missing data or extras become an empty bundle, so type
            // is then null and is used only for RESULT_OK.
            case  452:
                Bundle extras2_ = ((data!= null)&&(data.getExtras()!= null))?data.getExtras():new Bundle();
                String type_ = extras2_.getString("type");
                onWorkoutTypeChanges(resultCode, type_);
                break;
            default:
                break;
        }
    }

    @Override
    public void setupToolbarTitle(final String title) {
        // Posts rather than runs directly, so the title is set later on the main thread even when
        // called from it.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                CounterFragment_.super.setupToolbarTitle(title);
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CounterFragment_.FragmentBuilder_, CounterFragment>
    {


        @Override
        public CounterFragment build() {
            // Builds a new instance of this subclass and hands it the builder's arguments.
            CounterFragment_ fragment_ = new CounterFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
