package com.braderio.t9ikandian.tv.common;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.braderio.t9ikandian.tv.entity.TvDeviceInfo;

/**
 * Gathers the device information shown in the device-info dialog: process() reads the device
 * itself (run off the main thread), handleMessage() takes the GL probe's renderer.
 */
public class MessageHelper {

    private final Context context;

    public MessageHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void process() {
        TvDeviceInfo.model = Build.MODEL;
        TvDeviceInfo.brand = Build.BRAND;
        TvDeviceInfo.android = Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")";
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        TvDeviceInfo.screen = metrics.widthPixels + "x" + metrics.heightPixels + " " + metrics.densityDpi + "dpi";
    }

    public static void handleMessage(String message) {
        TvDeviceInfo.gpu = message;
    }
}
