/*
 * Keeps user settings in two stores. Settings-screen flags live in the app's default
 * SharedPreferences and always go through getPrefBoolean and putPrefBoolean with
 * AppConfig.mContext. Playback and notification options live in the private "sp_name_set" file,
 * which AppPrefs also writes, and take a caller Context. Two public static flags start true and
 * are set to false when their matching getter runs.
 */
package com.braderio.m9ikandian.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.entity.user.AppInfo;

/**
 * @Description 设置参数
 */
public class SettingPrefs {
    /**
     * Same file name as AppPrefs.settingsPrefsName, so both classes read and write one file.
     */
    private static final String SETTINGS_PREFS_NAME = "sp_name_set";

    /**
     * Set to false inside isVoiceRemind and isControlTvVoice; nothing in this class sets them back
     * to true.
     */
    public static boolean voiceRemindPending = true; // 语音提醒
    public static boolean controlTvVoicePending = true; // 电视语音

    /**
     * Missing keys read as true, so every flag read through here is on until it is stored as
     * false.
     */
    public static boolean getPrefBoolean(String key) {
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(AppConfig.mContext);
        return sharedPref.getBoolean(key, true);
    }

    public static void putPrefBoolean(String key, boolean value) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(AppConfig.mContext);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        // commit() writes synchronously, and its success result is dropped here.
        editor.commit();
    }

    // ===== Settings 设置界面（默认SharedPreferences） =====
    /**
     * 锁屏
     */
    public static boolean isLockScreen() {
        return getPrefBoolean("LOCKSCREEN");
    }

    /**
     * 新通知
     */
    public static void setNewNotice(boolean bool) {
        putPrefBoolean("NEWNOTICE", bool);
    }

    /**
     * 新通知
     */
    public static boolean isNewNotice() {
        return getPrefBoolean("NEWNOTICE");
    }

    /**
     * 语音提醒
     */
    public static boolean isVoiceRemind() {
        // Clears the flag before reading, so the flag records that a read happened, not the
        // setting's value.
        voiceRemindPending = false;
        return getPrefBoolean("VOICEREMIND");
    }

    /**
     * 震动反馈
     */
    public static boolean isVibrator() {
        return getPrefBoolean("VIBRATOR");
    }

    /**
     * 声音
     */
    public static boolean isVoice() {
        return getPrefBoolean("VOICE");
    }

    /**
     * 摇一摇
     */
    public static boolean isShake() {
        return getPrefBoolean("SHAKE");
    }

    /**
     * 连接
     */
    public static boolean isConnect() {
        return getPrefBoolean("CONNECT");
    }

    /**
     * 控制电视语音提醒
     */
    public static boolean isControlTvVoice() {
        // Same pattern as isVoiceRemind, using the TV voice flag.
        controlTvVoicePending = false;
        return getPrefBoolean("CONTROLTVVOICE");
    }

    /**
     * 自动显示遥控器
     */
    public static boolean isAutoShowControl() {
        return getPrefBoolean("AUTOSHOWCONTROL");
    }

    //自动播放直播 默认是false
    public static boolean setAutoPlayLive(Context c, boolean b) {
        // Returns commit()'s success result; the value defaults to false when read back.
        return c.getSharedPreferences(SETTINGS_PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("auto_play_live", b).commit();
    }

    //自动播放直播 默认是false
    public static boolean isAutoPlayLive(Context c) {
        return c.getSharedPreferences(SETTINGS_PREFS_NAME, Context.MODE_PRIVATE).getBoolean("auto_play_live", false);
    }

    //屏幕常亮
    public static boolean setScreenLight(Context c, boolean b) {
        return c.getSharedPreferences(SETTINGS_PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("sp_key_screen_light", b).commit();
    }

    //屏幕常亮
    public static boolean getScreenLight(Context c) {
        return c.getSharedPreferences(SETTINGS_PREFS_NAME, Context.MODE_PRIVATE).getBoolean("sp_key_screen_light", false);
    }

    //自定义播放器
    public static boolean setLivePlayer(Context c, String s) {
        // The string must be "package,name" for getLivePlayer to parse it.
        return c.getSharedPreferences(SETTINGS_PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString("sp_key_live_player", s)
                .commit();
    }

    //自定义播放器，存储格式为 "包名,应用名"
    public static AppInfo getLivePlayer(Context c) {
        // Falls back to the built-in "package,name" string when no player has been stored.
        String s = c.getSharedPreferences(SETTINGS_PREFS_NAME, Context.MODE_PRIVATE)
                .getString("sp_key_live_player", "com.elinkway.tvlive2,电视家");
        // For "a.b,Player", ss is ["a.b", "Player"]; packageName becomes "a.b" and appName becomes
        // "Player", and any parts after a second comma are ignored.
        String[] ss = s.split(",");
        AppInfo ai = new AppInfo();
        ai.packageName = ss[0];
        // Reading ss[1] requires the stored string to contain a comma; without one, split returns
        // a single element and this index throws ArrayIndexOutOfBoundsException.
        ai.appName = ss[1];
        return ai;
    }

    //通知栏控制中心
    public static boolean setNotifyCtrl(Context c, boolean b) {
        return c.getSharedPreferences(SETTINGS_PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("sp_key_notify_ctrl", b).commit();
    }

    //通知栏控制中心
    public static boolean isNotifyCtrl(Context c) {
        // Defaults to false until setNotifyCtrl stores true.
        return c.getSharedPreferences(SETTINGS_PREFS_NAME, Context.MODE_PRIVATE).getBoolean("sp_key_notify_ctrl", false);
    }

}
