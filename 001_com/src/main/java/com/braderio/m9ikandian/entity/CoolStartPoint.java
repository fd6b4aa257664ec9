package com.braderio.m9ikandian.entity;

import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.util.AppPrefs;
import com.braderio.m9ikandian.common.util.Logger;
import com.braderio.m9ikandian.network.callback.HttpCallback2;

/**
 * The form of the app behaviour report (installApp.action): which app on the TV was downloaded,
 * installed, run or uninstalled. The caller sets packName and appName, then reads getKeys and
 * getParams together.
 */
public class CoolStartPoint {
    public static String packName;
    public static String appName;

    public static String[] getKeys() {
        return new String[]{"deviceId", "tvDeviceId", "userToken", "packageName", "appName", "behavior"};
    }

    public static String[] getParams(String behavior) {
        return new String[]{PhoneInfo.mDeviceId, PhoneInfo.mTvDeviceId, AppPrefs.getToken(AppConfig.mContext),
                packName, appName, behavior};
    }

    public static HttpCallback2 httpResponseListener = new HttpCallback2() {
        @Override
        public void onSuccess(int requestId, String result) {
            Logger.d("CoolStartPoint", "reported: " + result);
        }

        @Override
        public void onFailure(int requestId, com.b.a.d.c_2 error, int statusCode) {
            Logger.d("CoolStartPoint", "report failed: " + error);
        }
    };
}
