package com.velralia.util;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultFloat;
import org.androidannotations.annotations.sharedpreferences.DefaultInt;
import org.androidannotations.annotations.sharedpreferences.DefaultLong;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * Locally stored preferences 
 */
@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface Prefs
{

	/**
	 * Date in millis of first login
	 */
	@DefaultLong(0)
	public long dateLoginFirst();

	/**
	 * Date in millis of last login
	 */
	@DefaultLong(0)
	public long dateLoginLast();

	/**
	 * AndroidAnnotations generates the accessors. UNIQUE scope keeps a single preference file
	 * shared across the app rather than one per activity.
	 */
	@DefaultBoolean(false)
	public boolean isLocationFused();

	/**
	 * Flag indicating user has rated this app
	 */
	@DefaultBoolean(false)
	public boolean didUserRated();

	@DefaultInt(0)
	public int userActivitiesSinceLastRating();

	public boolean fb();

	/**
	 * Facebook app id
	 * 
	 * @return Long
	 */
	public long fbAppId();

	public String fbId();

	/**
	 * Facebook user id
	 * 
	 * @return Long
	 */
	public long userFbAppId();

	/**
	 * Facebook token expiry date
	 * 
	 * @return Long
	 */
	public long fbTokenExpireDate();

	/**
	 * Stored as a long, so a plain degree value would lose its fractional part.
	 */
	public long lastLat();

	public long lastLon();

	/**
	 * Last data refresh, in datetime format
	 * 
	 * @return String
	 */
	public String lastUpdate();

	public String lastRacksUpdate();

	@DefaultLong(0)
	public long dateRatingLast();

	public String commercials();

	public String userToken();

	public String accessToken();

	/**
	 * Facebook permission scope
	 */
	public String fbScope();

	public boolean firstSteps();

	/**
	 * Saved email
	 * 
	 * @return String
	 */
	public String userEmail();

	/**
	 * Saved user password
	 * 
	 * @return String
	 */
	public String userPass();

	/**
	 * Defaults to -1, so an unset value can be told apart from 0.
	 */
	@DefaultInt(-1)
	public int whatsNewPendingNumber();

	/**
	 * Unique user identifier
	 * 
	 * @return Long
	 */
	public long userId();

	public boolean mailLogin();

	/**
	 * Unique device identifier
	 * 
	 * @return string
	 */
	public String deviceToken();

	@DefaultBoolean(false)
	public boolean workoutAutopause();

	@DefaultInt(0)
	public int workoutCountdown();

	/**
	 * Defaults to 100 until the user changes it.
	 */
	@DefaultInt(100)
	public int workoutMinAccuracy();

	@DefaultInt(1)
	public int workoutPrevious();

	public int workoutPreviousTmp();

	/**
	 * Stored as a float with a default of 10.
	 */
	@DefaultFloat(10)
	public float workoutMinDistance();

	@DefaultInt(90)
	public int hr1();

	@DefaultInt(120)
	public int hr2();

	@DefaultInt(140)
	public int hr3();

	@DefaultInt(160)
	public int hr4();

	@DefaultInt(180)
	public int hr5();

	public String hrDeviceMac();

	/**
	 * User's weight
	 */
	@DefaultFloat(65f)
	public float weight();

	@DefaultInt(10000)
	public int routesDiscoverRadius();

	public boolean newUser();

	@DefaultLong(0)
	public long timerForConnetionTimeout();

	/**
	 * The only boolean here that defaults to true.
	 */
	@DefaultBoolean(true)
	public boolean workoutKeepScreenOn();

	public String previousAppVersion();

	@DefaultBoolean(false)
	public boolean isTtsEnabled();
}
