package com.braderio.m9ikandian.common.base;

import android.content.Context;

/**
 * Whether the newest version found by the update check must be installed.
 */
public class AppUpdatePrefs {
    private static final String PREFS_NAME = "sp_name_app_update";
    private static final String KEY_MUST_UPDATE = "sp_key_must_update";

    public static void setMustUpdate(Context context, boolean mustUpdate) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_MUST_UPDATE, mustUpdate).apply();
    }
}
