/*
 * Draws a route and its points of interest on a Google map and wires up their popups. tmp draws
 * and centres the path, then adds the POI markers, installs a popup adapter and adds a click
 * listener that opens a photo screen. The listener and the adapter both find a POI from a marker
 * title that starts with "poi" and ends in the POI's index in pois, so titles and list order must
 * stay in step.
 */
package com.velralia.routes;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.velralia.R;
import com.velralia.model.Poi;
import com.velralia.util.MapHelper;
import com.velralia.workouts.PoiPhotoActivity_;

import java.util.ArrayList;

public class PoiHelper {
    private static final String TAG = PoiHelper.class.getSimpleName();
    private GoogleMap map;
    private Context ctx;
    private ArrayList<double[]> path;
    private ArrayList<Poi> pois;

    public PoiHelper(GoogleMap map, Activity ctx, ArrayList<double[]> path, ArrayList<Poi> pois) {
        this.map = map;
        this.ctx = ctx;
        this.path = path;
        this.pois = pois;
    }

    public void refresh() {
        tmp(0);
    }

    public void refresh2(int paddingPx){
        tmp(paddingPx);
    }

    public void tmp(int paddingPx) {
        int routeColor = ctx.getResources().getColor(R.color.map_route);
        // A padding of 0 means no padding, so refresh() and refresh2(0) both take the unpadded
        // MapHelper call.
        if(paddingPx != 0) {
            MapHelper.drawPathWithCentering2(routeColor, map, path, true, paddingPx);
        }else MapHelper.drawPathWithCentering(routeColor, map, path, true);

        // Markers, adapter and listener all need a map, so a null map ends the method here.
        if (map==null) {
            Log.d(TAG, "map == null - returning");
            return;
        }

        MapHelper.addPoiPoints(map, pois);

        // Setting custom adapter that defines popup view
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        map.setInfoWindowAdapter(new PoiPopupAdapter(inflater, pois));

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Check what title marker has
                if (marker.getTitle().indexOf("poi")==0) {
                    // -1 means no POI. It remains -1 when the number after the prefix fails to
                    // parse, and then no screen opens.
                    int poiId = -1;
                    try {
                        // substring(4) skips "poi" plus one separator character, so a title like
                        // "poi_2" gives 2. That number is used as a position in pois, not as an
                        // id.
                        poiId = Integer.parseInt(marker.getTitle().substring(4));
                    } catch (NumberFormatException nfe) {
                        Log.w(TAG, "POI id not found");
                    }

                    if (poiId>=0) {
                        PoiPhotoActivity_.intent(ctx).p(pois.get(poiId)).start();
                    }
                }

            }
        });
    }

    public class PoiPopupAdapter implements GoogleMap.InfoWindowAdapter {
        LayoutInflater inflater=null;
        private ArrayList<Poi> pois;

        public PoiPopupAdapter(LayoutInflater inflater, ArrayList<Poi> pois) {
            this.inflater = inflater;
            this.pois = pois;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the map's default window frame and makes the map call
            // getInfoContents for the body.
            return(null);
        }

        @Override
        public View getInfoContents(Marker marker) {
            int poiId = -1;
            // If marker is for not point, title can be null
            if (marker.getTitle()!=null && marker.getTitle().indexOf("poi")==0) {
                try {
                    // Catching any Exception also covers a bare "poi" title, where substring(4)
                    // throws StringIndexOutOfBoundsException.
                    poiId = Integer.parseInt(marker.getTitle().substring(4));
                } catch (Exception e) {
                    Log.w(TAG, "Bad marker, probably start or end of route");
                }
            }

            // A null return lets the map draw its default contents for non-POI markers.
            View popup = null;

            // Markers that are not POI have no POI id, so id is -1
            if (poiId == -1) return(popup);

            // Inflate popup and set values
            popup = inflater.inflate(R.layout.view_bikerack_marker, null);

            if (popup == null) return (popup);

            TextView tv = (TextView)popup.findViewById(R.id.tv_name);

            // Hide image placeholder
            View ivPic = popup.findViewById(R.id.iv_pic);
            // The bike-rack marker layout is reused with its image slot hidden, so only the
            // description shows.
            ivPic.setVisibility(View.GONE);

            // Show POI description
            tv.setText(pois.get(poiId).getDescription());
            // poiId indexes pois directly, so it must be below pois.size().
            return(popup);
        }

    }
}
