/*
 * Stores one boolean, whether the reserve dialog is enabled, in the private preferences file
 * "name_point". It stays true until it is set otherwise.
 */
package com.braderio.m9ikandian.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存预约更新通知Dialog
 */
public class ReserveDialogPrefs {
    private final String prefsName = "name_point";
    private final String keyReserveDialog = "key_reserve_dialog";

    private Context context;
    private static ReserveDialogPrefs instance;
    private SharedPreferences preferences;

    private ReserveDialogPrefs(Context context) {
        this.context = context;
        getSharedPreferences();
    }

    private SharedPreferences getSharedPreferences(){
        if (preferences == null){
            preferences = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * The Context from the first call is kept for the life of the process; contexts passed later
     * are ignored.
     */
    public static ReserveDialogPrefs getInstance(Context context){
        if (instance == null){
            instance = new ReserveDialogPrefs(context);
        }
        return instance;
    }

    public boolean isReserveDialogEnabled(){
        return preferences.getBoolean(keyReserveDialog, true);
    }

    public void setReserveDialogEnabled(boolean enabled){
        // apply updates the in-memory values at once and writes to disk in the background, so an
        // immediate read already sees the new value.
        preferences.edit().putBoolean(keyReserveDialog, enabled).apply();
    }
}
