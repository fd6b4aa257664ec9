/*
 * Pages are kept in one insertion-ordered map per scene key, and each dispatch copies the scene's
 * pages under the class lock and then calls them outside it. A page may therefore register, or
 * start another dispatch, from its own callback without deadlock; pages added during a dispatch
 * first hear the next one. No single page is ever unregistered here; only dispatchDestroy removes
 * a whole scene.
 */
package com.qihoo360.videosdk.page.scene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands the host's lifecycle calls of a scene (scene, subscene) on to the pages registered in it,
 * one page per key (a later register under the same key replaces the earlier one).
 */
public class PageLifecycleDispatcher {

    private static final Map<String, Map<String, ChannelPage>> pages = new HashMap<String, Map<String, ChannelPage>>();

    /**
     * Scene 1, subscene 2 gives "1_2"; PageEventHub builds its keys with this too, so both match.
     */
    static String sceneKey(int scene, int subscene) {
        return scene + "_" + subscene;
    }

    public static synchronized void register(int scene, int subscene, String key, ChannelPage page) {
        Map<String, ChannelPage> map = pages.get(sceneKey(scene, subscene));
        if (map == null) {
            map = new LinkedHashMap<String, ChannelPage>();
            pages.put(sceneKey(scene, subscene), map);
        }
        // Replacing a key keeps its first place in the LinkedHashMap's order.
        map.put(key, page);
    }

    private static synchronized List<ChannelPage> pagesOf(int scene, int subscene) {
        Map<String, ChannelPage> map = pages.get(sceneKey(scene, subscene));
        // A copy, so the callers' loops never meet a change made by register or dispatchDestroy.
        return map == null ? new ArrayList<ChannelPage>() : new ArrayList<ChannelPage>(map.values());
    }

    public static void dispatchPause(int scene, int subscene) {
        for (ChannelPage page : pagesOf(scene, subscene)) {
            page.onPause();
        }
    }

    public static void dispatchResume(int scene, int subscene) {
        for (ChannelPage page : pagesOf(scene, subscene)) {
            page.onResume();
        }
    }

    public static void dispatchTimer(int scene, int subscene) {
        for (ChannelPage page : pagesOf(scene, subscene)) {
            page.onTimer();
        }
    }

    public static void dispatchFocus(int scene, int subscene, boolean focus) {
        for (ChannelPage page : pagesOf(scene, subscene)) {
            page.onFocus(focus);
        }
    }

    /** True when a page took the back press. */
    public static boolean dispatchBackPressed(int scene, int subscene) {
        // Pages are asked in registration order, and the first that returns true stops the loop;
        // later pages aren't asked.
        for (ChannelPage page : pagesOf(scene, subscene)) {
            if (page.onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    /** Tells the scene's pages, then forgets them. */
    public static void dispatchDestroy(int scene, int subscene) {
        List<ChannelPage> list = pagesOf(scene, subscene);
        // The scene is removed before onDestroy runs, so a page that registers again from
        // onDestroy lands in a fresh map and stays registered.
        synchronized (PageLifecycleDispatcher.class) {
            pages.remove(sceneKey(scene, subscene));
        }
        for (ChannelPage page : list) {
            page.onDestroy();
        }
    }
}
