package com.qihoo360.videosdk.video.util;

import android.util.Log;

import com.qihoo360.videosdk.VideoSDK;

/**
 * Whether the video pages print their errors: the SDK's debug setting.
 */
public class DebugConfig {

    public static final boolean DEBUG = VideoSDK.isDebug();

    public static void log(String msg) {
        if (DEBUG) {
            Log.d("VideoSDK", msg);
        }
    }
}
