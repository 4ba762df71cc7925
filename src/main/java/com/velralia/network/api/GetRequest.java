/*
 * Sends GET calls to the app's API with OkHttp and returns the parsed JSON body. The URL joins two
 * string resources with a path. Signed calls add user id and signature headers, and every call
 * adds common client headers before the reply goes through checkResponse. checkResponse stores
 * login results in prefs. On a bad-signature error it logs in again through PostRequest and
 * repeats the call. A static counter shared by all instances tracks failed re-logins and opens a
 * logout screen on the second one.
 */
package com.velralia.network.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.weldatro.Experimental.ExperimentalLogoutActivity_;
import com.google.gson.Gson;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.retry.DefaultRetryPolicy;
import com.octo.android.robospice.retry.RetryPolicy;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.velralia.R;
import com.velralia.model.PostLogin;
import com.velralia.model.ProfileUser;
import com.velralia.network.NetworkTools;
import com.velralia.util.Prefs_;
import com.velralia.util.Tools;

import java.io.IOException;

import org.json.JSONObject;

public class GetRequest extends SpiceRequest<JSONObject> {

    private static final String TAG = GetRequest.class.getSimpleName();
    private Context ctx;
    private String url;
    /**
     * Signing stays on unless the first vararg passed to the url constructor is false.
     */
    private boolean addSig = true;

    /**
     * Two retries 1000 ms apart with multiplier 1, so the delay never grows. Only the url
     * constructor installs this policy.
     */
    RetryPolicy retryPolicy = new DefaultRetryPolicy(2, 1000, 1f);

    String serverUrl;
    String apiPath;

    Prefs_ prefs;

    /**
     * Static and guarded by the class lock, so failed re-logins are counted across all requests.
     * It resets to 0 after a successful re-login or after the second failure.
     */
    static int loginAttemps = 0;

    /**
     * Varargs lets callers omit the flag, as in new GetRequest("/categories", ctx), which signs.
     */
    public GetRequest(String url, Context ctx, boolean... addSig) {
        super(JSONObject.class);

        this.url = url;

        if (addSig.length > 0)
            this.addSig = addSig[0];

        setUpGet(ctx);
        setRetryPolicy(retryPolicy);
    }

    public GetRequest(Context ctx) {
        super(JSONObject.class);
        setUpGet(ctx);
    }

    private void setUpGet(Context ctx) {
        this.ctx = ctx;
        prefs = new Prefs_(ctx);
        serverUrl = ctx.getString(R.string.server_address);
        apiPath  = ctx.getString(R.string.api_path);
    }


    @Override
    public JSONObject loadDataFromNetwork() throws Exception {
        // Fails fast with NoNetworkException before any client is built.
        if (!NetworkTools.isOnline(ctx)) {
            throw new NoNetworkException();
        }

        JSONObject finalResult = null;

        Log.d(TAG, "GET request: " + serverUrl + apiPath + url);

        OkHttpClient httpclient = new OkHttpClient();

        Request.Builder builder = new Request.Builder().url(serverUrl + apiPath + url);

        // signed requests carry the user id and an MD5 of the full url plus the user token
        if (addSig) {
            // The hash input is the exact full URL followed by the stored token, so any change to
            // the URL string changes the signature.
            String urlToSign = serverUrl + apiPath + url;
            String userId = String.valueOf(prefs.userId().get());
            String token = prefs.userToken().get();
            String toHash = urlToSign + token;
            String hashed = ApiTools.md5(toHash);

            builder.addHeader("X-wnr-user-id", userId).addHeader("X-wnr-sig", hashed);
        }

        addDefaultHeaders(builder);

        Request httpGet = builder.build();

        try {
            // execute blocks the calling thread until the reply arrives.
            Response response = httpclient.newCall(httpGet).execute();

            Log.d(TAG, "GET request response: " + response);
            Log.d(TAG, "GET request response.headers(): " + response.headers());

            // A non-JSON body throws JSONException, which is not caught here. Only IOException
            // below is caught, and it is logged then rethrown.
            finalResult = new JSONObject(response.body().string());

        } catch (IOException e) {
            Log.w(TAG, (e.getMessage() != null) ? e.getMessage() : e.toString());
            throw e;
        }

        // checkResponse may return the body of a repeated request in place of this one.
        return checkResponse(finalResult, this, url);
    }

    /**
     * These client headers go on every GetRequest, signed or not.
     */
    public void addDefaultHeaders(Request.Builder base){
        base.addHeader("X-wnr-lang", Tools.getLang());
        base.addHeader("X-wnr-frontend", ctx.getString(R.string.frontend));
        base.addHeader("X-wnr-app", Tools.getVersion(ctx));
        base.addHeader("X-wnr-system", "android");
        base.addHeader("X-wnr-system-version", Tools.getSystemVersion());
    }

    /**
     * Checks if the response server return contains success = true or false.
     * If it's true, login and register responses are saved to app prefs as the user profile,
     * and facebook disconnect / facebook to mail responses update the fb flag.
     * If it's false and the error is ERR_INCORRECT_SIG we try to log in again and repeat
     * the request; after repeated failed re-logins ExperimentalLogoutActivity_ is started.
     *
     * @param result
     */
    public JSONObject checkResponse(JSONObject result, SpiceRequest<JSONObject> request, String url) throws
            Exception {
        Log.d(TAG, "checkResponse: ");
        if (result != null && result.has("success")) {

            Log.i(TAG, result.toString());

            if (result.getBoolean("success")) {

                // Paths are compared exactly, so only these bare endpoints save a profile.
                if (url.equals("/users/login") || url.equals("/users/fblogin") || url.equals("/users/register")) {
                    saveUserProfile(result.getJSONObject("result").toString());
                }

                if (url.equals("/users/disconnectfb")) {
                    prefs.edit().fb().put(false).apply();
                }

                if (url.equals("/users/fbtomail")) {
                    prefs.edit().fb().put(true).apply();
                }


            } else {
                Error err = new Gson().fromJson(result.getJSONObject("result").toString(), Error.class);

                if (!err.error.equals(Error.ERR_INCORRECT_SIG)){
                    Log.d(TAG, "checkResponse: !err.error.equals(Error.ERR_INCORRECT_SIG  " + !err.error.equals(Error.ERR_INCORRECT_SIG));
                } else if (loginPost()) {
                    synchronized (GetRequest.class) {
                        loginAttemps = 0;
                    }
                    result = request.loadDataFromNetwork();
                } else {
                    // Example: with the counter at 0, a failed re-login sets it to 1 and throws.
                    // The next failure sets it to 2, resets it to 0 and starts the logout
                    // activity, returning the failed result without throwing.
                    int attempts;
                    synchronized (GetRequest.class) {
                        attempts = ++loginAttemps;
                        if (attempts >= 2) {
                            loginAttemps = 0;
                        }
                    }
                    Log.d(TAG, "loginAttemps: " + attempts);
                    if (attempts < 2) {
                        throw new Exception("Re-login failed");
                    } else if (attempts >= 2) {
                        Log.d(TAG, "loginAttemps: " + attempts);
                        Log.d(TAG, "Launching - : " + ExperimentalLogoutActivity_.class.getSimpleName() + " ");
                        ExperimentalLogoutActivity_.intent(ctx).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Uses email login when the mail flag is set or a stored email is non-empty, and otherwise
     * uses fb login with the stored access token and id. Returns true only when the reply reports
     * success and the profile is saved. PostRequest errors propagate.
     */
    private boolean loginPost() throws Exception {

        boolean result = false;

        PostLogin userData = new PostLogin(ctx);

        String url;

        if (prefs.mailLogin().getOr(false) || !TextUtils.isEmpty(prefs.userEmail().get())) {
            userData.setEmail(prefs.userEmail().get());
            userData.setPassword(prefs.userPass().get());
            url = "/users/login";
        } else {
            userData.setAccessToken(prefs.accessToken().get());
            userData.setFacebookId(prefs.fbId().get());
            url = "/users/fblogin";
        }

        PostRequest loginRequest = new PostRequest(url, userData, ctx);

        JSONObject jsonObject = loginRequest.loadDataFromNetwork();

        if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
            result = saveUserProfile(jsonObject.getJSONObject("result").toString());
        }

        return result;
    }

    /**
     * Writes id and token in one apply. A token that starts with "FB" also sets the fb flag.
     * Returns true whenever parsing and the writes do not throw.
     */
    private boolean saveUserProfile(String userProfileJson) throws Exception {

        ProfileUser user = new Gson().fromJson(userProfileJson, ProfileUser.class);

        prefs.edit().userId().put(user.getId()).userToken().put(user.getToken()).apply();

        if (user.getToken().indexOf("FB") == 0) {
            prefs.edit().fb().put(true).apply();
        }

        return true;
    }
}
