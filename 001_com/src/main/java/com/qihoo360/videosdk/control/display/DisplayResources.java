/*
 * Static holder for shared display state: a bitmap list, readiness and visibility flags, and a
 * background path and bitmap.
 */
package com.qihoo360.videosdk.control.display;

import android.graphics.Bitmap;

import java.util.List;

public class DisplayResources {
    public static boolean initialized;
    public static List<Bitmap> bitmaps;
    public static boolean ready, visible;
    public static String backgroundPath;
    public static Bitmap backgroundBitmap;
}
