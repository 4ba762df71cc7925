/*
 * Keeps the counter slot choices in a SharedPreferences file named after the context's class. Each
 * getter binds one key to its default, and edit() returns an editor whose methods of the same
 * names change those keys. The key strings and defaults repeat those declared in CounterPrefs, so
 * the two must be changed together.
 */
package com.velralia.tracker;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class CounterPrefs_ extends SharedPreferencesHelper {
    public CounterPrefs_(Context context) {
        // Different context classes open different files. With package com.velralia, the class
        // com.velralia.tracker.TrackingActivity gives "tracker.TrackingActivity_CounterPrefs".
        super(context.getSharedPreferences((getLocalClassName(context) + "_CounterPrefs"), 0));
    }

    public com.velralia.tracker.CounterPrefs_.CounterPrefsEditor_ edit() {
        return new com.velralia.tracker.CounterPrefs_.CounterPrefsEditor_(this.getSharedPreferences());
    }

    /**
     * Strips the package and the following '.' from the context's class name, but returns the full
     * name when it doesn't start with the package, equals it, or has no '.' right after it; for
     * package com.velralia, class com.velraliax.Main gives com.velraliax.Main.
     */
    private static String getLocalClassName(Context context) {
        String packageName = context.getPackageName();
        String className = context.getClass().getName();
        int packageLen = packageName.length();
        if (!className.startsWith(packageName) || className.length() <= packageLen || className.charAt(packageLen) != 46) {
            return className;
        }

        return className.substring(packageLen + 1);
    }

    /**
     * Reading a key that was never written yields the default given here, e.g. counter3 gives 4
     * and mapCounter2 gives 0.
     */
    public IntPrefField counter0() {
        return intField("counter0", 1);
    }

    public IntPrefField counter1() {
        return intField("counter1", 0);
    }

    public IntPrefField counter2() {
        return intField("counter2", 2);
    }

    public IntPrefField counter3() {
        return intField("counter3", 4);
    }

    public IntPrefField mapCounter1() {
        return intField("mapCounter1", 1);
    }

    public IntPrefField mapCounter2() {
        return intField("mapCounter2", 0);
    }

    public IntPrefField mapCounter3() {
        return intField("mapCounter3", 2);
    }

    /**
     * Each editor method returns a field whose setter chains back to this editor, so several keys
     * can be set in one chain before it is applied.
     */
    public static final class CounterPrefsEditor_ extends EditorHelper<com.velralia.tracker.CounterPrefs_.CounterPrefsEditor_> {
        CounterPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public IntPrefEditorField<com.velralia.tracker.CounterPrefs_.CounterPrefsEditor_> counter0() {
            return intField("counter0");
        }

        public IntPrefEditorField<com.velralia.tracker.CounterPrefs_.CounterPrefsEditor_> counter1() {
            return intField("counter1");
        }

        public IntPrefEditorField<com.velralia.tracker.CounterPrefs_.CounterPrefsEditor_> counter2() {
            return intField("counter2");
        }

        public IntPrefEditorField<com.velralia.tracker.CounterPrefs_.CounterPrefsEditor_> counter3() {
            return intField("counter3");
        }

        public IntPrefEditorField<com.velralia.tracker.CounterPrefs_.CounterPrefsEditor_> mapCounter1() {
            return intField("mapCounter1");
        }

        public IntPrefEditorField<com.velralia.tracker.CounterPrefs_.CounterPrefsEditor_> mapCounter2() {
            return intField("mapCounter2");
        }

        public IntPrefEditorField<com.velralia.tracker.CounterPrefs_.CounterPrefsEditor_> mapCounter3() {
            return intField("mapCounter3");
        }
    }
}
