/*
 * Describes one personal best: a type string, a date and a numeric value. getType turns the type
 * string into one of six int constants, and the formatting, image, name and color lookups all
 * switch on that constant. An unrecognised type therefore falls through to "0" as text and 0 as a
 * resource id.
 */
package com.velralia.model;

import com.velralia.R;
import com.velralia.util.DateUtils;
import com.velralia.util.Tools;

import java.io.Serializable;

public class Record implements Serializable {


    public static final int LONGEST_DISTANCE = 0;
    public static final int LONGEST_DURATION = 1;
    public static final int BEST_AVG_SPEED = 2;
    public static final int MOST_CALORIES = 3;
    public static final int LONGEST_ASCENT = 4;
    public static final int HIGHEST_ALTITUDE = 5;

    String type;
    String date;
    Float value;

    /**
     * Switching on a null String throws NullPointerException; any unknown name returns -1, which
     * no lookup below matches.
     */
    public int getType() {
        switch (type){
            case "LONGEST_DISTANCE": return LONGEST_DISTANCE;
            case "LONGEST_DURATION": return LONGEST_DURATION;
            case "BEST_AVG_SPEED": return BEST_AVG_SPEED;
            case "MOST_CALORIES": return MOST_CALORIES;
            case "LONGEST_ASCENT": return LONGEST_ASCENT;
            case "HIGHEST_ALTITUDE": return HIGHEST_ALTITUDE;
            default: return -1;
        }
    }

    public String getFormattedValue() {
        // Stays "0" when the value is null or zero, or when the type is unknown, since the switch
        // has no default.
        String string = "0";
        if (value != null && value!=0) {
            switch (getType()) {
                // longValue drops the fraction before formatting.
                case LONGEST_DISTANCE: string = Tools.getDistanceString(value.longValue()) + " km"; break;
                case LONGEST_DURATION: string = Tools.getDurationString(value.longValue()); break;
                case BEST_AVG_SPEED: string = Tools.formatDoubleTo2Decimals(value.doubleValue()) + " km/h"; break;
                // Divides by 1000 as a float, so 2500 becomes "2.5 kcal".
                case MOST_CALORIES: string = String.valueOf(value/1000F) + " kcal"; break;
                // Float concatenation keeps the decimal, so 120 prints as "120.0 m".
                case LONGEST_ASCENT: string = value + " m"; break;
                case HIGHEST_ALTITUDE: string = value + " m"; break;
            }
        }
        return string;
    }

    /**
     * Returns a drawable resource id, or 0 for an unknown type.
     */
    public int getImage() {
        switch (getType()){
            case LONGEST_DISTANCE: return R.drawable.longest_distance;
            case LONGEST_DURATION: return R.drawable.longest_duration;
            case BEST_AVG_SPEED: return R.drawable.best_avg_speed;
            case MOST_CALORIES: return R.drawable.most_calories;
            case LONGEST_ASCENT: return R.drawable.longest_ascent;
            case HIGHEST_ALTITUDE: return R.drawable.highest_altitude;
            default: return 0;
        }
    }

    /**
     * String resource id of the record's label, 0 when the type is unknown.
     */
    public int getName() {
        switch (getType()){
            case LONGEST_DISTANCE: return R.string.longest_distance;
            case LONGEST_DURATION: return R.string.longest_duration;
            case BEST_AVG_SPEED: return R.string.best_avg_speed;
            case MOST_CALORIES: return R.string.most_calories;
            case LONGEST_ASCENT: return R.string.longest_ascent;
            case HIGHEST_ALTITUDE: return R.string.highest_altitude;
            default: return 0;
        }
    }

    /**
     * Color resource id, 0 when the type is unknown.
     */
    public int getColor() {
        switch (getType()){
            case LONGEST_DISTANCE: return R.color.app_purple;
            case LONGEST_DURATION: return R.color.app_green;
            case BEST_AVG_SPEED: return R.color.app_blue;
            case MOST_CALORIES: return R.color.app_pink;
            case LONGEST_ASCENT: return R.color.app_yellow;
            case HIGHEST_ALTITUDE: return R.color.app_sea;
            default: return 0;
        }
    }

    public String getDate() {
        // Dates beginning with "0000" are returned unchanged; all others go through
        // server-to-local conversion with the flag set to true.
        return date.startsWith("0000") ? date : DateUtils.parseServerToLocalDate(date, true);
    }
}
