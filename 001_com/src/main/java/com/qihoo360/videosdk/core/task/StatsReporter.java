package com.qihoo360.videosdk.core.task;

import android.util.Log;

import com.qihoo360.videosdk.VideoSDK;

/**
 * How each fetch ended, as FetchTask hands it to the fetchers (EMPTY is a success without items),
 * and a debug log line per fetch with its time and HTTP status.
 */
public class StatsReporter {

    public static final class ResultType {
        public static final int SUCCESS = 0;
        public static final int EMPTY = 1;
        public static final int TIMEOUT = 2;
        public static final int FAILURE = 3;
    }

    public static void report(long timeUsed, int httpCode, int result) {
        if (VideoSDK.isDebug()) {
            Log.d("NEWS_SDK_NETWORK", "fetch stats: " + timeUsed + " ms, http " + httpCode + ", result " + result);
        }
    }
}
