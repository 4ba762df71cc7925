/*
 * Shows one route's name, distance, duration, description and author above a map that draws the
 * route path and its points of interest that have an image. The user can expand or collapse the
 * map, track the route, favourite or delete it, or pick it for navigation. The route and an
 * integer mode arrive as fragment arguments. The mode decides which menu items show, whether the
 * navigate panel appears and, for mode 3, whether full details are fetched in afterInject and
 * afterViews is run again on the result. afterViews fills the text views and attaches the child
 * map fragment, whose onMapReady draws the path; a one-shot layout listener collapses the map once
 * the bottom panel has a height.
 */
package com.velralia.routes;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.custom.MapFragment;
import com.velralia.model.Poi;
import com.velralia.model.Route;
import com.velralia.network.api.GetRequest;
import com.velralia.network.api.PostRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.util.MapHelper;
import com.velralia.util.Prefs_;
import com.velralia.util.Tools;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.AnimationRes;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.activity_route_details)
@OptionsMenu(R.menu.menu_route_details)
public class RouteDetailsMapFragment extends Fragment
		implements OnMapReadyCallback {
	/**
	 * Route shown on screen; afterViews, onMapReady and every menu action read it directly, so it
	 * has to be set, by argument or setRoute, before the views are bound.
	 */
	@FragmentArg
	Route r;
	@ViewById(R.id.tv_distance)
	TextView tvDistance;
	@ViewById(R.id.tv_name)
	TextView tvName;
	@ViewById(R.id.tv_descr)
	TextView tvDescription;
	@ViewById(R.id.map_host)
	LinearLayout mMapHost;
	/**
	 * Its height is how far mapColapse shifts the map host upward; layoutBottom below binds the
	 * same view.
	 */
	@ViewById(R.id.layout_bottom)
	LinearLayout mMapBelow;
	@ViewById(R.id.layout_bottom)
	View layoutBottom;
	@ViewById(R.id.layout_navigate)
	View layoutNavigate;
	@AnimationRes(R.anim.topbar_hide)
	Animation topUp;
	@AnimationRes(R.anim.anim_down)
	Animation bottomDown;
	@AnimationRes(R.anim.anim_up)
	Animation bottomUp;
	@AnimationRes(R.anim.topbar_show)
	Animation topDown;
	@ViewById(R.id.btn_toggle_map)
	ImageView ivToggleMap;
	/**
	 * Mode 0 hides the track item and makes the favourite action post "true"; mode 1 with the
	 * user's own route turns that action into a delete; mode 3 fetches full details, shows the
	 * navigate panel, clears the menu and lets Home go back.
	 */
	@FragmentArg
	int mode;
	@ViewById(R.id.tv_duration)
	TextView tvDuration;
	@Pref
	Prefs_ prefs;
	@ViewById(R.id.tv_navigate_btn)
	TextView btnNavigate;
	@ViewById(R.id.tv_user)
	TextView tvUser;
	/**
	 * Bound when the menu is created; the first layout pass may retitle it to the unfavourite
	 * string.
	 */
	@OptionsMenuItem(R.id.route_detials_action_fav)
	MenuItem menuLikeOrDelete;
	/**
	 * Starts collapsed to match the collapse applied in the first layout pass; animateMapView
	 * reads it to pick the next transition.
	 */
	int state = MAP_COLAPSED;
	static final int MAP_COLAPSED = 0;
	static final int MAP_EXPANDED = 1;
    private final String TAG = RouteDetailsMapFragment.class.getSimpleName();

	/**
	 * Only replaces the field; views already bound show the old route until afterViews runs again.
	 */
	public void setRoute(Route r) {
		this.r = r;
	}

	@OptionsItem(R.id.route_detials_action_track)
	void trackRoute() {
		// Shows a confirmation dialog, and the route is downloaded first when it has no path.
		RouteUtilities.trackRoute(getActivity(), r, spiceManager);
	}

	@OptionsItem(R.id.route_detials_action_fav)
	void markAsFav() {
		String path;
        // the author viewing own routes deletes the route instead of toggling the favourite
        if (r.getAuthorId() == prefs.userId().get() && mode == 1) {
			path = "/routes/" + String.valueOf(r.getId()) + "/delete";
		} else {
			path = "/users/routes/:id/favourite/".replace(":id",
					String.valueOf(r.getId()));
            // Appends the literal "true" or "false", so route 42 in mode 0 posts to
            // "/users/routes/42/favourite/true", and in any other mode to ".../false".
            path += (mode == 0 ? true : false);
        }

		// Posts with no body; on success the activity goes back, closing this screen, while an
		// error leaves the screen as it is.
		spiceManager.execute(new PostRequest(path, null, getActivity()),
				new WeBikeResponse<Object>(getActivity(), Object.class) {

					@Override
					public void handleRequestResult() {
						RouteDetailsMapFragment.this.getActivity().onBackPressed();
					}

					@Override
					public void handleRequestError(String message) {
					}
				});
	}

	private GoogleMap mGoogleMap;
	private SupportMapFragment mMapFragment;

	@Click(R.id.btn_toggle_map)
	void toggleMap() {
		animateMapView();
	}

	private void animateMapView() {
		if (state == MAP_COLAPSED) {

			mapExpand();
		} else {
			mapColapse();
		}
	}

	private boolean mapResized;

	@AfterViews
	void afterViews() {
        Log.d(TAG,"afterViews()");

        if (r != null){
            Log.d(TAG,"r is not null ");
        }

        if (r.getDistanceString() != null)        	tvDistance.setText(r.getDistanceString());
		if (r.getDurationString() != null)
			tvDuration.setText(r.getDurationString());
		if (r.getName() != null)		tvName.setText(r.getName());
		if (r.getDescription() != null)		tvDescription.setText(r.getDescription());
		tvUser.setText("\n \n" + r.getAuthor());

		if (mode == 3) {
			layoutNavigate.setVisibility(View.VISIBLE);
		}

        // On the first binding a new map fragment is put into map_content and the map arrives
        // later through onMapReady; when afterViews runs again after the mode-3 fetch, the
        // existing fragment's map is passed straight to onMapReady so the fetched path is drawn.
        if (mMapFragment == null){
            Log.d(TAG,"mMapFragment == null()");
            mMapFragment = MapFragment.newInstance();

            getChildFragmentManager().beginTransaction()
                    .replace(R.id.map_content, mMapFragment).commit();
            mMapFragment.getMapAsync(this);
        }else{
            onMapReady(mMapFragment.getMap());
        }

		// once laid out, update the menu title and collapse the map by the height of the bottom panel
		ViewTreeObserver vto = mMapHost.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
                // The negation of the delete case: when the item favourites rather than deletes
                // and the route is already liked, the item offers unfavouriting.
                if ((r.getAuthorId() != prefs.userId().get() || mode != 1)
                        && r.isUseLike()) {
                    menuLikeOrDelete.setTitle(R.string.mark_as_unfav);
                }


				// Done here because the bottom panel's height is zero until layout, and collapsing
				// earlier would shift the map by nothing.
				mapColapse();

				ViewTreeObserver obs = mMapHost.getViewTreeObserver();

				// Removing the listener makes it run once; API 16 and above use
				// removeOnGlobalLayoutListener, older releases the older name.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					obs.removeOnGlobalLayoutListener(this);
				} else {

					obs.removeGlobalOnLayoutListener(this);
				}

			}
		});

		if (mGoogleMap == null){
            Log.d(TAG,"mGoogleMap == null() 260");
        }
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Keeps, in order, only the points of interest whose image is not null: three points with the
	 * middle image null give a list of the first and third.
	 */
	private ArrayList<Poi> parsePoi(Route r) {

		ArrayList<Poi> tmp = new ArrayList<Poi>();
        Log.d(TAG,"r.getPoi().size(): " + r.getPoi().size());
		for (int i = 0; i < r.getPoi().size(); i++) {
            Log.d(TAG,"r.getPoi().get(i).getImage(): " + r.getPoi().get(i).getImage());
			if (r.getPoi().get(i).getImage() != null) {
				tmp.add(r.getPoi().get(i));
			}
		}
		return tmp;
	}

	@Click(R.id.tv_navigate_btn)
	void navigate() {
		// Hands the route back to the calling activity under the extra "route" with RESULT_OK,
		// then finishes with a slide transition.
		Intent data = new Intent();
		data.putExtra("route", r);
		getActivity().setResult(Activity.RESULT_OK, data);
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mGoogleMap = googleMap;
        Log.d(TAG, "onMapReady");
        // A null or empty path leaves the map blank; otherwise the path and the points that have
        // an image are drawn with the same -150 dp offset, in pixels, that mapColapse uses.
        if (r.getPath() != null && r.getPath().size() != 0) {
            Log.d(TAG,"r.getPath() !=null: ");

			ArrayList<Poi> tmpPoi = parsePoi(r);

			PoiHelper poi = new PoiHelper(googleMap, getActivity(),
					r.getPath(), tmpPoi);
			poi.refresh2(-Math.round(Tools.convertDpToPX(getActivity()
					.getApplicationContext(), 150f)));
		}

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// The track action is hidden in mode 0.
		if (mode == 0) {
			MenuItem item = menu.findItem(R.id.route_detials_action_track);
			item.setVisible(false);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Runs after the subclass has inflated the menu and captured the favourite item, so in
		// mode 3 the whole inflated menu is removed.
		if (mode == 3)
			menu.clear();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@AfterInject
	void afterInject() {
		// afterInject runs during onCreate, before any view exists; the response from
		// "/routes/<id>" replaces r and calls afterViews again to refill the text and redraw the
		// map.
		if (mode == 3) {
			GetRequest getDetails = new GetRequest("/routes/"
					+ String.valueOf(r.getId()), getActivity());
			spiceManager.execute(getDetails,
					new WeBikeResponse<Route>(getActivity(), Route.class) {

						@Override
						public void handleRequestResult() {
							r = getResponse();
							afterViews();

						}

						@Override
						public void handleRequestError(String message) {
						}
					});
		}
	}

	@OptionsItem(android.R.id.home)
	void goBack() {
		// Home acts only in mode 3; in other modes nothing happens here.
		if (mode == 3) {
			getActivity().onBackPressed();
		}
	}

	public void mapExpand() {

		// Returns the map host to its resting position, switches the icon to zoom_out and centres
		// the path with no offset.
		state = MAP_EXPANDED;
		mMapHost.animate().translationY(0);
		ivToggleMap.setImageResource(R.drawable.zoom_out);
		MapHelper.centerToPolyline2(
				MapHelper.getLatLangFromDouble(r.getPath()), mGoogleMap, 0);

	}

	public void mapColapse() {
		// Shifts the map host up by the bottom panel's height, e.g. a 400 px panel gives
		// translationY -400; centring is skipped while there is no path or the map is not ready.
		mMapHost.animate().translationY(-mMapBelow.getHeight());
		ivToggleMap.setImageResource(R.drawable.zoom);
		state = MAP_COLAPSED;
		if (r.getPath() != null && r.getPath().size() != 0 && mGoogleMap != null)
			MapHelper
					.centerToPolyline2(
							MapHelper.getLatLangFromDouble(r.getPath()),
							mGoogleMap,
							-Math.round(Tools.convertDpToPX(
									getActivity().getApplicationContext(),
									150f)));
    }
}
