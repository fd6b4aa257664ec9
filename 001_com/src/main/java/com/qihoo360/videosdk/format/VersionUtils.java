package com.qihoo360.videosdk.format;

import android.content.Context;

/**
 * The host app's version name, "" when the package can't be read.
 */
public class VersionUtils {

    public static String getVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (Exception e) {
            return "";
        }
    }
}
