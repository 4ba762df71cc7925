/*
 * Lets the user pick a post location on a map and reports it back through ILocationSet. The map
 * opens on initLoc when given; otherwise the first my-location fix moves the camera. A long press
 * drops a single marker and sends the point to AddressDataService, and the broadcast receiver
 * stores the returned name and shows it. Save reports the picked point with that name, clear
 * reports a null name, and both pop the back stack.
 */
package com.velralia.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.custom.MapFragment;
import com.velralia.network.AddressDataService_;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_post_status_map)
public class PostStatusMapFragment extends Fragment implements OnMapReadyCallback, IBackButtonDelegate {
    public static final String TAG = "PostStatusMapFragment";
    private GoogleMap mMap;
    private MapFragment mMapFragment;
    /**
     * Stays null until the first long press, so save reports nothing if the user has only seen
     * initLoc.
     */
    private LatLng mLocationClicked;
    /**
     * Reset to empty on each long press and on a failed lookup, so save can report an empty name.
     */
    private String mLocationName;
    private ProcessAddressResult updateReceiver;
    private ILocationSet listener;
    @ViewById(R.id.tv_location) TextView locationLabel;
    /**
     * Filled by the builder in PostStatusFragment.changeLocation: the current name (empty when
     * there is none) and coordinates (null when there are none).
     */
    @FragmentArg String name = "";
    @FragmentArg LatLng initLoc = null;
    /**
     * Makes sure only one automatic camera move happens, either to initLoc or to the first device
     * fix.
     */
    private boolean firstLocationUpdate = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        ((NotificationsActivity)getActivity()).setupToolbar("Wybierz lokalizację");
    }

    @Click(R.id.btn_save)
    void save() {
        // nothing to report until a point has been picked on the map
        if(listener != null && mLocationClicked != null)
        listener.locationSet(mLocationName, mLocationClicked.latitude, mLocationClicked.longitude);
        // Pops the back stack whether or not the listener was called.
        goBack();
    }

    /**
     * A null name tells PostStatusFragment.locationSet to drop the location; that method ignores
     * the zero coordinates in that case.
     */
    @Click(R.id.btn_clear)
    void clearLocation() {
        locationLabel.setText("");
        if(listener != null)
        listener.locationSet(null, 0, 0);
        goBack();
    }

    @AfterViews
    public void afterViews() {
        // The map fragment is created once per instance and loaded with getMapAsync. If the view
        // is rebuilt, the existing map is wired again by calling onMapReady directly.
        if(mMapFragment == null) {
            mMapFragment = MapFragment.newInstance();
            mMapFragment.getMapAsync(this);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.map_content, mMapFragment)
                    .commit();
        }
        else {
            onMapReady(mMapFragment.getMap());
        }
        if(name != null)
            locationLabel.setText(name);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                // The address name arrives asynchronously. Until it arrives the name is empty, so
                // saving reports the new point with an empty name.
                mLocationClicked = latLng;
                mLocationName = "";
                locationLabel.setText(mLocationName);
                Location loc = new Location("point");
                loc.setLatitude(latLng.latitude);
                loc.setLongitude(latLng.longitude);
                ArrayList<Location> list = new ArrayList<Location>();
                list.add(loc);
                AddressDataService_.intent(PostStatusMapFragment.this.getActivity()).update(list).start();
                // Clearing first keeps exactly one marker, the latest point.
                mMap.clear();
                mMap.addMarker(new MarkerOptions().draggable(false).position(mLocationClicked));
            }
        });
        mMap.setMyLocationEnabled(true);
        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // Only the first fix moves the camera, so later fixes do not pull the view away
                // from where the user is looking.
                if(firstLocationUpdate) {
                    firstLocationUpdate = false;
                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .target(new LatLng(location.getLatitude(), location.getLongitude()))
                            .zoom(14f)
                            .bearing(0f)
                            .tilt(0f)
                            .build()));
                }
            }
        });
        // Centres on the location passed in at zoom 14. firstLocationUpdate is cleared so a later
        // device fix does not move the camera away from it.
        if(initLoc != null) {
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(initLoc)
                    .zoom(14f)
                    .bearing(0f)
                    .tilt(0f)
                    .build()));
            firstLocationUpdate = false;
            mMap.clear();
            mMap.addMarker(new MarkerOptions().draggable(false).position(initLoc));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter("com.velralia.AddressDataService");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        updateReceiver = new ProcessAddressResult();
        getActivity().registerReceiver(updateReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(updateReceiver);
    }

    @Override
    public void backButtonOverlord() {
        goBack();
    }

    @OptionsItem(android.R.id.home)
    public void goBack() {
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    /**
     * Both this screen and PostStatusFragment listen for the same broadcast action, and each
     * receiver is registered only between its own onResume and onPause.
     */
    private class ProcessAddressResult extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean success = intent.getBooleanExtra("success", false);
            ArrayList<String> addresses = intent.getStringArrayListExtra("results");
            if(success && addresses != null && !addresses.isEmpty()){
                String address = addresses.get(0);
                if(TextUtils.isEmpty(address)){
                    address = "";
                }
                mLocationName = address;
                Log.d(TAG, "location name: "+mLocationName);
                locationLabel.post(new Runnable() {
                    @Override
                    public void run() {
                        locationLabel.setText(mLocationName);
                    }
                });
            } else {
                // On failure the name is cleared, so a save made afterwards reports the point with
                // an empty name.
                mLocationName = "";
                try {
                    throw new UnknownError("!success || addresses==null");
                } catch (UnknownError e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Must be called before the fragment is shown; save and clear check it for null and skip the
     * report if it is missing.
     */
    public void setLocationSetListener(ILocationSet listener) {
        this.listener = listener;
    }
}
