package com.qihoo360.videosdk.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.d.a.b.a.g;
import com.d.a.b.c_2;
import com.d.a.b.d_2;
import com.d.a.b.e_2;
import com.qihoo360.videosdk.VideoSdkResources;

public class ImageLoaderConfig {

	private static c_2 loadingOptions;
	private static c_2 defaultOptions;

	public static com.d.a.a.a.b.a_2 memoryCache;

	private static com.d.a.b.c.c_2 bitmapDisplayer;

	public static final c_2 imageOptions = new c_2.a_2()
			.ch(true)
			.ci(true)
			.Ml();
	public static final c_2 imageOptionsAlt = new c_2.a_2()
			.ch(true)
			.ci(true)
			.Ml();

	private static int placeholderColorRes = VideoSdkResources.color.news_img_titlebg;

	/**
	 * Run this before either options getter. Those getters capture bitmapDisplayer once, so an
	 * earlier call keeps a null displayer for good. Any exception or error here is caught and
	 * dropped, and the call still returns normally.
	 */
	public static void initImageLoader(Context context) {
		memoryCache = new com.d.a.a.a.b.c_2();
		bitmapDisplayer = new com.d.a.b.c.c_2(800, true, true, false);

		try {
			c_2.a_2 builder = new c_2.a_2();
			builder.ci(true);
			c_2 imageLoaderOptions = builder.Ml();
			ActivityManager manager = (ActivityManager) context.getSystemService("activity");
			int memory = 1048576 * manager.getMemoryClass();
			// a quarter of the app's memory class goes to the memory cache
			int cacheMemory = memory / 4;

			e_2.a_2 configBuilder = new e_2.a_2(context);
			configBuilder.v(imageLoaderOptions).b(com.d.a.b.a_2.a(8, 4, g.FIFO))
					.c(com.d.a.b.a_2.a(3, 4, g.FIFO)).Mw().a(memoryCache)
					.kg(33554432)
					.ke(cacheMemory);
			d_2.Mm().a(configBuilder.My());
		} catch (Throwable localThrowable) {
		}
	}

	/**
	 * Built only once. The first caller's context supplies the placeholder color, and later
	 * contexts are ignored.
	 */
	public static c_2 getLoadingOptions(Context context) {
		if (loadingOptions == null) {
			ColorDrawable drawable = new ColorDrawable(context.getResources().getColor(placeholderColorRes));
			loadingOptions = new c_2.a_2()
					.t(imageOptionsAlt)
					.P(drawable)
					.Q(drawable)
					.R(drawable)
					.a(bitmapDisplayer)
					.Ml();
		}

		return loadingOptions;
	}

	public static c_2 getDefaultOptions(Context context) {
		if (defaultOptions == null) {
			ColorDrawable drawable = new ColorDrawable(context.getResources().getColor(placeholderColorRes));
			defaultOptions = new c_2.a_2().t(imageOptions)
					.P(drawable)
					.Q(drawable)
					.R(drawable)
					.a(bitmapDisplayer)
					.Ml();
		}

		return defaultOptions;
	}
}
