/*
 * Turns GPS state into on-screen feedback: it checks whether the GPS provider is enabled, shows an
 * alert dialog when it is not, and sets the icon, text and text colour of an ImageView and
 * TextView that the caller supplies. Three overloads of refreshGpsIndicators take a broadcast
 * Intent, a location-settings event or a boolean. The Intent and boolean forms reduce their input
 * to an integer code that refresh handles. The event form maps a reported accuracy onto three
 * thresholds through the private getSignal helpers. The Context given to the constructor is kept
 * for the object's life and supplies every string, colour and system service.
 */
package com.velralia.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldatro.Otto.Events.Location.EventLocationSettings;
import com.velralia.R;

public class GpsHelper {

    /**
     * Accuracy thresholds that the getSignal helpers compare with <= against the accuracy of the
     * event's location. A lower value ranks as a stronger signal, so the three must stay in
     * ascending order for the else-if chains to select distinct bands.
     */
    public static final float SIGNAL_STRONG = 25;
    public static final float SIGNAL_MEDIUM = 50;
    public static final float SIGNAL_WEAK = 80;
    /**
     * isLocationEnabled builds and shows an AlertDialog from this context, so it must be one that
     * can host a window, such as an Activity.
     */
    private Context ctx;

    public GpsHelper(Context ctx2) {
        this.ctx = ctx2;
    }

    /**
     * method searching for GPS location provider. Returns false if no
     * location (gps) detected in system.
     */
    public boolean isLocationEnabled() {
        boolean result = false;
        LocationManager locManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        // The exception is swallowed and result stays false, so a failed lookup is treated like a
        // disabled provider and also brings up the dialog.
        try {
            result = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (IllegalArgumentException ex) {

        }

        // If gps is disabled show message
        if (!result) {
            // The only button is a dismiss button with no listener, so the user is told GPS is off
            // but is not taken anywhere. show() does not block, so the method returns false
            // straight away.
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle(ctx.getString(R.string.gps_inactive_title));
            builder.setMessage(ctx.getString(R.string.gps_inactive_text));
            builder.setNegativeButton(ctx.getString(android.R.string.ok), null);
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Odświeżanie statusu GPS'a
     * 
     * @param brodcast
     * @param searchingIcon
     * @param searchingText
     */
    public void refreshGpsIndicators(Intent brodcast, ImageView searchingIcon, TextView searchingText) {

        // Reads the int extra "gps_state", which defaults to 0 when it is absent; refresh draws 0
        // as the disabled look.
        int signalColor = brodcast.getIntExtra("gps_state", 0);
        refresh(signalColor, searchingIcon, searchingText);

    }

    /**
     * przeladowanie indykatorów statusu GPS
     * 
     * @param event
     * @param searchingIcon
     * @param searchingText
     */
    public void refreshGpsIndicators(EventLocationSettings event, ImageView searchingIcon, TextView searchingText) {

        // Only states -200, 100 and 400 change the views; any other state leaves the icon and text
        // as they were.
        switch (event.getState()) {

            // location unavailable
            case -200:
                searchingIcon.setImageResource(R.drawable.gps_none);
                searchingText.setText(ctx.getResources().getString(R.string.gps_location_unavailable));
                searchingText.setTextColor(ctx.getResources().getColor(R.color.gps_none));
                break;

            // Both branches below replace the gps_good icon set here, so the final icon comes
            // either from the accuracy or from the no-data path.
            case 100:
                searchingIcon.setImageResource(R.drawable.gps_good);
                if (event.hasLocationData()) {
                    // Example: an accuracy of 40 is above 25 but not above 50, so the icon is
                    // gps_week, the text is gps_signal_medium and the colour is gps_medium.
                    searchingIcon.setImageResource(getSignalIcon(event.getLocationData().getLocation().getAccuracy()));
                    searchingText.setText(getSignalText(event.getLocationData().getLocation().getAccuracy(), ctx));
                    searchingText.setTextColor(getSignalColor(event.getLocationData().getLocation().getAccuracy(), ctx));
                } else {
                    searchingIcon.setImageResource(R.drawable.gps_none);
                    searchingText.setText(ctx.getResources().getString(R.string.gps_signal_search));
                    searchingText.setTextColor(ctx.getResources().getColor(R.color.gps_none));
                }
                break;

            case 400:
                // Accuracy is shown only when the settings report GPS as usable; otherwise the
                // disabled message appears even if location data is present.
                if (event.getLocationSettings().isGpsUsable()) {
                    if (event.hasLocationData()) {
                        searchingIcon.setImageResource(getSignalIcon(event.getLocationData().getLocation().getAccuracy()));
                        searchingText.setText(getSignalText(event.getLocationData().getLocation().getAccuracy(), ctx));
                        searchingText.setTextColor(getSignalColor(event.getLocationData().getLocation().getAccuracy(), ctx));
                    } else {
                        searchingIcon.setImageResource(R.drawable.gps_none);
                        searchingText.setText(ctx.getResources().getString(R.string.gps_signal_search));
                        searchingText.setTextColor(ctx.getResources().getColor(R.color.gps_none));
                    }
                } else {
                    searchingIcon.setImageResource(R.drawable.gps_none);
                    searchingText.setText(ctx.getResources().getString(R.string.gps_disabled));
                    searchingText.setTextColor(ctx.getResources().getColor(R.color.gps_none));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Ustawianie wygładu GPS'a
     * 
     * @param enable
     * @param searchingIcon
     * @param searchingText
     */
    public void refreshGpsIndicators(boolean enable, ImageView searchingIcon, TextView searchingText) {

        // true maps to code 1, the low-signal look, and false maps to code 0, the disabled look.
        // Codes 2 and 3 can only be reached through the Intent overload or a direct call to
        // refresh.
        if (enable) {
            refresh(1, searchingIcon, searchingText);
        } else {
            refresh(0, searchingIcon, searchingText);
        }
    }

    /**
     * Nadpisanie ikony i tekstu opisu GPS'a.
     * 
     * @param color
     * @param searchingIcon
     * @param searchingText
     */
    public void refresh(int color, ImageView searchingIcon, TextView searchingText) {
        // Codes 1 and 2 produce the same icon, text and colour, code 3 gives the ok look, and any
        // value outside 0 to 3 leaves the views untouched.
        if (color == 0) {
            searchingIcon.setImageResource(R.drawable.gps_none);
            searchingText.setText(R.string.gps_disabled);
            searchingText.setTextColor(ctx.getResources().getColor(R.color.gps_none));

        } else if (color == 1) {
            searchingIcon.setImageResource(R.drawable.gps_week);
            searchingText.setText(R.string.gps_signal_low);
            searchingText.setTextColor(ctx.getResources().getColor(R.color.gps_low));

        } else if (color == 2) {
            searchingIcon.setImageResource(R.drawable.gps_week);
            searchingText.setText(R.string.gps_signal_low);
            searchingText.setTextColor(ctx.getResources().getColor(R.color.gps_low));

        } else if (color == 3) {
            searchingIcon.setImageResource(R.drawable.gps_good);
            searchingText.setText(R.string.gps_signal_ok);
            searchingText.setTextColor(ctx.getResources().getColor(R.color.gps_ok));
        }
    }

    /**
     * 
     * @param signalAccuracy
     * @param ctx
     */
    private String getSignalText(float signalAccuracy, Context ctx) {
        // The result starts as the low text, so accuracies above SIGNAL_WEAK, such as 120, still
        // read as low. The bands are: up to 25 ok, up to 50 medium, anything higher low.
        String result = ctx.getString(R.string.gps_signal_low);
        if (signalAccuracy <= SIGNAL_STRONG) {
            result = ctx.getString(R.string.gps_signal_ok);
        } else if (signalAccuracy <= SIGNAL_MEDIUM) {
            result = ctx.getString(R.string.gps_signal_medium);
        } else if (signalAccuracy <= SIGNAL_WEAK) {
            result = ctx.getString(R.string.gps_signal_low);
        } 
        return result;

    }

    /**
     * 
     * @param signalAccuracy
     * @param ctx
     */
    private int getSignalColor(float signalAccuracy, Context ctx) {
        // Uses the same banding as getSignalText: up to 25 gives gps_ok, up to 50 gives
        // gps_medium, and anything higher, including values above 80, gives gps_low.
        int result = ctx.getResources().getColor(R.color.gps_low);
        if (signalAccuracy <= SIGNAL_STRONG) {
            result = ctx.getResources().getColor(R.color.gps_ok);
        } else if (signalAccuracy <= SIGNAL_MEDIUM) {
            result = ctx.getResources().getColor(R.color.gps_medium);
        } else if (signalAccuracy <= SIGNAL_WEAK) {
            result = ctx.getResources().getColor(R.color.gps_low);
        } 
        return result;
    }

    /**
     * 
     * @param signalAccuracy
     */
    private int getSignalIcon(float signalAccuracy) {
        // Unlike text and colour, only the two best bands get a signal icon. Up to 25 gives
        // gps_good, up to 50 gives gps_week, and anything above 50, such as 60 or 200, gives
        // gps_none.
        int result = R.drawable.gps_none;
        if (signalAccuracy <= SIGNAL_STRONG) {
            result = R.drawable.gps_good;
        } else if (signalAccuracy <= SIGNAL_MEDIUM) {
            result = R.drawable.gps_week;
        } else if (signalAccuracy <= SIGNAL_WEAK) {
            result = R.drawable.gps_none;
        } 
        return result;
    }
}
