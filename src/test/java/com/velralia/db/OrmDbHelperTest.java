package com.velralia.db;

import static org.junit.Assert.assertEquals;

import com.j256.ormlite.dao.Dao;
import com.velralia.model.Profile;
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

        assertEquals(0, profiles.countOf());
        assertEquals(1, timers.countOf());
    }
}
