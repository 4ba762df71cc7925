/*
 * Gathers static helpers used across the app: map start positions, route length via SphericalUtil,
 * formatting of durations, speeds and distances, input checks, action bar title styling, device
 * and service checks, and a share intent built from database records. Most methods read only their
 * arguments, resources, system services or the Prefs_ instance passed in, and return a value. The
 * title, tab, dialog, toast and text-sizing helpers change UI objects instead. The DecimalFormat
 * nfTime is static state shared by both duration formatters.
 */
package com.velralia.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.maps.android.SphericalUtil;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.velralia.R;
import com.velralia.custom.TypefaceSpan;
import com.velralia.db.OrmDbHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class Tools {

	private static boolean locationEnabled = false;

	private static final String TAG = Tools.class.getSimpleName();
	public static final String DEFAULT_UPDATE = "1987-01-11";
	public static final int MINIMAL_PASSWORD_LENGTH = 8;

	/**
	 * Centres the camera on 51.8, 19.2 at zoom 5.5, the same point getPolandPositionLatLng
	 * returns, so change both together.
	 */
	public static CameraUpdate getPolandPosition() {
		return CameraUpdateFactory.newLatLngZoom(new LatLng(51.8, 19.2), 5.5f);
	}
	
	public static LatLng getPolandPositionLatLng() {
		return new LatLng(51.8, 19.2);
	}

	private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		
	
	/**
	 * Pads to at least two digits, so 5 becomes "05" while 123 stays "123"; DecimalFormat is not
	 * synchronized and this one instance is shared by every caller.
	 */
	static NumberFormat nfTime = new DecimalFormat("00");

	/**
	 * Scales by 10^decimalPlace, rounds to a long and scales back: round(3.14159, 2) gives
	 * 314.159, then 314, then 3.14. Math.round rounds halves toward positive infinity.
	 */
	public static double round(double value, int decimalPlace)
	{
		double power_of_ten = Math.pow(10.0d, decimalPlace);
		
		return Math.round(value * power_of_ten)/power_of_ten;

	}	
	
	/**
	 * Gives an English ordinal suffix only when the default language is "en" and index is
	 * non-zero, otherwise "". 11 to 13 are caught before the last-digit switch, so 12 gives "th"
	 * and not "nd", while 21 gives "st" and 22 gives "nd".
	 */
	public static String getNumberSuffix(int index)
	{
		String end = "";
		String lang = Locale.getDefault().getLanguage();
		if (lang.equals("en") && index != 0) {
			if (index >= 11 && index <= 13) {
				end = "th"; 
			} else {
				switch(index % 10) {
					case 1 : end = "st"; break;
					case 2 : end = "nd"; break;
					case 3 : end = "rd"; break;
					default: end = "th"; break;
				}
			}
		}
		return end;
	}

	
	/**
	 * Truncates the width to an int and uses it for both sides: 120.7f gives "/thumb:120x120".
	 */
	public static String thumbSize(float viewWidthDp) {
		return "/thumb:" + String.valueOf((int) viewWidthDp) + "x" + String.valueOf((int) viewWidthDp); 
	}

	/**
	 * getDimension already returns pixels, so both sides are pixels: a 1080 px wide screen and a
	 * 200.0 px map height give "/thumb:1080x200".
	 */
	public static String thumbSize(Context context) {
		float height = context.getResources().getDimension(R.dimen.route_map_height );
		int width = context.getResources().getDisplayMetrics().widthPixels;
		return "/thumb:" + String.valueOf(width) + "x" + String.valueOf((int) height); 

	}
	
	/**
	 * Each array holds latitude at index 0 and longitude at index 1. computeLength sums
	 * great-circle segments in metres, so fewer than two points give 0, and round keeps two
	 * decimals.
	 */
	public static double getDistanceFromPath(ArrayList<double[]> routePoints)
	{
		List<LatLng> points = new ArrayList<LatLng>();
		for (double[] ds : routePoints) points.add(new LatLng(ds[0], ds[1]));
		return round(SphericalUtil.computeLength(points), 2);
	}

	public static double getDistanceFromPathNotRounded(ArrayList<double[]> routePoints)
	{
		List<LatLng> points = new ArrayList<LatLng>();
		for (double[] ds : routePoints) points.add(new LatLng(ds[0], ds[1]));
		return SphericalUtil.computeLength(points);
	}	

	/**
	 * Takes seconds, splits off whole days and passes the rest to getDurationString: 90061 s is 1
	 * day plus 3661 s, giving "01:01:01:01".
	 */
	public static String getDurationStringWithDays(long duration)
	{
		long days = duration / (24*3600);
		return nfTime.format(days) + ":" + getDurationString(duration - (days * 24l * 3600l) );
	}

	/**
	 * Changes and returns the caller's own instance, not a copy.
	 */
	public static Calendar getCalendarWithoutSeconds( Calendar cal)
	{
		cal.clear(Calendar.SECOND);
		cal.clear(Calendar.MILLISECOND);
		return cal;
	}

	/**
	 * email must be non-null. Strings shorter than 5 characters are rejected before the regex,
	 * which is compiled anew on each call.
	 */
	public static boolean isEmailValid(String email) {
		if (email.length() < 5) {
			return false;
		}
		String str = email.toString();
		Pattern p = Pattern.compile(EMAIL_PATTERN);
		Matcher m = p.matcher(str);
		return m.matches();
	}

	public static void makeListBackground(View view, int position)
	{
		// Even positions get light grey and odd positions white, giving alternating rows.
		view.setBackgroundResource(position % 2 == 0 ? R.drawable.bg_grey_light : R.drawable.bg_white);
	}

	/**
	 * Null gives null. URLEncoder turns spaces into "+", and the replace turns those into "%20"
	 * for use in a URL path; a literal plus was already encoded as "%2B", so it is untouched. If
	 * encoding throws, the trimmed text is returned unencoded.
	 */
	public static String getCleanString(String s)
	{
		if (s == null) return null;
		s = s.trim();
		try
		{
			s = URLEncoder.encode(s, "UTF-8");
		}
		catch (UnsupportedEncodingException e)	
		{ 
			Log.d(TAG, "Url encoding failure");
		}
		s = s.replaceAll("\\+", "%20");
		
		return s;
	}

	public static Location getLastLocation(Prefs_ prefs)
	{
		
		// The coordinates are stored as the raw long bits of doubles, so longBitsToDouble restores
		// them exactly; the default 0 decodes to 0.0.
		double lat = Double.longBitsToDouble(prefs.lastLat().getOr(0l));
		double lon = Double.longBitsToDouble(prefs.lastLon().getOr(0l));
		
		Location l = null;

		// A Location is built only when both values are non-zero, otherwise null is returned, so a
		// point exactly on the equator or prime meridian counts as unsaved.
		if(lat != 0.0d && lon != 0.0d)
		{
			l = new Location("saved");
			l.setLatitude(lat);
			l.setLongitude(lon);
		}
		
		return l;
	}
	
	public static String getSystemVersion() {
		return Build.VERSION.RELEASE + ", " + Build.MANUFACTURER + ", " + Build.MODEL;
	}
	
	public static Uri ResourceToUri(Context context, int resID) {
        return Uri.parse(
            ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
            context.getResources().getResourcePackageName(resID)
            + '/' + context.getResources().getResourceTypeName(resID)
            + '/' + context.getResources().getResourceEntryName(resID) );
    }

	/**
	 * Returns this app's versionName, or "" when the package lookup fails.
	 */
	public static String getVersion(Context c)
	{
		String version = "";

		try {
			PackageInfo pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, e.getMessage() != null ? e.getMessage() : e.toString());
		}
		return version;
	}
	
	/**
	 * Parses the string at index and multiplies it by 1000, so "30" gives 30000; a non-numeric
	 * entry throws NumberFormatException.
	 */
	public static long getCountdownMilis(int index)
	{
		String s = D.COUNTDOWN[index];
		return Long.valueOf(s)*1000L;
	}
	
	/**
	 * Only the exact default locale pl_PL is kept; any other, including en_GB, becomes "en_US".
	 */
	public static String getLang() {
		String langs = Locale.getDefault().toString();
		if (!langs.equals("pl_PL"))
			langs = "en_US";
		return langs;
	}	
	
	public static Intent getBackupIntent(Context ctx) {
		Intent sendIntent;
		try {
			OrmDbHelper dbHelper = OpenHelperManager.getHelper(ctx, OrmDbHelper.class);
			try {
			Dao<Timer, Integer> timerDao = dbHelper.getDao(Timer.class);
			Prefs_ prefs = new Prefs_(ctx);
			QueryBuilder<Timer, Integer> queryBuilder = timerDao.queryBuilder();
			queryBuilder.where().eq("sent", false).and().eq("userId", prefs.userId().get()); 
			queryBuilder.orderBy("local_id", true);
			List<Timer> timers = timerDao.query(queryBuilder.prepare());
			Gson gson = new GsonBuilder()
				.excludeFieldsWithoutExposeAnnotation()
				.create();

			StringBuilder sb = new StringBuilder();
			for(Timer t: timers) {
				sb.append("###");
				sb.append(gson.toJson(t));
			}
			Log.w(TAG, sb.toString());

			// ACTION_SEND with text/plain lets the user choose any app that takes shared text.
			sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Activities " +  prefs.userId().get());
			sendIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
			sendIntent.setType("text/plain");
			} finally {
				OpenHelperManager.releaseHelper();
			}

		} catch (Exception e) {
			sendIntent = null;
		}
		return sendIntent;
	}	
	
	/**
	 * Takes seconds; hours are not wrapped at 24, so 90061 s gives "25:01:01".
	 */
	public static String getDurationString(long duration)
	{
		long days = duration / (24*3600);
		
		long h = duration / 3600;
		long m = duration % 3600 / 60;
		long s = duration % 60;
		
		return nfTime.format(h) + ":" + nfTime.format(m) + ":" + nfTime.format(s);
	}
	
	/**
	 * Converts to hours and kilometres and truncates km/h: 5000 m in 1800 s is 5 / 0.5 = 10.0,
	 * giving "10". Zero time gives Infinity or NaN, which the int cast turns into
	 * Integer.MAX_VALUE or 0.
	 */
	public static String getAvgSpeed(long distanceInM, long timeInSec)
	{
		double a = timeInSec / 3600d;
		
		double b = distanceInM / 1000d;
		
		double kph = b / a;

		return String.valueOf((int)kph);			
	}

	/**
	 * Same km/h with up to two decimals and no trailing zeros, so 10.0 gives "10" and 12.5 gives
	 * "12.5"; separators follow the default locale.
	 */
	public static String getAvgSpeedFloat(long distanceInM, long timeInSec)
	{
		double a = timeInSec / 3600d;
		
		double b = distanceInM / 1000d;
		
		double kph = b / a;

		NumberFormat nf = new DecimalFormat("##0.##");
		
		String res = nf.format(kph);
		
		return res;

	}	
	
	/**
	 * Metres to kilometres with two decimals in the default locale, so 1234 gives "1.23", or
	 * "1,23" where a comma is the decimal mark.
	 */
	public static String getDistanceString(long length)
	{
		double d = length / 1000d;
		return String.format("%.2f", d);
	}
	
	/**
	 * Prints the rounded double as is, without padding: 2.5 gives "2.5" and 3 gives "3.0".
	 */
	public static String formatDoubleTo2Decimals(double d) {
		return String.valueOf(round(d, 2));
	}
	
	/**
	 * Tabs must already be added and the support action bar must exist. Each tab gets the custom
	 * layout with its text copied into the android.R.id.title TextView.
	 */
	public static void setupActionBarTabs(ActionBarActivity activity)
	{
		for(int i = 0; i < activity.getSupportActionBar().getTabCount(); i++)
		{
			View v = LayoutInflater.from(activity).inflate(R.layout.view_ab_tab, null);
			((TextView)v.findViewById(android.R.id.title)).setText(activity.getSupportActionBar().getTabAt(i).getText());
			activity.getSupportActionBar().getTabAt(i).setCustomView(v);
		}
	}
	
	/**
	 * Uses contains on superset for each element; an empty subset gives true.
	 */
	public static boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
	    for(String elem : subset){
	        if(!superset.contains(elem)) {
	            return false;
	        }
	    }
	    return true;
	}	

    /**
     * Compares processClass with the full class name of each running service that ActivityManager
     * reports.
     */
    static public boolean isServiceRunning(Context ctx, String processClass)
    {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo s : manager.getRunningServices(Integer.MAX_VALUE)) 
        {
            if (processClass.equals(s.service.getClassName())) 
            {
            	Log.d(TAG, "Service " + processClass + " is running");
            	return true;
            }
        }
        Log.d(TAG, "Service " + processClass + " is not running");
        return false;        
    }

	/**
	 * Case-sensitive substring test on both manufacturer and model, so "LG" also matches any model
	 * name containing those letters.
	 */
	public static boolean isManufacturer(String manufacturer) {
		String m = Build.MANUFACTURER;
		String mo = Build.MODEL;
		return (m.contains(manufacturer) || mo.contains(manufacturer));
	}

	public static void setActionBarTitle(FragmentActivity a, int resid) {
		// Other FragmentActivity types are ignored.
		if (a instanceof ActionBarActivity) {
			ActionBarActivity ba = (ActionBarActivity) a;
			setActionBarTitle(ba, ba.getString(resid));
		}
	}
	public static void setToolbarTitle(FragmentActivity a, int resid) {
		setToolbarTitle(a, a.getString(resid));
	}

	/**
	 * Unlike setActionBarTitle, sets only the title, leaving logo and title visibility unchanged,
	 * and does nothing without a support action bar.
	 */
	public static void setToolbarTitle(FragmentActivity a, String s) {
		if (a instanceof ActionBarActivity) {
			ActionBarActivity ba = (ActionBarActivity) a;
			ActionBar supportActionBar = ba.getSupportActionBar();
			if (supportActionBar != null) {
				SpannableString title = new SpannableString(s);
				title.setSpan(new TypefaceSpan(ba, "Lato-Lig.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// LG devices get the plain title without the custom typeface
				if (Tools.isManufacturer("LG")) {
					title = new SpannableString(s);
				}

				supportActionBar.setTitle(title);
			}
		}
	}
	
	/**
	 * Also turns title display on and sets the logo. The span covers 0 to s.length(), so s must be
	 * non-null.
	 */
	public static void setActionBarTitle(FragmentActivity a, String s) {
        if (a instanceof ActionBarActivity) {
            ActionBarActivity ba = (ActionBarActivity) a;
            SpannableString title = new SpannableString(s);
            title.setSpan(new TypefaceSpan(ba, "Lato-Lig.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // LG devices get the plain title without the custom typeface
            if (Tools.isManufacturer("LG")) {
                title = new SpannableString(s);
            }

            ActionBar supportActionBar = ba.getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayShowTitleEnabled(true);
                supportActionBar.setLogo(R.drawable.ikona_notyfikacji);
                supportActionBar.setTitle(title);
            }
        }
    }

	/**
	 * Checks run in order and stop at the first failure, each showing one toast: both fields
	 * filled, pass1 at least 8 characters, then exact equality. pass2's length needs no check
	 * since equality implies it.
	 */
	public static boolean validatePasswords(Context ctx, String pass1, String pass2) {
    	boolean valid = false;
        if (!StringUtils.isEmpty(pass1) && !StringUtils.isEmpty(pass2))
        {
        	if (pass1.length() < MINIMAL_PASSWORD_LENGTH) {
        		Toast.makeText(ctx, ctx.getString( R.string.validation_password_too_short), Toast.LENGTH_SHORT).show();
        	} else if (StringUtils.equals( pass1, pass2) == false) {
        		Toast.makeText(ctx, ctx.getString( R.string.validation_password_not_equal), Toast.LENGTH_SHORT).show();
        	} else
        		valid = true;
        } else {
        	Toast.makeText(ctx, ctx.getString( R.string.validation_fill_up_fields), Toast.LENGTH_SHORT).show();
        }
        return valid;
	}

	/**
	 * Only the GPS provider counts. When it is off, or the lookup throws IllegalArgumentException,
	 * a dialog is shown with c, so c must be able to host a dialog, and false is returned.
	 */
	public static Boolean isLocationEnabled(Context c) {
        Boolean ok = true;
        String provider = null;
        LocationManager locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);

        try {
            provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
        }
        catch (IllegalArgumentException e) {
            Log.w(TAG, "Provider = null");
        }
        if (provider == null) {
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(c);
                builder.setTitle(c.getString(R.string.gps_inactive_title));
                builder.setMessage(c.getString(R.string.gps_inactive_text));
                builder.setNegativeButton(c.getString(android.R.string.ok), null);
                builder.create().show();
                ok = false;
            }
        }
        return ok;	
    }

	public static boolean isBleAvailable(Context c) {
		// Needs both the BLE system feature and API level 18 or higher.
		return c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && Build.VERSION.SDK_INT >= 18;
	}

	/**
	 * Measures the text with the view's typeface and pixel size, then lowers the size one pixel at
	 * a time until its bounds fit maxWidthPixels. The size is applied in COMPLEX_UNIT_PX because
	 * getTextSize returns pixels.
	 */
	public static void correctWidth(TextView v, int maxWidthPixels) {

		Paint paint = new Paint();
	    Rect bounds = new Rect();

	    paint.setTypeface(v.getTypeface());
	    float textSize = v.getTextSize();
	    paint.setTextSize(textSize);
	    String text = v.getText().toString();
	    paint.getTextBounds(text, 0, text.length(), bounds);

	    while (bounds.width() > maxWidthPixels )
	    {
	        textSize--;
	        paint.setTextSize(textSize);
	        paint.getTextBounds(text, 0, text.length(), bounds);
	    }
	    v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);		
	}

	/**
	 * date must be "yyyy-MM-dd HH:mm:ss", or ParseException is thrown. Calendar.add rolls over
	 * year ends, so on 1 January a 31 December date is "yesterday". Other dates this year print
	 * day, month name and time; other years add the year, with month names from the default
	 * locale.
	 */
	public static String formatToYesterdayOrToday(String date, Context ctx) throws ParseException {
		Date dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
		
        Calendar dateT = Calendar.getInstance();
        dateT.setTime(dateTime);

		Calendar today = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);

		DateFormat timeFormatter= new SimpleDateFormat("HH:mm");
		DateFormat thisYearsFormatter= new SimpleDateFormat("dd MMMM HH:mm");
		DateFormat anyFormatter= new SimpleDateFormat("dd MMMM yyyy HH:mm");

        if (dateT.get(Calendar.YEAR) == today.get(Calendar.YEAR) && dateT.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
			return ctx.getResources().getString(R.string.today_at) + " " + timeFormatter.format(dateTime);
		} else if (dateT.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR) && dateT.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
			return ctx.getResources().getString(R.string.yesterday_at) + " " + timeFormatter.format(dateTime);
		} else if (dateT.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR) && dateT.get(Calendar.DAY_OF_YEAR) == tomorrow.get(Calendar.DAY_OF_YEAR)) {
			return ctx.getResources().getString(R.string.tomorrow_at) + " " + timeFormatter.format(dateTime);
		}
		else if (dateT.get(Calendar.YEAR) == today.get(Calendar.YEAR))
		{
			return thisYearsFormatter.format(dateTime);
		}
		else
		{
			return anyFormatter.format(dateTime);
		}
	}

	public static int[] getHrZones(Prefs_ prefs) {
		// Values are read in order from hr1 through hr5.
		return new int[]{prefs.hr1().get(), prefs.hr2().get(), prefs.hr3().get(), prefs.hr4().get(), prefs.hr5().get()};
	}


	/**
	 * Divides by density, so 300 px at density 2.0 gives 150 dp.
	 */
	public static float convertPxToDp(Context context, float px) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return px / (displayMetrics.density);
	}

	/**
	 * This method converts dp unit to pixel.
	 */
	public static float convertDpToPX(Context context, float dp) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return dp * (displayMetrics.density);
	}

	/**
	 * Replaces the exact "height=450" and "width=450" with 210 values prefixed by an encoded
	 * space; other URLs come back unchanged.
	 */
	public static String facebookDownscalePhoto(String url) {
		url = url.replace("height=450", "%20height=210");
		url = url.replace("width=450", "%20width=210");
		return url;
	}
}
