/*
 * Loads stored background definitions into a static map keyed by entry key, turning each entry's
 * JSON into a BackgroundInfo holding a type number and a background string. init reads the whole
 * list from BackgroundStorage through the SDK context, and uninit does nothing.
 */
package com.qihoo360.videosdk.control.display;

import android.text.TextUtils;

import com.qihoo360.videosdk.VideoSDK;
import com.qihoo360.videosdk.storage.BackgroundStorage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BackgroundManager {

    private static final Map<String, BackgroundInfo> backgrounds = new HashMap<String, BackgroundInfo>();

    public static void init() {
        try {
            List<BackgroundStorage.BackgroundEntry> list = BackgroundStorage.loadBackgrounds(VideoSDK.getContext());
            // A missing or empty stored list leaves the map unchanged.
            if (list == null || list.size() <= 0) {
                return;
            }
            for (BackgroundStorage.BackgroundEntry entry : list) {
                if (TextUtils.isEmpty(entry.key) || TextUtils.isEmpty(entry.json)) {
                    continue;
                }
                // A later entry with the same key replaces an earlier one; any exception stops
                // loading, but entries already put stay in the map.
                backgrounds.put(entry.key, BackgroundInfo.parse(entry.json));
            }
        }
        catch (Throwable vt) {
        }
    }

    public static void uninit() {

    }

    public static class BackgroundInfo {
        public final int backgroundType;
        public final String background;

        public BackgroundInfo(int backgroundType, String background) {
            super();
            this.backgroundType = backgroundType;
            this.background = background;
        }

        /**
         * Returns null for malformed JSON, a negative type or an empty background; a missing
         * backgroundType reads as 0 and passes, so {"background":"x"} gives type 0 and "x".
         */
        public static BackgroundInfo parse(String data) {
            try {
                JSONObject obj = new JSONObject(data);
                int backgroundType = obj.optInt("backgroundType");
                String background = obj.optString("background");
                if (backgroundType >= 0 && !TextUtils.isEmpty(background)) {
                    return new BackgroundInfo(backgroundType, background);
                }
            }
            catch (Throwable vt) {

            }
            return null;
        }
    }
}
