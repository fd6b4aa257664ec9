package com.qihoo360.videosdk.format;

import android.content.Context;
import android.provider.Settings;

import com.qihoo360.videosdk.util.codec.KeyEncoder;

/**
 * Ids of this device that the SDK's requests and reports carry.
 */
public class DeviceUtils {

    /** The system's Android id, "" when it can't be read. */
    public static String getDeviceId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id != null ? id : "";
        } catch (Exception e) {
            return "";
        }
    }

    /** The machine id: the encoded device id, so the raw id is not sent. */
    public static String getMid(Context context) {
        return KeyEncoder.encode(getDeviceId(context));
    }
}
