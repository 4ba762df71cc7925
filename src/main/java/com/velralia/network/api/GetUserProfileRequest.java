/*
 * Loads the current user's profile with a signed GET. The path is built from the stored user id
 * and a thumbnail size derived from a dimension resource. A successful reply is mapped to Profile
 * and upserted into the local database. If the token does not start with "FB", it then queries
 * /users/multipleaccounts through GetRequest and stores the returned "multiple" flag in the fb
 * preference. The raw reply is returned whether or not it reported success.
 */
package com.velralia.network.api;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.retry.DefaultRetryPolicy;
import com.octo.android.robospice.retry.RetryPolicy;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.velralia.R;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.Profile;
import com.velralia.network.NetworkTools;
import com.velralia.util.Prefs_;
import com.velralia.util.Tools;

import java.io.IOException;

import org.json.JSONObject;
import org.json.JSONTokener;

public class GetUserProfileRequest extends SpiceRequest<JSONObject> {

    private static final String TAG = GetUserProfileRequest.class.getSimpleName();
    private Context ctx;

    RetryPolicy retryPolicy = new DefaultRetryPolicy(2, 1000, 1f);

    String serverUrl;
    String apiPath;

    Prefs_ prefs;

    public GetUserProfileRequest(Context ctx) {
        super(JSONObject.class);
        prefs = new Prefs_(ctx);
        this.ctx = ctx;
        serverUrl = ctx.getString(R.string.server_address);
        apiPath  = ctx.getString(R.string.api_path);
        setRetryPolicy(retryPolicy);
    }

    @Override
    public JSONObject loadDataFromNetwork() throws Exception {

        if (!NetworkTools.isOnline(ctx)) {
            throw new NoNetworkException();
        }


        JSONObject finalResult = null;

        // Tools.thumbSize gets the profile_big dimension in pixels, and its result is appended
        // directly after the user id.
        String url = "/users/" + prefs.userId().get()+  Tools.thumbSize(ctx.getResources().getDimension(R.dimen.profile_big));


        Log.d(TAG, "GET request: " + serverUrl + apiPath + url);

        OkHttpClient httpclient = new OkHttpClient();

        Request.Builder builder = new Request.Builder().url(serverUrl + apiPath + url);

        // Signs the same way as GetRequest, hashing the full URL plus the token. There is no
        // checkResponse here, so a bad-signature reply is not retried.
        String urlToSign = serverUrl + apiPath + url;
        String userId = String.valueOf(prefs.userId().get());
        String token = prefs.userToken().get();
        Log.d(TAG, "GET request: " + serverUrl + apiPath + url);
        String toHash = urlToSign + token;
        String hashed = ApiTools.md5(toHash);

        builder.addHeader("X-wnr-user-id", userId).addHeader("X-wnr-sig", hashed).
                addHeader("X-wnr-lang", Tools.getLang());

        Request httpGet = builder.build();

        try {
            Response response = httpclient.newCall(httpGet).execute();

            JSONTokener jsonTokener = new JSONTokener(response.body().string());
            finalResult = new JSONObject(jsonTokener);

            // Runs inside the try, but only IOException is caught. Database, parsing and follow-up
            // request errors propagate to the caller.
            manageResponse(finalResult);

        } catch (IOException e) {
            Log.w(TAG, (e.getMessage() != null) ? e.getMessage() : e.toString());
            throw e;
        }

        return finalResult;
    }

    public void manageResponse(JSONObject result) throws Exception {
        if (result.has("success") && result.getBoolean("success")) {

            Profile userProfile = new Gson().fromJson(result.get("result").toString(),
                    Profile.class);

            try {
                // The helper is acquired per call, and the finally block releases it even if
                // createOrUpdate throws.
                Dao<Profile, Integer> profileDao = OpenHelperManager.getHelper(ctx, OrmDbHelper.class).getDao(Profile.class);
                profileDao.createOrUpdate(userProfile);
            } finally {
                OpenHelperManager.releaseHelper();
            }

            // indexOf == 0 means the token starts with "FB", and those accounts skip this check.
            // The follow-up GetRequest goes through checkResponse, so it can itself trigger a
            // re-login.
            if (prefs.userToken().get().indexOf("FB") != 0){

                GetRequest checkMultipleAccounts = new GetRequest("/users/multipleaccounts", ctx);
                JSONObject resultMultiple = checkMultipleAccounts.loadDataFromNetwork();

                if (resultMultiple.has("success") && resultMultiple.getBoolean("success")){
                    boolean multiple = resultMultiple.getJSONObject("result").getBoolean("multiple");

                    prefs.edit().fb().put(multiple).apply();

                    Log.i( TAG, "Multiple accoutn: " + multiple);
                }
            }
        }
    }
}
