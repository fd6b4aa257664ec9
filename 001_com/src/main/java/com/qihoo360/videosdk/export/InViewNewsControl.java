package com.qihoo360.videosdk.export;

import android.content.Context;

/**
 * Start and stop hooks for news shown inside host views; nothing needs setting up here.
 */
public class InViewNewsControl {

    public static void init(Context context) {
    }

    public static void uninit(Context context) {
    }
}
