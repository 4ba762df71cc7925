/*
 * Converts dates between strings, epoch milliseconds and Date objects in two zones: server strings
 * use yyyy-MM-dd, optionally followed by HH:mm:ss, in Europe/Warsaw, while local strings use the
 * same pattern in the device's default zone. The parse helpers return the current time instead of
 * throwing on bad input, so the conversion methods built on them always produce a string. Also
 * formats second counts, calendar picks and week labels, and maps a date to a day-name string
 * resource.
 */
package com.velralia.util;

import android.util.Log;

import com.velralia.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
	public static final String TAG = DateUtils.class.getSimpleName();

    /**
     * Pads to two digits, e.g. 3 becomes 03.
     */
    static NumberFormat nfTime = new DecimalFormat("00");

	/**
	 * Keeps the text before the first space, so a date-time string yields its date part and a
	 * string without a space comes back whole.
	 */
	public static String splitDate(String date) {
		String output = date.split(" ")[0];
		return output;
	}

    /**
     * A new formatter per call, so callers never share a SimpleDateFormat instance.
     */
    public static SimpleDateFormat getServerFormatter(boolean withHour) {
        String date = "yyyy-MM-dd";
        if (withHour)
            date += " HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(date);
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/Warsaw"));
        return sdf;
    }
    
    public static SimpleDateFormat getFormatter(boolean withHour) {
        String date = "yyyy-MM-dd";
        if (withHour)
            date += " HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(date);
        return sdf;
    }

	/**
	 * Always expects the time part too, so a date-only string fails to parse, is logged as a
	 * warning and falls back to the current time.
	 */
	public static Date parseServerDate(String date) {
		SimpleDateFormat sdf = getServerFormatter(true);
		try {
			return sdf.parse(date);
        } catch (Exception e) {
        	Log.w(TAG, e.getMessage() != null ? e.getMessage()
                    : e.toString());
            return new Date();
        } 
	}
	
	/**
	 * Same pattern as the server one but in the default zone; on failure it prints the stack trace
	 * and returns the current time.
	 */
	public static Date parseDate(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			return sdf.parse(date);
        } catch (Exception e) {
        	e.printStackTrace();
            return new Date();
        } 
	}
	
	public static Date parseGpxDate(String date) {
		int lastZPosition = date.lastIndexOf("Z");
		int stringLength = date.length();
		boolean gpsTime = true;
		// A trailing Z selects a pattern with no zone field, and DateFormat.parse ignores the
		// unparsed Z; any other ending must carry an RFC 822 offset such as +0100 for the Z
		// letter.
		if (lastZPosition != stringLength - 1) gpsTime = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss" + (gpsTime ? "" : "Z"));
		// getRawOffset excludes daylight saving, so this sum of the default zone's and
		// Europe/Warsaw's standard offsets stays the same all year.
		int timeOffset = sdf.getTimeZone().getRawOffset() + TimeZone.getTimeZone("Europe/Warsaw").getRawOffset();
		try {
			Date c = sdf.parse(date);
			// fixing the timezone
			Date convDate = new Date(c.getTime() + timeOffset);
			return convDate;

        } catch (Exception e) {
        	e.printStackTrace();
            return new Date();
        } 
	}

    /**
     * Formats epoch milliseconds in the default zone, with or without the time part.
     */
    public static String parseDate(long date, boolean withHour) {
		SimpleDateFormat sdf = getFormatter(withHour);
        return sdf.format(new Date(date));
	}
    
    public static String parseLocalToServerDate(long date) {
        SimpleDateFormat sdf = getServerFormatter(true);
        return sdf.format(new Date(date));
    }
    
    /**
     * Reads a local date-time string in the default zone and rewrites it in Warsaw time; text that
     * fails to parse yields the current time.
     */
    public static String parseLocalToServerDate(String date, boolean withHour) {
        SimpleDateFormat sdf = getServerFormatter(withHour);
        return sdf.format(parseDate(date));
    }
    
    /**
     * The input must include the time part, because parseServerDate always expects it even when
     * withHour is false.
     */
    public static String parseServerToLocalDate(String date, boolean withHour) {
        SimpleDateFormat sdf = getFormatter(withHour);
        return sdf.format(parseServerDate(date));
    }

	public static String getCurrentDate() {
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
		Date now = new Date();
		String strDate = sdfDate.format(now);
		return strDate;
	}

	public static String mergeDateElements(int year, int monthOfYear,
			int dayOfMonth) {
		// monthOfYear is zero-based, so 0 becomes 01; day is padded to two digits, the year is
		// not.
		return year + "-" + nfTime.format(monthOfYear+1) + "-" + nfTime.format(dayOfMonth);
	}

	@SuppressWarnings("deprecation")
	public static int dayOfWeek(String date) {
		// Reads fixed positions, so the input must start with yyyy-MM-dd; shorter text throws.
		int year = Integer.parseInt(date.substring(0, 4));
		int month = Integer.parseInt(date.substring(5, 7));
		int day = Integer.parseInt(date.substring(8, 10));
		Date d = new Date();
		// Setting day 1 before the month keeps setMonth from rolling over when today is the 31st
		// and the target month has 30 days.
		d.setDate(1);
		d.setMonth(month - 1);
		d.setYear(year);
		d.setDate(day);

		int r = 0;
		switch (d.getDay()) {
		case 0:
			r = R.string.day_saturday;
			break;
		case 1:
			r = R.string.day_sunday;
			break;
		case 2:
			r = R.string.day_monday;
			break;
		case 3:
			r = R.string.day_tuesday;
			break;
		case 4:
			r = R.string.day_wednesday;
			break;
		case 5:
			r = R.string.day_thursday;
			break;
		case 6:
			r = R.string.day_friday;
			break;
		}
		return r;
	}

    /**
     * Created lazily and shared by every call of ConvertSecondToHHMMString.
     */
    private static TimeZone tz;
    private static SimpleDateFormat df;
    public static String ConvertSecondToHHMMString(int secondtTime) {
        if(tz==null){
            tz = TimeZone.getTimeZone("UTC");
        }

        if(df==null) {
            df = new SimpleDateFormat("HH:mm:ss");
        }

        df.setTimeZone(tz);

        // The seconds become an instant past the epoch read in UTC, so only the time of day shows:
        // 3661 gives 01:01:01 and 90000 (25 h) wraps to 01:00:00.
        String time = df.format(new Date(secondtTime*1000L));

        return time;
    }


    /**
     * Returns ten dd/MM labels, one per week and oldest first, the last being the start of the
     * current week.
     */
    public static ArrayList<String> getWeeksDates()
    {
        ArrayList<String> names = new ArrayList<String>();

        SimpleDateFormat df = new SimpleDateFormat("dd/MM");

        Calendar today = Calendar.getInstance();

        Calendar lastMonday = (Calendar) today.clone();
        // Steps back to the locale's first day of week, e.g. first day 2 (Monday) and today 5
        // (Thursday) add -3 days.
        lastMonday.add(Calendar.DATE,
                (lastMonday.getFirstDayOfWeek() - lastMonday
                        .get(Calendar.DAY_OF_WEEK)));

        Calendar c = (Calendar) lastMonday.clone();
        // Starting nine weeks back and stepping one week ten times covers weeks -9 through 0.
        c.add(Calendar.WEEK_OF_YEAR, -9);

        for (int i = 0; i < 10; i++)
        {
            names.add(df.format(c.getTime()));
            c.add(Calendar.WEEK_OF_YEAR, 1);
        }
        return names;
    }
}
