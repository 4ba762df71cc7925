/*
 * Shows a workout map with the planned route, the track ridden so far and a strip of small
 * counters. afterViews adds the counters child fragment and, through mapAdd, a map fragment whose
 * getMapAsync later calls onMapReady, which stores the map and draws whatever route and timer data
 * already exist. While resumed the fragment is registered on the Otto bus, so each
 * EventWorkoutTimer stores the timer and calls updateMap, which refreshes the counters, recenters
 * the camera when following and extends the track polyline. mLatLngList mirrors the timer path as
 * LatLng points, so later updates only convert the new points.
 */
package com.velralia.tracker;

import android.content.BroadcastReceiver;
import android.location.Location;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.weldatro.Otto.Events.Visibility.EventVisibilityWorkoutMap;
import com.weldatro.Otto.Events.Workout.EventWorkoutTimer;
import com.weldatro.Otto.Otto;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.otto.Subscribe;
import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.custom.TouchableWrapper;
import com.velralia.custom.TrackingMapFragment;
import com.velralia.model.Route;
import com.velralia.util.MapHelper;
import com.velralia.util.Prefs_;
import com.velralia.util.Timer;
import com.velralia.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_control_map)
public class CounterMapFragment extends Fragment implements
        OnMapReadyCallback, TouchableWrapper.UpdateMapAfterUserInteraction {

    private static final String TAG = CounterMapFragment.class.getSimpleName();

    // xml
    @ViewById(R.id.btn_follow_location)
    ImageButton btnFollow;
    @ViewById(R.id.btn_map_type)
    ImageButton btnMapType;
    @ViewById(R.id.map_content)
    View mapContent;

    /**
     * Set as a fragment argument; may be null, in which case no planned route is drawn.
     */
    @FragmentArg
    Route routeToTrack;
    @Pref
    CounterPrefs_ prefs;

    // location and map
    private BroadcastReceiver receiver;
    private SupportMapFragment fragmentMap;
    GoogleMap map;
    CameraPosition mCameraPosition;
    private ArrayList<LatLng> mLatLngList;
    private Polyline mRoutePolyline;
    private Polyline mTrackPolyline;
    /**
     * Starting zoom, used only for the first camera move in updateMap; while following it tracks
     * the user's zoom gestures.
     */
    private float zoomLevel = 14.0f;
    /** Czy mapa ma nie podążać za nami i nie ustawiać się w centrum */
    boolean mDoNotFollow = true;
    private SmallCountersFragment smallCounters;
    DisplayMetrics metrics;

    // stoper
    private Timer mTimer;

    // CONTROLLERS

    @Click(R.id.btn_follow_location)
    void followLocation() {
        // Starts true, but updateMap switches it off on the first position fix, so the first press
        // after that turns following off.
        mDoNotFollow = !mDoNotFollow;
        btnFollow.setImageResource(mDoNotFollow ? R.drawable.map_nie_sledz : R.drawable.map_sledz);
    }
	
	@Click(R.id.btn_map_type)
    void changeMapType() {
		
        // Only toggles between normal and satellite; any other map type leaves the map and the
        // icon unchanged.
        int mapType = fragmentMap.getMap().getMapType(); 
        if (mapType == GoogleMap.MAP_TYPE_NORMAL) {
        	fragmentMap.getMap().setMapType(GoogleMap.MAP_TYPE_SATELLITE); 
        	btnMapType.setImageResource(R.drawable.map_satelita);
        } else if (mapType == GoogleMap.MAP_TYPE_SATELLITE) {
        	fragmentMap.getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
        	btnMapType.setImageResource(R.drawable.map_zwykla);
        } 
    }
	
	@Click(R.id.btn_map_back)
    void mapBack() {
        // CHANGE FRAGMENT
		TrackingActivity activity = (TrackingActivity)getActivity();
		// Returns the activity's static pager to its first page.
		TrackingActivity.mViewPager.setCurrentItem(0);
       
    }
	// INIT
	
	@AfterViews
    void afterViews() {

		// load map only if it is not loaded yet
		if (map == null || fragmentMap == null) {
			// Mode 2 is passed to the counters fragment; updateMap fills its three counter
			// layouts.
			smallCounters = SmallCountersFragment_.builder().mode(2).build();
			getChildFragmentManager().beginTransaction().replace(R.id.fragment_map_counters, smallCounters).commit();
            mapAdd();
        }
		
	}

    // END INIT

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Enables my location, draws the planned route and the current track
     * and listens for camera changes.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        Log.d(TAG, "onMapReady");
        map = googleMap;
        map.setMyLocationEnabled(true);
        // Timer events that arrive before the map is ready skip all drawing in updateMap, so the
        // route and the last stored timer's track are drawn here once.
        drawRoute();
        drawMyTrack();
        
        // USTAWIANIE ZOOM'U JAK CAMERA CHANGE
        GoogleMap.OnCameraChangeListener mOnCameraChangeListener = new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Zoom changes are remembered only while following, and only the first camera move
                // in updateMap reads them.
                if (!mDoNotFollow) {
                    zoomLevel = cameraPosition.zoom;
                }
            }
        };
        map.setOnCameraChangeListener(mOnCameraChangeListener);
        
    }

    public void updateMap(Timer timer) {

        // getResources and the child counters fragment need the fragment to be attached, so
        // detached updates are dropped.
        if(isAdded()) {
            if (timer != null) {
                // The same timer goes to all three counter slots; which value each slot shows is
                // decided inside SmallCountersFragment.
                smallCounters.displayCounter(timer, R.id.layout_counter1);
                smallCounters.displayCounter(timer, R.id.layout_counter2);
                smallCounters.displayCounter(timer, R.id.layout_counter3);
            }

            // Camera and polyline work needs both a ready map and at least one recorded position.
            if (map != null && timer != null && timer.getLastPathPoint() != null) {

                LatLng currentPosition = new LatLng(timer.getLastPathPoint().getLatitude(), timer
                        .getLastPathPoint().getLongitude());

                // On the first fix the camera jumps without animation to the position at zoomLevel
                // (14 unless changed), and following is switched on whatever the button state was.
                if (mCameraPosition == null) {
                    mDoNotFollow = false;
                    mCameraPosition = new CameraPosition(currentPosition, zoomLevel, 0, 0);
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
                }

                // SET USER FOLLOW PREFERENCES
                if (!mDoNotFollow) {

                    // Keeps the user's current zoom, tilt and bearing and only moves the centre to
                    // the newest point.
                    CameraPosition mapPosition = map.getCameraPosition();
                    mCameraPosition = new CameraPosition(currentPosition, mapPosition.zoom,
                            mapPosition.tilt, mapPosition.bearing);
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));

                }

                /* tracking route */
                if (routeToTrack != null) {

                    // The planned route is rebuilt on every timer event in the same way as
                    // drawRoute: each path entry is read as [latitude, longitude].
                    int trackLine = getResources().getColor(R.color.map_tracking_route);
                    ArrayList<double[]> trackPath = routeToTrack.getPath();

                    List<LatLng> trackPointList = new ArrayList<>();

                    for (double[] p : trackPath) {
                        LatLng tmpLatLng = new LatLng(p[0], p[1]);
                        trackPointList.add(tmpLatLng);
                    }

                    if (mRoutePolyline != null) {
                        mRoutePolyline.remove();
                    }

                    mRoutePolyline = map.addPolyline(new PolylineOptions()
                            .addAll(trackPointList)
                            .width(4)
                            .color(trackLine)
                            .geodesic(false));

                }

                /* current track */
                if (timer != null) {

                    int lineColor = getResources().getColor(R.color.map_route);
                    ArrayList<double[]> path = timer.getPath();

                    // pobieranie z androida
                    if (metrics == null) {
                        metrics = getResources().getDisplayMetrics();
                    }

                    // duzy auktualizacje

                    if (mLatLngList == null) {

                        // tworzy cala dlugosc sciezki
                        mLatLngList = new ArrayList<>();
                        for (double[] p : path) {
                            LatLng tmpLatLng = new LatLng(p[0], p[1]);
                            mLatLngList.add(tmpLatLng);
                        }

                        // rysuje sciezke jak je stworzylo albo robi nowa
                        if (mTrackPolyline != null) {
                            // An existing polyline is handed to MapHelper.drawPath and the field
                            // keeps it; only when there is none is the returned polyline stored.
                            MapHelper.drawPath(map, mLatLngList, lineColor, 2, metrics, mTrackPolyline);
                        } else {
                            mTrackPolyline = MapHelper.drawPath(map, mLatLngList, lineColor, 2, metrics, null);
                        }

                    } else {

                        // dodaje nowe punkty do listy sciezek
                        ArrayList<LatLng> pointsToAdd = new ArrayList<>();
                        // Example: the list holds 10 points and the path 13, so path indices 10 to
                        // 12 are added; if the path is not longer than the list, nothing is added.
                        for (int i = mLatLngList.size(); i < path.size(); i++) {
                            pointsToAdd.add(new LatLng(path.get(i)[0], path.get(i)[1]));
                        }

                        mLatLngList.addAll(pointsToAdd);

                        // rysuje sciezke jak je stworzylo albo robi nowa
                        if (mTrackPolyline != null) {
                            MapHelper.drawPath(map, mLatLngList, lineColor, 2, metrics, mTrackPolyline);
                        } else {
                            mTrackPolyline = MapHelper.drawPath(map, mLatLngList, lineColor, 2, metrics, null);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onUpdateMapAfterUserInteraction() {
        // nie używane
    }

    /**
     * Rysuje plan trasy do przejechania.
     */
    private void drawRoute() {

        // Converts the route's [latitude, longitude] pairs into a 4-pixel, non-geodesic polyline
        // and removes any previous route line first, so at most one is shown.
        if (routeToTrack != null) {

            int trackLine = getResources().getColor(R.color.map_tracking_route);
            ArrayList<double[]> trackPath = routeToTrack.getPath();

            List<LatLng> trackPointList = new ArrayList<>();

            for (double[] p : trackPath) {
                LatLng tmpLatLng = new LatLng(p[0], p[1]);
                trackPointList.add(tmpLatLng);
            }

            if (mRoutePolyline != null) {
                mRoutePolyline.remove();
            }

            mRoutePolyline = map.addPolyline(new PolylineOptions()
                    .addAll(trackPointList)
                    .width(4)
                    .color(trackLine)
                    .geodesic(false));
        }
    }

    /**
     * Rysuje przejechana trase
     */
    private void drawMyTrack() {

        // rysowanie
        Timer timer = mTimer;

        // Needs a stored timer with at least one point; before the first timer event nothing is
        // drawn and updateMap builds the track later.
        if (timer != null && timer.getPath() != null && timer.getPath().size() > 0) {

            int lineColor = getResources().getColor(R.color.map_route);

            // pobieranie z androida
            if (metrics == null) {
                metrics = getResources().getDisplayMetrics();
            }

            // tworzy cala dlugosc sciezki
            mLatLngList = new ArrayList<>();
            for (double[] p : timer.getPath()) {
                LatLng tmpLatLng = new LatLng(p[0], p[1]);
                mLatLngList.add(tmpLatLng);
            }

            if (mTrackPolyline != null) {
                // Removes the old line before drawing a new one, whereas updateMap hands the
                // existing line back to MapHelper.
                mTrackPolyline.remove();
            }

            mTrackPolyline = MapHelper.drawPath(map, mLatLngList, lineColor, 2, metrics, null);

        }
    }

    // OTTO
    @Subscribe
    public void onEventWorkoutTimer(EventWorkoutTimer event) {

        if (event != null) {
            // Kept so drawMyTrack can draw the track when the map becomes ready after this event.
            mTimer = event.getmTimer();
            updateMap(mTimer);
        }
    }
	
	/* MAP */
    public void mapAdd() {

        if (fragmentMap == null) {

            // Starts the camera at the last saved location at zoom 22 when one exists, otherwise
            // with the map's default camera.
            Location last = Tools.getLastLocation(new Prefs_(getActivity()));
            LatLng latLng = null;

            if (last != null) {
                latLng = new LatLng(last.getLatitude(), last.getLongitude());
            }

            if (latLng != null) {
                GoogleMapOptions options = new GoogleMapOptions();
                options.camera(CameraPosition.fromLatLngZoom(latLng, 22));
                fragmentMap = TrackingMapFragment.newInstance(options);
            } else {
                fragmentMap = TrackingMapFragment.newInstance();
            }

            // add map to view
            getChildFragmentManager().beginTransaction().add(R.id.map_content, fragmentMap).commit();
            // Forces the add to finish now so the map fragment is attached before getMapAsync is
            // called on it.
            getChildFragmentManager().executePendingTransactions();

            // when map is ready trigger onMapReady method
            fragmentMap.getMapAsync(this);

        }
    }

    public void mapRemove() {

        if (fragmentMap != null) {
            getChildFragmentManager().beginTransaction().remove(fragmentMap).commit();
        }

        // Clearing both references lets the next afterViews pass its guard and build a fresh map.
        fragmentMap = null;
        map = null;

        Log.d(TAG, "mapRemove");

    }

    // Otto
    @Subscribe
    public void onEventVisibilityWorkoutMap(EventVisibilityWorkoutMap event) {
    }
	
	// LIFECYCLE
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Timer events are received only between onResume and onPause; because the path is
        // compared by size, points recorded while paused are added on the next event.
        Otto.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        Otto.getInstance().unregister(this);
    }

}
