// Stand-in for Google Play services (client API): map options, kept in a Bundle that becomes the
// map fragment's arguments.
package com.google.android.gms.maps;

import android.os.Bundle;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class GoogleMapOptions {
    final Bundle bundle;

    public GoogleMapOptions() {
        this(new Bundle());
    }

    GoogleMapOptions(Bundle bundle) {
        this.bundle = bundle;
    }

    // Only the z-order of the map's surface, which the plain view here does not have.
    public GoogleMapOptions zOrderOnTop(boolean zOrderOnTop) {
        bundle.putBoolean("zOrderOnTop", zOrderOnTop);
        return this;
    }

    public GoogleMapOptions camera(CameraPosition camera) {
        bundle.putDoubleArray("camera", new double[]{camera.target.latitude, camera.target.longitude,
                camera.zoom, camera.tilt, camera.bearing});
        return this;
    }

    CameraPosition getCamera() {
        double[] c = bundle.getDoubleArray("camera");
        return c == null ? null : new CameraPosition(new LatLng(c[0], c[1]), (float) c[2], (float) c[3], (float) c[4]);
    }
}
