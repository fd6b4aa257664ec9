/*
 * Keeps a theme id for each scene and maps that id to a style resource. Themes sit in a static map
 * keyed by CacheKeyBuilder.sceneKey; init fills it from ThemeStorage. setSceneThemeId updates the
 * map, notifies the matching listeners and the SDK-wide ThemeChangeMonitor, then persists the id.
 * Listeners are held through weak references in a second map and are pruned when a notification
 * finds them cleared. The getters fall back to the default id and style when a scene has no entry.
 */
package com.qihoo360.videosdk.control.display;

import android.text.TextUtils;

import com.qihoo360.videosdk.VideoSDK;
import com.qihoo360.videosdk.VideoSdkResources;
import com.qihoo360.videosdk.utils.cache.CacheKeyBuilder;
import com.qihoo360.videosdk.export.ThemeChangeMonitor;
import com.qihoo360.videosdk.storage.ThemeStorage;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ThemeManager {
    /**
     * Theme ids as stored and passed to setSceneThemeId; resolveTheme maps each to one of the
     * style constants below.
     */
    public static final int SCENE_THEME_DEFAULT = 0;
    public static final int SCENE_THEME_TRANSPARENT = 1;
    public static final int SCENE_THEME_BLUE = 2;
    public static final int SCENE_THEME_NIGHT = 3;
    public static final int SCENE_THEME_PINK = 4;
    public static final int SCENE_THEME_RED = 5;

    public static final int THEME_DEFAULT = VideoSdkResources.style.DefaultTheme;
    public static final int THEME_TRANSPARENT = VideoSdkResources.style.TransparentTheme;
    public static final int THEME_BLUE = VideoSdkResources.style.BlueTheme;
    public static final int THEME_PINK = VideoSdkResources.style.PinkTheme;
    public static final int THEME_NIGHT = VideoSdkResources.style.NightTheme;
    public static final int THEME_RED = VideoSdkResources.style.RedTheme;

    /**
     * Only one callback is kept per key, so registering again under the same key replaces the
     * previous one; callers must keep their own strong reference, or the callback can be cleared
     * and dropped.
     */
    private static final Map<String, WeakReference<PageCallback>> sceneThemeListeners = new HashMap<String, WeakReference<PageCallback>>();

    private static final Map<String, ThemeValue> sceneThemes = new HashMap<String, ThemeValue>();

    public static void init() {
        try {
            List<ThemeStorage.ThemeEntry> list = ThemeStorage.loadThemes(VideoSDK.getContext());
            if (list == null || list.size() <= 0) {
                return;
            }
            for (ThemeStorage.ThemeEntry entry : list) {
                // Only ids are stored, so each style is resolved again through ThemeValue on load.
                sceneThemes.put(entry.key, new ThemeValue(entry.themeId));
            }
        }
        catch (Throwable vt) {
        }
    }

    public static void uninit() {
    }

    public static void registerSceneThemeChange(int scene, int subscene, PageCallback callback) {
        // A null callback is ignored rather than stored as an empty reference.
        if (callback == null) {
            return;
        }
        sceneThemeListeners.put(CacheKeyBuilder.sceneKey(scene, subscene), new WeakReference<PageCallback>(callback));
    }

    public static void registerSceneThemeChangeByChannel(int scene, int subscene, String channel, PageCallback callback) {
        if (callback == null) {
            return;
        }
        sceneThemeListeners.put(CacheKeyBuilder.channelKey(scene, subscene, channel), new WeakReference<PageCallback>(callback));
    }

    public static void registerSceneThemeChangeByUniqueid(int scene, int subscene, String uniqueid, PageCallback callback) {
        if (callback == null) {
            return;
        }
        sceneThemeListeners.put(CacheKeyBuilder.uniqueIdKey(scene, subscene, uniqueid), new WeakReference<PageCallback>(callback));
    }

    public static void setSceneThemeId(int scene, int subscene, int themeId) {
        // Negative ids are dropped without notifying or saving; ids above 5 are accepted and
        // resolve to the default style.
        if (themeId < 0) {
            return;
        }
        String key = CacheKeyBuilder.sceneKey(scene, subscene);
        ThemeValue themeValue = new ThemeValue(themeId);
        // The map is updated before listeners run, so a callback that calls getSceneTheme already
        // sees the new style; storage is written last.
        sceneThemes.put(key, themeValue);
        notifySceneThemeChanged(scene, subscene, themeValue);
        ThemeStorage.saveThemeId(VideoSDK.getContext(), key, themeId);
    }

    public static int getSceneThemeId(int scene, int subscene) {
        ThemeValue themeValue = sceneThemes.get(CacheKeyBuilder.sceneKey(scene, subscene));
        if (themeValue != null) {
            return themeValue.themeId;
        }
        // 0 equals SCENE_THEME_DEFAULT, matching the THEME_DEFAULT fallback in getSceneTheme.
        return 0;
    }

    public static int getSceneTheme(int scene, int subscene) {
        ThemeValue themeValue = sceneThemes.get(CacheKeyBuilder.sceneKey(scene, subscene));
        if (themeValue != null) {
            return themeValue.theme;
        }
        return THEME_DEFAULT;
    }

    /**
     * Notifies every listener whose key starts with the scene key and drops
     * listeners whose references have been cleared.
     */
    private static void notifySceneThemeChanged(int scene, int subscene, ThemeValue value) {
        // Matching uses startsWith, so every registered key that begins with this scene key is
        // notified, not only an exact match.
        String key = CacheKeyBuilder.sceneKey(scene, subscene);
        Iterator<Map.Entry<String, WeakReference<PageCallback>>> iterator = sceneThemeListeners.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, WeakReference<PageCallback>> entry = iterator.next();
            String k = entry.getKey();
            WeakReference<PageCallback> ref = entry.getValue();
            if (!TextUtils.isEmpty(k)) {
                if (k.startsWith(key)) {
                    if (ref != null) {
                        PageCallback cb = ref.get();
                        if (cb != null) {
                            cb.onThemeChanged(value.themeId, value.theme);
                        }
                        else {
                            // Removing through the iterator is what allows cleared listeners to be
                            // pruned during the loop without a ConcurrentModificationException.
                            iterator.remove();
                        }
                    }
                    else {
                        iterator.remove();
                    }
                }
            }
        }
        // The monitor is told even when no listener matched.
        ThemeChangeMonitor monitor = VideoSDK.getThemeChangeMonitor();
        if (monitor != null) {
            monitor.onSceneThemeChanged(scene, subscene, value.themeId);
        }
    }

    /**
     * Example: 4 gives THEME_PINK, while 0 and any id outside 1 to 5, such as 9, give
     * THEME_DEFAULT.
     */
    private static int resolveTheme(int themeId) {
        if (themeId == SCENE_THEME_TRANSPARENT) {
            return THEME_TRANSPARENT;
        }
        else if (themeId == SCENE_THEME_BLUE) {
            return THEME_BLUE;
        }
        else if (themeId == SCENE_THEME_NIGHT) {
            return THEME_NIGHT;
        }
        else if (themeId == SCENE_THEME_RED) {
            return THEME_RED;
        }
        else if (themeId == SCENE_THEME_PINK) {
            return THEME_PINK;
        }
        return THEME_DEFAULT;
    }

    /**
     * The style is resolved once at construction, so theme always matches themeId.
     */
    public static class ThemeValue {
        public final int themeId, theme;

        public ThemeValue(int themeId) {
            super();
            this.themeId = themeId;
            this.theme = resolveTheme(themeId);
        }
    }

}
