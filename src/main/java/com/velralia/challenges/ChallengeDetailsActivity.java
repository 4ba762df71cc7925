/*
 * Shows one challenge in a two-tab pager (description and participants) under a pull-to-refresh
 * layout, loading its details from the network. afterViews starts the refresh spinner and calls
 * updateOnline, which sends a GET for the challenge id. On success the response replaces ch, the
 * pager is built and the challenge is written to a local ChallengeCache table. On failure the
 * cached row with the same id is used instead, or the error mask is shown if there is none. The
 * activity listens on the Otto bus only between onResume and onPause, toggling an offline mask on
 * network-state events.
 */
package com.velralia.challenges;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.weldatro.Global.Global;
import com.weldatro.Otto.Events.Network.EventNetworkStateChanged;
import com.weldatro.Otto.Otto;
import com.google.android.gms.analytics.HitBuilders;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;
import com.velralia.R;
import com.velralia.WeBikeApp;
import com.velralia.custom.Activity;
import com.velralia.db.OrmDbHelper;
import com.velralia.model.Challenge;
import com.velralia.model.ChallengeCache;
import com.velralia.network.api.GetRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.util.AppFontManager;
import com.velralia.util.Prefs_;
import com.velralia.widget.RobotoTextView;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_toolbar_tabs)
public class ChallengeDetailsActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {
	private final String TAG = getClass().getSimpleName();

	/**
	 * Challenge passed in as an intent extra, later replaced by the fetched or cached copy; its id
	 * drives both the request path and the cache lookup.
	 */
	@Extra Challenge ch;
	
	/**
	 * Cache keyed by Integer id: written after each successful fetch, read only when the request
	 * fails.
	 */
	@OrmLiteDao(helper = OrmDbHelper.class, model = ChallengeCache.class) 
	Dao <ChallengeCache, Integer> challengeCacheDao;

	@Pref Prefs_ prefs;
	
	@ViewById(R.id.pager) ViewPager pager;
	@ViewById(R.id.tabs) PagerSlidingTabStrip tabs;
	@ViewById(R.id.ptr_layout) SwipeRefreshLayout ptrLayout;
	/**
	 * mask is shown when neither the network nor the cache yields the challenge; mask_offline is
	 * shown while the device is offline.
	 */
	@ViewById(R.id.mask) RobotoTextView mask;
	@ViewById(R.id.mask_offline) RobotoTextView mask_offline;

	/**
	 * Stays null until setupDescription first runs, which happens only after a fetch succeeds or a
	 * cache hit.
	 */
	private ChallengeDetailsPagerAdapter mAdapter;

	/**
	 * Inner class, so it uses the activity's fragment manager and reads the activity's current ch
	 * when the pager asks for a page.
	 */
	public class ChallengeDetailsPagerAdapter extends FragmentPagerAdapter {
	    final int PAGE_COUNT = 2;
	    /**
	     * Set only when the pager calls getItem(1), so it is null until the participants page is
	     * created.
	     */
	    public ChallengeRankFragment challengeRankFragment = null; 

	    public ChallengeDetailsPagerAdapter() {
	        super(getSupportFragmentManager());
	    }
	    
	    @Override
	    public int getCount() {
	        return PAGE_COUNT;
	    }

	    @Override
	    public CharSequence getPageTitle(int position) {
	        String tabTitle = "";
	        // Positions other than 0 and 1 give an empty title; getCount keeps the pager from
	        // asking for them.
	        switch (position) {
	        case 0: 
	        	tabTitle = getString(R.string.description);
	        	break;
	        case 1: 
	        	tabTitle = getString(R.string.participants);
	        	break;
	        }
	        return tabTitle;
	    }

	    @Override
	    public Fragment getItem(int position) {	
	    	com.velralia.custom.Fragment fr = null;
	    	switch (position) {
	        case 0: 
	        	// ch is read at the moment the pager requests the page, after setupDescription, so
	        	// it is the fetched or cached challenge.
	        	fr = ChallengeDescriptionFragment_.builder().ch(ch).ignoreFirstFetch(true).build();
	        	break;
	        case 1: 
	        	// Kept so updateChallengeRankFragment can push a newer challenge into this page
	        	// later.
	        	challengeRankFragment = ChallengeRankFragment_.builder().ch(ch).build();
	        	fr = challengeRankFragment;
	        	break;
	        }
	    	return fr;
	    }
	}

	/**
	 * Runs after the extra is injected and before views exist; sends an analytics event labelled
	 * with the challenge id as text, e.g. id 42 gives label "42".
	 */
	@AfterInject void afterInject() {
		if (ch == null) {
			Log.d(getClass().getSimpleName(), " ch == null  ");
		} else {
			Log.d(getClass().getSimpleName(), "ch.getType() " + ch.getType() );
		}
		WeBikeApp.getTracker().send(new HitBuilders.EventBuilder()
			.setCategory("app_flow").setAction("view_single_challenge").setLabel(String.valueOf(ch.getId())).build());	
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause keeps the two calls balanced and delivers
		// bus events only while the activity is in the foreground.
		Otto.getInstance().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Otto.getInstance().unregister(this);
	}

	@Subscribe
	public void onEventNetworkStateChanged(EventNetworkStateChanged event) {
		// States other than online and offline leave the offline mask as it is.
		if (event == null) return;
		if (event.getState() == EventNetworkStateChanged.STATE_ONLINE) {
			if (mask_offline != null) mask_offline.setVisibility(View.GONE);
		} else if (event.getState() == EventNetworkStateChanged.STATE_OFFLINE){
			if (mask_offline != null) mask_offline.setVisibility(View.VISIBLE);
		}
	}
		
	@AfterViews
	void afterViews() {
		// Sets the initial offline mask from the global state, because bus events report only
		// later changes.
		if (Global.getStateNetwork() == Global.STATE_NETWORK_OFFLINE ) {
			mask_offline.setVisibility(View.VISIBLE);
		} else {
			mask_offline.setVisibility(View.GONE);
		}
		
		mask.setVisibility(View.GONE);
    	TypedValue tv = new TypedValue();
    	// Resolves the theme's action bar height; the spinner is drawn at twice that, e.g. a 56 px
    	// bar gives an end offset of 112 px.
    	getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
	    
    	ptrLayout.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(tv.resourceId)*2);
	    ptrLayout.setColorSchemeResources(R.color.refresh_gray_d, R.color.refresh_gray_l, R.color.refresh_gray_d, R.color.refresh_gray_l);
	    ptrLayout.setEnabled(true);
	    // The spinner is shown before the first request so the user sees a load in progress.
	    ptrLayout.setRefreshing(true);	
	    ptrLayout.setOnRefreshListener(this);
	    
	    setupToolbar(true, R.string.challenge);
	    updateOnline();
	}
		
	/**
	 * Each call, from afterViews or a swipe refresh, sends a fresh request through the activity's
	 * spiceManager; the callbacks below update the UI.
	 */
	private void updateOnline() {
		WeBikeResponse<Challenge> req = new WeBikeResponse<Challenge>(this, Challenge.class) {

			@Override
			public void handleRequestResult() {
				mask.setVisibility(View.GONE);
				ptrLayout.setRefreshing(false);
				// After a successful load, swipe refresh is turned off.
				ptrLayout.setEnabled(false);
				// ch is replaced before setupDescription so the new pages are built from the
				// server copy.
				ch = (Challenge) getResponse();
				setupDescription();
				ChallengeCache challengeCache = new ChallengeCache();
				challengeCache.setChallenge(ch);
				try {
					// createOrUpdate inserts the row or replaces the existing one with the same
					// id; a SQL failure is only logged, since the UI is already updated.
					challengeCacheDao.createOrUpdate(challengeCache);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void handleRequestError(String message) {
				ptrLayout.setRefreshing(false);
				try {
					QueryBuilder<ChallengeCache, Integer> qb = challengeCacheDao.queryBuilder();
					
					Log.d(TAG, " ch.getId()): " + ch.getId() );
					//  load challenge from cache 
					qb.where().eq("id", ch.getId());
					List<ChallengeCache> ChallengeCacheList = challengeCacheDao.query(qb.prepare());
					Log.d(TAG, "ChallengeCacheList.size() " + ChallengeCacheList.size() );
			        // On a cache hit the cached challenge is shown and refresh is turned off; on a
			        // miss the mask appears and refresh stays on so the user can retry by swiping.
			        if (ChallengeCacheList.size() > 0) {
			        	ch = ChallengeCacheList.get(0).getChallenge();
			        	setupDescription();
			        	ptrLayout.setEnabled(false);
			        } else {
			        	mask.setVisibility(View.VISIBLE);
			        	ptrLayout.setEnabled(true);		
			        }
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		};
		// Path built from the current id, e.g. id 42 gives "/challenges/42".
		GetRequest getDetails = new GetRequest("/challenges/" + ch.getId(), this);
		spiceManager.execute(getDetails, req);
	}
	
	private void setupDescription() {
        // Each call builds a new adapter whose challengeRankFragment starts as null until the
        // pager calls getItem(1) on it.
        mAdapter = new ChallengeDetailsPagerAdapter();
        pager.setAdapter(mAdapter);
        tabs.setViewPager(pager);
        tabs.setTextColorResource(android.R.color.white);
		tabs.setTypeface(AppFontManager.obtaintTypeface(this, 0), 0);
	}
		
	@Override
	public void onRefresh() {	
		updateOnline();
	}
	
	/**
	 * Needs setupDescription to have run, because mAdapter is dereferenced; reruns the rank page's
	 * afterViews with the new challenge.
	 */
	public void updateChallengeRankFragment(Challenge challenge) {
		ch = challenge;
		if (mAdapter.challengeRankFragment != null) {
			mAdapter.challengeRankFragment.ch = ch;
			mAdapter.challengeRankFragment.afterViews();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so the given animation applies to this activity's exit.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

	}

}
