/*
 * Keeps weak references, keyed "scene_subscene_channel" for a single list (scene 1, subscene 0,
 * channel "x" gives "1_0_x") and "scene_subscene" for a portal, so an entry doesn't keep its view
 * alive. A later view under the same key replaces the earlier entry.
 */
package com.qihoo360.videosdk.page.scene;

import com.qihoo360.videosdk.exportui.VideoEmbedListView;
import com.qihoo360.videosdk.exportui.VideoEmbedPortalView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The embedded feed views that run, by their scene (and channel, for a single list).
 */
public class PageSceneRegistry {

    /**
     * Values are WeakReferences of either view type, so the map holds Object.
     */
    private static final Map<String, Object> views = new HashMap<String, Object>();

    public static synchronized void register(int scene, int subscene, String channel, VideoEmbedListView view) {
        views.put(scene + "_" + subscene + "_" + channel, new WeakReference<VideoEmbedListView>(view));
    }

    public static synchronized void register(int scene, int subscene, VideoEmbedPortalView view) {
        views.put(scene + "_" + subscene, new WeakReference<VideoEmbedPortalView>(view));
    }
}
