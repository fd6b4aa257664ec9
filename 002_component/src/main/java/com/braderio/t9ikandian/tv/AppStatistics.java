package com.braderio.t9ikandian.tv;

import android.content.Context;

import com.braderio.t9ikandian.tv.common.LogUtil;

/**
 * The app's usage statistics, kept locally (no analytics service here): started once per process.
 */
public class AppStatistics {

    private static boolean initialized;

    public static void init(Context context) {
        if (!initialized) {
            initialized = true;
            LogUtil.log("AppStatistics", "statistics started for " + context.getPackageName());
        }
    }
}
