package com.braderio.t9ikandian.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.braderio.t9ikandian.tv.entity.TvAppInfo;

/**
 * The TV app's Application: keeps the application context for the code that has no other, the
 * app's own version for the device-info dialog, and how many of its screens are alive.
 */
public class TvServiceApp extends Application {

    public static Context appContext;

    private static int activityCount;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        activityCount = 0;
        try {
            TvAppInfo.mVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** A screen of the app was created. */
    public static void onActivityCreated(Activity activity) {
        activityCount++;
    }

    /** A screen of the app was destroyed. */
    public static void onActivityDestroyed() {
        if (activityCount > 0) {
            activityCount--;
        }
    }
}
