package com.weldatro.Rating;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velralia.R;
import com.velralia.util.Prefs_;

import java.util.Date;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Decides when to prompt for a rating, using stored dates and an activity counter. All values are
 * read once after injection and stay fixed until the bean is rebuilt or rebound.
 */
@EBean
public class DeadswinesRatingWatcher {

	private final String TAG = DeadswinesRatingWatcher.class.getSimpleName();

	@Pref
	Prefs_ prefs;

	@RootContext
	Context mContext;

	public interface ratingInterface {
		void onAny();

		void onPositive();

		void onNegative();
	}

	ratingInterface mRatingInterface;

	private Date mDateTime_FirstLogin;
	private Date mDateTime_Current;
	private Date mDateTime_LastRatingNotice;
	private boolean didUsserRated;
	private int activitiesSinceLastRating;
	private int daysSinceFirstLogin;
	private int daysSinceLastRating;

	// Treshold values
	private int TREASHOLD_TIME_DAYS = 3;
	private int TREASHOLD_ACTIVITIES = 2;
	@SuppressWarnings("unused")
	private int TREASHOLD_ACTIVITIES_long = 20; // NOT USED RIGHT NOW

	private String RATING_LINK = "";

	public DeadswinesRatingWatcher(Context context) {
		super();
		Log.d(TAG, "DeadswinesRatingWatcher()");
		mContext = context;
	}
	
	/**
	 * loadData must run first, because checkDaysPassed reads the dates it sets.
	 */
	@AfterInject
	void onAfterInject(){
		loadData();
		checkDaysPassed();
	}

	// ----
	// PUBLIC METHODS
	// ----

	public void setListener(ratingInterface ratingInterface) {
		this.mRatingInterface = ratingInterface;
	}

	public void showRatingDialog() {
		// Recorded when the dialog is shown, not when a button is pressed, so closing it without
		// choosing still counts as an ask and restarts the day and activity counts.
		prefs.dateRatingLast().put(new Date().getTime());
		// Also reset user activities -->
		prefs.userActivitiesSinceLastRating().put(0);

		String content = mContext.getString(R.string.info_rate_p1) + " "
				+ mContext.getString(R.string.app_name)
				+ mContext.getString(R.string.info_rate_p2);

		new MaterialDialog.Builder(mContext)
				.title(R.string.info_rate_app).content(content)
				.positiveText(R.string.info_rate_rater)
				.negativeText(R.string.info_rate_later)
				.callback(new MaterialDialog.ButtonCallback() {

					@Override
					public void onPositive(MaterialDialog dialog) {

						// Once this is true, shouldWeAskForRating always returns false.
						prefs.didUserRated().put(true);

						prefs.userActivitiesSinceLastRating().put(0);

						Uri uri = Uri.parse("market://details?id="
								+ mContext.getPackageName());
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
						try {
							mContext.startActivity(goToMarket);
						} catch (ActivityNotFoundException e) {
							Log.d(TAG, "No app to open the store page");
						}

						// Report we are rated!!!
						if (mRatingInterface != null) {
							// The listener gets the specific callback first, then onAny; a null
							// listener is skipped.
							mRatingInterface.onPositive();
							mRatingInterface.onAny();
						}
					}

					@Override
					public void onNegative(MaterialDialog dialog) {

						// Just put new asked date <-- we will ask again once the threshold has passed
						prefs.dateRatingLast().put(new Date().getTime());

						if (mRatingInterface != null) {
							mRatingInterface.onNegative();
							mRatingInterface.onAny();
						}

					}
				}).show();
	}

	/**
	 * Asks when both day counts reach 3, or after 2 activities. If no ask was ever recorded,
	 * daysSinceLastRating stays 0, so only the activity count can trigger. For example, 5 days
	 * since first login, 1 activity and never asked gives false.
	 */
	public boolean shouldWeAskForRating() {

		// The stored counter is set to the loaded count plus one. The field itself is not updated,
		// so repeated calls on one instance write the same value until loadData runs again.
		Log.d(TAG, "shouldWeAskForRating() - START");

		// Increment our current activities counter
		prefs.userActivitiesSinceLastRating().put(
				(activitiesSinceLastRating + 1));

		// If user ratad - return false
		if (didUsserRated) {

			Log.d(TAG, "shouldWeAskForRating() - FALSE - " + didUsserRated);
			return false;

		} else if (((daysSinceFirstLogin >= TREASHOLD_TIME_DAYS) && (daysSinceLastRating >= TREASHOLD_TIME_DAYS))
				|| (activitiesSinceLastRating >= TREASHOLD_ACTIVITIES)) {
			// TIME PASSED - ASK FOR A RATING

			Log.d(TAG, "shouldWeAskForRating() - TRUE");
			return true;
		}

		Log.d(TAG, "shouldWeAskForRating() - END - FALSe");

		return false;
	}

	public int getDaysSinceLastRating() {
		return daysSinceLastRating;
	}

	public int getDaysSinceFirstLogin() {
		return daysSinceFirstLogin;
	}

	// ----
	// PRIVATE METHODS
	// ----

	private void loadData() {

		Log.d(TAG, "loadData() - START");

		 // A stored 0 means the preference was never set; the first run stores now.
		 if (prefs.dateLoginFirst().get() == 0) {
			// THIS IS FIRST time we lounch app --> so we put here current date
			mDateTime_FirstLogin = new Date();
			prefs.dateLoginFirst().put(mDateTime_FirstLogin.getTime());
		} else {
			// It's NOT first time with save date
			mDateTime_FirstLogin = new Date(prefs.dateLoginFirst().get());
		}

		if (prefs.dateRatingLast().get() == 0) {
			// WE never Already asked for a rating
			mDateTime_LastRatingNotice = null;
		} else {
			mDateTime_LastRatingNotice = new Date(prefs
					.dateRatingLast().get());
		}

		// Initialise with current date
		mDateTime_Current = new Date();

		// Check if user did rated us already
		didUsserRated = prefs.didUserRated().get();

		// Read how much activities happend AFTER last rating was asked
		activitiesSinceLastRating = prefs.userActivitiesSinceLastRating().get();
		Log.d(TAG, "activitiesSinceLastRating: " + activitiesSinceLastRating);
		Log.d(TAG, "loadData() - END");
	}

	/**
	 * When no ask is recorded, daysSinceLastRating keeps its default of 0.
	 */
	private void checkDaysPassed() {

		Log.d(TAG, "checkDaysPassed() - START");
		// LOGIN!!!
		daysSinceFirstLogin = getDateDiffString(mDateTime_FirstLogin,
				mDateTime_Current);
		Log.d(TAG, "daysSinceFirstLogin(): " + daysSinceFirstLogin);

		// IF WE ASKED FOR RATING ALREADY
		if (mDateTime_LastRatingNotice == null) {
			// WE NEVER ASKED FOR RATING!!!
			Log.d(TAG, "daysSinceLastRating(): WE NEVER ASKED FOR RATING");
		} else {
			daysSinceLastRating = getDateDiffString(
					mDateTime_LastRatingNotice, mDateTime_Current);
			Log.d(TAG, "daysSinceLastRating(): " + daysSinceLastRating);
		}
		Log.d(TAG, "checkDaysPassed() - END");
	}

	public int getDateDiffString(Date dateOne, Date dateTwo) {

		// Gives whole days, truncated toward zero, then made positive: 36 hours gives 1, and -36
		// hours gives -1, then 1. Both dates must be non-null.
		long diff = dateTwo.getTime() - dateOne.getTime();

		long diffDays = diff / (24 * 60 * 60 * 1000);

		if (diffDays <= 0) // Use the absolute number of days
			diffDays = diffDays * (-1);
		return (int) diffDays;
	}

}
