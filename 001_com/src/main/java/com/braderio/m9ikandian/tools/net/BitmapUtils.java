package com.braderio.m9ikandian.tools.net;

import android.graphics.Bitmap;

/**
 * Fits a downloaded image to the size a view shows it at.
 */
public class BitmapUtils {

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
