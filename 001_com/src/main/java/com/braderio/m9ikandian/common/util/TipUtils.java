/*
 * Plays a sound through the SoundManager from getInstance, then optionally shows a short toast
 * from a string or a string resource. Null text or a resId of zero or below skips the toast, and
 * dismiss only plays the sound.
 */
package com.braderio.m9ikandian.common.util;

import android.content.Context;

import com.braderio.m9ikandian.common.search.SoundManager;

public class TipUtils {

	public static void dismissAndShow(Context context, int sound, String text) {
		SoundManager.getInstance(context).playSound(sound);

		if (text != null) {
			ToastHelper.showShortToast(context, text);
		}
	}

	public static void dismissAndShowRes(Context context, int sound, int resId) {
		SoundManager.getInstance(context).playSound(sound);

		if (resId > 0) {
			ToastHelper.showShortToast(context, context.getResources().getString(resId));
		}
	}

	public static void dismiss(Context context, int sound) {
		dismissAndShow(context, sound, null);
	}
	
}
