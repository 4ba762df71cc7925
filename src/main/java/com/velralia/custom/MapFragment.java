/*
 * Support map fragment that, once its view is created, tells whoever hosts it that the map is
 * ready through OnMapReadyListener. The host activity is checked first and takes precedence. Only
 * when it does not implement the interface is the fragment in R.id.content notified.
 */
package com.velralia.custom;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.velralia.R;

public class MapFragment extends SupportMapFragment {

    public MapFragment() {
        newInstance(new GoogleMapOptions().zOrderOnTop(true));
    }

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        FragmentActivity activity = getActivity();
        android.support.v4.app.Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        if (activity instanceof OnMapReadyListener) {
            ((OnMapReadyListener) activity).onMapReady();
        } else if (f != null && f instanceof OnMapReadyListener) {
            // otherwise notify the fragment shown in the content container
            ((OnMapReadyListener) f).onMapReady();
        }
        return v;
    }

    /**
     * Implemented by the activity, or by the fragment in R.id.content, that should react once the
     * map view has been created.
     */
    public interface OnMapReadyListener {
        void onMapReady();
    }
}
