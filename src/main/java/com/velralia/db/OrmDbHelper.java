/*
 * Defines the app's SQLite schema through ORMLite. A fresh database gets all user-data and cache
 * tables from onCreate. An older one is brought to DATABASE_VERSION by onUpgrade's version-gated
 * steps of drops, table creations and raw ALTER TABLE statements. createUserData and createCache
 * serve both paths, clearUserData empties part of the user tables without touching the schema, and
 * each SQL failure is logged to Crashlytics and rethrown unchecked.
 */
package com.velralia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.velralia.R;
import com.velralia.model.Bikerack;
import com.velralia.model.Category;
import com.velralia.model.Challenge;
import com.velralia.model.ChallengeCache;
import com.velralia.model.City;
import com.velralia.model.Goal;
import com.velralia.model.Notification;
import com.velralia.model.PoiToSend;
import com.velralia.model.Profile;
import com.velralia.model.ProfileCache;
import com.velralia.model.Route;
import com.velralia.model.State;
import com.velralia.model.Trophy;
import com.velralia.model.Workout;
import com.velralia.model.WorkoutCache;
import com.velralia.util.Prefs_;
import com.velralia.util.Timer;

import java.sql.SQLException;

public class OrmDbHelper  extends OrmLiteSqliteOpenHelper{

    private static final String TAG = OrmDbHelper.class.getSimpleName();

    @SuppressWarnings("FieldCanBeLocal")
            Prefs_ prefs;

    /**
     * Android compares this with the version stored in the database file and, when it is higher,
     * calls onUpgrade with the stored value as oldVersion. Each bump therefore needs a matching
     * block there, gated below the new number.
     */
    static final int DATABASE_VERSION = 23;

    public OrmDbHelper(Context context) {
        // The file name comes from a string resource, and a null cursor factory selects the
        // default one.
        super(context, context.getString(R.string.database_name), null, DATABASE_VERSION);
        prefs = new Prefs_(context);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // A new install lands directly on the current schema, so none of the onUpgrade steps run
        // for it.
        createUserData();
        createCache();
    }

    /**
     * Steps are cumulative and run top to bottom. A database at version 14 runs every block whose
     * bound is above 14. A step that rebuilds a table with the current model is followed by no
     * step that adds one of its columns again. An SQLException skips all later steps and is
     * reported and rethrown, so the upgrade is rolled back and the old version stays recorded.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Databases this old are rebuilt rather than migrated: every user-data table is
            // dropped, ignoring missing ones, and recreated from the current models, so their rows
            // are lost. Cache tables are not made here; the blocks below 14 and 18 add them.
            if (oldVersion < 11) {
                Log.d(TAG, "Upgrade to version 11");
                TableUtils.dropTable(connectionSource, Category.class, true);
                TableUtils.dropTable(connectionSource, Bikerack.class, true);
                TableUtils.dropTable(connectionSource, City.class, true);
                TableUtils.dropTable(connectionSource, State.class, true);
                TableUtils.dropTable(connectionSource, Profile.class, true);
                TableUtils.dropTable(connectionSource, Challenge.class, true);
                TableUtils.dropTable(connectionSource, Workout.class, true);
                TableUtils.dropTable(connectionSource, Route.class, true);
                TableUtils.dropTable(connectionSource, Trophy.class, true);
                TableUtils.dropTable(connectionSource, Notification.class, true);
                TableUtils.dropTable(connectionSource, Timer.class, true);
                TableUtils.dropTable(connectionSource, Goal.class, true);
                createUserData();
            }

            // Only versions 11 and 12: the featured flag is added and set to 0 on existing rows,
            // and the Timer table is recreated empty.
            if (oldVersion >= 11 && oldVersion < 13) {
                Log.d(TAG, "Upgrade to version 13");
                Dao<Challenge, ?> dao = getDao(Challenge.class);
                dao.executeRaw("ALTER TABLE challenges ADD COLUMN featured SMALLINT DEFAULT 0;");
                dao.executeRaw("UPDATE challenges SET featured=0;");
                TableUtils.dropTable(connectionSource, Timer.class, true);
                TableUtils.createTable(connectionSource, Timer.class);
            }

            // Also runs for databases just rebuilt above, since createUserData leaves out the
            // cache tables.
            if (oldVersion < 14) {
                Log.d(TAG, "Upgrade to version 14");
                TableUtils.createTable(connectionSource, ProfileCache.class);
                TableUtils.createTable(connectionSource, WorkoutCache.class);
                TableUtils.createTable(connectionSource, ChallengeCache.class);
            }

            // Skipped below 13, where an earlier block of this method has already dropped and
            // recreated the Timer table. The Timer DAO only serves to run raw SQL; the table named
            // in each statement is the one altered.
            if (oldVersion >= 13 && oldVersion < 15) {
                Log.d(TAG, "Upgrade to version 15");
                Dao<Timer, ?> dao = getDao(Timer.class);
                dao.executeRaw("ALTER TABLE `activeworkouts` ADD COLUMN startPauseTime LONG;");
                dao.executeRaw("ALTER TABLE `activeworkouts` ADD COLUMN pauseTime LONG;");
            }

            // Gated at 11 because databases below that had every user table rebuilt from the
            // current models by the first block.
            if (oldVersion >= 11 && oldVersion < 16) {
                Crashlytics.log(1, TAG, "Upgrade to version 16");
                Dao<Timer, ?> dao = getDao(Timer.class);
                dao.executeRaw("ALTER TABLE `workouts` ADD COLUMN dateReal LONG;");
            }

            if (oldVersion >= 13 && oldVersion < 17) {
                Crashlytics.log(1, TAG, "Upgrade to version 17");
                Dao<Timer, ?> dao = getDao(Timer.class);
                dao.executeRaw("ALTER TABLE `activeworkouts` ADD COLUMN isWorkoutPaused BOOLEAN;");
            }

            // Runs for all old versions because createUserData does not make the PoiToSend table.
            if (oldVersion < 18) {
                Crashlytics.log(1, TAG, "Upgrade to version 18");
                TableUtils.createTable(connectionSource, PoiToSend.class);
            }

            if (oldVersion >= 13 && oldVersion < 19) {
                Crashlytics.log(1, TAG, "Upgrade to version 19");
                Dao<Timer, ?> dao = getDao(Timer.class);
                dao.executeRaw("ALTER TABLE `activeworkouts` ADD COLUMN isPoisSend BOOLEAN;");
            }

            // Trace for oldVersion 13: caches at 14, pause columns at 15, dateReal at 16,
            // isWorkoutPaused at 17, PoiToSend at 18, isPoisSend at 19, then isLocal here and
            // timer_id below.
            if (oldVersion >= 11 && oldVersion < 21) {
                Crashlytics.log(1, TAG, "Upgrade to version 21");
                Dao<Timer, ?> dao = getDao(Timer.class);
                dao.executeRaw("ALTER TABLE `workouts` ADD COLUMN isLocal BOOLEAN;");
            }

            if (oldVersion >= 11 && oldVersion < 23) {
                Crashlytics.log(1, TAG, "Upgrade to version 23");
                Dao<Timer, ?> dao = getDao(Timer.class);
                dao.executeRaw("ALTER TABLE `workouts` ADD COLUMN timer_id LONG;");
            }

        } catch (SQLException e) {
            Crashlytics.log(1, TAG, "Updating table challenge failed: ");
            Crashlytics.logException(e);
            // Wrapped because the overridden onUpgrade cannot declare SQLException.
            throw new RuntimeException(e);
        }
    }


    /**
     * Creates the user-data tables. Any failure is reported and rethrown as RuntimeException,
     * as in onUpgrade, so it reaches the caller.
     */
    public void createUserData() {
        try {
            // createTable fails if the table already exists, so callers need these tables to be
            // absent, as on a fresh database or after the drops in onUpgrade.
            TableUtils.createTable(connectionSource, Category.class);
            TableUtils.createTable(connectionSource, Bikerack.class);
            TableUtils.createTable(connectionSource, City.class);
            TableUtils.createTable(connectionSource, State.class);
            TableUtils.createTable(connectionSource, Profile.class);
            TableUtils.createTable(connectionSource, Challenge.class);
            TableUtils.createTable(connectionSource, Workout.class);
            TableUtils.createTable(connectionSource, Route.class);
            TableUtils.createTable(connectionSource, Trophy.class);
            TableUtils.createTable(connectionSource, Notification.class);
            TableUtils.createTable(connectionSource, Timer.class);
            TableUtils.createTable(connectionSource, Goal.class);
        } catch (SQLException e) {
            Crashlytics.log(1, TAG, "Can't create database: ");
            Crashlytics.logException(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Cache tables plus PoiToSend. onUpgrade does not call this, because its 14 and 18 blocks
     * create the same tables.
     */
    public void createCache() {
        try {
            TableUtils.createTable(connectionSource, ProfileCache.class);
            TableUtils.createTable(connectionSource, WorkoutCache.class);
            TableUtils.createTable(connectionSource, ChallengeCache.class);
            TableUtils.createTable(connectionSource, PoiToSend.class);
        } catch (SQLException e) {
            Crashlytics.log(1, TAG, "Can't create database: ");
            Crashlytics.logException(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes rows but keeps the tables. Category, Bikerack, City, State, Timer and the cache
     * tables are left as they are. A failure stops at that table, and the tables before it stay
     * emptied.
     */
    public void clearUserData() {
        try {
            TableUtils.clearTable(getConnectionSource(), Profile.class);
            TableUtils.clearTable(getConnectionSource(), Challenge.class);
            TableUtils.clearTable(getConnectionSource(), Workout.class);
            TableUtils.clearTable(getConnectionSource(), Route.class);
            TableUtils.clearTable(getConnectionSource(), Trophy.class);
            TableUtils.clearTable(getConnectionSource(), Notification.class);
            TableUtils.clearTable(getConnectionSource(), Goal.class);
        } catch (SQLException e) {
            Crashlytics.log(1, TAG, "Can't clear private tables: ");
            Crashlytics.logException(e);
            throw new RuntimeException(e);
        }
    }
}
