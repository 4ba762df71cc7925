/*
 * Holds the names of the wav files that the spoken prompts are saved under, and builds Polish
 * spoken phrases for numbers. Three lazily built maps turn a count from 1 to 60 into a phrase
 * ending in the right form of second, minute or hour. A fourth map turns 1 to 99 into an ordinal
 * used for kilometres. Each map is built on its first request, kept in a static field and returned
 * as the same instance on later calls. getEndStringForTime picks one time map by a type code, and
 * getPath creates and caches the output directory; TtsDataPreparator reads all of these and writes
 * LAP_TIME_UTTERANCE_ID back.
 */
package com.weldatro.TextToSpeech;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.velralia.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class TTS {

    /**
     * DEBUG
     */

    private static final String TAG = TTS.class.getSimpleName();
    /**
     * Static and not final, so it can be switched at run time; when it is false, log drops every
     * message before it reaches Log.d.
     */
    static boolean DEBUG = true;

    private static void log(String msg) {
        // Every map builder logs each of its entries through here, so with DEBUG on the first call
        // to each getter writes 60 or 99 log lines.
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    /**
     * BASE STRINGS
     */
    // Start
    public final static String ACTIVITY_STARTED = "activity_started.wav";
    // Stop
    public final static String ACTIVITY_STOPPED = "activity_stopped.wav";
    // Pauza
    public final static String ACTIVITY_PAUSED = "activity_paused.wav";
    // Pauza automatyczna
    public final static String ACTIVITY_PAUSED_AUTOMATIC = "activity_paused_automatic.wav";
    // Start za
    public final static String TIME_START_IN = "time_start_in.wav";
    // 60 sekund
    public final static String TIME_START_60 = "time_60.wav";
    // 30 sekund
    public final static String TIME_START_30 = "time_30.wav";
    // 20 sekund
    public final static String TIME_START_20 = "time_20.wav";
    // 10 sekund
    public final static String TIME_START_10 = "time_10.wav";
    // 5
    public final static String TIME_START_5 = "time_5.wav";
    // 4
    public final static String TIME_START_4 = "time_4.wav";
    // 3
    public final static String TIME_START_3 = "time_3.wav";
    // 2
    public final static String TIME_START_2 = "time_2.wav";
    // 1
    public final static String TIME_START_1 = "time_1.wav";


    /**
     * LAP SUPPORT
     */
    public static String LAP_TIME = "lap_time.wav";
    /**
     * Holds the text last queued for LAP_TIME: TtsDataPreparator.create sets it, and onDone and
     * onError compare utterance ids against it to tell the lap announcement apart from the fixed
     * prompts. It stays null until the first lap request.
     */
    public static String LAP_TIME_UTTERANCE_ID;


    /**
     * VARS
     */
    static HashMap<Integer, String> kmMap;
    /**
     * Each of these maps stays null until its getter first runs; the null check at the top of the
     * getter is what limits the build to a single pass.
     */
    static HashMap<Integer, String> mapTimeSeconds;
    static HashMap<Integer, String> mapTimeMinutes;
    static HashMap<Integer, String> mapTimeHours;
    /**
     * Cached directory path ending in a slash; null until getPath succeeds.
     */
    static String mPath;

    /**
     * create path for data directory
     */
    public static String getPath(Context context) {
        // Once a path is cached, the context passed in is ignored.
        if (mPath != null) {
            return mPath;
        } else {
            // The lowercased application name from resources becomes the folder name, so the path
            // depends on that string resource.
            String appName =
                    context.getString(R.string.app_name).toLowerCase();

            // The folder is the app name plus TTS under the external storage root. The result of
            // mkdirs is not checked, so an existing folder and one that could not be made both
            // carry on to the next step.
            File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + appName + "/TTS/");
            path.mkdirs();
            try {
                // The trailing slash lets callers append a bare file name such as
                // ACTIVITY_STARTED. If getCanonicalPath throws, mPath stays null, null is
                // returned, and the next call tries again.
                mPath = path.getCanonicalPath() + "/";
            } catch (IOException e) {
                e.printStackTrace();
            }
            return mPath;
        }
    }

    /**
     * /TIME STRINGS
     */

    public static HashMap<Integer, String> getFormattedTimeSeconds() {

        // The map is filled once, and the same instance is returned afterwards, so any change a
        // caller makes to it is seen by every later caller.
        if (mapTimeSeconds == null) {

            // Polish needs three forms here: one for 1, one for 2 to 4, and one for 5 and above.
            final String time_pl_minute_multiple = " sekundy";
            final String time_pl_minute_single = " sekunda";
            final String time_pl_minutes = " sekund";

            // Keys 1 to 60 are filled in ascending blocks. Key 0 gets no entry, so a lookup of
            // zero returns null.
            mapTimeSeconds = new HashMap<Integer, String>();
            // 1-10 sekund
            mapTimeSeconds.put(1, TTS.time_pl_1_a + time_pl_minute_single);
            // Entries 2 to 4 must exist before the 22–24, 32–34, 42–44 and 52–54 loops run,
            // because those loops copy them and add a prefix.
            mapTimeSeconds.put(2, time_pl_2 + time_pl_minute_multiple);
            mapTimeSeconds.put(3, TTS.time_pl_3 + time_pl_minute_multiple);
            mapTimeSeconds.put(4, time_pl_4 + time_pl_minute_multiple);
            mapTimeSeconds.put(5, time_pl_5 + time_pl_minutes);
            mapTimeSeconds.put(6, time_pl_6 + time_pl_minutes);
            mapTimeSeconds.put(7, time_pl_7 + time_pl_minutes);
            mapTimeSeconds.put(8, time_pl_8 + time_pl_minutes);
            mapTimeSeconds.put(9, time_pl_9 + time_pl_minutes);
            mapTimeSeconds.put(10, time_pl_10 + time_pl_minutes);
            // 11 sekund
            mapTimeSeconds.put(11, time_pl_11 + time_pl_minutes);
            // 12 sekund
            mapTimeSeconds.put(12, time_pl_12 + time_pl_minutes);
            // 13 sekund
            mapTimeSeconds.put(13, time_pl_13 + time_pl_minutes);
            // 14 sekund
            mapTimeSeconds.put(14, time_pl_14 + time_pl_minutes);
            // 15 sekund
            mapTimeSeconds.put(15, time_pl_15 + time_pl_minutes);
            // 16 sekund
            mapTimeSeconds.put(16, time_pl_16 + time_pl_minutes);
            // 17 sekund
            mapTimeSeconds.put(17, time_pl_17 + time_pl_minutes);
            // 18 sekund
            mapTimeSeconds.put(18, time_pl_18 + time_pl_minutes);
            // 19 sekund
            mapTimeSeconds.put(19, time_pl_19 + time_pl_minutes);
            // 20-21
            for (int i = 20; i < 22; i++) {
                // Digit text with the genitive suffix; 21 gives "21 sekund".
                mapTimeSeconds.put(i, i + time_pl_minutes);
            }
            // 22-24
            for (int i = 2; i < 5; i++) {
                // This reuses the entry that already carries its suffix: i = 3 gives "dwadzieścia
                // " + "trzy sekundy", which is "dwadzieścia trzy sekundy". The trailing space in
                // time_pl_20 separates the two words.
                mapTimeSeconds.put(i + 20, time_pl_20 + mapTimeSeconds.get(i));
            }
            // 25-31
            for (int i = 25; i < 32; i++) {
                // These keys are written as digits followed by the genitive plural, so the speech
                // engine reads the number itself; i = 27 gives "27 sekund".
                mapTimeSeconds.put(i, i + time_pl_minutes);
            }
            // 32-34
            for (int i = 2; i < 5; i++) {
                // This is the same prefixing as for 22–24, using the word for thirty; i = 3 gives
                // "trzydzieści trzy sekundy".
                mapTimeSeconds.put(i + 30, time_pl_30 + mapTimeSeconds.get(i));
            }
            // 35-41
            for (int i = 35; i < 42; i++) {
                mapTimeSeconds.put(i, i + time_pl_minutes);
            }
            // 42-44
            for (int i = 2; i < 5; i++) {
                mapTimeSeconds.put(i + 40, time_pl_40 + mapTimeSeconds.get(i));
            }
            // 45-51
            for (int i = 45; i < 52; i++) {
                mapTimeSeconds.put(i, i + time_pl_minutes);
            }
            // 52-54
            for (int i = 2; i < 5; i++) {
                // The word for fifty is prefixed, so i = 4 gives "piećdziesiąt cztery sekundy".
                mapTimeSeconds.put(i + 50, time_pl_50 + mapTimeSeconds.get(i));
            }
            // 55-59
            for (int i = 55; i < 60; i++) {
                mapTimeSeconds.put(i, i + time_pl_minutes);
            }
            // 60 sekund
            mapTimeSeconds.put(60, time_pl_60 + time_pl_minutes);

            // All 60 keys from 1 to 60 are present by this point, so size() + 1 stops the loop
            // after key 60 and every entry is logged.
            for (int i = 1; i < mapTimeSeconds.size() + 1; i++) {
                log("mapTimeSeconds: " + i + "   " + mapTimeSeconds.get(i));
            }
        }
        return mapTimeSeconds;
    }

    public static HashMap<Integer, String> getFormattedTimeMinutes() {

        // The map is built once and then shared, as with the seconds map.
        if (mapTimeMinutes == null) {

            // These are the one, two-to-four and five-and-above forms of minute.
            final String time_pl_minute_multiple = " minuty";
            final String time_pl_minute_single = " minuta";
            final String time_pl_minutes = " minut";

            // The block layout matches the seconds map, except that 11 to 19 come from the digit
            // loop below rather than from number words.
            mapTimeMinutes = new HashMap<Integer, String>();
            // 1-10 minut
            mapTimeMinutes.put(1, time_pl_1_a + time_pl_minute_single);
            mapTimeMinutes.put(2, time_pl_2 + time_pl_minute_multiple);
            mapTimeMinutes.put(3, time_pl_3 + time_pl_minute_multiple);
            mapTimeMinutes.put(4, time_pl_4 + time_pl_minute_multiple);
            mapTimeMinutes.put(5, time_pl_5 + time_pl_minutes);
            mapTimeMinutes.put(6, time_pl_6 + time_pl_minutes);
            mapTimeMinutes.put(7, time_pl_7 + time_pl_minutes);
            mapTimeMinutes.put(8, time_pl_8 + time_pl_minutes);
            mapTimeMinutes.put(9, time_pl_9 + time_pl_minutes);
            mapTimeMinutes.put(10, time_pl_10 + time_pl_minutes);
            // 11-21
            for (int i = 11; i < 22; i++) {
                // Example: i = 15 gives "15 minut".
                mapTimeMinutes.put(i, i + time_pl_minutes);
            }
            // 22-24
            for (int i = 2; i < 5; i++) {
                // Example: i = 4 gives "dwadzieścia cztery minuty", built from the entry stored
                // for 4.
                mapTimeMinutes.put(i + 20, time_pl_20 + mapTimeMinutes.get(i));
            }
            // 25-31
            for (int i = 25; i < 32; i++) {
                mapTimeMinutes.put(i, i + time_pl_minutes);
            }
            // 32-34
            for (int i = 2; i < 5; i++) {
                mapTimeMinutes.put(i + 30, time_pl_30 + mapTimeMinutes.get(i));
            }
            // 35-41
            for (int i = 35; i < 42; i++) {
                mapTimeMinutes.put(i, i + time_pl_minutes);
            }
            // 42-44
            for (int i = 2; i < 5; i++) {
                mapTimeMinutes.put(i + 40, time_pl_40 + mapTimeMinutes.get(i));
            }
            // 45-51
            for (int i = 45; i < 52; i++) {
                mapTimeMinutes.put(i, i + time_pl_minutes);
            }
            // 52-54
            for (int i = 2; i < 5; i++) {
                mapTimeMinutes.put(i + 50, time_pl_50 + mapTimeMinutes.get(i));
            }
            // 55-59
            for (int i = 55; i < 60; i++) {
                mapTimeMinutes.put(i, i + time_pl_minutes);
            }
            // 60 minut
            mapTimeMinutes.put(60, time_pl_60 + time_pl_minutes);

            // Keys 1 to 60 are all filled, so this loop logs the whole map.
            for (int i = 1; i < mapTimeMinutes.size() + 1; i++) {
                log("mapTimeMinutes: " + i + "   " + mapTimeMinutes.get(i));
            }
        }
        return mapTimeMinutes;
    }

    public static HashMap<Integer, String> getFormattedTimeHours() {
        // Same layout as the minutes map, with the hour forms, covering keys 1 to 60.
        if (mapTimeHours == null) {
            final String time_pl_hours = " godzin";
            final String time_pl_hour_single = " godzina";
            final String time_pl_hours_multiple = " godziny";

            mapTimeHours = new HashMap<Integer, String>();
            // 1-10 godzin
            mapTimeHours.put(1, time_pl_1_a + time_pl_hour_single);
            mapTimeHours.put(2, time_pl_2 + time_pl_hours_multiple);
            mapTimeHours.put(3, time_pl_3 + time_pl_hours_multiple);
            mapTimeHours.put(4, time_pl_4 + time_pl_hours_multiple);
            mapTimeHours.put(5, time_pl_5 + time_pl_hours);
            mapTimeHours.put(6, time_pl_6 + time_pl_hours);
            mapTimeHours.put(7, time_pl_7 + time_pl_hours);
            mapTimeHours.put(8, time_pl_8 + time_pl_hours);
            mapTimeHours.put(9, time_pl_9 + time_pl_hours);
            mapTimeHours.put(10, time_pl_10 + time_pl_hours);
            // 11-21
            for (int i = 11; i < 22; i++) {
                mapTimeHours.put(i, i + time_pl_hours);
            }
            // 22-24
            for (int i = 2; i < 5; i++) {
                // Example: i = 2 gives "dwadzieścia dwie godziny".
                mapTimeHours.put(i + 20, time_pl_20 + mapTimeHours.get(i));
            }
            // 25-31
            for (int i = 25; i < 32; i++) {
                mapTimeHours.put(i, i + time_pl_hours);
            }
            // 32-34
            for (int i = 2; i < 5; i++) {
                mapTimeHours.put(i + 30, time_pl_30 + mapTimeHours.get(i));
            }
            // 35-41
            for (int i = 35; i < 42; i++) {
                mapTimeHours.put(i, i + time_pl_hours);
            }
            // 42-44
            for (int i = 2; i < 5; i++) {
                mapTimeHours.put(i + 40, time_pl_40 + mapTimeHours.get(i));
            }
            // 45-51
            for (int i = 45; i < 52; i++) {
                mapTimeHours.put(i, i + time_pl_hours);
            }
            // 52-54
            for (int i = 2; i < 5; i++) {
                mapTimeHours.put(i + 50, time_pl_50 + mapTimeHours.get(i));
            }
            // 55-59
            for (int i = 55; i < 60; i++) {
                mapTimeHours.put(i, i + time_pl_hours);
            }
            // 60 godzin
            mapTimeHours.put(60, time_pl_60 + time_pl_hours);

            for (int i = 1; i < mapTimeHours.size() + 1; i++) {
                log("mapTimeHours: " + i + "   " + mapTimeHours.get(i));
            }
        }
        return mapTimeHours;
    }

    public static final String pl_sty = "sty";
    public static final String pl_sta = "sta";
    /**
     * Number words that the time maps join with their unit forms; jedna and dwie are the forms
     * that go with sekunda, minuta and godzina.
     */
    public static final String time_pl_1_a = "jedna";
    public static final String time_pl_1_b = "jeden";
    public static final String time_pl_2 = "dwie";
    public static final String time_pl_3 = "trzy";
    public static final String time_pl_4 = "cztery";
    public static final String time_pl_5 = "pięć";
    public static final String time_pl_6 = "sześć";
    public static final String time_pl_7 = "siedem";
    public static final String time_pl_8 = "osiem";
    public static final String time_pl_9 = "dziewięć";
    public static final String time_pl_10 = "dziesięć";
    public static final String time_pl_11 = "jedenaście";
    public static final String time_pl_12 = "dwanaście";
    public static final String time_pl_13 = "trzynascie";
    public static final String time_pl_14 = "czternaście";
    public static final String time_pl_15 = "pietnaście";
    public static final String time_pl_16 = "szesnascie";
    public static final String time_pl_17 = "siedemnaście";
    public static final String time_pl_18 = "osiemnaście";
    public static final String time_pl_19 = "dziewietnaście";
    /**
     * The tens words used as prefixes end in a space, because the prefix loops join them straight
     * onto the stored entry without adding one.
     */
    public static final String time_pl_20 = "dwadzieścia ";
    public static final String time_pl_23 = "dwadzieścia trzy";
    public static final String time_pl_24 = "dwadzieścia cztery";
    public static final String time_pl_30 = "trzydzieści ";
    public static final String time_pl_32 = "trzydzieści dwie";
    public static final String time_pl_40 = "czterdzieści ";
    public static final String time_pl_50 = "piećdziesiąt ";
    public static final String time_pl_60 = "sześćdziesiąt ";

    /**
     * END STRINGS PART
     */


    /**
     * NUMBER STRINGS FOR KILOMETER
     * 1-99
     */

    public final static String km_pl_1 = "pierwszy";
    /**
     * Ordinal words for kilometres. One to twenty and the tens are spelled out, and getKmMap
     * builds the other values by joining a tens word with one of the first nine.
     */
    public final static String km_pl_2 = "drugi";
    public final static String km_pl_3 = "trzeci";
    public final static String km_pl_4 = "czwarty";
    public final static String km_pl_5 = "piąty";
    public final static String km_pl_6 = "szósty";
    public final static String km_pl_7 = "siódmy";
    public final static String km_pl_8 = "usmy";
    public final static String km_pl_9 = "dziewiąty";
    public final static String km_pl_10 = "dziesiąty";
    public final static String km_pl_11 = "jedenasty";
    public final static String km_pl_12 = "dwunasty";
    public final static String km_pl_13 = "trzynasty";
    public final static String km_pl_14 = "czternassty";
    public final static String km_pl_15 = "pietnasty";
    public final static String km_pl_16 = "szesnassty";
    public final static String km_pl_17 = "siedemnasty";
    public final static String km_pl_18 = "osiemnasty";
    public final static String km_pl_19 = "dzięwietnasty";
    public final static String km_pl_20 = "dwudziesty";
    public final static String km_pl_30 = "trzydziesty";
    public final static String km_pl_40 = "czterdziesty";
    public final static String km_pl_50 = "pięćdziesiąty";
    public final static String km_pl_60 = "sześćdziesiąty";
    public final static String km_pl_70 = "siedemdziesiąty";
    public final static String km_pl_80 = "osiemdziesiąty";
    public final static String km_pl_90 = "dziewięćdziesiąty";

    /**
     * Maps 1 to 99 to a Polish ordinal phrase, built on the first call and cached in kmMap. Key 0
     * has no entry. TtsDataPreparator appends " kilometr" to the value it looks up.
     */
    public static HashMap<Integer, String> getKmMap() {

        if (kmMap == null) {
            kmMap = new HashMap<Integer, String>();
            //  1-20
            kmMap.put(1, km_pl_1);
            kmMap.put(2, km_pl_2);
            kmMap.put(3, km_pl_3);
            kmMap.put(4, km_pl_4);
            kmMap.put(5, km_pl_5);
            kmMap.put(6, km_pl_6);
            kmMap.put(7, km_pl_7);
            kmMap.put(8, km_pl_8);
            kmMap.put(9, km_pl_9);
            kmMap.put(10, km_pl_10);
            kmMap.put(11, km_pl_11);
            kmMap.put(12, km_pl_12);
            kmMap.put(13, km_pl_13);
            kmMap.put(14, km_pl_14);
            kmMap.put(15, km_pl_15);
            kmMap.put(16, km_pl_16);
            kmMap.put(17, km_pl_17);
            kmMap.put(18, km_pl_18);
            kmMap.put(19, km_pl_19);
            kmMap.put(20, km_pl_20);
            // 21-29
            for (int i = 1; i < 10; i++) {
                // Compound ordinals put a space between their two words: i = 3 gives "dwudziesty
                // trzeci" for 23. Keys 1 to 9 must already be present.
                kmMap.put(i + 20, km_pl_20 + " " + kmMap.get(i));

            }
            // 30-39
            kmMap.put(30, km_pl_30);
            // Each tens word gets its own key before the loop fills the nine keys after it.
            for (int i = 1; i < 10; i++) {
                kmMap.put(i + 30, km_pl_30 + " " + kmMap.get(i));

            }
            // 40-49
            kmMap.put(40, km_pl_40);
            for (int i = 1; i < 10; i++) {
                kmMap.put(i + 40, km_pl_40 + " " + kmMap.get(i));
            }
            // 50-59
            kmMap.put(50, km_pl_50);
            for (int i = 1; i < 10; i++) {
                kmMap.put(i + 50, km_pl_50 + " " + kmMap.get(i));
            }
            // 60-69
            kmMap.put(60, km_pl_60);
            for (int i = 1; i < 10; i++) {
                kmMap.put(i + 60, km_pl_60 + " " + kmMap.get(i));
            }
            // 70-79
            kmMap.put(70, km_pl_70);
            for (int i = 1; i < 10; i++) {
                kmMap.put(i + 70, km_pl_70 + " " + kmMap.get(i));
            }
            // 70-79
            kmMap.put(70, km_pl_70);
            for (int i = 1; i < 10; i++) {
                kmMap.put(i + 70, km_pl_70 + " " + kmMap.get(i));
            }
            // 80-89
            kmMap.put(80, km_pl_80);
            for (int i = 1; i < 10; i++) {
                kmMap.put(i + 80, km_pl_80 + " " + kmMap.get(i));
            }
            // 90-99
            kmMap.put(90, km_pl_90);
            for (int i = 1; i < 10; i++) {
                kmMap.put(i + 90, km_pl_90 + " " + kmMap.get(i));
            }
            // Keys 1 to 99 are all filled by the blocks above, so this loop logs the whole map.
            for (int i = 1; i < 100; i++) {
                log("kmMap: " + i + " = " + kmMap.get(i));
            }
        }
        return kmMap;
    }


    /**
     * return Formatted string for time.
     *
     * @param type 1 - hours
     *             2 - minutes
     *             3 - seconds
     */
    public static String getEndStringForTime(int type, long time) {
        // tmp stays null for any type other than 1, 2 or 3. The lookups below also give null for a
        // time outside keys 1 to 60.
        String tmp = null;

        switch (type) {
            case 1:
                // The long is narrowed to int so that it boxes to an Integer and matches the map
                // keys. Example: type 1 with time 2 gives "dwie godziny".
                tmp = getFormattedTimeHours().get((int) time);
                break;
            case 2:
                tmp = getFormattedTimeMinutes().get((int) time);
                break;
            case 3:
                // Example: type 3 with time 45 gives "45 sekund".
                tmp = getFormattedTimeSeconds().get((int) time);
                break;
        }
        return tmp;
    }
}
