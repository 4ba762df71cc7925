// Stand-in for Google Play services (client API): a support-library fragment whose view is a plain
// coloured FrameLayout holding a GoogleMap; getMapAsync callbacks run on the main thread once the
// view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> callbacks = new ArrayList<OnMapReadyCallback>();
    private GoogleMap map;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        SupportMapFragment f = new SupportMapFragment();
        f.setArguments(options.bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is a plain coloured FrameLayout with no map drawn in it, unlike Play services,
        // whose fragment shows a live map view.
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(0xffe8e4d8);
        map = new GoogleMap(view, new GoogleMapOptions(getArguments() != null ? getArguments() : new Bundle()).getCamera());
        deliver();
        return view;
    }

    @Override
    public void onDestroyView() {
        if (map != null) {
            map.release();
            map = null;
        }
        super.onDestroyView();
    }

    public GoogleMap getMap() {
        return map;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callbacks.add(callback);
        if (map != null) {
            deliver();
        }
    }

    private void deliver() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                while (map != null && !callbacks.isEmpty()) {
                    callbacks.remove(0).onMapReady(map);
                }
            }
        });
    }
}
