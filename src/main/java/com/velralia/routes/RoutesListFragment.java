/*
 * Shows a paged, pull-to-refresh list of routes fetched from the server, in one of three request
 * kinds chosen by mode: routes near a point, a user's favorites, or a keyword search. afterInject
 * maps mode 3 to favorites and may preload saved favorites from the local database. afterViews
 * wires the swipe layout and recycler and requests page 1. Each updateOnline call bumps mPage,
 * builds a URL through getRequestUrl and, on reply, appends results to mResults, which
 * RoutesAdapter shares by reference. Own favorites are also mirrored into the routes table, and an
 * empty first page shows a single placeholder row.
 */
package com.velralia.routes;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldatro.list.BaseEmptyView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.velralia.R;
import com.velralia.WeBikeApp;
import com.velralia.custom.Fragment;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.Profile;
import com.velralia.model.Route;
import com.velralia.network.api.GetRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.notifications.IBackButtonDelegate;
import com.velralia.notifications.NotificationsActivity;
import com.velralia.notifications.NotificationsActivity_;
import com.velralia.util.Prefs_;
import com.velralia.util.Tools;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_recyclerview)
public class RoutesListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, IBackButtonDelegate {
	
	/**
	 * Read only by goBack: when false and the host is NotificationsActivity,
	 * burgerArrowTransition(false) is called before the back stack is popped.
	 */
	@FragmentArg Boolean burgerize = true;
	/**
	 * -1 means no explicit area, so nearest mode falls back to the last stored location and
	 * emptyAction opens the activity instead of going back; 0 or below sends lat/lng without a
	 * radius segment.
	 */
	@FragmentArg int radius = -1;
	/**
	 * When set, favorites are fetched for this user's id, and nothing is read from or written to
	 * the local routes table.
	 */
	@FragmentArg Profile profile;
	@FragmentArg double lat, lon;
	/**
	 * After afterInject, 3 has become 1, and any value other than 0 or 1 makes getRequestUrl build
	 * a search request.
	 */
	@FragmentArg int mode; // 0 - nearest, 1 - favorites
	
	@Pref Prefs_ prefs;
	/**
	 * Holds the locally cached own favorites; read in afterInject and rebuilt when a first page of
	 * own favorites arrives.
	 */
	@OrmLiteDao(helper = OrmDbHelper.class, model = Route.class) Dao<Route, Integer> routesDao;
	RoutesAdapter mAdapter;
	LinearLayoutManager mLayoutManager;
	
	/**
	 * Number of the last requested page, 1-based, and 0 before the first request. It is
	 * incremented before a request and rolled back when a page is empty or fails, so the next
	 * attempt asks for the same page.
	 */
	int mPage;
	
	private final static String TAG = RoutesListFragment.class.getSimpleName();
	
	/**
	 * Backing list for the adapter, which keeps this same reference; replies clear it in place
	 * rather than replacing it, so the adapter sees every change.
	 */
	List<Route> mResults;
	
	@ViewById(R.id.ptr_layout)
	SwipeRefreshLayout ptrLayout;
	@ViewById(R.id.recycled_view)
	RecyclerView recyclerView;
	
	/**
	 * Set once a response or failure is handled and cleared when a request starts; while cleared,
	 * scrolling to the end loads nothing.
	 */
	boolean mNetworkRequestFinished;
	
	/**
	 * Search keywords, cleaned by Tools.getCleanString for the URL and sent raw as the analytics
	 * label.
	 */
	String mSearch;
	/**
	 * Guards sendSearchStatistic so at most one delayed analytics event is pending at a time.
	 */
	private boolean statisticSendScheduled;
	/**
	 * Set when a page comes back empty; stops scroll loading until the next
	 * refresh.
	 */
	boolean gotEmAll = false;
	/**
	 * Mode as passed in, before afterInject rewrites 3 to 1; RouteView uses it to choose how route
	 * details open.
	 */
	int launchMode;
	
	/**
	 * Opens the discover map: directly when hosted by NotificationsActivity, otherwise by starting
	 * that activity on fragment index 2.
	 */
	@OptionsItem(R.id.routes_action_search_all)
	void onMenuItem() {
		if (getActivity() instanceof NotificationsActivity) {
			((NotificationsActivity)getActivity()).showDiscoverRoutesMap();
		} else {
			NotificationsActivity_
					.intent(this)
					.fragmentToOpen(2)
					.start();
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_routes_main, menu);
		// The search-all item is inflated but kept hidden in this list.
		menu.findItem(R.id.routes_action_search_all).setVisible(false);
	}
	
	@AfterViews
	void afterViews() {
		
		// Only nearest mode keeps the options menu that onCreate enabled.
		if (mode != 0)
			setHasOptionsMenu(false);
		ptrLayout.setOnRefreshListener(this);
		ptrLayout.setColorSchemeResources(R.color.refresh_gray_d,
				R.color.refresh_gray_l, R.color.refresh_gray_d,
				R.color.refresh_gray_l);
		// Resolves the action bar height so the refresh spinner is drawn below the toolbar.
		TypedValue typed_value = new TypedValue();
		getActivity().getTheme().resolveAttribute(R.attr.actionBarSize,
				typed_value, true);
		ptrLayout
				.setProgressViewOffset(
						false,
						0,
						getResources()
								.getDimensionPixelSize(typed_value.resourceId));
		ptrLayout.setEnabled(true);
		mLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(getAdapter());
		// Loads the next page once the last row is visible, but only when no request is in flight
		// and the previous page was not empty.
		recyclerView
				.setOnScrollListener(new RecyclerView.OnScrollListener() {
					@Override
					public void onScrolled(RecyclerView recyclerView, int dx,
							int dy) {
						super.onScrolled(recyclerView, dx, dy);
						if (mLayoutManager.findLastVisibleItemPosition() == mAdapter
								.getItemCount() - 1
								&& mNetworkRequestFinished && !gotEmAll) {
							Log.d(TAG, "get more");
							ptrLayout.setRefreshing(true);
							updateOnline();
						}
					}
				});
		// Starting from 0 makes updateOnline request page 1, which the reply handler treats as a
		// reset of the list.
		mPage = 0;
		updateOnline();
	}
	
	@AfterInject
	void afterInject() {
		// Mode 3 fetches like favorites, while launchMode keeps 3 so that tapping a row opens the
		// details map fragment in place.
		if (mode == 3) {
			launchMode = 3;
			mode = 1;
		} else launchMode = mode;
		
		// Outside nearest mode and without a profile, stored routes are shown before any reply;
		// getAdapter is called so the adapter wraps this list.
		if (mResults == null && mode != 0 && profile == null) {
			try {
				mResults = routesDao.queryForAll();
				getAdapter();
			} catch (SQLException e) {
				Log.w(TAG,
						(e.getMessage() != null) ? e.getMessage() : e
								.toString());
			}
		}
	}
	
	
	@Override
	public void onResume() {
		
		super.onResume();
		log("onResume");
		
	}
	
	/**
	 * Creates the adapter lazily around mResults, or around a new empty list if there is none, and
	 * returns the same instance on later calls.
	 */
	public RoutesAdapter getAdapter() {
		if (null == mAdapter) {
			if (null == mResults)
				mResults = new ArrayList<Route>();
			mAdapter = new RoutesAdapter(mResults, this);
		}
		
		return mAdapter;
	}
	
	/**
	 * Requests the next page. Callers set mPage to 0 first to reload from the top; the increment
	 * here makes it 1, which the reply handler treats as a reset.
	 */
	private void updateOnline() {
		
		ptrLayout.setRefreshing(true);
		mPage++;
		mNetworkRequestFinished = false;
		
		// Built after the increment, so the URL carries the new page number.
		GetRequest getRoutes = new GetRequest(getRequestUrl(), getActivity());
		
		Type listType = new TypeToken<List<Route>>() {}.getType();
		
		// Each callback below sets mNetworkRequestFinished, so scroll loading can resume after a
		// reply or an error.
		spiceManager.execute(getRoutes, new WeBikeResponse<List<Route>>(getActivity(), listType) {
			
			@Override
			public void handleRequestResult() {
				mNetworkRequestFinished = true;
				if (mPage == 1) { // if requesting first page
					if (mResults == null) {
						mResults = new ArrayList<Route>();
					} else {
						mResults.clear();
					}
					
					if (mode == 1 && profile == null) { // if requesting own favorites,
						// wipe db
						try {
							DeleteBuilder<Route, Integer> db = routesDao.deleteBuilder();
							// Every stored row with a positive id is removed, so the table is
							// rebuilt from this reply and from any later pages.
							db.where().gt("id", 0);
							routesDao.delete(db.prepare());
						} catch (SQLException e) {
							Log.w(TAG, (e.getMessage() != null) ? e.getMessage() : e.toString());
						}
					}
				}
				
				// An empty page undoes the increment. Example: an empty page 1 drops mPage to 0
				// and adds the placeholder row; an empty page 3 drops it to 2 and only stops
				// scroll loading.
				if (getResponse().size() == 0) {
					mPage--;
					if (mPage == 0) { // if no data came from server, populate list with empty view
						getAdapter().addEmptyItem();
					}
					// set flag, that we already got all data from server
					gotEmAll = true;
				} else {
					// this is not no_items view, hide it
					if (mPage == 1) { // we are requesting first page, hide no items view
						// Both the base empty view and the placeholder row are hidden; if no
						// placeholder was added, removeEmptyItem just logs a stack trace.
						hideEmptyView();
						getAdapter().removeEmptyItem();
					}
				}
				
				mResults.addAll(getResponse());
				getAdapter().notifyDataSetChanged();
				
				ptrLayout.setRefreshing(false);
				
				// set to db
				if (mode == 1 && profile == null)
					try {
						// Done after the list is updated, so a database error does not change what
						// is shown.
						for (Route r : getResponse()) {
							routesDao.createOrUpdate(r);
						}
					} catch (SQLException e) {
						Log.w(TAG, (e.getMessage() != null) ? e.getMessage() : e.toString());
					}
				
			}
			
			@Override
			public void onRequestFailure(SpiceException e) {
				super.onRequestFailure(e);
				// super already ran handleRequestError, which undid the page increment.
				mNetworkRequestFinished = true;
				ptrLayout.setRefreshing(false);
			}
			
			@Override
			public void handleRequestError(String message) {
				// Rolls back the page so that a retry requests the same page number.
				mPage--;
				mNetworkRequestFinished = true;
				ptrLayout.setRefreshing(false);
				// The fragment may be detached by the time the reply arrives, so the toast needs a
				// live activity.
				if (getActivity() != null)
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}

    /**
     * With an explicit radius the screen goes back. In favorites or nearest mode it brings
     * NotificationsActivity to fragment 2, clearing activities above it. Search mode does nothing.
     */
    @Override
    protected void emptyAction() {
        if (radius != -1) {
            goBack();
        } else if (mode == 1) {
            NotificationsActivity_
                    .intent(getActivity())
                    .fragmentToOpen(2)
                    .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                            Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .start();
        } else if (mode == 0) {
            NotificationsActivity_
                    .intent(getActivity())
                    .fragmentToOpen(2)
                    .flags(Intent.FLAG_ACTIVITY_CLEAR_TOP|
                            Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .start();
        }
    }

    /**
     * Builds the path from mode, then appends the thumbnail size and a fixed page size of 20 with
     * the current mPage. Example: nearest with radius 500 at 52.1, 21.0 on page 2 gives
     * /routes/lat:52.1/lng:21.0/radius:500, then the thumb part, then /limit:20/strona:2.
     */
    public String getRequestUrl() {
        String urlString;
        if (mode == 0) { // browse nearest routes
            urlString = "/routes";


            if (radius != -1) {
                urlString += "/lat:" + lat + "/lng:" + lon +
                        (radius > 0 ? ("/radius:" + radius) : "");
            } else {
                // Without an explicit radius, the last stored location is used with a fixed 10000
                // radius; if none is stored, the path stays /routes with no location filter.
                Location location = Tools.getLastLocation(prefs);
                if (location != null) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    urlString += "/lat:" + latitude + "/lng:" + longitude + "/radius:" + 10000;
                }
            }
        } else if (mode == 1) { // browse favorites routes

            if (profile == null) // requesting own favorites
                urlString = "/users/routes/pokaz:opublikowane/ulubione:true";
            else
                urlString = "/users/routes/userId:" + profile.getId() + "/pokaz:opublikowane/ulubione:true";
        } else { // searching request
            // Each build of a search URL also schedules the debounced analytics event.
            sendSearchStatistic();
            urlString = "/routes/szukaj:" + Tools.getCleanString(mSearch);
        }

        // add image and page size
        urlString += Tools.thumbSize(getActivity());
        urlString += "/limit:20/strona:" + mPage;
        return urlString;
    }

    /**
     * Sends the search text to analytics 5 seconds after the first call, and calls in between are
     * ignored. Rapid repeated searches therefore produce one event, carrying whatever mSearch
     * holds when it fires.
     */
    private void sendSearchStatistic() {
        if (!statisticSendScheduled) {
            statisticSendScheduled = true;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WeBikeApp.getTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("app_flow")
                            .setAction("routes_search_keywords")
                            .setLabel(mSearch)
                            .build());
                    statisticSendScheduled = false;
                }
            }, 5*1000);
        }
    }

    @Override
	public void onRefresh() {
		
		// Clears the end-of-data flag so scrolling can load pages again, then reloads from page 1.
		gotEmAll = false;
		mNetworkRequestFinished = false;
		mPage = 0;
		updateOnline();
	}
	
	@Override
	public void backButtonOverlord() {
		goBack();
	}
	
	/**
	 * Inside NotificationsActivity this list sits on the fragment back stack, so it pops itself
	 * immediately; any other host gets a normal back press.
	 */
	@OptionsItem(android.R.id.home)
	void goBack() {
		if (getActivity() instanceof NotificationsActivity) {
			if (!burgerize)
				((NotificationsActivity) getActivity()).burgerArrowTransition(
						false);
			getActivity().getSupportFragmentManager().popBackStackImmediate();
		} else getActivity().onBackPressed();
	}
	
	/**
	 * Holder for both row kinds. Child views are looked up only for route rows, recognised by the
	 * absence of the no-items button, so placeholder holders leave them null and must never reach
	 * setRoute.
	 */
	private class RouteView extends BaseEmptyView implements View.OnClickListener {
		View view;
		SimpleDraweeView dPreview;
		TextView tvName, tvDistance, tvFavCount, tvSpeed, tvLocation, tvAuthor;
		ImageView ivFav;
		Route r;
		private RoutesListFragment parent;
		Button btnAction;
		
		public RouteView(View v, RoutesListFragment frag) {
			super(v);
			if (v.findViewById(R.id.btn_no_items) == null) {
				parent = frag;
				btnAction = (Button) v.findViewById(R.id.btnRoutesAction);
				btnAction.setOnClickListener(this);
				dPreview = (SimpleDraweeView) v
						.findViewById(R.id.d_route_preview);
				tvName = (TextView) v.findViewById(R.id.tv_name);
				tvDistance = (TextView) v.findViewById(R.id.tv_distance);
				ivFav = (ImageView) v.findViewById(R.id.iv_fav);
				ivFav.setOnClickListener(this);
				tvFavCount = (TextView) v.findViewById(R.id.tv_fav_counter);
				tvSpeed = (TextView) v.findViewById(R.id.tv_duration);
				tvLocation = (TextView) v.findViewById(R.id.tv_location);
				tvAuthor = (TextView) v.findViewById(R.id.tv_author);
				view = v;
			}
		}
		
		@Override
		public void onClickAbstract(View view) {
			if (getActivity() instanceof NotificationsActivity)
				((NotificationsActivity) getActivity()).burgerize(true,
						2);
			else
				NotificationsActivity_.intent(getActivity()).
						fragmentToOpen(2).
						start();
		}
		
		@Override
		public void onClick(View v) {
			// The action button starts tracking this route.
			if (v.getId() == R.id.btnRoutesAction) {
				RouteUtilities
						.trackRoute(getActivity(), r, spiceManager);
			} else if (v.getId() == R.id.iv_fav) {
				// Already-liked routes ask before unliking. Otherwise the route is liked, its icon
				// is switched on and the row is removed from the list.
				if (r.isUseLike())
					RouteUtilities.askIfUnrate(getActivity(), r, parent, spiceManager);
				else {
					RouteUtilities.markAsFav(getActivity(), r, spiceManager,
							(int) (long) parent.prefs.userId().get());
					ivFav.setImageResource(R.drawable.trasy_ulubiona_on);
					parent.getAdapter().removeItem(r);
				}
				
			} else {
				// A tap elsewhere on the row opens details: a new activity carrying launchMode, or
				// for mode 3 a map fragment that replaces this one, with a back-stack entry so
				// back returns to the list.
				if (launchMode != 3) {
					RouteDetailsActivity_.intent(getActivity()).r(r).mode(launchMode).start();
					getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				} else {
					
					android.support.v4.app.Fragment f = RouteDetailsMapFragment_.builder().r(r).mode(3).build();
					FragmentTransaction ft = getActivity().getSupportFragmentManager()
							.beginTransaction();
					ft.setCustomAnimations(R.anim.slide_in_left,
							R.anim.slide_out_right, R.anim.slide_in_right,
							R.anim.slide_out_left);
					ft.addToBackStack("list");
					ft.replace(R.id.container, f);
					ft.commit();
				}
			}
		}
		
		/**
		 * Fills the row and stores the route for the click handlers. Name and location have their
		 * first character upper-cased, so both must be non-empty; for example, "park loop" becomes
		 * "Park loop".
		 */
		public void setRoute(Route _r) {
			r = _r;
			tvName.setText(r.getName().substring(0, 1).toUpperCase()
					+ r.getName().substring(1));
			tvAuthor.setText(r.getAuthor());
			tvDistance.setText(r.getDistanceString() + " km");
			tvSpeed.setText(r.getDurationString());
			tvLocation.setText(r.getLocation().substring(0, 1).toUpperCase()
					+ r.getLocation().substring(1));
			tvFavCount.setText(r.getLikes());
			ivFav.setImageResource(r.isUseLike() ? R.drawable.trasy_ulubiona_on
					: R.drawable.trasy_ulubiona_off);
			dPreview.getHierarchy().setPlaceholderImage(
					R.drawable.trasa_placeholder);
			dPreview.setImageURI(Uri.parse(r.getThumb()));
			// Row clicks reach onClick, whose last branch opens the details.
			view.setOnClickListener(this);
		}

    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Enables the options menu for every mode; afterViews turns it off again outside nearest
		// mode.
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	/**
	 * Adapter over the list it was given. A placeholder is a Route whose type is "TYPE_EMPTY"; it
	 * maps to view type 1 and gets the no-items layout.
	 */
	public class RoutesAdapter extends
			RecyclerView.Adapter<RoutesListFragment.RouteView> {
		
		private List<Route> routes;
		private RoutesListFragment fragParent;
		boolean isEmptyAdded;
		
		private RoutesAdapter(List<Route> routes, RoutesListFragment frag) {
			this.routes = routes;
			this.fragParent = frag;
		}
		
		/**
		 * Finds the route by equality and notifies only its old position; a route not in the list
		 * is ignored.
		 */
		public void removeItem(Route r) {
			int tmp = routes.indexOf(r);
			if (tmp != -1) {
				routes.remove(tmp);
				notifyItemRemoved(tmp);
			}
		}
		
		private static final int TYPE_EMPTY = 1;
		
		/**
		 * Called only after an empty first page, when mResults was just cleared, so the marker
		 * lands at position 0; isEmptyAdded lets removeEmptyItem find it later.
		 */
		public void addEmptyItem() {
			isEmptyAdded = true;
			Route tmp = new Route();
			tmp.setType("TYPE_EMPTY");
			routes.add(tmp);
			notifyItemInserted(0);
		}
		
		/**
		 * Removes the marker from position 0 if one was added. Otherwise it only prints a stack
		 * trace and leaves the list unchanged.
		 */
		public void removeEmptyItem() {
			if (!isEmptyAdded) {
				try {
					throw new Exception("Cannot remove empty view when its not added");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (routes.size() > 0) {
				isEmptyAdded = false;
				routes.remove(0);
				notifyItemRemoved(0);
			} else {
				try {
					throw new Exception("Cannot remove empty view when list size is " + routes.size());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public RouteView onCreateViewHolder(ViewGroup parent, int viewType) {
			View v;
			// Placeholder rows inflate the no-items layout; both kinds share the RouteView holder.
			if (viewType == TYPE_EMPTY) {
				v = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.view_no_items, parent, false);
			} else {
				v = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_route, parent, false);
			}
			return new RouteView(v, fragParent);
		}
		
		@Override
		public void onBindViewHolder(RouteView holder, int position) {
			// Placeholder rows only set text on the base views, since their route views were never
			// looked up.
			if (getItemViewType(position) == TYPE_EMPTY) {
				holder.baseLayoutNoItems.setVisibility(View.VISIBLE);
				holder.baseTvText.setText(R.string.no_routes_text);
				holder.baseBtnAction.setText(R.string.search_routes);
			} else {
				Route w = routes.get(position);
				holder.setRoute(w);
			}
		}
		
		@Override
		public int getItemViewType(int position) {
			// Routes with a null type count as ordinary rows, so the type is checked for null
			// before it is compared.
			return (routes.get(position).getType() != null
					&& routes.get(position).getType().equals("TYPE_EMPTY")) ? TYPE_EMPTY : 0;
		}
		
		@Override
		public int getItemCount() {
			return routes.size();
		}
	}
	
	
}
