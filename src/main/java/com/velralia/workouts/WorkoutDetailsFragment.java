/*
 * Shows one workout's saved figures (distance, speed, duration, calories, note, date, mood) and
 * draws its path and points of interest on a child map that slides between a collapsed strip and
 * full view. afterViews fills the labels from the workout argument, adds or reuses the map
 * fragment, and collapses the map once the host has been laid out; onMapReady then hands the path
 * and POIs to PoiHelper. Zoom changes add or remove distance markers, tracked by
 * isDistanceMarkersDrawn and markerArrayList. Editing the note changes the label at once, posts it
 * to the server, and restores the old text if the request fails, while noteDialog blocks a second
 * edit until the first finishes.
 */
package com.velralia.workouts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.j256.ormlite.dao.Dao;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.custom.MapFragment;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.PostWorkoutUpdate;
import com.velralia.model.Workout;
import com.velralia.network.NetworkTools;
import com.velralia.network.api.PostRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.routes.PoiHelper;
import com.velralia.util.MapHelper;
import com.velralia.util.Prefs_;
import com.velralia.util.Tools;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 
 * Workout details fragment displays workout summary and its route on a map.
 * 
 * 
 */
@EFragment(R.layout.fragment_workout_details)
public class WorkoutDetailsFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnCameraChangeListener {
	
	/**
	 * Values carried in the mode fragment argument.
	 */
	public static final int MODE_VIEW = 1;
	public static final int MODE_WORKOUT = 2;

	private static final String TAG = WorkoutDetailsFragment.class.getSimpleName();

	/**
	 * Map states flipped by animateMapView; state starts collapsed to match the collapse that runs
	 * after the first layout.
	 */
	static final int MAP_COLAPSED = 0;
	static final int MAP_EXPANDED = 1;
	int state = MAP_COLAPSED;
	/**
	 * True while distance markers are on the map, so onCameraChange adds them once when zooming in
	 * past 12 and removes them once when zooming back out.
	 */
	boolean isDistanceMarkersDrawn = false;
	boolean isTrackDrawn = false;

	// map interface
	private GoogleMap mGoogleMap;
	private MapFragment mMapFragment;
	/**
	 * Markers returned by MapHelper.addDistanceMarkers, kept so each can be removed when the zoom
	 * drops to 12 or below.
	 */
	ArrayList<Marker> markerArrayList;

	/**
	 * Workout being shown, read from the arguments bundle under key "w" before views are bound;
	 * the methods here dereference it without a null check.
	 */
	@FragmentArg
	Workout w;

	@FragmentArg
	int mode;

	@Pref
	Prefs_ prefs;

	@OrmLiteDao(helper = OrmDbHelper.class, model = Workout.class)
	Dao<Workout, Integer> workoutDao;

	@ViewById(R.id.map_host)
	RelativeLayout mMapHost;

	@ViewById(R.id.btn_toggle_map)
	ImageView ivToggleMap;

	@ViewById(R.id.btn_map_type)
	ImageView mBtnTogleMapType;

	@ViewById(R.id.map_below)
	LinearLayout mMapBelow;

	@ViewById(R.id.map_dock)
	LinearLayout mMapDock;

	@ViewById(R.id.tv_distance)
	TextView tvDistance;

	@ViewById(R.id.tv_speed)
	TextView tvSpeed;

	@ViewById(R.id.tv_cal)
	TextView tvCal;

	@ViewById(R.id.tv_duration)
	TextView tvDuration;

	@ViewById(R.id.tv_note)
	TextView tvNote;

	@ViewById(R.id.tv_date)
	TextView tvDate;

	@ViewById(R.id.iv_mood)
	ImageView ivMood;

	/**
	 * Returns the note label's text, mapping a lone "-" to an empty string so the editor does not
	 * start with the dash.
	 */
	public String getNote() {
		String note = tvNote.getText().toString();
		if ( note.equals("-") ) // if note is -, then return
										// empty string
			note = "";
		return note;
	}

	/**
	 * Progress dialog for an in-flight note update; it is non-null while a request is pending,
	 * which stops editNote from opening another editor.
	 */
	MaterialDialog noteDialog;

	/**
	 * Opens the editor only when NetworkTools.isOnlineAlert reports the device online and no
	 * update is pending; otherwise the call does nothing.
	 */
	public void editNote() {
		if (NetworkTools.isOnlineAlert(getActivity()) && noteDialog == null) {

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			builder.setTitle(getString(R.string.note));
			LinearLayout tmpLayout = (LinearLayout) getLayoutInflater(null).inflate(R.layout.dialog_edit_text, null);
			final EditText input = (EditText) tmpLayout.findViewById(R.id.edtNote);

			// load existing note value
			if (!TextUtils.isEmpty(getNote())) {
				input.setText(getNote());
			}

			builder.setView(tmpLayout);
			builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() //
					{
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							if (input.getText() != null) {
								String note = input.getText().toString();

								// Captured before the label is overwritten so a failed request can
								// put the previous text back.
								final String oldNote = tvNote != null ? tvNote.getText().toString() : null;

								// save to activity object
								if (tvNote != null)
									tvNote.setText(note);

								// Non-cancelable indeterminate spinner; each response callback
								// below dismisses it and sets the field back to null so editing is
								// allowed again.
								noteDialog = new MaterialDialog.Builder(getActivity()) //
										.content(R.string.note_updating)
										.progress(true, 100) //
										.cancelable(false) //
										.build();
								noteDialog.show();

								// Only the note is set on the update body, which is posted to
								// /activities/ followed by the workout id.
								PostWorkoutUpdate u = new PostWorkoutUpdate();
								u.setNote(note);
								PostRequest updateNote = new PostRequest("/activities/" + w.getId(), u, getActivity());
								spiceManager.execute(updateNote, new WeBikeResponse(getActivity(), null) {
									@Override
									public void onRequestSuccess(Object result) {
										noteDialog.dismiss();
										noteDialog = null;
									}

									// Server-reported error: reverts the label to the old note and
									// closes the progress dialog.
									@Override
									public void handleRequestError(String error) {
										Log.d(TAG, "handleRequestError: " + error);
										if (tvNote != null && oldNote != null)
											tvNote.setText(oldNote);
										noteDialog.dismiss();
										noteDialog = null;
									}

									@Override
									public void handleRequestResult() {
										Log.d(TAG, "handleRequestResult");
										noteDialog.dismiss();
										noteDialog = null;
									}

									// Transport failure: runs super first, then guards the dismiss
									// because noteDialog may already be cleared, reverts the label
									// and shows a short toast through the application context.
									@Override
									public void onRequestFailure(SpiceException spiceException) {
										super.onRequestFailure(spiceException);
										Log.d(TAG, "onRequestFailure: " + spiceException.toString());
										if (tvNote != null && oldNote != null)
											tvNote.setText(oldNote);
										// super has already dismissed it through handleRequestError.
										if (noteDialog != null)
											noteDialog.dismiss();
										noteDialog = null;
										Toast.makeText(getActivity().getApplicationContext(), R.string.note_updating_error,
												Toast.LENGTH_SHORT).show();

									}

								});

							}
						}
					});
			builder.setNegativeButton(R.string.cancel, null);
			builder.show();
		}
	}

	/**
	 * Runs once views are bound. Each summary label is set only when the workout has that value,
	 * so otherwise the layout's own text stays; the map-type button starts hidden because the map
	 * starts collapsed.
	 */
	@AfterViews
	public void afterViews() {

		mBtnTogleMapType.setVisibility(View.INVISIBLE);

		if (w.getDistanceString() != null)
			tvDistance.setText(w.getDistanceString());

		if (w.getAvgSpeedNotRounded() != null)
			tvSpeed.setText(w.getAvgSpeedNotRounded());

		if (w.getDurationString() != null)
			tvDuration.setText(w.getDurationString());

		if (w.getCalories() != null)
			tvCal.setText(w.getCaloriesString());

		if (w.getNote() != null)
			tvNote.setText(w.getNote());

		// date displayed in simplified format
		if (!TextUtils.isEmpty(w.getDate()))
			tvDate.setText(w.getDate(true));

		// The first pass adds a new map fragment into map_content; when the views are rebuilt
		// while this instance survives, the existing fragment's map is redrawn by calling
		// onMapReady directly.
		if (mMapFragment == null) {
			mMapFragment = MapFragment.newInstance();
			getChildFragmentManager().beginTransaction()
					.replace(R.id.map_content, mMapFragment)
					.commit();
		} else {
			// if fragment already exists, simply initialize it again with new path
			onMapReady(mMapFragment.getMap());
		}

		// Feeling holds a drawable resource id that goes straight to setImageResource; 0 means no
		// feeling and hides the mood icon.
		int feelingRes = w.getFeeling();
		if ( feelingRes == 0 ) { // treat 0 as no feeling
			ivMood.setVisibility(View.GONE);
		}
		else {
			ivMood.setVisibility(View.VISIBLE);
			ivMood.setImageResource(feelingRes);
		}
		
		// colapse map after view is laid out
		ViewTreeObserver vto = mMapHost.getViewTreeObserver();
		// Collapsing needs mMapBelow's measured height, which is not known before layout, so this
		// waits for the first global layout and then unregisters itself so later layouts do not
		// collapse the map again.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mapColapse();
				ViewTreeObserver obs = mMapHost.getViewTreeObserver();
				// removeOnGlobalLayoutListener exists from API 16; older versions only have
				// removeGlobalOnLayoutListener.
				if ( Build.VERSION.SDK_INT >= 16 ) {
					obs.removeOnGlobalLayoutListener(this);
				} else {
					obs.removeGlobalOnLayoutListener(this);
				}
			}
		});
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mGoogleMap = googleMap;
		mGoogleMap.setOnCameraChangeListener(this);
		PoiHelper ph = new PoiHelper(mGoogleMap, getActivity(), w.getPath(), w.getPoi());
		ph.refresh2(-Math.round(Tools.convertDpToPX(getActivity().getApplicationContext(), 150.0F )));
	}

	/**
	 * Map show/hide button
	 */
	@Click(R.id.btn_toggle_map)
	void toggleMap() {
		animateMapView();
	}
	
	/**
	 * Map type change (cycles normal -> hybrid -> terrain -> satellite -> normal)
	 */
	@Click(R.id.btn_map_type)
	void toggleMapType() {
		if ( mGoogleMap != null ) {
			if ( mGoogleMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL ) {
				mGoogleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				mBtnTogleMapType.setImageResource(R.drawable.mapa_button_mapa_satelita_szara);
			}
			else
			if ( mGoogleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID ) { 
				mGoogleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				mBtnTogleMapType.setImageResource(R.drawable.mapa_button_mapa_zwykla_szara);
			}
			else 
			if ( mGoogleMap.getMapType() == GoogleMap.MAP_TYPE_TERRAIN ) { 
				mGoogleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				mBtnTogleMapType.setImageResource(R.drawable.mapa_button_mapa_satelita_szara);
			}
			else 
			if ( mGoogleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE ) { 
				mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				mBtnTogleMapType.setImageResource(R.drawable.mapa_button_mapa_zwykla_szara);
			}
		}
	}

	/**
	 * Animate map show/hide
	 */
	private void animateMapView() {

		// state itself is updated inside mapExpand and mapColapse.
		if (state == MAP_COLAPSED) {
			mapExpand();
		} else {
			mapColapse();
		}
	}

	/**
	 * Slides the host back to its laid-out position, shows the map-type button, and centers the
	 * route with offset 0 since the whole map is visible.
	 */
	public void mapExpand() {
		state = MAP_EXPANDED;

		mMapHost.animate().translationY(0.0F);
		ivToggleMap.setImageResource(R.drawable.zoom_out);
		mBtnTogleMapType.setVisibility(View.VISIBLE);

		//center/zoom to polyline
		if ( mGoogleMap != null && w.getPath() != null && w.getPath().size() >= 1 )
			MapHelper.centerToPolyline2(MapHelper.getLatLangFromDouble(w.getPath()), mGoogleMap, 0);
	}

	public void mapColapse() {

		// Moves the host up by mMapBelow's height, hiding that much of the map above the summary.
		mMapHost.animate().translationY(-mMapBelow.getHeight());
		ivToggleMap.setImageResource(R.drawable.zoom);
		state = MAP_COLAPSED;
		mBtnTogleMapType.setVisibility(View.INVISIBLE);

		// Recenters only when there is at least one path point and the map is ready, with the same
		// -150dp offset onMapReady passes to PoiHelper.
		if (w.getPath() != null && w.getPath().size() != 0) {
			if ( mGoogleMap != null) {
				if ( w.getPath().size() >= 1 )
					MapHelper.centerToPolyline2(MapHelper.getLatLangFromDouble(w.getPath()), mGoogleMap, -Math.round(Tools.convertDpToPX(getActivity().getApplicationContext(), 150.0F )));
			}
		}
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Zoom above 12 shows distance markers and 12 or below removes them; for example, zooming
		// to 12.5 adds them once, and returning to 12.0 removes them. The flag keeps pans at the
		// same zoom from adding markers again.
		if (cameraPosition.zoom <= 12) {
			if (mGoogleMap != null && isDistanceMarkersDrawn) {
				if (markerArrayList != null) {
					for (int i = 0; i < markerArrayList.size(); i++) {
						markerArrayList.get(i).remove();
					}
				}
				isDistanceMarkersDrawn = false;
			}
		} else {
			if (mGoogleMap != null && !isDistanceMarkersDrawn) {
				// Markers are built from the path and the workout statistics; the returned list is
				// kept for later removal.
				markerArrayList = MapHelper.addDistanceMarkers(mMapFragment, w.getPath(), w.getStatistics());
				isDistanceMarkersDrawn = true;
			}
		}

		
	}
}
