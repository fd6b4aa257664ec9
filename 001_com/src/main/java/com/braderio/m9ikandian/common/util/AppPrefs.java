/*
 * Stores and reads small app values, such as reminder state, guide flags, the last MAC,
 * timestamps, tab strings, control settings and a grammar id, in several private SharedPreferences
 * files, each addressed by a file name plus a key. Every setter writes one key through an editor,
 * and all but setCtrlClickSound use apply(), which updates memory at once and writes to disk later
 * without a result. Each getter reads the same file and key as its setter and returns a fixed
 * default when the key is absent. Several files hold more than one key, so a value is only found
 * when both the file name and the key match.
 */
package com.braderio.m9ikandian.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.braderio.m9ikandian.common.base.AppConfig;

public class AppPrefs {

    /**
     * Public file name that holds the first time, last time and version code values below.
     */
    public static final String appPrefsName = "name_app";

    /**
     * File and key used only by the remind state pair.
     */
    private static final String remindStatePrefsName = "saveRemindState";
    private static final String remindStateKey = "TYPE_REMIND_STATE";

    /**
     * One file shared by the show-tab, hint-tab and "tab" keys; they do not overwrite each other
     * because their keys differ.
     */
    private static final String tabPrefsName = "name_tab";


    /**
     * Same file name as SettingPrefs.SETTINGS_PREFS_NAME, so ctrl slide and click sound are stored
     * next to the live player and screen settings written there.
     */
    private static final String settingsPrefsName = "sp_name_set";


    private static final String firstTimeKey = "key_first_time";
    private static final String lastTimeKey = "key_last_time";
    public static final String channelTypeKey = "key_channel_type";
    public static final String channelNumberKey = "key_channel_number";
    public static final String versionCodeKey = "key_version_code";

    private static final String ctrlSlideKey = "key_ctrl_slide";
    private static final String hintTabKey = "key_hint_tab";
    private static final String showTabKey = "key_show_tab";

    /**
     * Public file name; here it holds only the grammar id.
     */
    public static final String xfDataPrefsName = "xf_data";

    /**
     * 保存提醒状态，默认 "0"
     *
     */
    public static void setRemindState(Context c, String s) {
        c.getSharedPreferences(remindStatePrefsName, Context.MODE_PRIVATE)
                .edit().putString(remindStateKey, s).apply();
    }

    public static String getRemindState(Context c) {
        // Returns "0" until setRemindState has stored something.
        return c.getSharedPreferences(remindStatePrefsName, Context.MODE_PRIVATE).getString(remindStateKey, "0");
    }

    /**
     * 播放详情页的引导
     */
    public static void setPlayDetailGuide(Context c, boolean b) {
        c.getSharedPreferences("guide", Context.MODE_PRIVATE).edit().putBoolean("play_detail_guide", b).apply();
    }

    public static boolean isPlayDetailGuide(Context c) {
        // Returns false until setPlayDetailGuide stores true.
        return c.getSharedPreferences("guide", Context.MODE_PRIVATE).getBoolean("play_detail_guide", false);
    }

    public static void setLastMac(Context c, String s) {
        c.getSharedPreferences("last_conn", Context.MODE_PRIVATE).edit().putString("last_mac", s).apply();
    }

    public static String getLastMac(Context c) {
        // Returns an empty string when no MAC has been stored.
        return c.getSharedPreferences("last_conn", Context.MODE_PRIVATE).getString("last_mac", "");
    }

    /**
     * 删除Arp表的时间
     */
    public static void setArpDeleteTime(Context c, long l) {
        c.getSharedPreferences("time", Context.MODE_PRIVATE).edit().putLong("del_arp", l).apply();
    }

    public static long getArpDeleteTime(Context c) {
        // Returns 0L when no time has been stored.
        return c.getSharedPreferences("time", Context.MODE_PRIVATE).getLong("del_arp", 0L);
    }


    /**
     * 控制类型
     */
    public static void setControlType(Context c, int i) {
        c.getSharedPreferences("control", Context.MODE_PRIVATE).edit().putInt("control_type", i).apply();
    }

    /**
     * 控制类型
     */
    public static int getControlType(Context c) {
        // Returns 0 when no control type has been stored.
        return c.getSharedPreferences("control", Context.MODE_PRIVATE).getInt("control_type", 0);
    }

    /**
     * 显示的tab
     */
    public static void setShowTab(Context c, String s) {
        c.getSharedPreferences(tabPrefsName, Context.MODE_PRIVATE).edit().putString(showTabKey, s).apply();
    }

    public static String getShowTab(Context c) {
        // Returns an empty string when nothing has been stored under this key in the tab file.
        return c.getSharedPreferences(tabPrefsName, Context.MODE_PRIVATE).getString(showTabKey, "");
    }

    public static void setHintTab(Context c, String s) {
        c.getSharedPreferences(tabPrefsName, Context.MODE_PRIVATE).edit().putString(hintTabKey, s).apply();
    }

    public static String getHintTab(Context c) {
        return c.getSharedPreferences(tabPrefsName, Context.MODE_PRIVATE).getString(hintTabKey, "");
    }


    public static String getToken(Context c) {
        // Reads the app's default preferences file through AppConfig.mContext rather than any of
        // the named files used elsewhere in this class, and returns an empty string when no
        // "token" key exists.
        SharedPreferences sharedPref = PreferenceManager.
                getDefaultSharedPreferences(AppConfig.mContext);
        return sharedPref.getString("token", "");
    }

    public static void setFirstRecord(Context c, boolean b) {
        c.getSharedPreferences("firstRecord", Context.MODE_PRIVATE).edit().putBoolean("first_record", b).apply();
    }

    public static boolean isFirstRecord(Context c) {
        // Defaults to true, so it reads true on a fresh install until false is stored.
        return c.getSharedPreferences("firstRecord", Context.MODE_PRIVATE).getBoolean("first_record", true);
    }

    public static void setCtrlSlide(Context c, int i) {
        c.getSharedPreferences(settingsPrefsName, Context.MODE_PRIVATE).edit()
                .putInt(ctrlSlideKey, i).apply();
    }

    public static int getCtrlSlide(Context c) {
        // Returns 0 when unset; it shares the settings file with the click sound flag.
        return c.getSharedPreferences(settingsPrefsName, Context.MODE_PRIVATE)
                .getInt(ctrlSlideKey, 0);
    }

    public static void setCtrlSlideGuide(Context c, boolean b) {
        c.getSharedPreferences("ctrl_slide_guide", Context.MODE_PRIVATE).edit()
                .putBoolean("ctrl_slide_guide", b).apply();
    }

    public static boolean isCtrlSlideGuide(Context c) {
        // Defaults to true until setCtrlSlideGuide stores false.
        return c.getSharedPreferences("ctrl_slide_guide", Context.MODE_PRIVATE)
                .getBoolean("ctrl_slide_guide", true);
    }

    public static void setFirstTime(Context c, long firstTime) {
        // Stored as a long in the shared app file next to the last time and version code.
        c.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE).edit()
                .putLong(firstTimeKey, firstTime).apply();
    }

    public static long getFirstTime(Context c) {
        return c.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE).
                getLong(firstTimeKey, 0L);
    }

    public static void setLastTime(Context c, long lastTime) {
        c.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE).edit()
                .putLong(lastTimeKey, lastTime).apply();
    }

    public static long getLastTime(Context c) {
        // Returns 0L when no last time has been stored.
        return c.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE)
                .getLong(lastTimeKey, 0L);
    }

    public static void setVersionCode(Context c, int i) {
        c.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE).edit()
                .putInt(versionCodeKey, i).apply();
    }

    public static int getVersionCode(Context c) {
        // Returns 0 when no version code has been stored.
        return c.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE)
                .getInt(versionCodeKey, 0);
    }

    /**
     * tab数据
     */
    public static void setTab(Context c, String s) {
        // Uses the literal key "tab" in the tab file, which is separate from showTabKey and
        // hintTabKey.
        c.getSharedPreferences(tabPrefsName, Context.MODE_PRIVATE).edit()
                .putString("tab", s).apply();
    }

    public static String getTab(Context c) {
        return c.getSharedPreferences(tabPrefsName, Context.MODE_PRIVATE).getString("tab", "");
    }

    public static void setGuideVersion(Context c, int i) {
        c.getSharedPreferences("name_guide", Context.MODE_PRIVATE).edit().putInt("guide_version", i).apply();
    }

    public static int getGuideVersion(Context c) {
        // Returns 0 when no guide version has been stored.
        return c.getSharedPreferences("name_guide", Context.MODE_PRIVATE).getInt("guide_version", 0);
    }

    public static void setGrammarAbnfId(Context c, String s) {
        c.getSharedPreferences(xfDataPrefsName, Context.MODE_PRIVATE).edit()
                .putString("grammar_abnf_id", s).apply();
    }

    public static String getGrammarAbnfId(Context c) {
        // Returns an empty string when no grammar id has been stored.
        return c.getSharedPreferences(xfDataPrefsName, Context.MODE_PRIVATE).getString("grammar_abnf_id", "");
    }

    public static boolean setCtrlClickSound(Context c, boolean b) {
        // commit() writes synchronously and returns true only if the write succeeded, unlike the
        // apply() setters above, which give no result.
        return c.getSharedPreferences(settingsPrefsName, Context.MODE_PRIVATE).edit()
                .putBoolean("ctrl_click_sound", b).commit();
    }

    public static boolean isCtrlClickSound(Context c) {
        // Defaults to true until false is stored.
        return c.getSharedPreferences(settingsPrefsName, Context.MODE_PRIVATE).
                getBoolean("ctrl_click_sound", true);
    }

}
