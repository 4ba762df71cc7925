// Stand-in for Google Play services (client API): camera moves, computed in Web Mercator on the
// map view's size as Google Maps does.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                CameraPosition c = map.getCameraPosition();
                return new CameraPosition(latLng, zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                CameraPosition c = map.getCameraPosition();
                double s = map.scale(c.zoom);
                // Pixels map straight onto Web Mercator x and y, ignoring bearing and tilt, while
                // Google Maps scrolls along the rotated screen axes.
                return new CameraPosition(GoogleMap.latLng(GoogleMap.x(c.target) + xPixel / s,
                        GoogleMap.y(c.target) + yPixel / s), c.zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(GoogleMap map) {
                int w = map.view.getWidth(), h = map.view.getHeight();
                if (w == 0 || h == 0) {
                    throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0."
                            + " Most likely, layout has not yet occured for the map view.");
                }
                double x0 = GoogleMap.x(bounds.southwest), x1 = GoogleMap.x(bounds.northeast);
                double y0 = GoogleMap.y(bounds.northeast), y1 = GoogleMap.y(bounds.southwest);
                if (x1 < x0) {
                    x1 += 1;
                }
                double unit = map.scale(0);
                double fit = Math.min(Math.max(1, w - 2 * padding) / ((x1 - x0) * unit),
                        Math.max(1, h - 2 * padding) / ((y1 - y0) * unit));
                return new CameraPosition(GoogleMap.latLng((x0 + x1) / 2, (y0 + y1) / 2),
                        (float) (Math.log(fit) / Math.log(2)), 0, 0);
            }
        };
    }
}
