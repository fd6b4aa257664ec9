package com.braderio.t9ikandian.tracking;

import android.content.Context;
import android.os.SystemClock;

import com.braderio.t9ikandian.tv.common.LogUtil;

/**
 * Page visits, kept locally (no analytics service here): which page is shown since when, logged
 * with its duration when it ends.
 */
public class PageTracker {

    private static String currentPage;
    private static long startTime;

    public static void onPageStart(Context context, String pageName) {
        currentPage = pageName;
        startTime = SystemClock.elapsedRealtime();
    }

    public static void onPageEnd(Context context) {
        if (currentPage != null) {
            LogUtil.log("PageTracker", currentPage + " shown " + (SystemClock.elapsedRealtime() - startTime) + " ms");
            currentPage = null;
        }
    }
}
