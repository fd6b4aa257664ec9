/*
 * Reads single theme values for news items from a style resource. Each method obtains a TypedArray
 * for the given resource id, reads one styleable index, recycles the array and returns the value.
 * If the array can't be obtained, the color getters return 0 and the drawable getters return null.
 * NewsItemViews treats that 0 as meaning no theme color and keeps its own fallback.
 */
package com.qihoo360.videosdk.view.newsitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.qihoo360.videosdk.VideoSdkResources;

public class ThemeColors {
    public static int getCommonFontColor(Context context, int style) {
        TypedArray typedArray;
        // Any exception from the lookup, such as a missing resource, is turned into the 0 result
        // below.
        try {
            typedArray = context.getResources().obtainTypedArray(style);
        } catch (Exception e) {
            typedArray = null;
        }
        if (typedArray == null) {
            return 0;
        }
        // The second argument is only the default for an index with no color; it is not reached
        // when obtaining the array fails.
        int color = typedArray.getColor(VideoSdkResources.styleable.NewsSDKTheme_newssdk_common_font_color, 0x2C2C2C);
        typedArray.recycle();
        return color;
    }

    public static int getHasReadFontColor(Context context, int style) {
        TypedArray typedArray;
        try {
            typedArray = context.getResources().obtainTypedArray(style);
        } catch (Exception e) {
            typedArray = null;
        }
        if (typedArray == null) {
            return 0;
        }
        int color = typedArray.getColor(VideoSdkResources.styleable.NewsSDKTheme_newssdk_common_font_color_hasread, 0x878787);
        typedArray.recycle();
        return color;
    }

    public static int getSecondLevelFontColor(Context context, int style) {
        TypedArray typedArray;
        try {
            typedArray = context.getResources().obtainTypedArray(style);
        } catch (Exception e) {
            typedArray = null;
        }
        if (typedArray == null) {
            return 0;
        }
        int color = typedArray.getColor(VideoSdkResources.styleable.NewsSDKTheme_newssdk_common_font_color_second_level, 0x878787);
        typedArray.recycle();
        return color;
    }

    public static int getIgnoreBgColor(Context context, int style) {
        TypedArray typedArray;
        try {
            typedArray = context.getResources().obtainTypedArray(style);
        } catch (Exception e) {
            typedArray = null;
        }
        if (typedArray == null) {
            return 0;
        }
        int color = typedArray.getColor(VideoSdkResources.styleable.NewsSDKTheme_newssdk_common_ignore_bg, 0xFFFFFF);
        typedArray.recycle();
        return color;
    }

    public static Drawable getIgnoreTopDrawable(Context context, int style) {
        TypedArray typedArray;
        try {
            typedArray = context.getResources().obtainTypedArray(style);
        } catch (Exception e) {
            typedArray = null;
        }
        if (typedArray == null) {
            return null;
        }
        // No default exists here, so an unset entry yields null just like a failed lookup.
        Drawable drawable = typedArray.getDrawable(VideoSdkResources.styleable.NewsSDKTheme_newssdk_common_ignore_top);
        typedArray.recycle();
        return drawable;
    }

    public static Drawable getIgnoreBottomDrawable(Context context, int style) {
        TypedArray typedArray;
        try {
            typedArray = context.getResources().obtainTypedArray(style);
        } catch (Exception e) {
            typedArray = null;
        }
        if (typedArray == null) {
            return null;
        }
        Drawable drawable = typedArray.getDrawable(VideoSdkResources.styleable.NewsSDKTheme_newssdk_common_ignore_bottom);
        typedArray.recycle();
        return drawable;
    }
}
