package com.braderio.m9ikandian.utils.system;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Actions on the apps installed on this phone.
 */
public class DeviceUtil {

    /**
     * Opens the system's uninstall prompt for the package.
     */
    public static void uninstallApp(Activity activity, String packageName) {
        activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
    }
}
