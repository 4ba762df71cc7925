/*
 * Maps a string to a color from the app_colors array by its length modulo the array size.
 */
package com.weldatro.Colors;

import android.content.Context;

import com.velralia.R;

public class WeldatroColorsUtilities {
    public static int getColorForString(String string, Context context){
        int color = 0;
        int colors[] = context.getResources().getIntArray(R.array.app_colors);
        // Only the length matters: "abcdefg" with 5 colors gives index 7 % 5 = 2. An empty array
        // throws on the modulo.
        color = string.length()%colors.length;
        return colors[color];
    }
}
