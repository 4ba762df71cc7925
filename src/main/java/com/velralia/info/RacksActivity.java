/*
 * Shows bike racks as markers on a map, backed by a local ORMLite table that is refreshed from the
 * server at most once per day. afterInject loads the stored racks into mResults, shows a blocking
 * progress dialog only when that table is empty, and starts downloadRacks on a background thread.
 * afterViews attaches the map fragment, whose readiness calls onMapReady. mResults is shared by
 * the map, the info-window adapter and the click listener, because each marker's title holds its
 * index in that list.
 */
package com.velralia.info;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.velralia.R;
import com.velralia.custom.Activity;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.Bikerack;
import com.velralia.model.City;
import com.velralia.model.State;
import com.velralia.network.api.GetRequest;
import com.velralia.util.DateUtils;
import com.velralia.util.Prefs_;
import com.velralia.util.Tools;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.activity_toolbar_frame)
public class RacksActivity extends Activity implements OnMapReadyCallback {
	private static final String TAG = RacksActivity.class.getSimpleName();
	private GoogleMap map;
	private List<Bikerack> mResults;
	private MaterialDialog progressDialog;
	
	@Pref Prefs_ prefs;
	@OrmLiteDao(helper = OrmDbHelper.class) Dao<Bikerack, Integer> rackDao;
	@OrmLiteDao(helper = OrmDbHelper.class) Dao<City, Integer> cityDao;
	@OrmLiteDao(helper = OrmDbHelper.class) Dao<State, Integer> stateDao;
	
	@AfterInject
	void afterInject(){
		try {
			// Reads every stored rack; these are drawn as soon as the map is ready, so cached
			// racks appear without waiting for the network.
			mResults = rackDao.queryForAll();
		} catch (SQLException e) {
			Log.w(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
		}
		// An empty table means there is nothing to show yet, so the user waits behind a dialog
		// that cannot be cancelled; with cached racks the refresh runs silently.
		if (mResults.size() == 0) {
			progressDialog = new MaterialDialog.Builder(this)
	        .title(R.string.info_bikeracks)
	        .content(R.string.please_wait_bikeracks_download)
	        .cancelable(false)
	        .progress(true, 0)
	        .build();
			progressDialog.show();
		}
		// Returns at once because the work runs on a background thread; the dialog is dismissed
		// through hideProgress when that work ends.
		downloadRacks();
	}
	
	@SuppressLint("ResourceAsColor") @AfterViews
	void afterViews() {
		setupToolbar(true, R.string.info_bikeracks);
		setToolbarResColor(R.color.orange_new);
        GoogleMapOptions g = new GoogleMapOptions();
        // The map opens on the fixed position from Tools at zoom 5.5, before any marker is placed.
        g.camera(CameraPosition.fromLatLngZoom(Tools.getPolandPositionLatLng(), 5.5f));
		
		SupportMapFragment mapFragment = SupportMapFragment.newInstance(g);
		// getMapAsync calls onMapReady on the main thread once the map exists; the fragment is
		// attached to R.id.container in the next step.
		mapFragment.getMapAsync(this);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, mapFragment).commit();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap; 
		// Each marker's title is its index in mResults as a string, for example "2" for the third
		// rack; getInfoContents and the click listener parse it back, so markers must be rebuilt
		// whenever mResults changes.
		for(int i=0; i<mResults.size(); i++) {
			LatLng latLng = new LatLng(mResults.get(i).getLocation().getLat(),mResults.get(i).getLocation().getLon());
			googleMap.addMarker(new MarkerOptions()
			.position(latLng)
			.title(""+i)
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.pinezka_stojak)));
		}
		googleMap.setInfoWindowAdapter(new PopupAdapter());
		googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener(){
			@Override
			public void onInfoWindowClick(Marker marker) {
				// Opens the details screen for the rack whose list index is stored in the marker
				// title.
				RackDetailsActivity_
				.intent(RacksActivity.this)
				.bikerack(mResults.get(Integer.parseInt(marker.getTitle())))
				.start();
			}});
	}
	
	@Background
	void downloadRacks() {
		// The date of the last successful refresh; without one, the fixed fallback date is sent,
		// so the first run asks for data since that date.
		String lastUpdate = prefs.lastRacksUpdate().getOr("1987-01-11");
		// Skips the network when a refresh already succeeded today.
		if(!lastUpdate.equals(DateUtils.getCurrentDate())) {
			try {
				// Both requests send the last update date in the path.
				JSONObject res = new GetRequest("/bikeracks/" + "date:" + lastUpdate, getApplicationContext(), false).loadDataFromNetwork();
				JSONObject res2 = new GetRequest("/locations/" + "date:" + lastUpdate, getApplicationContext(), false).loadDataFromNetwork();
				
				JSONObject locations = res2.getJSONObject("result");
				JSONArray states = locations.getJSONArray("states");
				JSONArray cities = locations.getJSONArray("cities");

				Type type2 = new TypeToken<List<City>>() {}.getType();
				Type type3 = new TypeToken<List<State>>() {}.getType();
				Type type4 = new TypeToken<List<Bikerack>>() {}.getType();
				List<City> cityList = new Gson().fromJson(cities.toString(), type2);
				List<State> stateList = new Gson().fromJson(states.toString(), type3);
				List<Bikerack> rackList = new Gson().fromJson(res.getJSONArray("result").toString(), type4);
				
				// If any list parses as null, nothing is stored and the date is not saved, so a
				// later run asks again.
				if(rackList == null || cityList == null || stateList == null) return;
				
				for (Bikerack r : rackList) {
					// createOrUpdate inserts or updates by id, so records stored by an earlier
					// refresh are updated rather than duplicated.
					rackDao.createOrUpdate(r);
				}
				for (City city : cityList) {
					cityDao.createOrUpdate(city);
				}
				for (State state : stateList) {
					stateDao.createOrUpdate(state);
				}
			
				// Saved only after all three writes, so an exception above leaves the old date and
				// the next run repeats the request.
				prefs.edit().lastRacksUpdate().put(DateUtils.getCurrentDate()).apply();
				
				// mResults is replaced by every rack now in the database, re-read after the writes.
				if (rackList.size() > 0) {
					racksDownloaded(rackDao.queryForAll());
				}
			} catch (Exception e) {
				// Any network, parse or database error is only logged; the map keeps the racks
				// read in afterInject.
				Log.e(TAG, "Racks download failure");
			}
		}
		hideProgress();
	}
	
	@UiThread
	void hideProgress() {
		// progressDialog is null when racks were already cached, since afterInject builds it only
		// for an empty table.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	@UiThread
	void racksDownloaded(List<Bikerack> results) {
		// If the map is not ready yet, onMapReady draws these later.
		mResults = results;
		if(map != null) {
			// Clearing first keeps onMapReady from stacking a second set of markers whose titles
			// would index the old list.
			map.clear();
			onMapReady(map);
		}
	}
	
	
	public class PopupAdapter implements GoogleMap.InfoWindowAdapter {
		@Override
		public View getInfoWindow(Marker marker) {
			// Returning null lets the map draw its default frame around the view from
			// getInfoContents.
			return null;
		}
		@Override
		public View getInfoContents(Marker marker) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View popup = inflater.inflate(R.layout.view_bikerack_marker, null, false);
			TextView tv = (TextView) popup.findViewById(R.id.tv_name);
			// The layout's picture view is hidden, so only the rack name shows.
			popup.findViewById(R.id.iv_pic).setVisibility(View.GONE);
			int i = Integer.parseInt(marker.getTitle());
			tv.setText(mResults.get(i).getName());
			return popup;
		}
	}
}
