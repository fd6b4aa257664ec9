package com.qihoo360.videosdk.control;

import com.qihoo360.videosdk.utils.cache.CacheKeyBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * The display rules a host sets per scene: hide the dislike button, always open the video page,
 * show pages over the lock screen, show them full screen, show no pictures. A rule that was
 * never set is off.
 */
public class PlaybackRules {

    private static final Map<String, Boolean> forceHideIgnoreButton = new HashMap<String, Boolean>();
    private static final Map<String, Boolean> forceJumpVideoDetail = new HashMap<String, Boolean>();
    private static final Map<String, Boolean> forceShowOnTop = new HashMap<String, Boolean>();
    private static final Map<String, Boolean> forceShowFullscreen = new HashMap<String, Boolean>();
    private static final Map<String, Boolean> enableNoImageMode = new HashMap<String, Boolean>();

    public static void init() {
    }

    /** Forgets every rule. */
    public static void uninit() {
        forceHideIgnoreButton.clear();
        forceJumpVideoDetail.clear();
        forceShowOnTop.clear();
        forceShowFullscreen.clear();
        enableNoImageMode.clear();
    }

    public static void setForceHideIgnoreButton(int scene, int subscene, boolean force) {
        forceHideIgnoreButton.put(CacheKeyBuilder.sceneKey(scene, subscene), force);
    }

    public static void setForceJumpVideoDetail(int scene, int subscene, boolean force) {
        forceJumpVideoDetail.put(CacheKeyBuilder.sceneKey(scene, subscene), force);
    }

    public static void setForceShowOnTop(int scene, int subscene, boolean force) {
        forceShowOnTop.put(CacheKeyBuilder.sceneKey(scene, subscene), force);
    }

    public static void setForceShowFullscreen(int scene, int subscene, boolean force) {
        forceShowFullscreen.put(CacheKeyBuilder.sceneKey(scene, subscene), force);
    }

    public static void setEnableNoImageMode(int scene, int subscene, boolean enable) {
        enableNoImageMode.put(CacheKeyBuilder.sceneKey(scene, subscene), enable);
    }

    public static boolean isForceHideIgnoreButton(int scene, int subscene) {
        return isSet(forceHideIgnoreButton, scene, subscene);
    }

    public static boolean isForceJumpVideoDetail(int scene, int subscene) {
        return isSet(forceJumpVideoDetail, scene, subscene);
    }

    /** Pages of the scene show over the lock screen. */
    public static boolean isForceShowOnTop(int scene, int subscene) {
        return isSet(forceShowOnTop, scene, subscene);
    }

    public static boolean isForceShowFullscreen(int scene, int subscene) {
        return isSet(forceShowFullscreen, scene, subscene);
    }

    /** The scene is in no-image mode: its pictures are not loaded. */
    public static boolean isImageForbidden(int scene, int subscene) {
        return isSet(enableNoImageMode, scene, subscene);
    }

    private static boolean isSet(Map<String, Boolean> rules, int scene, int subscene) {
        Boolean value = rules.get(CacheKeyBuilder.sceneKey(scene, subscene));
        return value != null && value;
    }
}
