/*
 * Shows one route's details in a swipe-refresh layout with a tab pager. On start it shows the
 * spinner and calls refresh, which sends an analytics event and fetches /routes/{id}. The response
 * replaces r, and setupViews then either builds the pager or passes the new route to the cached
 * fragments and re-runs them. The gallery tab and tab strip appear only when the route has a
 * gallery. Pull-to-refresh is turned off after a successful load and on again after a failure, so
 * the gesture works as a retry.
 */
package com.velralia.routes;

import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.analytics.HitBuilders;
import com.velralia.R;
import com.velralia.WeBikeApp;
import com.velralia.custom.Activity;
import com.velralia.model.Route;
import com.velralia.network.api.GetRequest;
import com.velralia.network.api.WeBikeResponse;
import com.velralia.util.AppFontManager;
import com.velralia.util.Prefs_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_toolbar_tabs)
public class RouteDetailsActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    @ViewById(R.id.ptr_layout)
    SwipeRefreshLayout ptrLayout;

    @ViewById(R.id.pager)
    ViewPager pager;

    @ViewById(R.id.tabs)
    PagerSlidingTabStrip tabs;

    @Extra Route r;
    /**
     * Passed to the map fragment only when that fragment is first built, so later changes never
     * reach an existing fragment.
     */
    @Extra int mode = 0;

    @Pref Prefs_ prefs;

    private RoutePagerAdapter pagerAdapter;

    @AfterViews
    void afterViews() {
        setupToolbar(true, R.string.route);

        // Progressbar notifier
        ptrLayout.setProgressViewOffset(false, 0, 50);
        ptrLayout.setColorSchemeResources(R.color.refresh_gray_d, R.color.refresh_gray_l, R.color.refresh_gray_d, R.color.refresh_gray_l);
        ptrLayout.setOnRefreshListener(this);
        //surface progress bar
        ptrLayout.post(new Runnable() {
            @Override public void run() {
                // Posted so it runs once the layout is attached; refresh() below also sets the
                // spinner directly.
                ptrLayout.setRefreshing(true);
            }
        });

        refresh();
    }

    /**
     * Sets views and data handlers
     */
    public void setupViews() {

        // The first load creates the adapter. Later loads find fragments already cached in the
        // adapter, so the new route is set on them and afterViews is called directly to redraw
        // them.
        if (pagerAdapter==null) {
            pagerAdapter = new RoutePagerAdapter();
            pager.setAdapter(pagerAdapter);
        } else {
            // Makes the pager read getCount again, which goes from 1 to 2 or back when the route's
            // gallery appears or disappears.
            pagerAdapter.notifyDataSetChanged();

            //set route
            pagerAdapter.mapFragment.r=r;
            pagerAdapter.mapFragment.afterViews();
            if(r.hasGallery()) {
                pagerAdapter.galleryFragment.r=r;
                pagerAdapter.galleryFragment.afterViews();
            }
        }

        // Tab visibility follows the freshly loaded route, so one reload can show or hide the
        // strip.
        if(r.hasGallery()) {
            tabs.setVisibility(View.VISIBLE);
            // The pager already has its adapter at this point, and the strip takes its page titles
            // from that adapter.
            tabs.setViewPager(pager);
            tabs.setTextColorResource(android.R.color.white);
            tabs.setTypeface(AppFontManager.obtaintTypeface(getApplicationContext(), Typeface.NORMAL), Typeface.NORMAL);
        }else{
            tabs.setVisibility(View.GONE);
        }
    }

    public void refresh(){
        ptrLayout.setRefreshing(true);
        // The event label is the route id as text, so route 42 is logged as "42".
        WeBikeApp.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("app_flow")
                .setAction("view_single_route")
                .setLabel(String.valueOf(r.getId()))
                .build());
        // Bring data from server
        GetRequest getDetails = new GetRequest("/routes/" + r.getId(), RouteDetailsActivity.this);
        spiceManager.execute(getDetails, new WeBikeResponse<Route>(RouteDetailsActivity.this, Route.class) {
            @Override
            public void handleRequestResult() {
                // Replaces the route from the intent; setupViews, getCount and getItem all read
                // this field afterwards.
                r = (Route) getResponse();
                // Set data to views
                setupViews();
                ptrLayout.setRefreshing(false);
                ptrLayout.setEnabled(false);
            }

            @Override
            public void handleRequestError(String message) {
                // Turning the layout back on lets the user pull to retry the failed load.
                ptrLayout.setEnabled(true);
                ptrLayout.setRefreshing(false);
            }
        });
    }

    public class RoutePagerAdapter extends FragmentPagerAdapter {
        RouteDetailsMapFragment mapFragment;
        RouteDetailsGalleryFragment galleryFragment;
        public RoutePagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override public int getCount() {
            // Gallery tab only when route has a gallery
            if (!r.hasGallery()) return 1;
            return 2;
        }

        @Override public CharSequence getPageTitle(int position) {
            String title = "";
            // Positions other than 0 and 1 get an empty title.
            switch (position) {
                case 0:
                    title = getString(R.string.map);
                    break;
                case 1:
                    title = getString(R.string.gallery);
                    break;
            }

            return title;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment res = null;

            switch (position) {
                case 0:
                    // Each fragment is built once and kept in a field so setupViews can reach it;
                    // the builder stores r and mode as they are at that moment.
                    if (mapFragment == null) {
                        mapFragment = RouteDetailsMapFragment_.builder().r(r).mode(mode).build();
                    }
                    res = mapFragment;
                    break;

                case 1:
                    if (galleryFragment == null) {
                        galleryFragment = RouteDetailsGalleryFragment_.builder().r(r).build();
                    }
                    res = galleryFragment;
                    break;
            }

            return res;
        }
    }

    @Override
    public void onRefresh() {
        // Called only while the layout is enabled, which after the first load means after a failed
        // load.
        refresh();
    }



}
