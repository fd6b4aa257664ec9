package com.braderio.t9ikandian.tv.sdk;

import android.content.Context;

import com.braderio.t9ikandian.tv.common.LogUtil;

/**
 * Registers the app with the TV SDKs it uses, locally only (no SDK service here): once per process.
 */
public class SdkRegistry {

    private static boolean registered;

    public static void init(Context context) {
        if (!registered) {
            registered = true;
            LogUtil.log("SdkRegistry", "registered " + context.getPackageName());
        }
    }
}
