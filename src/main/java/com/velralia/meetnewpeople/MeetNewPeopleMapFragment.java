/*
 * Shows nearby people's statuses as markers on a Google map and refetches them whenever the user
 * moves the map. The location client is built in onCreate and connected in onStart. afterViews
 * adds a map fragment whose onMapReady wires the camera, location and marker listeners. Moving the
 * camera changes the shared center (mLastLocation) and radius, which getStatuses sends to the
 * server, and drawPeopleOnMap turns the reply into markers. onPause saves the camera in cp and
 * drops the map, and any later callback that finds the map gone with cp set calls afterViews to
 * rebuild it.
 */
package com.velralia.meetnewpeople;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.custom.MapFragment;
import com.velralia.model.Status;
import com.velralia.model.Wall;
import com.velralia.network.api.GetRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.notifications.CommentsListFragment_;
import com.velralia.notifications.IBackButtonDelegate;
import com.velralia.notifications.MessageHolder;
import com.velralia.notifications.NotificationsActivity;
import com.velralia.team.AddNewFriendsActivity_;
import com.velralia.util.Tools;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;

@OptionsMenu({R.menu.menu_team_invite})
@EFragment(R.layout.fragment_meet_new_people)
public class MeetNewPeopleMapFragment extends Fragment implements OnMapReadyCallback, IBackButtonDelegate {

    // Also used as the back-stack name when the comments screen is opened from the popup.
    public static final String TAG = MeetNewPeopleMapFragment.class.getSimpleName();
    // Last status list from the server. It is replaced on each successful response and redrawn by
    // onMapReady when the map is rebuilt.
    ArrayList<Status> mResults;
    private GoogleMap mMap;
    private MapFragment mMapFragment;
    private Location mLastLocation;
    private GoogleApiClient mGoogleApiClient;
    // Camera saved in onPause and restored once in onMapReady, then cleared. A null mMap with a
    // non-null cp means the map has to be recreated.
    private CameraPosition cp;
    private LayoutInflater mInflater;
    // Search radius in meters, sent to the server and used for the circle. The 50000 (50 km)
    // default holds until the first user camera move.
    private int radius = 50000;
    // Stays true until a location fix has centered the camera and started a fetch. The my-location
    // button sets it back to true so the next fix does this again.
    private boolean firstLocationUpdate = true;

    private boolean showCircleRange = false;
    private LatLng mLastCenter = null;
    private ArrayList<Marker> markers;
    // Set just before the programmatic bounds fit, so the camera change it causes does not start
    // another fetch and redraw cycle.
    private boolean automaticCameraMove = false;

    @AfterViews
    public void afterViews() {
        // afterViews is also called from map callbacks after a pause, so it only works while the
        // fragment is attached.
        if (isAdded()) {
            // onPause nulls mMapFragment, so after a pause a new map fragment is created and the
            // map comes back through getMapAsync.
            if (mMapFragment == null) {
                mMapFragment = MapFragment.newInstance();
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.map_content, mMapFragment).commit();
                mMapFragment.getMapAsync(this);
            } else {
                onMapReady(mMapFragment.getMap());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Retained fields such as mResults and cp survive a configuration change, so the map can
        // be redrawn without fetching again.
        setRetainInstance(true);
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        buildGoogleApiClient();
    }

    @OptionsItem(R.id.invite_via_fb)
    void inviteViaFb() {
        AddNewFriendsActivity_.intent(getActivity()).actionMode(0).start();
        getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onConnected below only fires after this connect. It fires again on each start, but
        // firstLocationUpdate limits the recentering.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the camera only if no saved position is still waiting, so an earlier one that has
        // not been restored is kept.
        if (mMap != null && cp == null)
            cp = mMap.getCameraPosition();
        // Nulling the map is the signal the callbacks check to decide whether to rebuild it
        // through afterViews.
        mMap = null;
        mMapFragment = null;
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        // Centers and fetches only once. If the map is not ready or no last
                        // location exists, the flag is restored so that a later connect or the
                        // map's own location fix can do it.
                        if (firstLocationUpdate) {
                            firstLocationUpdate = false;
                            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                            if (mMap != null && mLastLocation != null) {
                                // Zoom 11 with tilt and bearing 0, the same camera used in
                                // onMapReady and onMyLocationChange.
                                mMap.animateCamera(
                                        CameraUpdateFactory.newCameraPosition(
                                                new CameraPosition(
                                                        new LatLng(
                                                                mLastLocation.getLatitude(),
                                                                mLastLocation.getLongitude()),
                                                        11,
                                                        0,
                                                        0)));
                                getStatuses();
                            } else firstLocationUpdate = true;
                        }

                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {

                    }
                })
                .addApi(LocationServices.API)
                .build();
    }

    @OptionsItem(android.R.id.home)
    void goBack() {
        ((NotificationsActivity) getActivity()).burgerArrowTransition(false);
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    @Override
    public void backButtonOverlord() {
        goBack();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (cp != null) {
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
            cp = null;
        }

        // Retained results are redrawn as they are. Otherwise a fetch starts only if a center is
        // already known, because getRequestUrl reads mLastLocation.
        if (mResults != null && mResults.size() > 0)
            drawPeopleOnMap();
        else if (mLastLocation != null) {
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()), 11, 0, 0)));
            getStatuses();
        }

        mMap.setMyLocationEnabled(true);

        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                // The first fix from the map's location layer centers the map and fetches, unless
                // the connection callback already did so.
                if (firstLocationUpdate) {
                    // Rebuilds the map when it was dropped by onPause instead of using the null
                    // mMap.
                    if (mMap == null && cp != null)
                        afterViews();
                    else {
                        firstLocationUpdate = false;
                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), 11, 0, 0)));
                        mLastLocation = location;
                        getStatuses();
                    }
                }
            }
        });

        mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {

            @Override
            public boolean onMyLocationButtonClick() {
                boolean ret = true;
                // With the map gone it consumes the click and rebuilds the map. Otherwise it
                // returns false, so the default recentering runs, and it arms the next location
                // fix to fetch again.
                if (mMap == null && cp != null)
                    afterViews();
                else {
                    firstLocationUpdate = true;
                    ret = false;
                }
                return ret; // false - default action (animation based on the location) + this listener
            }

        });

        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (mMap == null && cp != null)
                    afterViews();
                else {
                    // Skips only the single change caused by the bounds fit in drawPeopleOnMap,
                    // then user moves fetch again.
                    if (automaticCameraMove) {
                        automaticCameraMove = false;
                    } else {
                        // Both points sit at the mid latitude, on the east and west edges of the
                        // visible region.
                        LatLngBounds curScreen = mMap.getProjection().getVisibleRegion().latLngBounds;

                        // Search radius is half the visible width measured at the vertical center
                        Location location = new Location("left");
                        location.setLongitude(curScreen.northeast.longitude);
                        location.setLatitude((curScreen.northeast.latitude + curScreen.southwest.latitude)*0.5);
                        Location location_two = new Location("right");
                        location_two.setLongitude(curScreen.southwest.longitude);
                        location_two.setLatitude((curScreen.northeast.latitude + curScreen.southwest.latitude)*0.5);

                        LatLng l = new LatLng(
                                (curScreen.northeast.latitude + curScreen.southwest.latitude)*0.5,
                                (curScreen.northeast.longitude + curScreen.southwest.longitude)*0.5);
                        // distanceTo gives meters. The cast applies before the division, so
                        // 20001.7 m becomes 20001 and then 10000 by integer division.
                        float disef = location.distanceTo(location_two);
                        radius = (int) disef / 2;
                        // The screen center becomes the search center for the request and for the
                        // circle in drawPeopleOnMap.
                        mLastLocation = new Location("center");
                        mLastLocation.setLatitude(l.latitude);
                        mLastLocation.setLongitude(l.longitude);
                        // clear() removes the old circle, and the new one marks the area that will
                        // be searched.
                        if (showCircleRange) {
                            mMap.clear();
                            mMap.addCircle(new CircleOptions()
                                    .center(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()))
                                    .radius(radius)
                                    .strokeColor(getResources().getColor(R.color.app_pink)));
                        }

                        // Every camera move made by the user starts a new request for the current
                        // center and radius.
                        getStatuses();
                    }
                }
            }
        });

        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Log.d(this.getClass().getSimpleName(), "MarkerClickListener() - START");
                Log.d(this.getClass().getSimpleName(), "marker.getSnippet()" + marker.getSnippet());
                // The snippet holds the whole Status as JSON, written in drawPeopleOnMap. A parse
                // failure is swallowed and no popup appears.
                if (marker.getSnippet() != null)
                    try {
                        Gson gson = new Gson();
                        Status s = gson.fromJson(marker.getSnippet(), Status.class);
                        showPopup(s);
                    } catch (Exception e) {
                    }
                Log.d(this.getClass().getSimpleName(), "MarkerClickListener() - END");
                // Returning true consumes the click, so the map's default marker action does not
                // run.
                return true;
            }
        });

    }

    // Needs mLastLocation to be set, because getRequestUrl reads it. Every caller sets or checks
    // it first.
    private void getStatuses() {
        Type statusListType = new TypeToken<List<Status>>() {
        }.getType();
        GetRequest req = new GetRequest(getRequestUrl(), getActivity());
        spiceManager.execute(req, new WeBikeResponse<List<Status>>(getActivity(), statusListType) {
            @Override
            public void handleRequestResult() {
                // A failed or errored request leaves the previous results and markers in place.
                mResults = (ArrayList<Status>) getResponse();
                drawPeopleOnMap();
            }

            @Override
            public void handleRequestError(String failureMessage) {
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                super.onRequestFailure(spiceException);
            }
        });
    }

    private void drawPeopleOnMap() {
        // With the map gone it rebuilds it, and onMapReady then redraws from mResults. An empty
        // result list leaves the existing markers untouched.
        if (mMap == null && cp != null)
            afterViews();
        else if (mResults != null && mResults.size() > 0 && mMap != null) {
            // Drops all markers and the circle, so the circle is drawn again below and the markers
            // list is rebuilt to match.
            mMap.clear();
            if (markers == null)
                markers = new ArrayList<Marker>();
            else markers.clear();
            if (showCircleRange)
                mMap.addCircle(new CircleOptions()
                        .center(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()))
                        .radius(radius)
                        .strokeColor(getResources().getColor(R.color.app_pink)));

            Gson gson = new Gson();
            for (Status s : mResults) {
                // Each status needs a nested location with lat and lng, otherwise the loop stops
                // on a null.
                LatLng loc = new LatLng(s.getStatus().getLocation().getLat(), s.getStatus().getLocation().getLng());
                Marker m = mMap.addMarker(new MarkerOptions()
                        .draggable(false)
                        .position(loc)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pinezka_findfriends))
                        .snippet(gson.toJson(s)));
                markers.add(m);
            }
            // The fit runs only for two or more markers. The bounds also include the search center
            // so it stays in view.
            if (markers != null && markers.size() > 1) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Marker marker : markers) {
                    builder.include(marker.getPosition());
                }
                builder.include(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
                LatLngBounds bounds = builder.build();
                // The padding is 40 dp converted to pixels, which is 80 px at a density of 2.0.
                final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()));
                automaticCameraMove = true;
                // The fit needs the map's size, so it waits until the view is laid out; by then
                // the map may be gone (paused).
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mMap != null)
                            mMap.animateCamera(cu);
                    }
                });
            }
        }
    }

    private String getRequestUrl() {
        String url = "/statuses";
        // For a center at 52.1, 21.0 and a radius of 10000 this gives
        // "/statuses/status/lat:52.1/lng:21.0/radius:10000", before the thumbnail size suffix.
        url += "/status/lat:%lat/lng:%lng/radius:%radius".replace("%lat", String.valueOf(mLastLocation.getLatitude())).replace("%lng", String.valueOf(mLastLocation.getLongitude())).replace("%radius", String.valueOf(radius));
        url += Tools.thumbSize(getResources().getDimension(R.dimen.profile_small));
        return url;
    }

    private void showPopup(final Status status) {
        Log.d(this.getClass().getSimpleName(), "showPopup() - START");
        String tmp;
        try {
            // If the deadline cannot be parsed, the raw deadline string is shown after the "valid
            // until" label.
            tmp = Tools.formatToYesterdayOrToday(status.getStatus().getDeadline(), getActivity());
        } catch (ParseException e) {
            e.printStackTrace();
            tmp = getString(R.string.valid_until) + ": " + status.getStatus().getDeadline();
        }
        new MaterialDialog.Builder(getActivity())
                .title(status.getFullName())
                .content(status.getStatus().getText() + "\n" + tmp)
                .negativeText(getString(android.R.string.cancel))
                .positiveText(getString(R.string.reply))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        MessageHolder m = new MessageHolder(new Wall());
                        // The comments screen is opened for the status's notification id, wrapped
                        // in an otherwise empty Wall.
                        m.getWall().setId(status.getStatus().getNotification().getId());
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
                        // Added to the back stack under TAG so that Back returns to this map. The
                        // map rebuilds from cp, because onPause dropped it.
                        ft.addToBackStack(MeetNewPeopleMapFragment.TAG);
                        ft.replace(R.id.container,
                                CommentsListFragment_.builder()
                                        .messageHolder(m)
                                        .noBurgerOnBack(true)
                                        .showHeaderAfterCommentsDownloaded(true)
                                        .build());
                        ft.commit();
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                    }
                })
                .show();
        Log.d(this.getClass().getSimpleName(), "showPopup() - END");
    }
}
