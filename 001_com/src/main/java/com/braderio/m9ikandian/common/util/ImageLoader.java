package com.braderio.m9ikandian.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.braderio.m9ikandian.common.base.AppConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

/**
 * Images from the network or from local files ("file://" URIs), on Universal Image Loader: shown
 * straight into an ImageView, handed to a callback, or fetched blocking. Loaded bitmaps stay in
 * the memory cache.
 */
public class ImageLoader {

    public interface ImageCallback {
        /**
         * Called on the main thread once the bitmap is loaded; a failed load is not reported.
         */
        void onBitmapLoaded(Bitmap bitmap);
    }

    private static ImageLoader instance;

    private ImageLoader(Context context) {
        init(context);
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    private static com.nostra13.universalimageloader.core.ImageLoader init(Context context) {
        com.nostra13.universalimageloader.core.ImageLoader loader =
                com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context));
        }
        return loader;
    }

    private static com.nostra13.universalimageloader.core.ImageLoader loader() {
        return init(AppConfig.mContext);
    }

    /**
     * Shows the placeholder while loading, for an empty URI and when the load fails.
     */
    public static void displayImage(String uri, ImageView imageView, int placeholderRes) {
        displayImage(uri, imageView, placeholderRes, null);
    }

    public static void displayImage(String uri, ImageView imageView, int placeholderRes,
                                    final ImageLoadListener listener) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .cacheInMemory(true)
                .build();
        loader().displayImage(uri, imageView, options, listener == null ? null : new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }
        });
    }

    /**
     * cacheOnDisk keeps the downloaded file for later runs; icons that may change (the TV's
     * apps) are loaded without it.
     */
    public static void loadImage(String uri, ImageView imageView, boolean cacheOnDisk) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(cacheOnDisk)
                .build();
        loader().displayImage(uri, imageView, options);
    }

    /**
     * Blocks until the image is loaded, so it must run off the main thread. Returns null when the
     * load fails.
     */
    public static Bitmap getBitmap(String url) {
        return loader().loadImageSync(url);
    }

    /**
     * Loads a network image for a callback.
     */
    public void loadImage(String url, ImageCallback callback) {
        loader().loadImage(url, new CallbackListener(callback));
    }

    /**
     * Returns the bitmap of a local file at once when it is in the memory cache; otherwise
     * returns null and hands it to the callback when loaded. The image is decoded at 1/sampleSize
     * of its size (1 for full size).
     */
    public Bitmap loadBitmap(String path, ImageCallback callback, int sampleSize) {
        String uri = "file://" + path;
        List<Bitmap> cached = MemoryCacheUtils.findCachedBitmapsForImageUri(uri, loader().getMemoryCache());
        if (!cached.isEmpty()) {
            return cached.get(0);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        ImageSize size = new ImageSize(Math.max(1, bounds.outWidth / sampleSize),
                Math.max(1, bounds.outHeight / sampleSize));
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).build();
        loader().loadImage(uri, size, options, new CallbackListener(callback));
        return null;
    }

    private static class CallbackListener extends SimpleImageLoadingListener {
        private final ImageCallback callback;

        CallbackListener(ImageCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            callback.onBitmapLoaded(loadedImage);
        }
    }
}
