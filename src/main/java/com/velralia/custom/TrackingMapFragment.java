/*
 * Map fragment whose view is wrapped in a TouchableWrapper that passes user touches to the parent
 * fragment, on top of the ready notification inherited from MapFragment.
 */
package com.velralia.custom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMapOptions;

public class TrackingMapFragment extends MapFragment {


    public TrackingMapFragment() {
        newInstance(new GoogleMapOptions().zOrderOnTop(true));
    }

    public static TrackingMapFragment newInstance() {
        return new TrackingMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Must be nested in a parent fragment that implements
        // TouchableWrapper.UpdateMapAfterUserInteraction; any other kind of parent makes this cast
        // throw.
        TouchableWrapper touchView = new TouchableWrapper(getActivity(),
                ((TouchableWrapper.UpdateMapAfterUserInteraction) getParentFragment()));
        touchView.addView(v);

        return touchView;
    }

}
