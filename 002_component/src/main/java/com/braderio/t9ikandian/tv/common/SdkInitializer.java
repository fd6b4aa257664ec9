package com.braderio.t9ikandian.tv.common;

import android.content.Context;

/**
 * Sets up the TV SDK for a screen, locally only (no SDK service here): once per process.
 */
public class SdkInitializer {

    private static boolean initialized;

    private final Context context;

    public SdkInitializer(Context context) {
        this.context = context;
    }

    public void init() {
        if (!initialized) {
            initialized = true;
            LogUtil.log("SdkInitializer", "SDK ready for " + context.getPackageName());
        }
    }
}
