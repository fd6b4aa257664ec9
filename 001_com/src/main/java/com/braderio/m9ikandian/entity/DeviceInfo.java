package com.braderio.m9ikandian.entity;

import android.content.Context;

import com.braderio.m9ikandian.common.util.CommonUtils;

/**
 * The phone on the local network, as the game commands name it.
 */
public class DeviceInfo {
    // 手机的 Wi-Fi IP
    public static String localIp;

    public static void init(Context context) {
        localIp = CommonUtils.getLocalIpAddress(context);
    }
}
