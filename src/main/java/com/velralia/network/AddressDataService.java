/*
 * Resolves a list of device locations to locality names inside an intent service and reports them
 * in a single broadcast. update first checks connectivity. It then asks the platform Geocoder for
 * one address per location. When the Geocoder throws an IOException, it falls back to
 * getFromLocation, which queries the Google geocoding web service over HTTP and builds Address
 * objects from the JSON. Each address found is reduced to its locality by convertToString, and
 * receivers get either a failure message or the list of names.
 */
package com.velralia.network;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.velralia.network.api.ApiTools;
import com.velralia.util.Prefs_;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.EIntentService;
import org.androidannotations.annotations.ServiceAction;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@EIntentService
public class AddressDataService extends IntentService {

    /**
     * Used both as the worker thread name passed to IntentService and as the action of every
     * result broadcast, so receivers must filter on this exact string.
     */
    public final static String ADDRESS_DATA_SERVICE = "com.velralia.AddressDataService";
    private static final String TAG = AddressDataService.class.getSimpleName();

    /**
     * Filled by the subclass's init_ before onCreate runs.
     */
    @Pref
    Prefs_ prefs;

    public AddressDataService() {
        super(ADDRESS_DATA_SERVICE);
    }


    /**
     * Called with the parcelable list taken from the intent extras, so params must be non-null
     * because the loop iterates it directly. It runs from onHandleIntent on the IntentService
     * worker thread, which keeps the blocking Geocoder and HTTP calls off the main thread.
     */
    @ServiceAction
    void update(ArrayList<Location> params) {


        // One intent carries either the offline result or the final results. Because
        // CATEGORY_DEFAULT is added, a receiver's filter must accept that category as well as the
        // action.
        Intent resultBroadCastIntent = new Intent();
        resultBroadCastIntent.setAction(ADDRESS_DATA_SERVICE);
        resultBroadCastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // check for internet first
        if (!NetworkTools.isOnline(getApplicationContext())) {
            // Without connectivity no lookup is attempted, and the broadcast carries success false
            // and a message instead of results.
            resultBroadCastIntent.putExtra("success", false);
            resultBroadCastIntent.putExtra("msg", "Brak internetu, aktualizacja nieudana");
            sendBroadcast(resultBroadCastIntent);
            return;
        }


        // unpack params and do the job:
        Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
        // Gets at most one entry per location. Locations whose lookup fails or returns nothing are
        // skipped, so positions here need not match positions in params. An entry is null when the
        // address has no locality.
        ArrayList<String> results = new ArrayList<String>();


        for (Location l : params) {
            List<Address> addresses = null;


            try {
                // Asks for at most one address. An IOException from the platform service triggers
                // the web fallback below, while an IllegalArgumentException for out-of-range
                // coordinates skips the location.
                addresses =  geocoder.getFromLocation(l.getLatitude(), l.getLongitude(), 1);

            } catch(IOException ex){
                Log.w(TAG, "IOException - probably Geocoder service is not availalble");
                /** use Google ApI**/
                List<Address> tmp = getFromLocation(l.getLatitude(), l.getLongitude(), 1);


                // In the fallback path addresses stays null, so only this branch adds a result,
                // and the check after the try adds nothing.
                if (tmp != null && tmp.size() > 0)
                    results.add(convertToString(tmp.get(0)));


            } catch (IllegalArgumentException ex2) {
                Log.w(TAG, "IllegalArgumentException - incorrect coordinates");
            }


            if (addresses != null && addresses.size() > 0) {
                results.add(convertToString(addresses.get(0)));
            }

        }


        // success is true even when results is empty, for example when every lookup failed.
        resultBroadCastIntent.putExtra("success", true);
        resultBroadCastIntent.putExtra("results", results);
        /** Now Broadcast. **/
        sendBroadcast(resultBroadCastIntent);
    }

    /**
     * Default implementation of onHandleIntent
     *
     * @param workIntent The intent
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {
    }


    /**
     * Returns the locality, or null when it is null or empty. The web fallback stores an empty
     * locality when no component has the locality type, so such addresses also yield null.
     */
    public String convertToString(Address address){
        String ret = address.getLocality();

        address.getLocality();


        if (!TextUtils.isEmpty(address.getLocality())) {
            ret = address.getLocality();
        } else {
            ret = null;
        }

        return ret;
    }

    public static List<Address> getFromLocation(double lat, double lng,
                                                int maxResult) {
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale, and %f
        // prints six decimals, so latitude 52.2297 becomes 52.229700. The language parameter takes
        // the default locale's country code.
        String address = String
                .format(Locale.ENGLISH,
                        "http://maps.googleapis.com/maps/api/geocode/json?latlng=%1$f,%2$f&sensor=true&language="
                                + Locale.getDefault().getCountry(), lat, lng);
        Log.d(TAG, "Trying to find address using url: " + address);
        HttpGet httpGet = new HttpGet(address);
        // A new client is made per call, and the finally block shuts its connection manager down
        // on every path, including parse errors.
        HttpClient client = new DefaultHttpClient();
        HttpResponse response;

        List<Address> retList = null;

        try {
            response = client.execute(httpGet);
            JSONTokener tokener = new JSONTokener(ApiTools.responseToString(response));
            JSONObject jsonObject = new JSONObject(tokener);
            retList = new ArrayList<Address>();
            if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
                JSONArray results = jsonObject.getJSONArray("results");
                for (int i=0; i<maxResult; i++) {
                    JSONObject result = results.getJSONObject(i);
                    String indiStr = result.getString("formatted_address");


                    JSONArray addresComponents = result.getJSONArray("address_components");
                    String locality = "";
                    // parse locality from address components
                    for(int j=0; j < addresComponents.length(); j++){
                        JSONObject component = addresComponents.getJSONObject(j);
                        JSONArray types = component.getJSONArray("types");
                        for(int k=0; k<types.length(); k++){
                            if (types.getString(k).equals("locality")){
                                locality = component.getString("short_name");
                                k = types.length();
                                j = addresComponents.length();
                            }
                        }
                    }

                    Address addr = new Address(new Locale("pl"));
                    addr.setAddressLine(0, indiStr);
                    addr.setLocality(locality);
                    retList.add(addr);
                }
            }
        } catch (ClientProtocolException e) {
            Log.e(TAG, "Error calling Google geocode webservice.", e);
        } catch (UnknownHostException uh){
            // Java requires this subclass catch to come before the IOException catch, which gives
            // DNS failures their own log line.
            Log.e(TAG, "No internet conecction");
        } catch (IOException e) {
            Log.e(TAG, "Error calling Google geocode webservice.", e);
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing Google geocode webservice response.", e);
        } finally {
            client.getConnectionManager().shutdown();
        }

        return retList;
    }
    }
