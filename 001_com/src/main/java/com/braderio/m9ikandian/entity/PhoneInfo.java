package com.braderio.m9ikandian.entity;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.braderio.m9ikandian.AppBuildConfig;
import com.braderio.m9ikandian.common.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's identity as the back end and the TV know it.
 */
public class PhoneInfo {
    public static String mDeviceId;
    public static String mTvDeviceId;
    public static String mChannelType = AppBuildConfig.FLAVOR;
    public static int mChannelNum = AppBuildConfig.CHANNEL_ID;
    // Box ids that the app market serves
    public static List<Integer> mListMarketBoxId = new ArrayList<Integer>();

    /**
     * The telephony device id, or the Android id where the system gives none.
     */
    public static void init(Context context) {
        try {
            mDeviceId = CommonUtils.getDeviceIdFromTelephony(context);
        } catch (SecurityException e) {
            mDeviceId = null;
        }
        if (TextUtils.isEmpty(mDeviceId)) {
            mDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    public static String getDeviceId() {
        return mDeviceId;
    }
}
