/*
 * Keeps the app's saved settings in one private SharedPreferences file named "Prefs" and exposes
 * each setting as a typed field object from the AndroidAnnotations helper library. Reads go
 * through the outer class. Its methods pair a key with a default, and the default is returned
 * while that key has never been written. Writes go through the nested editor obtained from edit().
 * Its methods name the same keys without defaults, and nothing reaches the file until the editor
 * is applied. The two sides share only the key strings, so a key and its value type must match on
 * both.
 */
package com.velralia.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.FloatPrefEditorField;
import org.androidannotations.api.sharedpreferences.FloatPrefField;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Each accessor builds a new field wrapper on every call. The wrapper holds no value of its own
 * and reads the shared store each time, so there is no cached copy to keep in step.
 */
public final class Prefs_
    extends SharedPreferencesHelper
{


    /**
     * MODE_PRIVATE limits the file to this app. Android returns the same SharedPreferences object
     * for the same name within a process, so several instances of this class see one store.
     */
    public Prefs_(Context context) {
        super(context.getSharedPreferences("Prefs", Context.MODE_PRIVATE));
    }

    /**
     * The editor constructor is package-private, so callers outside this package can reach it only
     * here. A typical write is edit().userId().put(5L).apply(), which chains because each put
     * returns the editor.
     */
    public Prefs_.PrefsEditor_ edit() {
        return new Prefs_.PrefsEditor_(getSharedPreferences());
    }

    /**
     * Reading this before any write gives 0, so a stored 0 and an unset id read the same.
     */
    public LongPrefField userId() {
        return longField("userId", 0L);
    }

    public StringPrefField userEmail() {
        return stringField("userEmail", "");
    }

    public StringPrefField userToken() {
        return stringField("userToken", "");
    }

    public StringPrefField userPass() {
        return stringField("userPass", "");
    }

    public StringPrefField deviceToken() {
        return stringField("deviceToken", "");
    }

    public BooleanPrefField mailLogin() {
        return booleanField("mailLogin", false);
    }

    /**
     * The default here is 1, while the paired temporary key below defaults to 0, so the two read
     * differently before either is written.
     */
    public IntPrefField workoutPrevious() {
        return intField("workoutPrevious", 1);
    }

    public IntPrefField workoutPreviousTmp() {
        return intField("workoutPreviousTmp", 0);
    }

    public StringPrefField commercials() {
        return stringField("commercials", "");
    }

    /**
     * The key keeps this exact spelling. Changing it in this method or in the matching editor
     * method alone would leave earlier saved values unread.
     */
    public LongPrefField timerForConnetionTimeout() {
        return longField("timerForConnetionTimeout", 0L);
    }

    public BooleanPrefField isTtsEnabled() {
        return booleanField("isTtsEnabled", false);
    }

    public BooleanPrefField workoutAutopause() {
        return booleanField("workoutAutopause", false);
    }

    /**
     * This is one of the few boolean settings that default to true, so an untouched install reads
     * it as enabled.
     */
    public BooleanPrefField workoutKeepScreenOn() {
        return booleanField("workoutKeepScreenOn", true);
    }

    /**
     * Unlike the other int counters this defaults to -1, so it reads negative until the first put.
     */
    public IntPrefField whatsNewPendingNumber() {
        return intField("whatsNewPendingNumber", -1);
    }

    public IntPrefField workoutCountdown() {
        return intField("workoutCountdown", 0);
    }

    /**
     * The float default is 10. Reading a key that was stored under another type, such as an int,
     * makes SharedPreferences throw a ClassCastException, so writes must go through the float
     * editor field.
     */
    public FloatPrefField workoutMinDistance() {
        return floatField("workoutMinDistance", 10f);
    }

    public IntPrefField workoutMinAccuracy() {
        return intField("workoutMinAccuracy", 100);
    }

    public BooleanPrefField isLocationFused() {
        return booleanField("isLocationFused", false);
    }

    public FloatPrefField weight() {
        return floatField("weight", 65f);
    }

    /**
     * Coordinates are kept as long values, not float or double. The field does no conversion, so
     * callers pass longs in and get the same longs back.
     */
    public LongPrefField lastLon() {
        return longField("lastLon", 0L);
    }

    public LongPrefField lastLat() {
        return longField("lastLat", 0L);
    }

    public BooleanPrefField fb() {
        return booleanField("fb", false);
    }

    public LongPrefField fbTokenExpireDate() {
        return longField("fbTokenExpireDate", 0L);
    }

    public StringPrefField accessToken() {
        return stringField("accessToken", "");
    }

    public StringPrefField fbId() {
        return stringField("fbId", "");
    }

    public StringPrefField lastUpdate() {
        return stringField("lastUpdate", "");
    }

    public StringPrefField lastRacksUpdate() {
        return stringField("lastRacksUpdate", "");
    }

    public LongPrefField fbAppId() {
        return longField("fbAppId", 0L);
    }

    public LongPrefField userFbAppId() {
        return longField("userFbAppId", 0L);
    }

    public StringPrefField fbScope() {
        return stringField("fbScope", "");
    }

    public BooleanPrefField firstSteps() {
        return booleanField("firstSteps", false);
    }

    public BooleanPrefField newUser() {
        return booleanField("newUser", false);
    }

    public StringPrefField previousAppVersion() {
        return stringField("previousAppVersion", "");
    }

    /**
     * The default is 10000 when unset. The field applies no range check, so any int written is
     * returned as is.
     */
    public IntPrefField routesDiscoverRadius() {
        return intField("routesDiscoverRadius", 10000);
    }

    /**
     * Defaults fall from 180 here to 160, 140, 120 and 90 for hr1. The store does not keep the
     * five values ordered, so a write to one of them can leave them out of order.
     */
    public IntPrefField hr5() {
        return intField("hr5", 180);
    }

    public IntPrefField hr4() {
        return intField("hr4", 160);
    }

    public IntPrefField hr3() {
        return intField("hr3", 140);
    }

    public IntPrefField hr2() {
        return intField("hr2", 120);
    }

    public IntPrefField hr1() {
        return intField("hr1", 90);
    }

    public StringPrefField hrDeviceMac() {
        return stringField("hrDeviceMac", "");
    }

    /**
     * Both login dates default to 0, which readers see until the first write.
     */
    public LongPrefField dateLoginFirst() {
        return longField("dateLoginFirst", 0L);
    }

    public LongPrefField dateLoginLast() {
        return longField("dateLoginLast", 0L);
    }

    /**
     * Starts at 0 and, like didUserRated and the activity counter below, reads its default until
     * it is first written.
     */
    public LongPrefField dateRatingLast() {
        return longField("dateRatingLast", 0L);
    }

    public BooleanPrefField didUserRated() {
        return booleanField("didUserRated", false);
    }

    public IntPrefField userActivitiesSinceLastRating() {
        return intField("userActivitiesSinceLastRating", 0);
    }

    /**
     * Write side of the same keys. Each method returns a typed editor field whose put queues a
     * change and returns this editor for chaining. apply() then writes all queued changes
     * together.
     */
    public static final class PrefsEditor_
        extends EditorHelper<Prefs_.PrefsEditor_>
    {


        /**
         * Takes the store from edit(), so writes land in the same "Prefs" file the readers use.
         */
        PrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * Has no default, because defaults exist only on the reading side above.
         */
        public LongPrefEditorField<Prefs_.PrefsEditor_> userId() {
            return longField("userId");
        }

        public StringPrefEditorField<Prefs_.PrefsEditor_> userEmail() {
            return stringField("userEmail");
        }

        public StringPrefEditorField<Prefs_.PrefsEditor_> userToken() {
            return stringField("userToken");
        }

        public StringPrefEditorField<Prefs_.PrefsEditor_> userPass() {
            return stringField("userPass");
        }

        public StringPrefEditorField<Prefs_.PrefsEditor_> deviceToken() {
            return stringField("deviceToken");
        }

        public BooleanPrefEditorField<Prefs_.PrefsEditor_> mailLogin() {
            return booleanField("mailLogin");
        }

        public IntPrefEditorField<Prefs_.PrefsEditor_> workoutPrevious() {
            return intField("workoutPrevious");
        }

        public IntPrefEditorField<Prefs_.PrefsEditor_> workoutPreviousTmp() {
            return intField("workoutPreviousTmp");
        }

        public StringPrefEditorField<Prefs_.PrefsEditor_> commercials() {
            return stringField("commercials");
        }

        /**
         * Must use the same misspelled key as the reader, or values written here would never be
         * read back.
         */
        public LongPrefEditorField<Prefs_.PrefsEditor_> timerForConnetionTimeout() {
            return longField("timerForConnetionTimeout");
        }

        public BooleanPrefEditorField<Prefs_.PrefsEditor_> isTtsEnabled() {
            return booleanField("isTtsEnabled");
        }

        public BooleanPrefEditorField<Prefs_.PrefsEditor_> workoutAutopause() {
            return booleanField("workoutAutopause");
        }

        public BooleanPrefEditorField<Prefs_.PrefsEditor_> workoutKeepScreenOn() {
            return booleanField("workoutKeepScreenOn");
        }

        public IntPrefEditorField<Prefs_.PrefsEditor_> whatsNewPendingNumber() {
            return intField("whatsNewPendingNumber");
        }

        public IntPrefEditorField<Prefs_.PrefsEditor_> workoutCountdown() {
            return intField("workoutCountdown");
        }

        public FloatPrefEditorField<Prefs_.PrefsEditor_> workoutMinDistance() {
            return floatField("workoutMinDistance");
        }

        public IntPrefEditorField<Prefs_.PrefsEditor_> workoutMinAccuracy() {
            return intField("workoutMinAccuracy");
        }

        public BooleanPrefEditorField<Prefs_.PrefsEditor_> isLocationFused() {
            return booleanField("isLocationFused");
        }

        /**
         * A float field, matching weight() above. Putting a value under this key through another
         * type's field would store something weight() cannot read.
         */
        public FloatPrefEditorField<Prefs_.PrefsEditor_> weight() {
            return floatField("weight");
        }

        public LongPrefEditorField<Prefs_.PrefsEditor_> lastLon() {
            return longField("lastLon");
        }

        public LongPrefEditorField<Prefs_.PrefsEditor_> lastLat() {
            return longField("lastLat");
        }

        public BooleanPrefEditorField<Prefs_.PrefsEditor_> fb() {
            return booleanField("fb");
        }

        public LongPrefEditorField<Prefs_.PrefsEditor_> fbTokenExpireDate() {
            return longField("fbTokenExpireDate");
        }

        public StringPrefEditorField<Prefs_.PrefsEditor_> accessToken() {
            return stringField("accessToken");
        }

        public StringPrefEditorField<Prefs_.PrefsEditor_> fbId() {
            return stringField("fbId");
        }

        public StringPrefEditorField<Prefs_.PrefsEditor_> lastUpdate() {
            return stringField("lastUpdate");
        }

        public StringPrefEditorField<Prefs_.PrefsEditor_> lastRacksUpdate() {
            return stringField("lastRacksUpdate");
        }

        public LongPrefEditorField<Prefs_.PrefsEditor_> fbAppId() {
            return longField("fbAppId");
        }

        public LongPrefEditorField<Prefs_.PrefsEditor_> userFbAppId() {
            return longField("userFbAppId");
        }

        public StringPrefEditorField<Prefs_.PrefsEditor_> fbScope() {
            return stringField("fbScope");
        }

        public BooleanPrefEditorField<Prefs_.PrefsEditor_> firstSteps() {
            return booleanField("firstSteps");
        }

        public BooleanPrefEditorField<Prefs_.PrefsEditor_> newUser() {
            return booleanField("newUser");
        }

        public StringPrefEditorField<Prefs_.PrefsEditor_> previousAppVersion() {
            return stringField("previousAppVersion");
        }

        public IntPrefEditorField<Prefs_.PrefsEditor_> routesDiscoverRadius() {
            return intField("routesDiscoverRadius");
        }

        public IntPrefEditorField<Prefs_.PrefsEditor_> hr5() {
            return intField("hr5");
        }

        public IntPrefEditorField<Prefs_.PrefsEditor_> hr4() {
            return intField("hr4");
        }

        public IntPrefEditorField<Prefs_.PrefsEditor_> hr3() {
            return intField("hr3");
        }

        public IntPrefEditorField<Prefs_.PrefsEditor_> hr2() {
            return intField("hr2");
        }

        public IntPrefEditorField<Prefs_.PrefsEditor_> hr1() {
            return intField("hr1");
        }

        public StringPrefEditorField<Prefs_.PrefsEditor_> hrDeviceMac() {
            return stringField("hrDeviceMac");
        }

        public LongPrefEditorField<Prefs_.PrefsEditor_> dateLoginFirst() {
            return longField("dateLoginFirst");
        }

        public LongPrefEditorField<Prefs_.PrefsEditor_> dateLoginLast() {
            return longField("dateLoginLast");
        }

        public LongPrefEditorField<Prefs_.PrefsEditor_> dateRatingLast() {
            return longField("dateRatingLast");
        }

        public BooleanPrefEditorField<Prefs_.PrefsEditor_> didUserRated() {
            return booleanField("didUserRated");
        }

        /**
         * Last key of the file. Adding a setting needs a reader with its default in the outer
         * class and a writer here with the same key and type.
         */
        public IntPrefEditorField<Prefs_.PrefsEditor_> userActivitiesSinceLastRating() {
            return intField("userActivitiesSinceLastRating");
        }

    }

}
