/*
 * Shows a map where the user picks a search center and radius, then opens a route list for that
 * area. The center comes from the first my-location update after setCenterFromMyLocation is set,
 * or from a long press. The radius comes from preferences and a bottom dialog, and drawOnMap
 * redraws the marker, circle and camera from these two values. afterViews creates or reuses the
 * MapFragment, and onMapReady wires the listeners and restores a saved camera. onPause saves the
 * camera and drops the map, so the next afterViews builds a fresh one. The search button stays
 * disabled until a location arrives.
 */
package com.velralia.routes;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.custom.MapFragment;
import com.velralia.notifications.IBackButtonDelegate;
import com.velralia.notifications.NotificationsActivity;
import com.velralia.util.Prefs_;
import com.velralia.util.Tools;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_routes_finder_map)
public class RoutesFinderMapFragment extends Fragment implements
        OnMapReadyCallback, IBackButtonDelegate {
    public static final String TAG = "RoutesFinderMapFragment";

    @FragmentArg
    Boolean burgerize = true;
    @ViewById(R.id.fab)
    ImageButton fab;
    @ViewById(R.id.progressBar2)
    ProgressBar progressBar;
    @ViewById(R.id.tv_location)
    TextView tvRadius;
    @Pref
    Prefs_ prefs;

    /**
     * Search radius in meters; 0 means no limit and turns off the circle and the bounds zoom. It
     * is loaded from preferences in afterInject and written back when a dialog item is picked.
     */
    private int radius = 0;
    private GoogleMap mMap;
    private LayoutInflater mInflater;

    /**
     * Camera saved by onPause when the map is dropped; onMapReady applies it once and clears it.
     */
    private CameraPosition cp;
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    private boolean updateMap = true;
    /**
     * When true, the next my-location update becomes the search center; it starts true, is reset
     * after one update, and is set again by the my-location button.
     */
    private boolean setCenterFromMyLocation = true;
    /**
     * Set by goBack so that callbacks arriving during the exit skip redrawing and do not rebuild
     * the map through afterViews.
     */
    private boolean quitting = false;

    @Click(R.id.fab)
    void onSearch() {
        // Falls back to a location stored in preferences; if neither exists, the click does
        // nothing.
        if (mLastLocation == null)
            mLastLocation = Tools.getLastLocation(prefs);
        if (mLastLocation != null) {
            FragmentTransaction ft = getActivity()
                    .getSupportFragmentManager().beginTransaction();
            // Enter and exit animations for this transaction, plus the pop animations used when
            // back returns here.
            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                    R.anim.slide_in_right, R.anim.slide_out_left);
            // Kept on the back stack, so popping it restores this map fragment.
            ft.addToBackStack("RoutesFinderMapFragment1");
            ft.replace(
                    R.id.container,
                    RoutesListFragment_
                            .builder()
                            .mode(0)
                            .lat(mLastLocation.getLatitude()).lon(mLastLocation.getLongitude())
                            .radius(radius)
                            .burgerize(true).build());
            ft.commit();
        }
    }

    @Click(R.id.tv_location)
    void changeRadius() {
        showRadiusPopup();
    }

    @Override
    public void backButtonOverlord() {
        goBack();
    }

    @OptionsItem(android.R.id.home)
    void goBack() {
        // Set before popping, so callbacks that fire while the fragment is removed already see it;
        // the cast assumes the host activity is NotificationsActivity.
        quitting = true;
        ((NotificationsActivity)getActivity()).burgerArrowTransition(false);
        getActivity().getSupportFragmentManager().popBackStackImmediate();

    }

    private MapFragment mMapFragment;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Restores the camera saved in onPause, clearing cp first so the following drawOnMap chain
        // cannot apply it again.
        if (cp != null) {
            mMap.moveCamera(CameraUpdateFactory
                    .newCameraPosition(cp));
            cp = null;
            drawOnMap();
        }

        mMap.setMyLocationEnabled(true);
        mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {

                // when user clicks my location we want to change the center
                setCenterFromMyLocation = true;

                // Returning true consumes the click, so the map does not move the camera itself;
                // the next location update recenters instead.
                return true;
            }
        });
        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // ignore all unprompted my location updates
                if (setCenterFromMyLocation) {
                    setCenterFromMyLocation = false;

                    fab.setClickable(true);
                    fab.setImageResource(R.drawable.lupka);
                    progressBar.setVisibility(View.GONE);

                    mLastLocation = location;
                    // With a radius set, drawOnMap fits the circle instead, so only the no-limit
                    // case zooms to the position.
                    if (radius == 0) {
                        updateCameraForMyPosition();
                    }
                    if (!quitting)
                        drawOnMap();
                }
            }
        });


        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                // A long press replaces the center with the pressed point, wrapped in a Location
                // so onSearch can read it like a GPS fix.
                mLastLocation = new Location("my");
                mLastLocation.setLatitude(latLng.latitude);
                mLastLocation.setLongitude(latLng.longitude);
                if (!quitting)
                    drawOnMap();
            }
        });

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                // Consuming marker clicks keeps the map from opening info windows or moving to the
                // marker.
                return true;
            }
        });


    }

    /**
     * Redraws the center marker and, for a nonzero radius, a purple circle and a camera fit.
     * clear() removes the previous marker and circle first, so repeated calls never stack
     * overlays. Without a location or a map it falls back to afterViews, which re-creates or
     * reattaches the map.
     */
    private void drawOnMap() {
        if (mLastLocation != null && mMap != null) {
            LatLng myLatLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            mMap.clear();
            mMap.addMarker(new MarkerOptions().position(myLatLng).draggable(false));

            if (radius != 0 && !quitting) {
                mMap.addCircle(new CircleOptions().center(myLatLng).radius(radius)
                                .strokeColor(getResources().getColor(R.color.app_purple))
                                .strokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()))
                                .fillColor(getResources().getColor(R.color.app_purple_transparent))
                );

                // The bounds include the center and points radius meters due east (90) and due
                // west (270). For example, radius 50000 gives points 50 km on either side, so the
                // full circle width fits, with 10 dp of padding converted to pixels.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder
                        .include(myLatLng)
                        .include(
                                SphericalUtil.computeOffset(myLatLng, radius, 90))
                        .include(
                                SphericalUtil.computeOffset(myLatLng, radius, 270));
                LatLngBounds bounds = builder.build();


                CameraUpdate cu = CameraUpdateFactory
                        .newLatLngBounds(
                                bounds,
                                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources()
                                        .getDisplayMetrics())
                        );

                mMap.animateCamera(cu);


            }

        } else if (!quitting) {
            afterViews();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Kept for RadiusAdapter.getView, which inflates the dialog rows.
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Runs after view injection, and again from drawOnMap when the map or the location is missing.
     */
    @AfterViews
    public void afterViews() {
        // until my location arrives the search button stays disabled
        if (setCenterFromMyLocation) {
            // The icon stays cleared while the progress bar shows; the location listener restores
            // the icon and hides the bar.
            fab.setImageDrawable(null);
            fab.setClickable(false);
        } else {
            // A center is already chosen, so only the progress bar is hidden.
            progressBar.setVisibility(View.GONE);
        }

        // mMapFragment is null on the first run and after onPause, so a new map is attached and
        // onMapReady arrives asynchronously; otherwise the existing map is passed directly.
        if (mMapFragment == null) {
            mMapFragment = MapFragment.newInstance();
            mMapFragment.getMapAsync(this);

            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.map_content, mMapFragment)
                    .commit();
        } else {
            onMapReady(mMapFragment.getMap());
        }

        // Integer division shows whole kilometers, so 50000 m gives 50 km; 0 shows the no-limit
        // text.
        String updated = new StringBuilder()
                .append(getString(R.string.radius))
                .append(": ")
                .append((radius > 0) ? (radius / 1000 + " " + getString(R.string.km)) : getString(R.string.no_limit))
                .toString();
        tvRadius.setText(updated);
    }


    @AfterInject
    public void afterInject() {
        // Runs after injection and before views, so afterViews already sees the stored radius.
        radius = prefs.routesDiscoverRadius().get();
    }

    /**
     * The labels are parsed back in onItemClick, so each kilometer label must start with its
     * number followed by a space.
     */
    private ArrayList<String> generateRadiusList() {
        ArrayList<String> result = new ArrayList<String>();
        int[] radiuses = new int[]{10, 50, 100};

        result.add(getString(R.string.no_limit));

        for (int r : radiuses) {
            result.add(r + " " + getString(R.string.km));
        }
        return result;
    }

    private void showRadiusPopup() {
        RadiusAdapter radiusAdapter = new RadiusAdapter(generateRadiusList());
        DialogPlus dialog = DialogPlus.newDialog(getActivity())
                .setGravity(android.view.Gravity.BOTTOM)
                .setCancelable(true)
                .setInAnimation(R.anim.slide_in_bottom)
                .setOutAnimation(R.anim.slide_out_bottom)
                .setContentHolder(new ListHolder())
                .setAdapter(radiusAdapter)
                .setHeader(R.layout.header_radius_dialog)
                .setFooter(R.layout.footer_empty_dialog)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        if (view.getId() == R.id.footer_close_button) {
                            dialog.dismiss();
                        }
                    }
                })
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialogPlus, Object o, View view, int i) {
                        TextView textView = (TextView) view.findViewById(android.R.id.text1);
                        String clickedItem = textView.getText().toString();
                        // Maps the label back to meters: "100 km" splits to "100", giving 100000,
                        // and the no-limit label gives 0.
                        if (clickedItem.equals(getString(R.string.no_limit))) {
                            radius = 0;
                        } else {
                            int km = Integer.valueOf(clickedItem.split(" ")[0]);
                            radius = km * 1000;
                        }

                        // Stored so the next instance starts with this radius via afterInject.
                        prefs.routesDiscoverRadius().put(radius);
                        String updated = new StringBuilder()
                                .append(getString(R.string.radius))
                                .append(": ")
                                .append((radius > 0) ? (radius / 1000 + " " + getString(R.string.km)) : getString(R.string.no_limit))
                                .toString();
                        tvRadius.setText(updated);
                        // Redraws with the new radius, replacing or removing the circle and
                        // refitting the camera.
                        drawOnMap();
                        dialogPlus.dismiss();
                    }
                }).create();
        dialog.show();

    }


    @Override
    public void onResume() {
        super.onResume();
        if (updateMap) {
            updateMap = false;
        }
    }

    private void updateCameraForMyPosition() {
        if (mLastLocation != null && mMap != null) {
            // Zoom 11, no tilt or bearing. Called only from the map's location listener, which can
            // still fire after onPause has dropped mMap.
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(
                            new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude())
                            , 11, 0, 0)
            ));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps a pending camera that has not yet been applied instead of replacing it.
        if (mMap != null && cp == null) {
            cp = mMap.getCameraPosition();
        }
        // Dropping both makes the next afterViews attach a new MapFragment; until onMapReady runs,
        // updateCameraForMyPosition does nothing and drawOnMap routes to afterViews.
        mMap = null;
        mMapFragment = null;
    }

    /**
     * Caches the text1 view of a recycled dialog row.
     */
    public class ViewHolder {
        TextView text;

        public ViewHolder(View v) {
            text = (TextView) v.findViewById(android.R.id.text1);
        }
    }

    /**
     * Lists the radius labels in the bottom dialog; the clicked row's text, not its position,
     * decides the radius.
     */
    public class RadiusAdapter extends BaseAdapter {
        ArrayList<String> items;

        public RadiusAdapter(ArrayList<String> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public String getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates and tags a holder only for new rows; recycled rows reuse their stored
            // holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_radius_dialog, parent, false);
                ViewHolder holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.text.setText(getItem(position));
            return convertView;
        }
    }
}
