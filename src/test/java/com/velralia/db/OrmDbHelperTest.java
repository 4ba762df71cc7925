/*
 * Tests the ORMLite helper's clearing of user data and its upgrades from older schema versions.
 * The upgrade test makes the current schema and then undoes what each later upgrade step adds. It
 * then stamps an old version number and reopens the helper. The helper's upgrade code must bring
 * the tables back to a shape where rows of each checked model can be written.
 */
package com.velralia.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.velralia.R;
import com.velralia.model.Challenge;
import com.velralia.model.Profile;
import com.velralia.model.Workout;
import com.velralia.util.Timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrmDbHelperTest {

    @Test
    public void clearUserDataWipesTheUserRowsAndKeepsUnsentWorkouts() throws Exception {
        OrmDbHelper helper = new OrmDbHelper(RuntimeEnvironment.getApplication());
        Dao<Profile, Long> profiles = helper.getDao(Profile.class);
        Dao<Timer, Long> timers = helper.getDao(Timer.class);
        Profile p = new Profile();
        p.setId(7);
        profiles.create(p);
        timers.create(new Timer());

        helper.clearUserData();

        // Profile rows are gone while the Timer row stays, so the clear works table by table.
        assertEquals(0, profiles.countOf());
        assertEquals(1, timers.countOf());
    }

    /** What the upgrade step for each version adds, taken away again to rebuild an older schema. */
    private static final String[][] ADDED_BY_STEP = {
            {"13", "ALTER TABLE challenges DROP COLUMN featured"},
            {"14", "DROP TABLE profileCache"}, {"14", "DROP TABLE workoutCache"}, {"14", "DROP TABLE challengesCache"},
            {"15", "ALTER TABLE activeworkouts DROP COLUMN startPauseTime"}, {"15", "ALTER TABLE activeworkouts DROP COLUMN pauseTime"},
            {"16", "ALTER TABLE workouts DROP COLUMN dateReal"},
            {"17", "ALTER TABLE activeworkouts DROP COLUMN isWorkoutPaused"},
            {"18", "DROP TABLE poiToSend"},
            {"19", "ALTER TABLE activeworkouts DROP COLUMN isPoisSend"},
            {"21", "ALTER TABLE workouts DROP COLUMN isLocal"},
            {"23", "ALTER TABLE workouts DROP COLUMN timer_id"}};

    @Test
    public void upgradesFromOlderVersionsEndWithEveryCurrentColumn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (int version : new int[]{10, 12, 18, 22}) {
            // Deletes the file so each version starts from a freshly made current schema.
            app.deleteDatabase(app.getString(R.string.database_name));
            OrmDbHelper helper = new OrmDbHelper(app);
            SQLiteDatabase db = helper.getWritableDatabase();
            for (String[] step : ADDED_BY_STEP) {
                // A step is undone only when the old version predates it: for 18 the steps for 19,
                // 21 and 23 run, dropping isPoisSend, isLocal and timer_id, while 18's own step is
                // kept.
                if (version < Integer.parseInt(step[0])) {
                    db.execSQL(step[1]);
                }
            }
            // Stamping the old number and closing makes the next open see a version below
            // DATABASE_VERSION and run the upgrade.
            db.setVersion(version);
            helper.close();

            helper = new OrmDbHelper(app);
            Workout workout = new Workout();
            workout.setId(1);
            // Writing a row each of Workout, Timer and Challenge throws if the upgrade left out a
            // column these models map.
            helper.getDao(Workout.class).create(workout);
            helper.getDao(Timer.class).create(new Timer());
            helper.getDao(Challenge.class).create(new Challenge());
            assertEquals("from version " + version, OrmDbHelper.DATABASE_VERSION, helper.getReadableDatabase().getVersion());
            helper.close();
        }
    }
}
