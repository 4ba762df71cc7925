// Stand-in for Google Play services (client API): checks a request's location settings against
// android.location.LocationManager: SUCCESS when each request's provider (GPS for high accuracy)
// is enabled, RESOLUTION_REQUIRED when one is off, SETTINGS_CHANGE_UNAVAILABLE when one is missing.
package com.google.android.gms.location;

import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                       LocationSettingsRequest request) {
        LocationManager lm = FusedLocationProviderApi.manager(client);
        int code = LocationSettingsStatusCodes.SUCCESS;
        for (LocationRequest r : request.requests) {
            if (!lm.getAllProviders().contains(r.provider())) {
                code = LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE;
                break;
            }
            if (!lm.isProviderEnabled(r.provider())) {
                code = LocationSettingsStatusCodes.RESOLUTION_REQUIRED;
            }
        }
        LocationSettingsStates states = new LocationSettingsStates(
                lm.isProviderEnabled(LocationManager.GPS_PROVIDER),
                lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(new Status(code), states));
    }
}
