package com.braderio.t9ikandian.tv.common;

import android.util.Log;

/**
 * The TV app's debug log.
 */
public class LogUtil {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
