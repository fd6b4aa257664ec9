/*
 * Stores and reads single values in the app's default SharedPreferences, picking the typed setter
 * or getter from the runtime class of the value passed. Boolean, Integer, Long and Float map to
 * their own types; anything else, Double included, is stored as String.valueOf text, so a null
 * value is stored as the text "null".
 */
package com.braderio.m9ikandian.utils.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes one value of the default preferences by key; the type of the value (or of the
 * default) picks the preference type.
 */
public class PreferenceUtils {

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a get right after sees the new value.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The default's class, not the stored value's, picks the getter, so reading a key with a
        // default of another type than it was stored with throws ClassCastException.
        if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (Float) defaultValue);
        }
        // A null default reads the key as a String and returns null when the key is absent.
        return prefs.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }
}
