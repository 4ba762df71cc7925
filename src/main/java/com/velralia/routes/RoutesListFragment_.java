/*
 * Subclass of RoutesListFragment that performs the injection its annotations describe. onCreate
 * sets prefs, copies bundle arguments into fields, opens the ORM helper and the routes DAO, then
 * calls afterInject. Once the view exists, onViewCreated triggers onViewChanged, which binds
 * ptrLayout and recyclerView and calls afterViews. FragmentBuilder_ writes the same argument keys
 * that injection reads, and the helper is released in onDestroy.
 */
package com.velralia.routes;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.velralia.R;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.Profile;
import com.velralia.model.Route;
import com.velralia.util.Prefs_;

import java.sql.SQLException;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RoutesListFragment_
		extends RoutesListFragment
		implements HasViews, OnViewChangedListener {
	
	/**
	 * Bundle keys; they match the literal strings used by injectFragmentArguments_ and
	 * FragmentBuilder_.
	 */
	public static final String BURGERIZE_ARG = "burgerize";
	public static final String LAT_ARG = "lat";
	public static final String LON_ARG = "lon";
	public static final String MODE_ARG = "mode";
	public static final String PROFILE_ARG = "profile";
	public static final String RADIUS_ARG = "radius";
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private View contentView_;
	private OrmDbHelper ormDbHelper_;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fragment's own notifier is made current while init_ registers this fragment, and the
		// previous notifier is restored afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}
	
	@Override
	public View findViewById(int id) {
		// Returns null before onCreateView runs and after onDestroyView.
		return (contentView_ == null) ? null : contentView_.findViewById(id);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Falls back to inflating fragment_recyclerview when the parent returns no view.
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			contentView_ = inflater.inflate(R.layout.fragment_recyclerview, container, false);
		}
		return contentView_;
	}
	
	@Override
	public void onDestroyView() {
		contentView_ = null;
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the getHelper call made in init_.
		OpenHelperManager.releaseHelper();
		ormDbHelper_ = null;
	}
	
	/**
	 * Order matters: arguments must be in their fields and the DAO set before afterInject reads
	 * mode, profile and routesDao.
	 */
	private void init_(Bundle savedInstanceState) {
		prefs = new Prefs_(getActivity());
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		injectFragmentArguments_();
		ormDbHelper_ = OpenHelperManager.getHelper(getActivity(), OrmDbHelper.class);
		try {
			routesDao = ormDbHelper_.getDao(Route.class);
		} catch (SQLException e) {
			// On failure routesDao stays unset, and afterInject still runs.
			Log.e("RoutesListFragment_", "Could not create DAO routesDao", e);
		}
		afterInject();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}
	
	public static RoutesListFragment_.FragmentBuilder_ builder() {
		return new RoutesListFragment_.FragmentBuilder_();
	}
	
	@Override
	public void onViewChanged(HasViews hasViews) {
		ptrLayout = (SwipeRefreshLayout) hasViews.findViewById(R.id.ptr_layout);
		recyclerView = (RecyclerView) hasViews.findViewById(R.id.recycled_view);
		afterViews();
	}
	
	private void injectFragmentArguments_() {
		Bundle args_ = getArguments();
		// Only keys present in the bundle overwrite the field defaults; for example, an absent
		// radius keeps -1.
		if (args_ != null) {
			if (args_.containsKey("radius")) {
				radius = args_.getInt("radius");
			}
			if (args_.containsKey("profile")) {
				profile = (Profile) args_.getSerializable("profile");
			}
			if (args_.containsKey("lat")) {
				lat = args_.getDouble("lat");
			}
			if (args_.containsKey("lon")) {
				lon = args_.getDouble("lon");
			}
			if (args_.containsKey("burgerize")) {
				burgerize = (Boolean) args_.getSerializable("burgerize");
			}
			if (args_.containsKey("mode")) {
				mode = args_.getInt("mode");
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items the parent already handled count as handled without local dispatch, and unknown
		// ids return false.
		boolean applied_ = true;
		boolean result_ = super.onOptionsItemSelected(item);
		if (!result_) {
			int itemId_ = item.getItemId();
			if (itemId_ == R.id.routes_action_search_all) {
				onMenuItem();
			} else if (itemId_ == android.R.id.home) {
				goBack();
			} else {
				applied_ = false;
			}
		}
		return applied_;
	}
	
	/**
	 * Collects arguments and builds a RoutesListFragment_ that carries them.
	 */
	public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, RoutesListFragment> {
		
		@Override
		public RoutesListFragment build() {
			RoutesListFragment_ fragment_ = new RoutesListFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}
		
		public FragmentBuilder_ radius(int radius) {
			args.putInt("radius", radius);
			return this;
		}
		
		public FragmentBuilder_ profile(Profile profile) {
			args.putSerializable("profile", profile);
			return this;
		}
		
		public FragmentBuilder_ lat(double lat) {
			args.putDouble("lat", lat);
			return this;
		}
		
		public FragmentBuilder_ lon(double lon) {
			args.putDouble("lon", lon);
			return this;
		}
		
		public FragmentBuilder_ burgerize(Boolean burgerize) {
			args.putSerializable("burgerize", burgerize);
			return this;
		}
		
		public FragmentBuilder_ mode(int mode) {
			args.putInt("mode", mode);
			return this;
		}
		
	}
	
}
