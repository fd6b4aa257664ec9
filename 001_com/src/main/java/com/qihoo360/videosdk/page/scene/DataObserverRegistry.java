package com.qihoo360.videosdk.page.scene;

import com.qihoo360.videosdk.template.BaseTemplate;

import java.util.HashMap;
import java.util.Map;

/**
 * The list of each channel (scene, subscene, channel) registers here; a changed item (a dislike)
 * is handed to the list of its own channel, which removes it.
 */
public class DataObserverRegistry {

    public interface RemoveObserver {
        void remove(BaseTemplate template);
    }

    private static final Map<String, RemoveObserver> observers = new HashMap<String, RemoveObserver>();

    private static String key(int scene, int subscene, String channel) {
        return scene + "_" + subscene + "_" + channel;
    }

    public static synchronized void register(int scene, int subscene, String channel, RemoveObserver observer) {
        observers.put(key(scene, subscene, channel), observer);
    }

    public static void notifyTemplateChanged(BaseTemplate template) {
        RemoveObserver observer;
        synchronized (DataObserverRegistry.class) {
            observer = observers.get(key(template.scene, template.subscene, template.channel));
        }
        if (observer != null) {
            observer.remove(template);
        }
    }
}
