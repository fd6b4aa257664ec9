package com.qihoo360.videosdk.format;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.CookieManager;

/**
 * The network the SDK is on, and the cookie its requests carry.
 */
public class NetworkUtils {

    // getNetworkType values
    private static final int TYPE_NONE = 0;
    private static final int TYPE_2G = 1;
    private static final int TYPE_3G = 2;
    private static final int TYPE_4G = 3;
    private static final int TYPE_WIFI = 4;

    private static final String FEED_HOST = "http://openapi.feed.example";

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * TYPE_NONE without a connection, TYPE_WIFI on Wi-Fi (and any other non-mobile network), else
     * the mobile generation; TYPE_2G is the slow one.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return TYPE_WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return TYPE_4G;
            default:
                return TYPE_3G;
        }
    }

    /**
     * The cookies the web views hold for the feed's host, "" when there are none or no web view
     * is available.
     */
    public static String getCookie(Context context) {
        try {
            String cookie = CookieManager.getInstance().getCookie(FEED_HOST);
            return TextUtils.isEmpty(cookie) ? "" : cookie;
        } catch (Throwable e) {
            return "";
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager != null ? manager.getActiveNetworkInfo() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
