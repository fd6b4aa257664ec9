/*
 * Keeps decoded image bitmaps and video thumbnails in one in-memory LRU cache keyed only by file
 * path, sized to a quarter of the heap limit. Each load method returns a cached bitmap at once. On
 * a miss it returns null, decodes on a pool of eight threads, passes the result to a LoadCallback
 * through a Handler bound to the caller's thread, and then caches it. Image decoding reads the
 * bounds first and then decodes with a sample size so large files fit in memory.
 */
package com.braderio.m9ikandian.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader2 {
	/**
	 * Created lazily by getInstance, so there is one cache per process.
	 */
	private static ImageLoader2 instance;
	private LruCache<String, Bitmap> memoryCache;

	private ImageLoader2() {
		// 1. get the max memory.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Both the limit and sizeOf are in kilobytes. A 256 MB heap limit gives 262144 KB, so the
		// cache holds up to 65536 KB.
		int maxCacheSize = maxMemory / 4;

		// 2. create the LruCache with maxCacheSize.
		memoryCache = new LruCache<String, Bitmap>(maxCacheSize) {

			@Override
			protected int sizeOf(String k, Bitmap v) {
				return bitmapSize(k, v);
			}

			protected int bitmapSize(String key, Bitmap value) {
				// A 1080x1920 RGB_565 bitmap has 2160 bytes per row, giving 2160*1920/1024 = 4050
				// KB.
				return value.getRowBytes() * value.getHeight() / 1024;
			}
		};
	}

	public static ImageLoader2 getInstance() {
		if (instance == null)
			instance = new ImageLoader2();
		return instance;
	}

    public Bitmap loadBitmap(final String path, LoadCallback callback) {
        return loadBitmapAt(path, null, callback);
    }

	/**
	 * The callback fires only on a miss, and then with null if decoding fails, so callers need
	 * both the return value and the callback. A null size decodes at full resolution.
	 */
	public Bitmap loadBitmapAt(final String path, final Point size, final LoadCallback callback) {
		Bitmap bitmap = getCachedBitmap(path);

		// new Handler() binds to the calling thread's Looper, so the caller needs one, and
		// onLoaded runs on that thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				callback.onLoaded((Bitmap) msg.obj, path);
			}
		};

		if (bitmap == null) {
			threadPool.execute(new Runnable() {
				@Override
				public void run() {
                    Bitmap ret = decodeSampled(path, size == null ? 0 : size.x, size == null ? 0 : size.y);

					Message message = handler.obtainMessage();
					message.obj = ret;
					handler.sendMessage(message);
					// Caching happens after the message is sent, so two misses for one path can
					// both decode. cacheBitmap keeps whichever result is stored first.
					cacheBitmap(path, ret);
				}
			});
		}

		return bitmap;
	}

	/**
	 * Width and height are not part of the cache key, so a later call with another size gets the
	 * first cached thumbnail.
	 */
	public Bitmap loadVideoThumb(final String path, final int width, final int height, final LoadCallback callback) {
		Bitmap bitmap = getCachedBitmap(path);

		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				callback.onLoaded((Bitmap) msg.obj, path);
			}
		};

		if (bitmap == null) {
			threadPool.execute(new Runnable() {
				@Override
				public void run() {
					Bitmap ret = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
					// The thumbnail is rescaled only when both targets are positive; otherwise the
					// MINI_KIND frame is returned as it is.
					if (ret != null && width > 0 && height > 0) {
						ret = ThumbnailUtils.extractThumbnail(ret, width, height);
					}

					Message message = handler.obtainMessage();
					message.obj = ret;
					handler.sendMessage(message);
					cacheBitmap(path, ret);
				}
			});
		}

		return bitmap;
	}

	private void cacheBitmap(String key, Bitmap bitmap) {
		// Null results are never stored, and a path that is already cached keeps its existing
		// bitmap.
		if (getCachedBitmap(key) == null && bitmap != null) {
			memoryCache.put(key, bitmap);
		}
	}

	private Bitmap getCachedBitmap(String key) {
		return memoryCache.get(key);
	}

	private ExecutorService threadPool = Executors.newFixedThreadPool(8);

	// 自定义解码图片的过程，防止OOM
	private Bitmap decodeSampled(String pathName, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Because inJustDecodeBounds is set, this call only fills outWidth and outHeight.
		BitmapFactory.decodeFile(pathName, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inPreferredConfig = Bitmap.Config.RGB_565;// 比ARGB_8888小一半
		options.inJustDecodeBounds = false;
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(pathName, options);
		} catch (OutOfMemoryError e) {
			bitmap = null;
			e.printStackTrace();
		}
		return bitmap;
	}

	// 自定义计算压缩得宽和高
	private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// 要求宽度为零则不用压缩
		if (reqWidth == 0 || reqHeight == 0) {
			return inSampleSize;
		}

		int width = options.outWidth;
		int height = options.outHeight;
		if (width > reqWidth || height > reqHeight) {
			// Ratios are rounded, and the smaller one is kept. A 4000x3000 image requested at
			// 1000x1000 gives 4 and 3, so 3 is used. A ratio such as 300/1000 rounds to 0, which
			// BitmapFactory treats like 1.
			int widthRadio = Math.round(width * 1.0f / reqWidth);
			int heightRadio = Math.round(height * 1.0f / reqHeight);
			inSampleSize = Math.min(widthRadio, heightRadio);
		}

		return inSampleSize;
	}

	public void clearCache() {
		if (memoryCache != null) {
			if (memoryCache.size() > 0) {
				memoryCache.evictAll();
			}
		}

		// After emptying the cache, this asks the VM to run garbage collection.
		System.gc();
	}

	public interface LoadCallback {
		public void onLoaded(Bitmap bitmap, String path);
	}
}
