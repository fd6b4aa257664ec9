package com.qihoo360.videosdk.control.service;

import android.content.Context;

/**
 * Start and stop hooks VideoSDK calls; the SDK runs no service of its own.
 */
public class ServiceManager {

    public static void init(Context context) {
    }

    public static void uninit(Context context) {
    }
}
