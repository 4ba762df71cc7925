/*
 * Base listener that turns a RoboSpice JSON reply into a typed result or an error report.
 * onRequestFailure sorts failures by exception type. onRequestSuccess reads the 'success' and
 * 'result' keys, deserializes the result into the type given at construction, and on error parses
 * an error object. Outcomes go to the subclass hooks handleRequestResult and handleRequestError,
 * and many error paths also set responseState and post an EventOnLoginResult with it on the Otto
 * bus. An optional WeBikeResponseInterface gets a success call with a list size or a failure call.
 */
package com.velralia.network.api;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.weldatro.Experimental.ExperimentalLogoutActivity_;
import com.weldatro.Global.Global;
import com.weldatro.Otto.Events.Network.EventNetworkStateChanged;
import com.weldatro.Otto.Events.Network.EventOnLoginResult;
import com.weldatro.Otto.Otto;
import com.google.gson.Gson;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.squareup.otto.Produce;
import com.velralia.R;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WeBikeResponse<T> implements RequestListener<JSONObject> {

    /**
     * Target type for Gson; JSONObject.class instead keeps the raw result object.
     */
    private final Type type;
    private T response;
    private static final String TAG = WeBikeResponse.class.getSimpleName();
    private boolean Debug = true;
    /**
     * Status carried by EventOnLoginResult; it starts at 0 and keeps whatever value the last
     * outcome set.
     */
    private int responseState = 0;
    private Activity activity;

    protected WeBikeResponse(Activity activity, Type type) {
        this.type = type;
        this.activity = activity;
    }

    private void log(String message) {
        if (Debug) {
            Log.d(TAG, message);
        }
    }

    /**
     * Optional listener; every callback checks it for null first.
     */
    WeBikeResponseInterface mInterface;

    public interface WeBikeResponseInterface {

        void onWeldatroRequestSuccess(int listSize);

        void onWeldatroRequestFailure();

    }

    public void setListener(WeBikeResponseInterface listener) {
        mInterface = listener;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {

        // No-internet path: reports failure, marks the global network state offline, posts the
        // offline event and a login result with state 500, then shows a throttled toast.
        if (spiceException instanceof NoNetworkException) {
            handleError(activity.getApplicationContext().getResources().getString(R.string.error_no_internet));
            handleRequestError(activity.getApplicationContext().getResources().getString(R.string.no_internet_connection));
            Global.setStateNetwork(Global.STATE_NETWORK_OFFLINE);

            Otto.getInstance().post(new EventNetworkStateChanged(EventNetworkStateChanged.STATE_OFFLINE));
            responseState = 500;
            Otto.getInstance().post(produceOnLoginResult());

            // Handle no/poor internet connection problem
            handleNetworkError();
        } else if (spiceException instanceof SameRequestException) {
            Log.w(TAG, "Same request");
            handleRequestError(activity.getString(R.string.error_something_went_very_wrong));
        } else if (spiceException instanceof TimeoutRequestException) {
            Log.w(TAG, "TimeoutRequestException");
            handleRequestError(activity.getString(R.string.error_something_went_very_wrong));
        } else if (spiceException instanceof RequestCancelledException) {
            Log.w(TAG, "RequestCancelledException");
            handleRequestError(activity.getString(R.string.error_something_went_very_wrong));
        } else {
            // Handle all other request problems
            handleError((spiceException.getMessage() != null ? spiceException.getMessage() : spiceException.toString()));

            // A message equal to ERR_INCORRECT_SIG opens the logout screen instead of the generic
            // error and posts no login result.
            if ("ERR_INCORRECT_SIG".equals(spiceException.getMessage())) {
                //Wyloguj uzytkownika
                ExperimentalLogoutActivity_.intent(activity).start();
            } else {

                handleRequestError(activity.getString(R.string.error_something_went_very_wrong));

                responseState = 300;
                Otto.getInstance().post(produceOnLoginResult());
            }

        }

    }

    /**
     * Only tells the optional listener and logs; user-facing messages go through
     * handleRequestError.
     */
    private void handleError(String message) {
        if (mInterface != null)
            mInterface.onWeldatroRequestFailure();
        log("handleError: " + message);
    }

    /**
     * Static, so every instance shares one toast window: it holds the time the last toast
     * appeared, or 0 when no window is open.
     */
    private static long noInternetErrorInterval = 0L;

    private void handleNetworkError() {
        // The toast shows at most once per 20000 ms window. Example: an error at t=100000 shows it
        // and stores 100000. At 110000 the gap of 10000 is not over 20000, so nothing shows. At
        // 125000 the gap of 25000 resets the window and the toast shows again.
        if (System.currentTimeMillis() - noInternetErrorInterval > 20000) {
            noInternetErrorInterval = 0L;
        }
        if (noInternetErrorInterval == 0L) {
            noInternetErrorInterval = System.currentTimeMillis();
            Toast.makeText(activity, activity.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Otto producer: if this instance is registered on the bus, new EventOnLoginResult subscribers
     * receive the current responseState. The error paths also call it to build the event they
     * post.
     */
    @Produce
    public EventOnLoginResult produceOnLoginResult() {
        EventOnLoginResult resultEvent = new EventOnLoginResult(responseState);
        return resultEvent;
    }

    @Override
    public void onRequestSuccess(JSONObject jsonObject) {
        // A null reply counts as a failure with state 300, and a login result is posted.
        if (jsonObject == null) {
            handleError("Serwer nie zwrócił żadnej odpowiedzi");
            log("onRequestSuccess: BUT JSON object is null!!! RETURNING !!! -- mostlikly TIMEOUT");

            responseState = 300;
            Otto.getInstance().post(produceOnLoginResult());
            log("handleError: No Response From Server");
            handleRequestError("No Response From Server");
            return;
        }

        log("onRequestSuccess: " + jsonObject.toString());

        try {
            boolean success = false;
            // Request Error i umieszczenie w handleError
            if (jsonObject.has("success")) {

                // Any reply that has a 'success' key marks the network online, whether the value
                // is true or false.
                success = jsonObject.getBoolean("success");

                Global.setStateNetwork(Global.STATE_NETWORK_ONLINE);
                Otto.getInstance().post(new EventNetworkStateChanged(EventNetworkStateChanged.STATE_ONLINE));

                // Success without 'result' calls handleRequestResult at once and leaves response
                // unchanged.
                if ((success) && (!jsonObject.has("result"))) {
                    handleRequestResult();
                    return;

                } else {
                    responseState = 100;
                    produceOnLoginResult();
                }

            }

            // A reply with no 'success' key arrives here with success false and is handled as an
            // error below.
            if (success) {
                if (type == JSONObject.class) {
                    // Unchecked cast, so T has to be JSONObject whenever type is JSONObject.class.
                    response = (T) jsonObject.getJSONObject("result");
                } else {
                    response = new Gson().fromJson(jsonObject.get("result").toString(), type);
                }

                // When a listener is set, any type other than JSONObject is cast to List, so such
                // types must deserialize to a List. Otherwise a ClassCastException escapes,
                // because only JSONException is caught.
                if (mInterface != null && type != JSONObject.class) {
                    List<T> tmp = (List<T>) response;
                    mInterface.onWeldatroRequestSuccess(tmp.size());

                }

            } else if (jsonObject.has("result")) {

                JSONObject object = jsonObject.getJSONObject("result");
                Gson gson = new Gson();

                Error err = gson.fromJson(object.toString(), Error.class);

                // With no 'error' field, the result's 'name' decides. A missing 'name' throws
                // JSONException, which the catch below handles.
                if (err.error == null) {

                    if (object.getString("name").equals("ERR_INCORRECT_SIG") || object.getString("name").equals("Niepoprawny Sig")) {
                        ExperimentalLogoutActivity_.intent(activity).start();
                        return;
                    } else {
                        handleError("Error is null");
                        handleRequestError(activity.getString(R.string.error_something_went_very_wrong));
                        responseState = 300;
                    }

                } else if (err.error.equals("ERR_VALIDATION")) {
                    String error = "";

                    // Builds one message from every failing field, each followed by '. ', in
                    // keys() order. E.g. failing fields 'Too short' and 'Taken' give 'Too short.
                    // Taken. '. With no failing field, the error name is used instead.
                    if (object.has("data") && object.getJSONObject("data").has("validationErrors")) {
                        JSONObject validationErrors = object.getJSONObject("data").getJSONObject("validationErrors");

                        Iterator<?> keys = validationErrors.keys();
                        while (keys.hasNext()) {
                            String key = (String) keys.next();

                            ErrorField errorField = new Gson().fromJson(validationErrors.getJSONObject(key).toString(),
                                    ErrorField.class);

                            if (!errorField.isSuccess()) {
                                error += errorField.getMessage() + ". ";
                            }
                        }
                    }

                    if (TextUtils.isEmpty(error)) {
                        error = err.name;
                    }

                    handleError(error);

                    //Blad walidacji
                    responseState = 400;
                    handleRequestError("To konto Facebookowe jest już powiązane z innym użytkownikiem");
                } else if (err.error.equals("ERR_INCORRECT_SIG")) {
                    handleError(err.name);
                    //Błąd - niepoprawny sygnał
                    responseState = 200;
                } else if (err.error.equals("ERR_FACEBOOK_EMAIL")) {
                    handleError(err.name);
                    //Brak adresu maiła
                    handleRequestError(err.name);
                    responseState = 210;
                } else {
                    // An unknown error code keeps whatever responseState already holds, which is
                    // 100 when the reply had a 'success' key.
                    handleError(err.name + " " + err.code);
                    handleRequestError(err.name + " " + err.code);
                    log("OTHER ERROR");
                }

                // Every branch of this error block except the logout one reaches this post.
                Otto.getInstance().post(produceOnLoginResult());

                return;
            } else {
                handleError("Błąd aplikacji");

                responseState = 300;
                Otto.getInstance().post(produceOnLoginResult());

                return;
            }

        } catch (JSONException e) {
            Log.w(TAG, (e.getMessage() != null ? e.getMessage() : e.toString()));

            // Missing or malformed fields end here: the listener fails and the state is 300, but
            // handleRequestError is not called.
            handleError("Błąd aplikacji");

            responseState = 300;
            Otto.getInstance().post(produceOnLoginResult());

            return;
        }

        // Reached only on success with a result, after response has been set.
        handleRequestResult();
    }

    /**
     * Stays null until a successful reply that has a result is parsed.
     */
    public T getResponse() {
        return response;
    }

    public abstract void handleRequestResult();

    public abstract void handleRequestError(String message);

}
