/*
 * Maps a city or state id to its display name. Each method borrows the shared ORMLite helper,
 * looks up one row by primary key and releases the helper before returning. Both return "-" when
 * the id is 0, the row is absent or the query fails.
 */
package com.velralia.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.velralia.model.City;
import com.velralia.model.State;

import java.sql.SQLException;

public class DbTools {

    private final static String TAG = DbTools.class.getSimpleName();

    public static String getCityString(Context ctx, int cityId) {

        String result = "-";

        // Id 0 counts as unset, so no helper is acquired and "-" is returned at once.
        if (cityId != 0) {
            OrmDbHelper helper = OpenHelperManager.getHelper(ctx, OrmDbHelper.class);
            try {
                Dao<City, Integer> citiesDao = helper.getDao(City.class);
                City city = citiesDao.queryForId(cityId);
                if (city != null) {
                    result = city.getDispName();
                }
            } catch (SQLException e) {
                Log.w(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
            } finally {
                // getHelper and releaseHelper are reference-counted, so releasing in finally keeps
                // every acquisition balanced even when the query throws.
                OpenHelperManager.releaseHelper();
            }
        }

        return result;
    }

    public static String getStateString(Context ctx, int stateId) {

        String result = "-";

        // Same pattern as getCityString, run against the State table.
        if (stateId != 0) {
            OrmDbHelper helper = OpenHelperManager.getHelper(ctx, OrmDbHelper.class);
            try {
                Dao<State, Integer> statesDao = helper.getDao(State.class);
                State state = statesDao.queryForId(stateId);
                if (state != null) {
                    result = state.getDispName();
                }
            } catch (SQLException e) {
                Log.w(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
            } finally {
                OpenHelperManager.releaseHelper();
            }
        }

        return result;
    }
}
