package com.qihoo360.videosdk.format;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and density, and dp to pixel conversion.
 */
public class DisplayUtils {

    public static float getDensity(Context context) {
        return metrics(context).density;
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /** Rounded to the nearest pixel: 0.5 dp at density 3 is 2 px. */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * getDensity(context) + 0.5f);
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
