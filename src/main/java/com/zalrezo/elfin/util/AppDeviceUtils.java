/*
 * Converts dp to pixels by screen density, rounding to the nearest pixel: 10 dp at density 1.5
 * gives 15.5, which truncates to 15.
 */
package com.zalrezo.elfin.util;

import android.content.Context;

public class AppDeviceUtils {

    public static int getDipToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
