/*
 * Sets up the video SDK once. It installs theme and background listeners that only log changes
 * while DEBUG is true, then builds a Bundle of sign, product and feature flags and passes it to
 * VideoSDK.init. The isChinaMobile argument turns off activity starting and custom preferences.
 */
package com.braderio.m9ikandian.common.base;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.qihoo360.videosdk.VideoSDK;
import com.qihoo360.videosdk.export.BackgroundChangeMonitor;
import com.qihoo360.videosdk.export.ThemeChangeMonitor;

public class NewsSdkInitializer {
	private static final String TAG = "NewsSdkInit";
	private final static boolean DEBUG = true;

	public final static int APP_ID = 8001;
	public final static String SIGN = "YOUR_SIGN";
	public final static String PRODUCT = "appstore";
	/**
	 * 默认场景
	 */
	public final static int SCENE_TYPE = 2;

	public static void init(Context context, boolean isChinaMobile) {
		// THEME
		VideoSDK.setThemeChangeMonitor(new ThemeChangeMonitor() {
			@Override
			public void onSceneThemeChanged(int scene, int subScene, int theme) {
				if (DEBUG) {
					Log.d(TAG, "ThemeChangeMonitor onSceneThemeChanged"
							+ " scene:" + scene + " subscene:" + subScene
							+ " themeId:" + theme);
				}
			}
		});

		// BACKGROUD
		VideoSDK.setBackgroundChangeMonitor(new BackgroundChangeMonitor() {
			@Override
			public void onBackgroundChanged(int scene, int subScene,
					int category, String bgPath) {
				if (DEBUG) {
					Log.d(TAG, "BackgroundChangeMonitor onBackgroundChanged"
							+ " scene:" + scene + " subscene:" + subScene
							+ " backgroundType:" + category + " background:"
							+ bgPath);
				}
			}
		});

		// WORKFLOW
		Bundle params = new Bundle();
		// These keys are read by VideoSDK.init below; all must be put before that call.
		params.putString("KEY_SIGN", SIGN);
		params.putString("KEY_PRODUCT", PRODUCT);
		params.putBoolean("KEY_IS_DEBUG", DEBUG);
		params.putBoolean(
				"KEY_IS_SUPPORT_FAVOURITE", false);
		params.putBoolean(
				"KEY_IS_SUPPORT_STARTACTIVITY", true);
		params.putBoolean("KEY_IS_SUPPORT_FOCUS",
				true);

		// A Bundle keeps the last value put for a key, so this replaces the true set above, and
		// activity starting ends up as !isChinaMobile.
		params.putBoolean(
				"KEY_IS_SUPPORT_STARTACTIVITY",
				!isChinaMobile);
		params.putBoolean("KEY_IS_SUPPORT_CUSTOM_PREF", !isChinaMobile);

		params.putBoolean("KEY_IS_SUPPORT_SHARE_V1",
				false);
		params.putBoolean("KEY_IS_SUPPORT_SHARE_V2",
				false);
		VideoSDK.init(context, params);
	}
}
