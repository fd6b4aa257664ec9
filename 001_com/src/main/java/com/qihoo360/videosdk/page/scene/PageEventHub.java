package com.qihoo360.videosdk.page.scene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tells the listeners of a scene which channel tab is now selected: each channel page shows
 * itself when the key is its own, and the cards stop the shared player.
 */
public class PageEventHub {

    private static final Map<String, Map<String, ChannelDataListener>> listeners = new HashMap<String, Map<String, ChannelDataListener>>();

    public static synchronized void register(int scene, int subscene, String key, ChannelDataListener listener) {
        String sceneKey = PageLifecycleDispatcher.sceneKey(scene, subscene);
        Map<String, ChannelDataListener> map = listeners.get(sceneKey);
        if (map == null) {
            map = new LinkedHashMap<String, ChannelDataListener>();
            listeners.put(sceneKey, map);
        }
        map.put(key, listener);
    }

    public static void onChannelSelected(int scene, int subscene, int position, String key) {
        List<ChannelDataListener> list;
        synchronized (PageEventHub.class) {
            Map<String, ChannelDataListener> map = listeners.get(PageLifecycleDispatcher.sceneKey(scene, subscene));
            list = map == null ? new ArrayList<ChannelDataListener>() : new ArrayList<ChannelDataListener>(map.values());
        }
        for (ChannelDataListener listener : list) {
            listener.onTabSelected(position, key);
        }
    }
}
