/*
 * Loads one period of a user's statistics from the server and shows it as a list, with
 * pull-to-refresh repeating the request. afterViews configures the refresh spinner and the list,
 * then calls updateOnline. updateOnline picks the period from mMode and sends the request through
 * spiceManager. On success it sets a new statisticsAdapter built from statistics.getArrayList.
 * Every failure path stops the spinner, and a request error also posts an offline event on the
 * Otto bus.
 */
package com.velralia.statistics;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;

import com.weldatro.Otto.Events.Network.EventNetworkStateChanged;
import com.weldatro.Otto.Otto;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.model.Challenge;
import com.velralia.model.Profile;
import com.velralia.network.api.GetRequest;
import com.velralia.network.api.WeBikeResponse;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_recyclerview)
public class StatisticsListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Passed to every GetRequest made here.
     */
    private final boolean DEBUG = true;
    private static final String TAG = StatisticsListFragment.class.getSimpleName();

    @ViewById(R.id.ptr_layout)
    SwipeRefreshLayout ptrLayout;
    @ViewById(R.id.recycled_view)
    RecyclerView recyclerView;

    @FragmentArg
    Profile profile;

    @FragmentArg
    int mMode;
    @FragmentArg
    String mSearch;
    @FragmentArg
    boolean mFiler;
    int mPage;
    List<Challenge> mResults;
    /**
     * Cleared when a request starts and set only when a result arrives; both error paths leave it
     * false.
     */
    boolean mNetworkRequestFinished;

    @FragmentArg
    boolean showMenu = false;

    /**
     * Mode codes passed in through the mMode argument; updateOnline maps each one to the period
     * name sent in the URL.
     */
    public static final int MODE_ALL = 100;
    public static final int MODE_MONTH = 50;
    public static final int MODE_WEEK = 10;

    @Override
    public void log(String log) {
        Log.d(TAG, log);
    }

    @AfterViews
    void afterViews() {

        TypedValue typed_value = new TypedValue();
        // Resolves the action bar height so the refresh spinner is drawn below the toolbar; the
        // attribute must point at a dimension resource for getDimensionPixelSize to work.
        getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, typed_value, true);
        // setting the offset
        ptrLayout.setProgressViewOffset(false, 0, getResources().getDimensionPixelSize(typed_value.resourceId));
        // setting the colors
        ptrLayout.setColorSchemeResources(
                R.color.refresh_gray_d,
                R.color.refresh_gray_l,
                R.color.refresh_gray_d,
                R.color.refresh_gray_l);
        //improving recyclerview performance
        recyclerView.setHasFixedSize(true);

        //using a linear layout manager

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        ptrLayout.setOnRefreshListener(this);

        updateOnline();
    }


    private void updateOnline() {
        mNetworkRequestFinished = false;
        ptrLayout.setRefreshing(true);
        String period;
        // Any mode other than MODE_ALL or MODE_MONTH, including an unset 0, requests the week.
        if (mMode == MODE_ALL)
            period = "ALLTIME";
        else if (mMode == MODE_MONTH)
            period = "MONTH";
        else
            period = "WEEK";

        // profile must be set as a fragment argument, or this throws; mode MODE_MONTH with an id
        // of 42 gives /users/statistics/period:MONTH/userId:42.
        final String url = "/users/statistics/period:" + period + "/userId:" + profile.getId();
        log("CONNECTING TO: " + url);
        GetRequest getRequest = new GetRequest(url, getActivity().getApplicationContext(), DEBUG);
        spiceManager.execute(getRequest, new WeBikeResponse<statistics>(getActivity(), statistics.class) {
            @Override
            public void handleRequestResult() {
                mNetworkRequestFinished = true;
                StatisticsListFragment.this.log("RESPONSE: " + getResponse().toString());
                statistics tmp = getResponse();
                // A new adapter replaces the old one on every success, so a refresh redraws all
                // ten rows.
                recyclerView.setAdapter(new statisticsAdapter(tmp.getArrayList(StatisticsListFragment.this.getActivity().getApplicationContext())));
                ptrLayout.setRefreshing(false);
            }

            // A server error is treated as being offline: the posted event makes
            // StatisticsActivity, while registered, show its offline mask.
            @Override
            public void handleRequestError(String message) {
                // 400 = offline
                Otto.getInstance().post(new EventNetworkStateChanged(EventNetworkStateChanged.STATE_OFFLINE));
                StatisticsListFragment.this.log("handleRequestError: " + message);
                ptrLayout.setRefreshing(false);
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                // super runs first so the base response class handles the failure before the
                // spinner is stopped.
                super.onRequestFailure(e);
                StatisticsListFragment.this.log("onRequestFailure: " + e.toString());
                mPage--;
                ptrLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh repeats the full request for the same period.
        updateOnline();
    }
}
