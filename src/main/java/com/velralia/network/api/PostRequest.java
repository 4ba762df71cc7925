/*
 * Runs one signed POST to the API as a RoboSpice request and returns the reply as a JSONObject.
 * The constructor fixes the endpoint path and reads the server address, API path and the stored
 * user preferences. loadDataFromNetwork then either serializes obj to JSON with Gson or, when
 * setBitmap supplied an image, uploads that image as a multipart JPEG. Both paths add the same
 * default client headers and a user-id and signature header pair. Failures reach the request
 * listener as NoNetworkException, TimeoutRequestException or an exception carrying the original
 * message text.
 */
package com.velralia.network.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.google.gson.Gson;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.retry.DefaultRetryPolicy;
import com.octo.android.robospice.retry.RetryPolicy;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.velralia.R;
import com.velralia.network.NetworkTools;
import com.velralia.util.AnalyticsHelper;
import com.velralia.util.Prefs_;
import com.velralia.util.Tools;

import java.net.SocketTimeoutException;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PostRequest extends SpiceRequest<JSONObject> {

    private static final String TAG = PostRequest.class.getSimpleName();

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");

    private Bitmap bitmap;
    RetryPolicy retryPolicy = new DefaultRetryPolicy(2, 2000, 1f);
    private boolean Debug = true;


    private String url;
    private Object obj;
    private Context ctx;
    /**
     * Optional serializer set through setGson; when it is null, each request creates a plain Gson.
     */
    private Gson gson;


    Prefs_ prefs;
    String serverUrl;
    String apiPath;


    /**
     * Leaves url, ctx and prefs null, so loadDataFromNetwork only works on an instance built with
     * the three-argument constructor.
     */
    public PostRequest() {
        super(JSONObject.class);
    }

    /**
     * url is a path appended to the address and API path, e.g. Url.USERS_LOGIN posts to serverUrl
     * + apiPath + "/users/login".
     */
    public PostRequest(String url, Object obj, Context context) {
        super(JSONObject.class);
        this.obj = obj;
        this.ctx = context;
        this.url = url;
        prefs = new Prefs_(context);


        serverUrl = ctx.getString(R.string.server_address);
        apiPath = ctx.getString(R.string.api_path);

        //Set retry policy
        if (url.equals(Url.ACTIVITIES)) {
            // WeBikeRetryPolicy reports a retry count of zero and a delay of 10000 ms.
            setRetryPolicy(new WeBikeRetryPolicy());
        } else
            setRetryPolicy(new WeBikeRetryPolicy());
    }

    /**
     * A non-null bitmap makes loadDataFromNetwork upload the image as multipart and ignore obj.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setGson(Gson gson) {
        this.gson = gson;
    }

    private void log(String message) {
        if (Debug) {
            Log.d(TAG, message);
        }
    }

    @Override
    public JSONObject loadDataFromNetwork() throws Exception {

        // Connectivity is checked before any client is built, so offline calls fail at once with
        // the exception WeBikeResponse treats as no internet.
        if (!NetworkTools.isOnline(ctx)) {
            throw new NoNetworkException();
        }

        JSONObject jsonObject = null;
        Log.d(TAG, "Executing POST: " + serverUrl + apiPath + url);

        //Bitmap request
        if (bitmap != null) {
            jsonObject = postBitmap();
        }
        //Normal request.
        else {
            OkHttpClient httpclient = new OkHttpClient();
            Request.Builder httppost = new Request.Builder();
            httppost.url(serverUrl + apiPath + url);
            try {
                String json;
                RequestBody body;

                // The injected Gson keeps any type adapters it was configured with; without one,
                // default Gson rules apply.
                if (gson != null)
                    json = gson.toJson(obj);
                else
                    json = new Gson().toJson(obj);

                json = new String(json.getBytes("UTF-8"));

                body = RequestBody.create(JSON, json);
                httppost.post(body);
                // The signature is computed over this same json string that went into the body, so
                // body and hash are built from one value.
                addSignHeadersForPOST(httppost, json);
                addDefaultHeaders(httppost);

                Request httpPost = httppost.build();
                log("httpPost: " + httpPost + "        json: " + json);

                Response response = httpclient.newCall(httpPost).execute();

                String responseBody;
                responseBody = response.body().string();

                log("httpPost: " + httpPost + "       RESPONSE: " + responseBody);
                JSONTokener tokener = new JSONTokener(responseBody);

                // Throws JSONException when the reply is not a JSON object; the catch below
                // rethrows it with its message.
                JSONObject responseJson = new JSONObject(tokener);

                GetRequest mRequest = new GetRequest(ctx);
                // The parsed reply goes through GetRequest.checkResponse with this request and the
                // url, and its return value becomes the result.
                jsonObject = mRequest.checkResponse(responseJson, this, url);

            } catch (Exception e) {
                Log.d(TAG, "loadDataFromNetwork error: " + e);

                // A timeout cancels the request and becomes TimeoutRequestException, which
                // WeBikeResponse handles in its own branch.
                if (e instanceof SocketTimeoutException) {
                    Log.d(TAG, "loadDataFromNetwork: SocketTimeoutException");
                    cancel();
                    throw new TimeoutRequestException();

                }

                // Only the exact path Url.ACTIVITIES, "/activities/", reports the failure to
                // analytics and cancels the request.
                if (url.equals(Url.ACTIVITIES)) {
                    //Analytics for activities post
                    String mError = e.getMessage() != null ? e.getMessage() : e.toString();
                    AnalyticsHelper.sendError(mError);
                    cancel();
                }
                // Every other failure is rethrown as a plain Exception that holds only the message
                // text, with no cause attached.
                throw new Exception("Blad POST: " + (e.getMessage() != null ? e.getMessage() : e.toString()));
            }
        }
        return jsonObject;
    }

    /**
     * Called outside the try block in loadDataFromNetwork, so its RuntimeException, even one
     * caused by a timeout, skips the timeout and analytics handling there.
     */
    public JSONObject postBitmap() {
        OkHttpClient httpclient = new OkHttpClient();
        Request.Builder httppost = new Request.Builder();
        httppost.url(serverUrl + apiPath + url);
        JSONObject jsonObject = null;

        try {

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Encodes the image as JPEG at quality 80 into memory, and the whole encoded image is
            // sent as one byte array.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);

            RequestBody requestBody = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart("image", "zdjecie.jpg", RequestBody.create(MEDIA_TYPE_JPEG, stream.toByteArray()))
                    .build();

            httppost.post(requestBody);

            String userId = String.valueOf(prefs.userId().get());
            String userToken = prefs.userToken().get();
            // There is no text body to sign here, so the signature is the MD5 of the user token
            // alone, unlike addSignHeadersForPOST, which hashes json plus token.
            String sign = ApiTools.md5(userToken);

            httppost.addHeader("X-wnr-user-id", userId);
            httppost.addHeader("X-wnr-sig", sign);

            addDefaultHeaders(httppost);
            Request httpPost = httppost.build();

            Response response = httpclient.newCall(httpPost).execute();

            // This reply is parsed directly and does not go through checkResponse.
            JSONTokener tokener = new JSONTokener(response.body().string());
            jsonObject = new JSONObject(tokener);

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            throw new RuntimeException("Blad POST: " + (e.getMessage() != null ? e.getMessage() : e.toString()), e);
        }
        return jsonObject;
    }

    /**
     * Adds the client metadata headers that both request paths send: language, frontend id from
     * resources, app version, the fixed system name and the OS version.
     */
    public void addDefaultHeaders(Request.Builder httppost) {
        httppost.addHeader("X-wnr-lang", Tools.getLang());
        httppost.addHeader("X-wnr-frontend", ctx.getString(R.string.frontend));
        httppost.addHeader("X-wnr-app", Tools.getVersion(ctx));
        httppost.addHeader("X-wnr-system", "android");
        httppost.addHeader("X-wnr-system-version", Tools.getSystemVersion());
    }

    /**
     * X-wnr-sig is the MD5 of json followed by the stored token, e.g. json {"a":1} with token t
     * hashes the string {"a":1}t. Both user values are read from Prefs_ at call time.
     */
    public void addSignHeadersForPOST(Request.Builder httpost, String json) {
        String userId = String.valueOf(prefs.userId().get());
        String userToken = prefs.userToken().get();

        String toHash = json + userToken;
        String sign = ApiTools.md5(toHash);

        httpost.addHeader("X-wnr-user-id", userId);
        httpost.addHeader("X-wnr-sig", sign);

    }

}
