/*
 * Draws recorded routes on a GoogleMap and frames the camera around them. Each path arrives as a
 * list of double[] pairs, read as latitude at index 0 and longitude at index 1. The pairs are
 * converted to LatLng and drawn as a polyline. The list is then handed to a centring step that
 * fits the camera to its bounds and places start and finish markers. Other helpers add markers for
 * points of interest that have an image, and numbered per-kilometre markers whose titles come from
 * a list of per-kilometre statistics. Every method is static and acts only on the map and
 * arguments it is given.
 */
package com.velralia.util;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.ui.IconGenerator;
import com.velralia.R;
import com.velralia.custom.MapFragment;
import com.velralia.model.Poi;
import com.velralia.model.Statistic;

import java.util.ArrayList;
import java.util.List;

public class MapHelper {

    private static final String TAG = MapHelper.class.getSimpleName();

    /**
     * Fits the camera to the bounds of all points with 80 px padding, then adds start and finish
     * markers at the first and last point. The list must hold at least one point, because both
     * build() and get(0) fail on an empty list; drawPath returns null rather than an empty list,
     * so the null check covers its output.
     */
    private static void centerToPolyline(ArrayList<LatLng> twink, final GoogleMap map) {
        if (twink != null && map != null) {
            final LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < twink.size(); i++) {
                builder.include(twink.get(i));
            }
            try {
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 80));
            } catch (Exception e) {
                // newLatLngBounds with padding throws if the map has not been laid out yet. In
                // that case the move is deferred to the first camera-change callback, which then
                // unregisters itself so that it runs once.
                Log.w(TAG, e.toString());
                map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                    @Override
                    public void onCameraChange(CameraPosition arg0) {
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 80));
                        map.setOnCameraChangeListener(null);
                    }
                });
            }

            map.addMarker(new MarkerOptions()
                    .position(twink.get(0))
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.start)));

            map.addMarker(new MarkerOptions()
                    .position(twink.get(twink.size() - 1))
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.finish)));
        }

    }

    /**
     * Rysuj ścieżkę zapisaną w double[] na mapie. W razie potrzeby wyczyść
     * mapę.
     *
     * @param theMap
     * @param path
     * @param color
     * @param clearMap
     * @return polyline list of lat lngs used to draw polyline
     */
    public static ArrayList<LatLng> drawPath(GoogleMap theMap, ArrayList<double[]> path, int color, boolean clearMap) {

        // Returns null when the map is null or the path is empty, and the converted list
        // otherwise. The centring methods receive this value directly, and their null check then
        // skips the fit and the markers.
        ArrayList<LatLng> tmpList = null;
        if (theMap != null) {
            LatLng tmpLatLng;
            // An empty path only moves the camera to Tools.getPolandPosition() and leaves existing
            // overlays in place, even when clearMap is true.
            if (path.size() == 0) {
                theMap.moveCamera(Tools.getPolandPosition());
            } else {
                tmpList = new ArrayList<LatLng>();
                for (int i = 0; i < path.size(); i++) {
                    tmpLatLng = new LatLng(path.get(i)[0], path.get(i)[1]);
                    tmpList.add(tmpLatLng);
                }

                // Clearing runs after the conversion but before drawing, so it removes every
                // earlier polyline and marker and only what is drawn afterwards remains.
                if (clearMap) {
                    theMap.clear();
                }

                // Width 5 is in screen pixels and is not scaled by density. geodesic is off, so
                // segments are straight on the projection, unlike the other drawPath overload,
                // which scales the width by density and draws geodesic lines.
                PolylineOptions polyLineOptions = new PolylineOptions().addAll(tmpList).width(5).color(color)
                        .geodesic(false);

                theMap.addPolyline(polyLineOptions);
            }
        }

        return tmpList;
    }

    /**
     * Rysuj ścieżkę zapisaną w double[] na mapie. W razie potrzeby wyczyść
     * mapę. Ustaw mapę w taki sposób aby cała trasa się na niej zmieściła.
     *
     * @param theMap
     * @param path
     * @param color
     * @param clearMap
     */
    public static void drawPathWithCentering(int color, GoogleMap theMap, ArrayList<double[]> path, boolean clearMap) {

        ArrayList<LatLng> tmpList = MapHelper.drawPath(theMap, path, color, clearMap);
        MapHelper.centerToPolyline(tmpList, theMap);

    }


    /**
     * Like drawPathWithCentering, except that yOffset is passed to centerToPolyline2 as a vertical
     * scroll in pixels applied after the fit.
     */
    public static void drawPathWithCentering2(int color, GoogleMap theMap, ArrayList<double[]> path, boolean clearMap, int yOffset) {

        ArrayList<LatLng> tmpList = MapHelper.drawPath(theMap, path, color, clearMap);
        MapHelper.centerToPolyline2(tmpList, theMap,yOffset);

    }

    /**
     * Add markers to map for points that have an image
     *
     * @param map
     * @param markers
     */
    public static void addPoiPoints(GoogleMap map, ArrayList<Poi> markers) {
        Poi tmpLocath;

        // Only Poi entries with a non-null image get a marker. The title carries the index i in
        // markers, and entries without an image still use up an index, so gaps between titles are
        // possible.
        for (int i = 0; i < markers.size(); i++) {
            tmpLocath = markers.get(i);
            if (tmpLocath.getImage() != null) {
                map.addMarker(new MarkerOptions()
                        .position(
                                new LatLng(tmpLocath.getLocation()
                                        .getLat(), tmpLocath
                                        .getLocation()
                                        .getLng()))
                        .title("poi_" + i)
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.pinezka_ciekawemiejsce)));
            }
        }
    }


    /**
     * 
     * @param path
     * @param distanceApart
     */
    private static ArrayList<LatLng> generateLatLangsOverPathWithSpecificDistanceApart(ArrayList<double[]> path,
            double distanceApart) {

        // Picks existing path vertices spaced about distanceApart metres apart along the route.
        // The number of points is the total length divided by distanceApart, rounded, minus one;
        // for example, a 5,400 m path with distanceApart 1,000 gives round(5.4) = 5, then 4
        // passes.
        Log.d(TAG, "generateLatLangsOverPathWithSpecificDistanceApart - START");

        ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
        ArrayList<LatLng> latLngsResult = new ArrayList<LatLng>();
        if (path.size() == 0) {
            latLngsResult = latLngs;
        } else {
            latLngs = getLatLangFromDouble(path);

            Double distnace = SphericalUtil.computeLength(getLatLangFromDouble(path));
            Log.d(TAG, "distnace: " + distnace);
            long points = Math.round(distnace / distanceApart);
            Log.d(TAG, "POINTS: " + points);
            points = points - 1;

            Log.d(TAG, "POINTS TO DRAW: " + points);

            int lastPointGotAtIndex = 0;
            // Each pass starts with a fresh budget of distanceApart and scans from vertex 0, but
            // it only subtracts segments that end after lastPointGotAtIndex. If the remaining path
            // runs out before the budget reaches zero, that pass adds nothing.
            for (int j = 0; j < points; j++) {
                Log.d(TAG, "");
                Log.d(TAG, "# " + j);
                // Jeszcze nie mamy punktu
                double distanceToCurrentPoint = distanceApart;
                ArrayList<LatLng> latLngFromDouble = new ArrayList<LatLng>();
                for (int i = 0; i < latLngs.size(); i++) {
                    Log.d(TAG, "i: " + i);
                    if (i != 0) {
                        if (lastPointGotAtIndex < i) {
                            Double apart = SphericalUtil.computeDistanceBetween(latLngs.get(i - 1), latLngs.get(i));
                            Log.d(TAG, " apart: " + apart);
                            distanceToCurrentPoint -= apart;
                            Log.d(TAG, "Misisng Distance to point " + j + " : " + distanceToCurrentPoint);
                            // The recorded point is the vertex before the segment that crossed the
                            // budget, so results are original vertices and never interpolated
                            // positions.
                            if (distanceToCurrentPoint <= 0) {
                                Log.d(TAG, "Point " + j + " Sits between PathPoints " + (i - 1) + " and " + i);
                                latLngsResult.add(latLngs.get(i - 1));
                                lastPointGotAtIndex = i;
                                break;
                            }

                            if (apart > distanceApart) {
                                // Przekroczyliśmy więc może podzielić tą
                                // sektór
                            }
                        }
                    }
                }
            }
            Log.d(TAG, "generateLatLangsOverPathWithSpecificDistanceApart - END");
        }
        return latLngsResult;
    }

    /**
     * Walks the path segment by segment and adds up metres. Each time the running total reaches
     * 1000, it places a numbered marker at the interpolated kilometre point, titled with the
     * duration from statistics entry kmCounter - 1. Returns null if the fragment or its map is
     * null. It also returns null as soon as a kilometre has no matching statistics entry, and any
     * markers already added stay on the map.
     */
    public static ArrayList<Marker> addDistanceMarkers(final MapFragment mMapFragment, final ArrayList<double[]> path,
            ArrayList<Statistic> statistics) {

        ArrayList<Marker> result = null;
        if (mMapFragment != null && mMapFragment.getMap() != null) {

            result = new ArrayList<>();

            Log.d(TAG, "BuildConfig.IS_MAP_FIX_ENABLED: false");

            ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
            for (double[] coords : path) {
                latLngs.add(new LatLng(coords[0], coords[1]));
            }
            double distnace = 0;
            final GoogleMap map = mMapFragment.getMap();

            double distanceFraction;
            LatLng calculatedFractionPoint, pointBefore, pointAfter;
            int kmCounter = 1;
            int markerCounter = 1;
            for (int x = 0; x < latLngs.size(); x++) {
                pointBefore = latLngs.get(x);
                // The last point is paired with itself, which gives a zero-length segment, so the
                // total only grows from real segments.
                pointAfter = (x + 1 == latLngs.size()) ? pointBefore : latLngs.get(x + 1);
                double distanceBetween = SphericalUtil.computeDistanceBetween(pointBefore, pointAfter);
                distnace += distanceBetween;

                // A while loop rather than an if lets one long segment produce several markers.
                // For example, a running total of 800 before a 2,500 m segment becomes 3,300,
                // which yields fractions 200/2500 = 0.08, 1200/2500 = 0.48 and 2200/2500 = 0.88
                // and leaves 300.
                while (distnace >= 1000) {

                    // distnace - distanceBetween is the running total before this segment, reduced
                    // by the kilometres already marked, so neededDistance is how far into the
                    // segment the next kilometre falls.
                    double neededDistance = 1000 - (distnace - distanceBetween);
                    distanceFraction = neededDistance / distanceBetween;
                    distnace -= 1000;


                    calculatedFractionPoint = SphericalUtil.interpolate(pointBefore, pointAfter, distanceFraction);

                    // A new IconGenerator is built for every marker, styled with the
                    // pinezka_dystans background, and it renders markerCounter as the label
                    // bitmap.
                    IconGenerator iconFactory = new IconGenerator(mMapFragment.getActivity());
                    iconFactory.setBackground(mMapFragment.getResources().getDrawable(R.drawable.pinezka_dystans));
                    iconFactory.setTextAppearance(mMapFragment.getActivity(), R.style.custom_item_text_apperance);
                    Bitmap icon = iconFactory.makeIcon(String.valueOf(markerCounter));
                    // Statistics are indexed by kilometre: marker k takes its title from
                    // statistics.get(k - 1).getTime(), and the two counters advance together.
                    if(statistics != null && statistics.size() > kmCounter-1) {
                        long duration = statistics.get(kmCounter - 1).getTime();
                        Marker tmpMarker = map.addMarker(new MarkerOptions()
                                .position(calculatedFractionPoint)
                                .title(Tools.getDurationString(duration) + " [h:m:s]")
                                .icon(BitmapDescriptorFactory.fromBitmap(icon)));
                        result.add(tmpMarker);
                        Log.d(TAG, "Adding marker: " + kmCounter + " For Location: " + calculatedFractionPoint);
                        markerCounter++;
                        kmCounter++;
                    }
                    else
                    {
                        return null;
                    }
                }
            }
        }
        return result;
    }


    /**
     * Rysuj ścieżkę zapisaną na mapie
     *
     * @param map
     * @param path
     * @param color
     * @param width
     * @param metrics
     * @param pathPolyline
     * @return
     */
    public static Polyline drawPath(GoogleMap map, List<LatLng> path, int color, float width, DisplayMetrics metrics,
            Polyline pathPolyline) {
        // When a polyline is passed in, its points are replaced, so repeated calls update one
        // overlay instead of stacking new ones. The caller must keep the returned Polyline and
        // pass it back, and on reuse the colour and width are not applied again. Width is
        // multiplied by metrics.density, so 4 at density 2.0 gives 8 px; zIndex 2 draws the line
        // above overlays left at the default z.
        if (pathPolyline == null) {
            PolylineOptions polyLineOptions = new PolylineOptions().addAll(path).color(color).width(metrics.density * width).geodesic(true).zIndex(2);
            pathPolyline = map.addPolyline(polyLineOptions);
        } else {
            pathPolyline.setPoints(path);
        }
        return pathPolyline;
    }


    /**
     * Wycentruj Mapę do rozmiarów polyline i odpowiednio ustaw zawartość.
     *
     * @param twink
     * @param map
     * @param pixelsToPush
     */
    public static void centerToPolyline2(ArrayList<LatLng> twink, final GoogleMap map,  int pixelsToPush) {
        // Uses the same fit-and-mark steps as centerToPolyline. With pixelsToPush at zero the fit
        // is animated; otherwise the camera jumps to the fit and then animates a scroll of
        // pixelsToPush pixels along the y axis.
        if (twink != null && map != null) {
            final LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < twink.size(); i++) {
                builder.include(twink.get(i));
            }
            try {
                if (pixelsToPush == 0) {
                    map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 80));
                } else {
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 80));
                    map.animateCamera(CameraUpdateFactory.scrollBy(0, pixelsToPush));
                }
            } catch (Exception e) {
                // The deferred retry only moves the camera to the bounds, so the pixelsToPush
                // scroll and the animation are not repeated on that path.
                Log.w(TAG, e.toString());
                map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                    @Override
                    public void onCameraChange(CameraPosition arg0) {
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 80));
                        map.setOnCameraChangeListener(null);
                    }
                });
            }

            map.addMarker(new MarkerOptions()
                    .position(twink.get(0))
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.start)));

            map.addMarker(new MarkerOptions()
                    .position(twink.get(twink.size() - 1))
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.finish)));
        }

    }


    /**
     * Zamień korodynaty w formacie double na LatLng z API 2.0.
     *
     * @param path
     * @return
     */
    public static ArrayList<LatLng> getLatLangFromDouble(ArrayList<double[]> path) {
        // Converts every pair in order with no bounds check, so each array needs at least two
        // elements. Unlike drawPath, an empty path yields an empty list rather than null.
        ArrayList<LatLng> tmpList = null;

        LatLng tmpLatLng;
        tmpList = new ArrayList<LatLng>();
        for (double[] coords : path) {
            tmpLatLng = new LatLng(coords[0], coords[1]);
            tmpList.add(tmpLatLng);
        }
        return tmpList;
    }

    /**
     * Zamień koordynaty w formacie double na LatLng z API 2.0.
     *
     * @param coords
     * @return
     */
    public static LatLng getSingleLatLangFromDouble(double[] coords) {
        // LatLng clamps latitude to -90..90 and wraps longitude into -180..180, so out-of-range
        // pairs are adjusted silently.
        LatLng result = new LatLng(coords[0], coords[1]);
        return result;
    }
}
