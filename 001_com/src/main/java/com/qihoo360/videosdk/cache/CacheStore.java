/*
 * Keeps small values in one preferences store: every call passes NAME to PrefHelper. Strings are
 * stored under the key exactly as given. Each of the three times gets its own prefix before the
 * channel key, so one key holds all three without clashing. For key "hot", the keys are
 * "refresh_hot", "auto_refresh_hot" and "first_request_hot".
 */
package com.qihoo360.videosdk.cache;

import android.content.Context;

import com.qihoo360.videosdk.pref.PrefHelper;

/**
 * Small values the channel lists keep between starts: each list's ids, and per channel key the
 * times of its last refresh, last automatic refresh and first request.
 */
public class CacheStore {

    /**
     * Store name given to every PrefHelper call here; values saved under another name are not read
     * back.
     */
    private static final String NAME = "video_sdk_cache";

    /**
     * Gives null when nothing was stored under the key.
     */
    public static String getString(Context context, String key) {
        return PrefHelper.getString(context, key, null, NAME);
    }

    public static void putString(Context context, String key, String value) {
        PrefHelper.setString(context, key, value, NAME);
    }

    /**
     * Gives 0 when no refresh was saved for the key.
     */
    public static long getLastRefreshTime(Context context, String key) {
        return PrefHelper.getLong(context, "refresh_" + key, 0, NAME);
    }

    public static void saveRefreshTime(Context context, String key, long time) {
        PrefHelper.setLong(context, "refresh_" + key, time, NAME);
    }

    /**
     * Gives 0 when no automatic refresh was saved.
     */
    public static long getLastAutoRefreshTime(Context context, String key) {
        return PrefHelper.getLong(context, "auto_refresh_" + key, 0, NAME);
    }

    public static void saveAutoRefreshTime(Context context, String key, long time) {
        PrefHelper.setLong(context, "auto_refresh_" + key, time, NAME);
    }

    /**
     * Gives 0 until a first request time is saved for the key.
     */
    public static long getFirstRequestTime(Context context, String key) {
        return PrefHelper.getLong(context, "first_request_" + key, 0, NAME);
    }

    public static void saveFirstRequestTime(Context context, String key, long time) {
        PrefHelper.setLong(context, "first_request_" + key, time, NAME);
    }
}
