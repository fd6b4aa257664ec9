/*
 * Caches display metrics in static fields through init and converts dp to pixels from them. The
 * conversions read density and screenWidthDp, so init must run first; before it, density is 0 and
 * every conversion returns 0.
 */
package com.braderio.m9ikandian.component.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class ScreenUtil {

    public static int screenWidthPx;
    public static int screenHeightPx;
    public static int screenWidthDp;
    public static int screenHeightDp;

    public static float density;

    public static final int BASELINE_DP = 320;

    public static void init(Context context) {
        if (context != null) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);

            screenWidthPx = dm.widthPixels;
            screenHeightPx = dm.heightPixels;
            density = dm.density;
            // Truncated division: 1080 px at density 3.0 gives 360 dp.
            screenWidthDp = (int) ((float) screenWidthPx / dm.density);
            screenHeightDp = (int) ((float) screenHeightPx / dm.density);
        }
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds non-negative values to the nearest pixel: 10.5 dp at
        // 1.5 gives 15.75 + 0.5 → 16.
        return (int) (density * dp + 0.5f);
    }

    public static int dpToPxScaled(float dp) {
        float scaled = dp;
        if (screenWidthDp != BASELINE_DP) {
            // Scales by screen width relative to 320 dp: on a 360 dp screen, 10 dp becomes 11.25
            // dp before the pixel conversion.
            scaled = screenWidthDp * dp / (float) BASELINE_DP;
        }
        return dpToPx(scaled);
    }

    public static void setScaledPadding(View v, float l, float t, float r, float b) {
        // Only left and right padding scale with screen width; top and bottom use the plain
        // conversion.
        v.setPadding(dpToPxScaled(l), dpToPx(t), dpToPxScaled(r), dpToPx(b));
    }
}
