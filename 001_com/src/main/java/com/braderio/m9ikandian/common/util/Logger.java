/*
 * Thin wrappers over android.util.Log at info, debug and error levels; each passes its message
 * through String.valueOf, so a null message is logged as the text "null". Calls without a tag
 * share TAG.
 */
package com.braderio.m9ikandian.common.util;

import android.util.Log;

/**
 * The app's log lines; a message without a tag goes out under "Logger".
 */
public class Logger {

    private static final String TAG = "Logger";

    /**
     * log is the info-level call under the default tag, the tagless counterpart of i.
     */
    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
