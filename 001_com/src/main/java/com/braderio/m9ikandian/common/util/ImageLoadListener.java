package com.braderio.m9ikandian.common.util;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Told when ImageLoader has shown an image in its view.
 */
public interface ImageLoadListener {
    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);
}
