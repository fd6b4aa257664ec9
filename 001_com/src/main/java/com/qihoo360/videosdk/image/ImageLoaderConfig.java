/*
 * Configures the Universal Image Loader singleton and builds the display options that image views
 * use. initImageLoader stores an MD5 disk-cache name generator and an 800 ms fade-in displayer in
 * static fields, then starts the loader with a memory cache of a quarter of the memory class and a
 * 32 MiB disk cache. getLoadingOptions and getDefaultOptions each build their options once and
 * keep them. Those options copy a caching base and show a solid colour while loading, for an empty
 * URI and on failure. The getters read the displayer that initImageLoader sets, so calling them
 * first caches options built with a null displayer.
 */
package com.qihoo360.videosdk.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.qihoo360.videosdk.VideoSdkResources;

public class ImageLoaderConfig {

	private static DisplayImageOptions loadingOptions;
	private static DisplayImageOptions defaultOptions;

	public static FileNameGenerator diskCacheFileNameGenerator;

	private static FadeInBitmapDisplayer bitmapDisplayer;

	/**
	 * Base for getDefaultOptions, with caching in both memory and disk; imageOptionsAlt below has
	 * the same settings and is the base for getLoadingOptions.
	 */
	public static final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
	public static final DisplayImageOptions imageOptionsAlt = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	/**
	 * Colour resource that both getters turn into the ColorDrawable placeholder.
	 */
	private static int placeholderColorRes = VideoSdkResources.color.news_img_titlebg;

	public static void initImageLoader(Context context) {
		diskCacheFileNameGenerator = new Md5FileNameGenerator();
		// The fade lasts 800 ms and runs for images from the network and from disk, but not for
		// images taken from the memory cache.
		bitmapDisplayer = new FadeInBitmapDisplayer(800, true, true, false);

		try {
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.cacheOnDisk(true);
			DisplayImageOptions imageLoaderOptions = builder.build();
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// getMemoryClass is in megabytes, so it is scaled to bytes; a 128 MB class gives
			// 134217728 bytes and a 33554432-byte memory cache.
			int memory = 1048576 * manager.getMemoryClass();
			// a quarter of the app's memory class goes to the memory cache
			int cacheMemory = memory / 4;

			ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(context);
			// Eight loader threads handle uncached loads and three handle cached images, both at
			// priority 4 with FIFO queues. Only one decoded size per URI is kept in memory. The
			// disk cache is 33554432 bytes, which is 32 MiB.
			configBuilder.defaultDisplayImageOptions(imageLoaderOptions).taskExecutor(DefaultConfigurationFactory.createExecutor(8, 4, QueueProcessingType.FIFO))
					.taskExecutorForCachedImages(DefaultConfigurationFactory.createExecutor(3, 4, QueueProcessingType.FIFO)).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(diskCacheFileNameGenerator)
					.diskCacheSize(33554432)
					.memoryCacheSize(cacheMemory);
			// If anything above throws, the Throwable is swallowed and the singleton is never
			// initialized.
			ImageLoader.getInstance().init(configBuilder.build());
		} catch (Throwable localThrowable) {
		}
	}

	public static DisplayImageOptions getLoadingOptions(Context context) {
		// The options are built on the first call only, so the context matters only then; later
		// calls return the same object whatever context they pass.
		if (loadingOptions == null) {
			ColorDrawable drawable = new ColorDrawable(context.getResources().getColor(placeholderColorRes));
			loadingOptions = new DisplayImageOptions.Builder()
					.cloneFrom(imageOptionsAlt)
					.showImageOnLoading(drawable)
					.showImageForEmptyUri(drawable)
					.showImageOnFail(drawable)
					.displayer(bitmapDisplayer)
					.build();
		}

		return loadingOptions;
	}

	public static DisplayImageOptions getDefaultOptions(Context context) {
		if (defaultOptions == null) {
			ColorDrawable drawable = new ColorDrawable(context.getResources().getColor(placeholderColorRes));
			defaultOptions = new DisplayImageOptions.Builder().cloneFrom(imageOptions)
					.showImageOnLoading(drawable)
					.showImageForEmptyUri(drawable)
					.showImageOnFail(drawable)
					.displayer(bitmapDisplayer)
					.build();
		}

		return defaultOptions;
	}
}
