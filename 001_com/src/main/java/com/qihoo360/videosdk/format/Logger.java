package com.qihoo360.videosdk.format;

import android.util.Log;

import com.qihoo360.videosdk.VideoSDK;

/**
 * The SDK's log lines; debug lines only when the SDK was started in debug mode.
 */
public class Logger {

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, "" + msg);
    }

    /** Marks a failure the caller has caught, with the stack that reached it. */
    public static void logError(String tag) {
        Log.e(tag, "error", new Throwable());
    }

    /** The parts joined without a separator. */
    public static void debug(String tag, String... parts) {
        if (VideoSDK.isDebug()) {
            StringBuilder text = new StringBuilder();
            for (String part : parts) {
                text.append(part);
            }
            Log.d(tag, text.toString());
        }
    }
}
