package com.braderio.m9ikandian.common.util;

import android.content.Context;

/**
 * dp to pixel conversion for sizes set in code.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // rounds to the nearest pixel
        return (int) (dpValue * scale + 0.5f);
    }
}
