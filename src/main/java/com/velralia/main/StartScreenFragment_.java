/*
 * Wires up the start-screen fragment that this class extends. onCreate runs init_ with this
 * fragment's own OnViewChangedNotifier swapped in, which registers the fragment as a view
 * listener, reads the routeToTrack argument, opens the shared ORMLite helper with its two DAOs and
 * sets up a broadcast filter. After the view is created, onViewChanged looks up the widgets,
 * attaches click handlers and calls afterViews. The location receiver listens only between
 * onResume and onPause, and the helper is released in onDestroy.
 */
package com.velralia.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldatro.Otto.Events.HeartRate.EventBleServiceState;
import com.weldatro.Otto.Events.HeartRate.EventHeartRateData;
import com.weldatro.Otto.Events.Location.EventGpsProviderStatusChanged;
import com.weldatro.Otto.Events.Location.EventLocationSettings;
import com.weldatro.Otto.Events.Service.EventServiceOnDestroy;
import com.weldatro.Otto.Events.Workout.EventWorkoutStateCurrent;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.squareup.otto.Subscribe;
import com.velralia.R;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.Profile;
import com.velralia.model.Route;
import com.velralia.util.Prefs_;
import com.velralia.util.Timer;
import com.velralia.widget.RobotoTextView;

import java.sql.SQLException;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StartScreenFragment_
    extends StartScreenFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Same key as the literal used by FragmentBuilder_.routeToTrack and injectFragmentArguments_,
     * so the value the builder writes is the one read back.
     */
    public static final String ROUTE_TO_TRACK_ARG = "routeToTrack";
    /**
     * Holds the listener registered during init_ and fires it each time onViewCreated runs, so
     * widgets are looked up again for every new view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Passes each matching broadcast to getLocation. It only receives actions added to
     * intentFilter1_, and only while it is registered between onResume and onPause.
     */
    private final BroadcastReceiver getLocationReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            StartScreenFragment_.this.getLocation(intent);
        }

    }
    ;
    /**
     * Bound to the main looper, so runnables posted from any thread run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    private View contentView_;
    private OrmDbHelper ormDbHelper_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current means the registerOnViewChangedListener call in init_ adds
        // this fragment to it. Restoring the previous notifier afterwards leaves the outer one as
        // it was. init_ runs before super.onCreate, so injected fields are already set when the
        // base onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView or after onDestroyView there is no view, so lookups return null
        // instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the base class takes precedence, and the default layout is inflated only
        // when that view is null. attachToRoot is false because the framework attaches the
        // returned view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_start_screen, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing the view first makes findViewById return null once the view is gone.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        prefs = new Prefs_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Each getHelper here is balanced by the releaseHelper call in onDestroy.
        ormDbHelper_ = OpenHelperManager.getHelper(getActivity(), OrmDbHelper.class);
        try {
            // On SQLException the error is only logged and the DAO field is left unassigned, so
            // later code may see it unset.
            profileDao = ormDbHelper_.getDao(Profile.class);
        } catch (SQLException e) {
            Log.e("StartScreenFragment_", "Could not create DAO profileDao", e);
        }
        try {
            timerDao = ormDbHelper_.getDao(Timer.class);
        } catch (SQLException e) {
            Log.e("StartScreenFragment_", "Could not create DAO timerDao", e);
        }
        // Only broadcasts with this action reach getLocationReceiver_.
        intentFilter1_.addAction("com.velralia.tracker.LocationService");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged after the base setup, because super.onViewCreated runs first.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static StartScreenFragment_.FragmentBuilder_ builder() {
        return new StartScreenFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any of these lookups returns null if the layout lacks that id. Click handlers below are
        // attached only to views that are non-null.
        ivGps = ((ImageView) hasViews.findViewById(R.id.iv_gps));
        tvGps = ((TextView) hasViews.findViewById(R.id.tv_gps));
        tvWorkoutName = ((TextView) hasViews.findViewById(R.id.tv_workout_name));
        mRecycler = ((RecyclerView) hasViews.findViewById(R.id.my_recycler_view));
        layoutHeartRate = ((LinearLayout) hasViews.findViewById(R.id.layout_left_settings));
        progressbar = ((CircleProgressBar) hasViews.findViewById(R.id.hrProgressBar));
        tvHr = ((RobotoTextView) hasViews.findViewById(R.id.tv_hr));
        ivWorkoutPic = ((ImageView) hasViews.findViewById(R.id.tv_workout_pic));
        tvRouteName = ((TextView) hasViews.findViewById(R.id.tv_route_name));
        View view_media = hasViews.findViewById(R.id.layout_media_player);
        if (view_media!= null) {
            view_media.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StartScreenFragment_.this.mediaPlayer();
                }
            });
        }
        View view_gps = hasViews.findViewById(R.id.layout_gps_settings);
        if (view_gps!= null) {
            view_gps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StartScreenFragment_.this.onClickGpsSettings();
                }
            });
        }
        View view_route = hasViews.findViewById(R.id.layout_choose_route);
        if (view_route!= null) {
            view_route.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StartScreenFragment_.this.chooseRoute();
                }
            });
        }
        // Reuses the field assigned above instead of a second lookup.
        if (layoutHeartRate!= null) {
            layoutHeartRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StartScreenFragment_.this.onClickHrSettings();
                }
            });
        }
        View view_start = hasViews.findViewById(R.id.tv_start);
        if (view_start!= null) {
            view_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StartScreenFragment_.this.onClickStart();
                }
            });
        }
        // Runs last, so afterViews sees every widget field assigned, even if some are null.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // The key is checked first, so a missing argument leaves routeToTrack untouched. A
            // different Serializable stored under this key would make the Route cast fail.
            if (args_.containsKey("routeToTrack")) {
                routeToTrack = ((Route) args_.getSerializable("routeToTrack"));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class handles the item first. Only unhandled items are checked for the add
        // action, and any other item returns false.
        boolean handled = super.onOptionsItemSelected(item);
        if (!handled) {
            if (item.getItemId() == R.id.workout_action_add) {
                addWorkout();
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    @Subscribe
    public void onEventLocationSettings(EventLocationSettings event) {
        super.onEventLocationSettings(event);
    }

    @Override
    @Subscribe
    public void onEventBleServiceState(EventBleServiceState event) {
        super.onEventBleServiceState(event);
    }

    @Override
    @Subscribe
    public void onEventGpsProviderStatusChanged(EventGpsProviderStatusChanged event) {
        super.onEventGpsProviderStatusChanged(event);
    }

    @Override
    @Subscribe
    public void onEventHeartRateData(EventHeartRateData event) {
        super.onEventHeartRateData(event);
    }

    @Override
    @Subscribe
    public void onEventServiceOnDestroy(EventServiceOnDestroy event) {
        super.onEventServiceOnDestroy(event);
    }

    @Override
    @Subscribe
    public void onEventWorkoutStateCurrent(EventWorkoutStateCurrent event) {
        super.onEventWorkoutStateCurrent(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering after super.onResume and unregistering before super.onPause limits location
        // broadcasts to the resumed state.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(getLocationReceiver_, intentFilter1_);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(getLocationReceiver_);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is released after the base teardown, so super.onDestroy can still use the
        // DAOs.
        OpenHelperManager.releaseHelper();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the base class sees the result, request code 666 passes resultCode and data to
        // onRouteSelected. Every other code is ignored here.
        switch (requestCode) {
            case 666:
                onRouteSelected(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void updateHrText(final String text) {
        // Posting runs the base update on the main looper. Even a call made on the main thread is
        // deferred to a later message.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                StartScreenFragment_.super.updateHrText(text);
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<StartScreenFragment_.FragmentBuilder_, StartScreenFragment>
    {


        @Override
        public StartScreenFragment build() {
            // Builds the subclass, not the base class, so the wiring above takes effect. The
            // accumulated args become the fragment arguments that init_ reads.
            StartScreenFragment_ fragment_ = new StartScreenFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the Route as a Serializable and returns the builder, so calls can be chained
         * before build.
         */
        public StartScreenFragment_.FragmentBuilder_ routeToTrack(Route routeToTrack) {
            args.putSerializable("routeToTrack", routeToTrack);
            return this;
        }

    }

}
