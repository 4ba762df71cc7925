/*
 * Drives paged loading for a RecyclerView. When the user scrolls near the end of the list or pulls
 * to refresh, it calls the listener's onShouldRefresh and tracks the page number that callers read
 * with getPage. Passing a WeBikeResponse to setWebikeResponse marks a request as in flight. That
 * response reports back through the success or failure callbacks, which clear the in-flight flag
 * and stop the spinner. An empty page (size 0) stops automatic loading until a manual pull resets
 * it.
 */
package com.weldatro.list;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.velralia.network.api.WeBikeResponse;

public class DeadswinesScrollListener extends RecyclerView.OnScrollListener implements WeBikeResponse.WeBikeResponseInterface, SwipeRefreshLayout.OnRefreshListener {

	public interface WeldatroScrollingInterface {
		void onShouldRefresh();
	}
	LinearLayoutManager mLayoutManager;
	private final String TAG = this.getClass().getSimpleName();
	private boolean Debug = true;
	private void log(String s) {if (Debug) Log.d(TAG, s);}
	WeldatroScrollingInterface mInterface;
	SwipeRefreshLayout mSrl;
	private int previousTotal = 0;
	/**
	 * Loading starts once no more than 15 items remain past the first visible one. For example,
	 * with 40 items and 10 on screen it triggers when the first visible position reaches 15, since
	 * 40 - 10 <= 15 + 15.
	 */
	private int visibleThreshold = 15;


	boolean NetworkRequestState = false;
	boolean mGotEmAll = false;
	int mPage = 0;
	/*
	 * numbers for handling pagination
	 */
	int visibleItemCount, totalItemCount, firstVisibleItem;

	public DeadswinesScrollListener(LinearLayoutManager layoutManager, SwipeRefreshLayout srl) {
		NetworkRequestState = false;
		mGotEmAll = false;
		mPage = 0;

		mLayoutManager = layoutManager;
		mSrl = srl;
		mSrl.setOnRefreshListener(this);
	}

	public void setListener(WeldatroScrollingInterface listener) {
		mInterface = listener;
	}


	public void setNetworkInProgress(boolean state) {
		NetworkRequestState = state;
	}

	public void setWebikeResponse (WeBikeResponse response) {
		response.setListener(this);

		NetworkRequestState = true;
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		super.onScrollStateChanged(recyclerView, newState);
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);

		visibleItemCount = recyclerView.getChildCount();
		totalItemCount = recyclerView.getAdapter().getItemCount();
		firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

		// While a request is in flight, scrolling triggers no new load.
		if (NetworkRequestState) {
			if (totalItemCount > previousTotal) {
				previousTotal = totalItemCount;
			}

		} else if (!NetworkRequestState && (totalItemCount - visibleItemCount)
				<= (firstVisibleItem + visibleThreshold)) {

			if (mGotEmAll) {
				log("onScrolled mGotEmAll " + mGotEmAll + " not refreshing - manual refresh required");
			} else {
				log("onScrolled " + "onShouldRefresh");
				mSrl.setRefreshing(true);
				// The in-flight flag is not set here. The caller must set it through
				// setWebikeResponse or setNetworkInProgress, or each further scroll near the end
				// calls onShouldRefresh again. isInterfaceSet throws an Error instead of returning
				// false.
				if (isInterfaceSet()) {
					mPage++;
					mInterface.onShouldRefresh();
				}
			}
		}

	}

	private boolean isInterfaceSet()
	{

		if (mInterface == null)
		{
			throw new Error("WeldatroScrollingInterface is not set! Call setListener()");
		}
		return true;
	}

	@Override
	public void onWeldatroRequestSuccess(int responseSize) {
		log("onWeldatroRequestSuccess" + " -- responseSize: " + responseSize);

		NetworkRequestState = false;
		mSrl.setRefreshing(false);
		// A zero-size page marks the list as complete, so onScrolled stops requesting until
		// onRefresh clears the flag.
		if (responseSize == 0) {
			mGotEmAll = true;
		}

	}

	@Override
	public void onWeldatroRequestFailure() {
		log("onWeldatroRequestFailure");
		// Failure leaves mGotEmAll and mPage unchanged, so the next qualifying scroll triggers
		// again and advances mPage once more.
		mSrl.setRefreshing(false);
		NetworkRequestState = false;
	}

	// manual refresh from pullrefresh
	@Override
	public void onRefresh() {
		log("onRefresh" + " -- MANUAL");
		mGotEmAll = false;

		// A manual refresh restarts paging at page 1. Scroll-triggered loads instead increment
		// from the current page, which is 0 after construction, so the first one also asks for
		// page 1.
		mPage = 1;
		if (isInterfaceSet()) {
			mInterface.onShouldRefresh();
		}
	}

	public int getPage()
	{
		return mPage;
	}
}
