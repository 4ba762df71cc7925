/*
 * Runs background sync jobs on an IntentService worker thread and reports each outcome through a
 * broadcast. Each broadcast uses the action UPDATE_SERVICE, the default category and a boolean
 * "success" extra. The generated subclass injects prefs and the DAOs, then routes each intent to
 * commercials() or update(). commercials() downloads ads, drops those whose ids are listed in a
 * preference, broadcasts the rest and opens the first one in CommercialActivity_. update() checks
 * connectivity, then upserts server categories into the local database and stores the current date
 * as the last update time.
 */
package com.velralia.network;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.velralia.R;
import com.velralia.commercials.CommercialActivity_;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.Bikerack;
import com.velralia.model.Category;
import com.velralia.model.City;
import com.velralia.model.Commercial;
import com.velralia.model.State;
import com.velralia.network.api.GetRequest;
import com.velralia.util.DateUtils;
import com.velralia.util.Prefs_;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EIntentService;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ServiceAction;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Annotation processing produces UpdateService_, which injects the fields below in onCreate. That
 * subclass is the class to start.
 */
@EIntentService
public class UpdateService extends IntentService {

    private static final String TAG = UpdateService.class.getSimpleName();

    /**
     * Used both as the IntentService worker thread name and as the broadcast action that receivers
     * must filter on.
     */
    public static final String UPDATE_SERVICE = "com.velralia.UpdateService";

    public static final int UPDATE_ALL = 0;

    /**
     * Fallback for the lastUpdate preference. It is also the value handed to getUpdated on every
     * update run.
     */
    private static final String DEFAULT_UPDATE = "1987-01-11";


    @Pref
    Prefs_ prefs;

    /**
     * Looked up by UpdateService_ from the shared OrmDbHelper. A failed lookup is only logged and
     * leaves the field null.
     */
    @OrmLiteDao(helper = OrmDbHelper.class, model = City.class)
    Dao<City, Integer> cityDao;

    @OrmLiteDao(helper = OrmDbHelper.class, model = Bikerack.class)
    Dao<Bikerack, Integer> bikerackDao;

    @OrmLiteDao(helper = OrmDbHelper.class, model = State.class)
    Dao<State, Integer> stateDao;

    @OrmLiteDao(helper = OrmDbHelper.class, model = Category.class)
    Dao<Category, Integer> categoryDao;

    /**
     * Splits a semicolon-separated id list, so "4;17" gives [4, 17] and null or empty input gives
     * an empty list. Integer.valueOf throws NumberFormatException on any non-numeric piece.
     */
    private List<Integer> parseBannedCommercials(String bannedCommercials) {
        List<Integer> result = new ArrayList<Integer>();

        if (TextUtils.isEmpty(bannedCommercials)) return result;

        String[] ids = bannedCommercials.split(";");

        for (String id : ids) {
            result.add(Integer.valueOf(id));
        }

        return result;
    }

    @ServiceAction
    void commercials() {
        Log.d(TAG, "commercials: ");

        Intent resultBroadCastIntent = new Intent();

        resultBroadCastIntent.setAction(UPDATE_SERVICE);
        resultBroadCastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // A missing preference falls back to "", which yields no banned ids.
        List<Integer> bannedCommercials = parseBannedCommercials(prefs.commercials().getOr(""));

        ArrayList<Commercial> commercials = null;
        try {
            // The third argument turns signing on. loadDataFromNetwork also runs checkResponse,
            // and a reply without a "result" array throws into the catch below.
            JSONArray commercialsArray = new GetRequest("/commercials/thumb:320x450", getApplicationContext(), true).loadDataFromNetwork().getJSONArray("result");
            Type listType = new TypeToken<List<Commercial>>() {
            }.getType();

            commercials = new Gson().fromJson(commercialsArray.toString(), listType);
            Log.d(TAG, "Downloaded: " + commercials.size() + " commercials");

            // index only advances when nothing was removed at the current position
            for (int i = 0; i < commercials.size(); ) {
                Commercial c = commercials.get(i);

                // Example with banned [5] and ids [5, 5, 8]: index 0 is removed twice, then 8
                // stays at index 0 and i advances, so no element is skipped after a removal.
                if (bannedCommercials.contains(c.getId()))
                    commercials.remove(i);
                else
                    i++;
            }

            resultBroadCastIntent.putExtra("success", true);
            resultBroadCastIntent.putExtra("data", commercials);
        } catch (Exception e) {
            // On failure no "data" extra is sent, and commercials keeps whatever was assigned
            // before the exception.
            resultBroadCastIntent.putExtra("success", false);
            e.printStackTrace();
        }

        sendBroadcast(resultBroadCastIntent);

        // Only the first remaining commercial is shown. NEW_TASK is required because the start
        // comes from a service context.
        if (commercials != null && commercials.size() > 0)
            CommercialActivity_.intent(getApplicationContext()).flags(Intent.FLAG_ACTIVITY_NEW_TASK).commercial(commercials.get(0)).start();
    }

    @ServiceAction
    void update(int updateAction) {

        Intent resultBroadcastIntent = new Intent();

        resultBroadcastIntent.setAction(UPDATE_SERVICE);
        resultBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // Checked first, so an offline device gets the no-internet string and no request is made.
        if (!NetworkTools.isOnline(getApplicationContext())) {
            resultBroadcastIntent.putExtra("success", false);
            resultBroadcastIntent.putExtra("msg", getString(R.string.no_internet_connection));

            sendBroadcast(resultBroadcastIntent);

        } else {

            prefs.lastUpdate().getOr(DEFAULT_UPDATE);

            boolean success = true;
            String msg = "Aktualizacja zakończona powodzeniem";

            // Only RuntimeException is caught, which works because getUpdated wraps every failure
            // in one. lastUpdate is written only after a sync that did not throw.
            try {
                getUpdated(DEFAULT_UPDATE);

                prefs.edit().lastUpdate().put(DateUtils.getCurrentDate()).apply();
            } catch (RuntimeException e) {
                success = false;
                msg = "Aktualizacja nie powiodła się";
            }

            resultBroadcastIntent.putExtra("success", success);
            resultBroadcastIntent.putExtra("msg", msg);

            sendBroadcast(resultBroadcastIntent);
        }
    }

    @Deprecated
    private void legacyUpdate(String lastUpdate) {
    }

    /**
     * Fetches /categories (signed by default) and upserts each Category with createOrUpdate, so
     * repeated runs update rows by id instead of duplicating them. A reply whose success is false
     * or absent is skipped silently. A per-row SQLException is logged and the loop continues.
     * Anything else is rethrown as RuntimeException so update() reports failure.
     */
    private void getUpdated(String lastUpdate) {

        GetRequest getCategories = new GetRequest("/categories", this);

        try {
            JSONObject result = getCategories.loadDataFromNetwork();

            if (result.has("success") && result.getBoolean("success")) {

                List<Category> categories;
                Type categoryListType = new TypeToken<List<Category>>() {
                }.getType();

                JSONArray categoriesRaw = result.getJSONArray("result");
                categories = new Gson().fromJson(categoriesRaw.toString(), categoryListType);
                if (categories != null && categories.size() > 0) {
                    for (Category c : categories) {
                        try {
                            categoryDao.createOrUpdate(c);
                        } catch (SQLException ignore) {
                            Log.d(TAG, "sql exception: " + ignore.getMessage());
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * IntentService needs a worker thread name. The public no-arg constructor lets Android
     * instantiate the service.
     */
    public UpdateService() {
        super(UPDATE_SERVICE);
        Log.d(TAG, "UpdateService:");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
    }
}
