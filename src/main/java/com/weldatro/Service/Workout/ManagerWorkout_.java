/*
 * Builds ManagerWorkout objects with their dependencies filled in and exposes the parent's event
 * handlers to the Otto bus. The constructor stores the context and runs init_. init_ creates the
 * preferences and obtains the ORMLite helper and the Timer DAO, then calls onAfterInject, so the
 * parent's setup runs only after those fields are set. rebind swaps the context and repeats the
 * same setup. Each overriding handler carries @Subscribe and passes its event straight to the
 * parent's method.
 */
package com.weldatro.Service.Workout;

import android.content.Context;
import android.util.Log;

import com.weldatro.Otto.Events.HeartRate.EventHeartRateData;
import com.weldatro.Otto.Events.Location.EventAddPoi;
import com.weldatro.Otto.Events.Location.EventLocationChanged;
import com.weldatro.Otto.Events.Location.EventLocationShouldWePause;
import com.weldatro.Otto.Events.Service.EventServiceOnDestroy;
import com.weldatro.Otto.Events.Workout.EventWorkoutRequest;
import com.weldatro.Otto.Events.Workout.EventWorkoutTimerType;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.squareup.otto.Subscribe;
import com.velralia.db.OrmDbHelper;
import com.velralia.util.Prefs_;
import com.velralia.util.Timer;

import java.sql.SQLException;

public final  class ManagerWorkout_
    extends ManagerWorkout
{

    private Context context_;

    private OrmDbHelper ormDbHelper_;
    private ManagerWorkout_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    /**
     * Returns a new object on every call; nothing is cached or shared between callers.
     */
    public static ManagerWorkout_ getInstance_(Context context) {
        return new ManagerWorkout_(context);
    }

    private void init_() {
        prefs = new Prefs_(context_);
        ormDbHelper_ = OpenHelperManager.getHelper(context_, OrmDbHelper.class);

        // If getDao throws, the error is only logged and timerDao keeps its previous value, which
        // is null on the first init; onAfterInject still runs afterwards.
        try {
            timerDao = ormDbHelper_.getDao(Timer.class);
        } catch (SQLException e) {
            Log.e("ManagerWorkout_", "Could not create DAO timerDao", e);
        }
        onAfterInject();
    }

    /**
     * Runs the whole setup again against the new context, so prefs, the helper and timerDao are
     * all replaced.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    @Subscribe
    public void onEventLocationChanged(EventLocationChanged forceUpdate) {
        super.onEventLocationChanged(forceUpdate);
    }

    @Override
    @Subscribe
    public void onAddPoiEvent(EventAddPoi event) {
        super.onAddPoiEvent(event);
    }

    @Override
    @Subscribe
    public void onServiceDestroyed(EventServiceOnDestroy event) {
        super.onServiceDestroyed(event);
    }

    @Override
    @Subscribe
    public void onEventHeartRateData(EventHeartRateData event) {
        super.onEventHeartRateData(event);
    }

    @Override
    @Subscribe
    public void onEventWorkoutRequestReceived(EventWorkoutRequest event) {
        super.onEventWorkoutRequestReceived(event);
    }

    @Override
    @Subscribe
    public void onEventLocationShouldWePause(EventLocationShouldWePause event) {
        super.onEventLocationShouldWePause(event);
    }

    /**
     * Otto picks handlers by parameter type, so this overload receives EventWorkoutTimerType
     * events even though it shares its name with the handler above.
     */
    @Override
    @Subscribe
    public void onEventLocationShouldWePause(EventWorkoutTimerType event) {
        super.onEventLocationShouldWePause(event);
    }

}
