package com.velralia.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Roboto typefaces from the system fonts. Values: 0 thin, 2 light, 4 regular, 6 medium, 8 bold,
 * 10 black; odd values are the italic of the one before.
 */
public class AppFontManager {

    private static final int ROBOTO_LIGHT = 2;
    private static final int ROBOTO_REGULAR = 4;

    private static final String[] FAMILIES = {"sans-serif-thin", "sans-serif-light", "sans-serif",
            "sans-serif-medium", "sans-serif", "sans-serif-black"};

    public static Typeface obtaintTypeface(Context context, int value) {
        int style = (value / 2 == 4 ? Typeface.BOLD : 0) | (value % 2 == 1 ? Typeface.ITALIC : 0);
        return Typeface.create(FAMILIES[value / 2], style);
    }

    public static Typeface getRegular(Context context) {
        return obtaintTypeface(context, ROBOTO_REGULAR);
    }

    public static Typeface getLight(Context context) {
        return obtaintTypeface(context, ROBOTO_LIGHT);
    }
}
