package com.qihoo360.videosdk.control;

import android.content.Context;

/**
 * Start and stop hooks VideoSDK calls; nothing needs setting up here.
 */
public class LifecycleManager {

    public static void init(Context context) {
    }

    public static void uninit(Context context) {
    }
}
