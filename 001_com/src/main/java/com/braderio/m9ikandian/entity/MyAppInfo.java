package com.braderio.m9ikandian.entity;

import android.text.TextUtils;

/**
 * What the phone knows of the player apps on the TV.
 */
public class MyAppInfo {

    /**
     * A player that doesn't report its app id when it starts playing.
     */
    public static boolean isLowPlayer(String appId) {
        return TextUtils.isEmpty(appId);
    }
}
