/*
 * isAppInstalled asks the PackageManager for the package's info and reports whether that lookup
 * succeeded.
 */
package com.qihoo360.videosdk.format;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether an app is installed.
 */
public class PackageUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // Only the not-found exception gives false; any other exception propagates.
            return false;
        }
    }
}
