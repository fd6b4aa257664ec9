package com.qihoo360.videosdk.helper;

import android.content.Context;

import com.qihoo360.videosdk.pref.PrefHelper;

/**
 * The SDK's state kept between starts: the template policy fetched from the server and when,
 * when the channel list was last fetched, and whether the imedia channel has been opened.
 */
public class IMediaHelper {

    private static final String NAME = "video_sdk_status";

    public static String readPolicies(Context context) {
        return PrefHelper.getString(context, "policies", null, NAME);
    }

    public static void savePolicies(Context context, String policies) {
        PrefHelper.setString(context, "policies", policies, NAME);
    }

    public static long lastQueryTime(Context context) {
        return PrefHelper.getLong(context, "policies_query_time", 0, NAME);
    }

    public static void saveQueryTime(Context context, long time) {
        PrefHelper.setLong(context, "policies_query_time", time, NAME);
    }

    public static long getLastChannelQueryTime(Context context) {
        return PrefHelper.getLong(context, "channels_query_time", 0, NAME);
    }

    public static void setLastChannelQueryTime(Context context, long time) {
        PrefHelper.setLong(context, "channels_query_time", time, NAME);
    }

    public static void setActive(Context context, boolean active) {
        PrefHelper.setBoolean(context, "imedia_active", active, NAME);
    }
}
