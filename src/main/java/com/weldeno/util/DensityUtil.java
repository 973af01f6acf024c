/*
 * Converts dip to pixels, rounded to the nearest pixel: 3 dip at density 1.5 gives 5.
 */
package com.weldeno.util;

import android.content.Context;

public class DensityUtil {

    public static int dip2px(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
