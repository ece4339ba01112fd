/*
 * Converts screen measures to pixels from the display metrics of the given context.
 */
package utils;

import android.content.Context;

public class DensityUtils {

    /**
     * Screen width in pixels.
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * dp to pixels, rounded.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 10 dp at density 1.5 gives 15.5, stored
        // as 15.
        return (int) (dpValue * scale + 0.5f);
    }
}
