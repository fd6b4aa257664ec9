package com.qihoo360.videosdk.export;

import android.content.Context;

/**
 * The host's own preference store. When the SDK is started with custom prefs and one is set,
 * PrefHelper reads and writes through it instead of the SDK's SharedPreferences; name is the
 * store the SDK would have used.
 */
public interface PrefInterface {

    void setString(Context context, String key, String val, String name);

    String getString(Context context, String key, String defVal, String name);

    void setBoolean(Context context, String key, boolean val, String name);

    void setInt(Context context, String key, int val, String name);

    int getInt(Context context, String key, int defVal, String name);

    void setLong(Context context, String key, long val, String name);

    long getLong(Context context, String key, long defVal, String name);

    String[] getKeys(Context context, String name);
}
