/*
 * Edits a free-text route location for a wizard page, starting from the text stored under "_" and
 * writing each non-empty edit back with notifyDataChanged. When the fragment becomes visible to
 * the user it starts an address lookup for the first and last points of the workout's path and
 * registers a receiver for the result. The receiver fills the field with "start - end" only while
 * the field is empty. The receiver is removed in onPause, and mCallbacks from onAttach must be set
 * before afterInject asks it for the page.
 */
package com.velralia.workouts.wizard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.velralia.R;
import com.velralia.custom.Fragment;
import com.velralia.model.Workout;
import com.velralia.network.AddressDataService_;
import com.velralia.util.libwizardpager.model.Page;
import com.velralia.util.libwizardpager.ui.PageFragmentCallbacks;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_wizard_descr)
public class RouteLocationFragment extends Fragment {

	@ViewById(R.id.et_groupsize)
	EditText mEditTextInput;

	@ViewById(android.R.id.title)
	TextView tvTitle;

	@SystemService
	InputMethodManager inputMethodManager;

	/**
	 * Both arguments are filled from the fragment arguments that create passes through the
	 * generated builder.
	 */
	@FragmentArg
	String key;

	@FragmentArg
	Workout workout;

	private static final String TAG = RouteLocationFragment.class
			.getSimpleName();
	private PageFragmentCallbacks mCallbacks;
	private Page mPage;
	private String mText;
	private BroadcastReceiver updateReceiver;

	@AfterInject
	void afterInject() {
		mPage = mCallbacks.onGetPage(key);
		// Null when nothing was stored yet, which leaves the field empty in afterViews.
		mText = mPage.getData().getString("_");
	}

	/**
	 * Only the first and last path points are used, each read as latitude at index 0 and longitude
	 * at index 1; an empty path throws IndexOutOfBoundsException. Example: a path from {52.2,
	 * 21.0} to {52.3, 21.1} gives a start at lat 52.2, lon 21.0 and an end at lat 52.3, lon 21.1.
	 */
	private ArrayList<Location> prepareLocations() {
		ArrayList<Location> locations = new ArrayList<Location>();
		List<double[]> path = workout.getPath();
		Location start = new Location("");
		start.setLongitude(path.get(0)[1]);
		start.setLatitude(path.get(0)[0]);
		Location end = new Location("");
		end.setLongitude(path.get(path.size() - 1)[1]);
		end.setLatitude(path.get(path.size() - 1)[0]);

		locations.add(start);
		locations.add(end);

		return locations;
	}

	@Override
	public void onPause() {
		// Unregisters the receiver from setUserVisibleHint and clears the field, so the next
		// registration does not try to remove it a second time.
		if (updateReceiver != null) {
			getActivity().unregisterReceiver(updateReceiver);
			updateReceiver = null;
		}
		super.onPause();
	}

	TextWatcher tw = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			if (isVisible()) {
				// Clearing the field stores nothing, so the previous text stays in the page data.
				if (editable == null || editable.length() == 0)
					return;

				String afterEdit = editable.toString();
				// Text equal to the last stored value is not written again.
				if (!afterEdit.equals(mText)) {
					mText = afterEdit;
					mPage.getData().putString("_", afterEdit);
					mPage.notifyDataChanged();
				}
			}
		}
	};

	@AfterViews
	void afterViews() {
		if (!mPage.isTitleVisible())
			tvTitle.setVisibility(View.GONE);
		else
			tvTitle.setText(mPage.getTitle());
		mEditTextInput.setText(mText);
		mEditTextInput.setHint(R.string.location);
		// Makes the input method reload the field after its text and hint were changed.
		inputMethodManager.restartInput(mEditTextInput);
		mEditTextInput.addTextChangedListener(tw);

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			// Every time the page becomes visible a new lookup is started with the route's start
			// and end locations.
			AddressDataService_.intent(getActivity()).update(prepareLocations())
					.start();

			// Only broadcasts with this action and the default category reach the receiver.
			IntentFilter intentFilter = new IntentFilter(
					"com.velralia.AddressDataService");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			// Drops any earlier receiver first so at most one is registered at a time.
			if (updateReceiver != null)
				getActivity().unregisterReceiver(updateReceiver);
			updateReceiver = new ProcessAddressResult();
			getActivity().registerReceiver(updateReceiver, intentFilter);
		}
	}

	private class ProcessAddressResult extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean success = intent.getBooleanExtra("success", false);
			ArrayList<String> addresses = intent
					.getStringArrayListExtra("results");
			// A failed or empty result is only logged with a stack trace; the field is left
			// unchanged.
			if (!success || addresses == null) {
				try {
					throw new UnknownError("!success || addresses==null");
				} catch (UnknownError e) {
					e.printStackTrace();
				}
			} else {
				// The results are read in order: start address, then end address.
				String start = addresses.get(0);
				String end = addresses.get(1);
				String separator = " - ";

				// An empty side drops the separator. Example: start "A" and end "" give "A"; both
				// "A" give "A" once; both empty set nothing.
				if (TextUtils.isEmpty(start)) {
					start = "";
					separator = "";
				}
				if (TextUtils.isEmpty(end)) {
					end = "";
					separator = "";
				}

				// The result fills only an empty field, so a later lookup neither repeats the
				// address nor replaces the user's text.
				if (mEditTextInput.length() > 0)
					return;
				if (start.equals(end)) {
					if (!TextUtils.isEmpty(start))
						mEditTextInput.setText(start);
				} else
					mEditTextInput.setText(start + separator + end);
			}
		}
	}

	/**
	 * The generated builder stores key and workout as fragment arguments for injection.
	 */
	public static RouteLocationFragment create(String key, Workout workout) {
		return RouteLocationFragment_.builder().key(key).workout(workout)
				.build();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof PageFragmentCallbacks)) {
			throw new ClassCastException(
					"Activity must implement PageFragmentCallbacks");
		}

		mCallbacks = (PageFragmentCallbacks) activity;

	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}
}
