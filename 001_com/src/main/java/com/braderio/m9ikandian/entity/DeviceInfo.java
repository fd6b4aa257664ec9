package com.braderio.m9ikandian.entity;

import android.content.Context;
import android.os.Build;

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

    public static String getDeviceId(Context context) {
        return PhoneInfo.getDeviceId();
    }

    /** The name the packets to the TV give the phone. */
    public static String getDeviceName() {
        return Build.MODEL;
    }
}
