/*
 * Runs the update service once for a signed-in account with the update-all action and checks what
 * it leaves behind: route categories in the local ORMLite database, today's date as the last
 * update in preferences, and a closing broadcast that reports success.
 */
package com.velralia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.velralia.AppHost;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.Category;
import com.velralia.util.DateUtils;
import com.velralia.util.Prefs_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    @Test
    public void referenceUpdateStoresTheRouteCategories() throws Exception {
        AppHost.start();
        AppHost.signIn("reference@example.com");
        Application app = RuntimeEnvironment.getApplication();

        // handleIntent runs the service's work directly on the test thread, so the database,
        // preferences and broadcasts can be checked right after it returns.
        Robolectric.buildIntentService(UpdateService_.class, UpdateService_.intent(app).update(UpdateService.UPDATE_ALL).get())
                .create().handleIntent();

        Dao<Category, String> categories = OpenHelperManager.getHelper(app, OrmDbHelper.class).getDao(Category.class);
        assertEquals("City", categories.queryForId("city").getDispName());
        assertEquals(4, categories.queryForEq("lang", "en_US").size());
        assertEquals(DateUtils.getCurrentDate(), new Prefs_(app).lastUpdate().get());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The completion broadcast is taken as the last one sent; any earlier entries in the list
        // are not checked.
        Intent done = sent.get(sent.size() - 1);
        assertEquals(UpdateService.UPDATE_SERVICE, done.getAction());
        assertTrue(done.getBooleanExtra("success", false));
    }
}
