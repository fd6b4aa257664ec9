package com.qihoo360.videosdk.format;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Backgrounds drawn in code, tinted icons, and frames of a video.
 */
public class DrawableUtils {

    /**
     * A rounded rectangle with a 1 px border in strokeColor (none for 0) filled with fillColor;
     * dashed draws the border in dashes.
     */
    public static Drawable createRoundRectDrawable(Context context, int radius, int strokeColor, int fillColor, boolean dashed) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(fillColor);
        if (strokeColor != 0) {
            if (dashed) {
                drawable.setStroke(1, strokeColor, 4, 4);
            } else {
                drawable.setStroke(1, strokeColor);
            }
        }
        return drawable;
    }

    /**
     * The bitmap scaled to width x height; a 0 keeps that side, so (0, 0) gives the bitmap itself.
     */
    public static Bitmap transformBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || (width <= 0 && height <= 0)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width > 0 ? width : bitmap.getWidth(),
                height > 0 ? height : bitmap.getHeight(), true);
    }

    /** A copy of the drawable resource painted in color ("#rrggbb"). */
    public static Drawable tintDrawable(Context context, int resId, String color) {
        Drawable drawable = context.getResources().getDrawable(resId).mutate();
        drawable.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /**
     * The frame of the video at uri nearest to timeUs microseconds; null when it can't be read.
     */
    public static Bitmap getVideoFrame(String uri, long timeUs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uri.startsWith("http")) {
                retriever.setDataSource(uri, new HashMap<String, String>());
            } else {
                retriever.setDataSource(uri);
            }
            return retriever.getFrameAtTime(timeUs);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
