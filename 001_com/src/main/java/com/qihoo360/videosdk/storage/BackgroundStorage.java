/*
 * Reads back every entry of the video_sdk_background preference store: it asks PrefHelper for the
 * store's keys, then reads each key's string, and pairs the two in a BackgroundEntry.
 */
package com.qihoo360.videosdk.storage;

import android.content.Context;

import com.qihoo360.videosdk.pref.PrefHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The background kept for each scene key, as {backgroundType, background} JSON.
 */
public class BackgroundStorage {

    private static final String NAME = "video_sdk_background";

    public static class BackgroundEntry {
        public final String key;
        public final String json;

        BackgroundEntry(String key, String json) {
            this.key = key;
            this.json = json;
        }
    }

    public static List<BackgroundEntry> loadBackgrounds(Context context) {
        List<BackgroundEntry> list = new ArrayList<BackgroundEntry>();
        String[] keys = PrefHelper.getKeys(context, NAME);
        // A null key array gives an empty list, so callers get a list and never null.
        if (keys != null) {
            for (String key : keys) {
                list.add(new BackgroundEntry(key, PrefHelper.getString(context, key, null, NAME)));
            }
        }
        return list;
    }
}
