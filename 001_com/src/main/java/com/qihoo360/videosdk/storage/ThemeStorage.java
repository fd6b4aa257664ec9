/*
 * Keeps one int theme id per key in the video_sdk_theme preference store: saveThemeId writes a
 * key's id, and loadThemes reads every stored key back as a ThemeEntry.
 */
package com.qihoo360.videosdk.storage;

import android.content.Context;

import com.qihoo360.videosdk.pref.PrefHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The theme id chosen for each scene (by its scene key), kept between starts.
 */
public class ThemeStorage {

    private static final String NAME = "video_sdk_theme";

    public static class ThemeEntry {
        public final String key;
        public final int themeId;

        ThemeEntry(String key, int themeId) {
            this.key = key;
            this.themeId = themeId;
        }
    }

    public static List<ThemeEntry> loadThemes(Context context) {
        List<ThemeEntry> list = new ArrayList<ThemeEntry>();
        String[] keys = PrefHelper.getKeys(context, NAME);
        if (keys != null) {
            for (String key : keys) {
                // 0 is the default passed for a key with no int stored under it.
                list.add(new ThemeEntry(key, PrefHelper.getInt(context, key, 0, NAME)));
            }
        }
        return list;
    }

    /**
     * A second save under the same key replaces the first id.
     */
    public static void saveThemeId(Context context, String key, int themeId) {
        PrefHelper.setInt(context, key, themeId, NAME);
    }
}
