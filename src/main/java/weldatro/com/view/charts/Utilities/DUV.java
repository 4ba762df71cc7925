/*
 * Converts density-independent pixels to screen pixels with the given context's display metrics.
 */
package weldatro.com.view.charts.Utilities;

import android.content.Context;
import android.util.TypedValue;

/**
 * Display unit conversions for the charts.
 */
public class DUV {

    public static float dpToPx(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int dpToPx(int dp, Context context) {
        // Rounds to the nearest pixel: 3dp at density 1.5 is 4.5 and gives 5.
        return Math.round(dpToPx((float) dp, context));
    }
}
