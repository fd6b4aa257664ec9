/*
 * Supplies the ordered template types for a cache key, preferring in turn a test table, layouts
 * downloaded from the server, caller-registered custom layouts and a ten-slot fallback. Server
 * policies are fetched only when the stored query time is over an hour old and are stored as JSON
 * through IMediaHelper. They are reparsed into the templates map on each getTemplates call, so a
 * download takes effect on the next lookup. Each layout is a SparseArray mapping positions 0..n-1
 * to template types, which PolicyApply and PolicyDispatch turn into slots.
 */
package com.qihoo360.videosdk.control.policy;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.qihoo360.videosdk.VideoSDK;
import com.qihoo360.videosdk.helper.IMediaHelper;
import com.qihoo360.videosdk.scene.SceneTemplateFetcher;
import com.qihoo360.videosdk.scene.SceneTemplateFetcher.SceneTemplate;
import com.qihoo360.videosdk.scene.SceneTemplateFetcher.TemplateCallback;
import com.qihoo360.videosdk.scene.request.ServiceRequest;
import com.qihoo360.videosdk.core.task.StatsReporter;
import com.qihoo360.videosdk.utils.cache.CacheKeyBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: PolicyConfig
 * @Description: 配置文件管理
 */
public class PolicyConfig {
    private static final boolean debug = VideoSDK.isDebug();
    /**
     * Parsed server layouts by cache key; entries are added or overwritten on each load and never
     * removed here.
     */
    private static Map<String, SparseArray<Integer>> templates = new HashMap<String, SparseArray<Integer>>();
    /**
     * Layouts set by putTemplates; consulted only when no server layout key matches.
     */
    private static Map<String, SparseArray<Integer>> customTemplates = new HashMap<String, SparseArray<Integer>>();
    /**
     * Returned for every key in the test environment: 51 positions, with type 2 at positions 4, 6
     * and 8 and type 1 elsewhere, so 48 items are fetched.
     */
    private static final SparseArray<Integer> testTemplates = new SparseArray<Integer>();

    private static Map<String, String> pageNames = new HashMap<String, String>();

    static {
        testTemplates.put(0, 1);
        testTemplates.put(1, 1);
        testTemplates.put(2, 1);
        testTemplates.put(3, 1);
        testTemplates.put(4, 2);
        testTemplates.put(5, 1);
        testTemplates.put(6, 2);
        testTemplates.put(7, 1);
        testTemplates.put(8, 2);
        testTemplates.put(9, 1);

        testTemplates.put(10, 1);
        testTemplates.put(11, 1);
        testTemplates.put(12, 1);
        testTemplates.put(13, 1);
        testTemplates.put(14, 1);
        testTemplates.put(15, 1);
        testTemplates.put(16, 1);
        testTemplates.put(17, 1);
        testTemplates.put(18, 1);
        testTemplates.put(19, 1);

        testTemplates.put(20, 1);
        testTemplates.put(21, 1);
        testTemplates.put(22, 1);
        testTemplates.put(23, 1);
        testTemplates.put(24, 1);
        testTemplates.put(25, 1);
        testTemplates.put(26, 1);
        testTemplates.put(27, 1);
        testTemplates.put(28, 1);
        testTemplates.put(29, 1);

        testTemplates.put(30, 1);
        testTemplates.put(31, 1);
        testTemplates.put(32, 1);
        testTemplates.put(33, 1);
        testTemplates.put(34, 1);
        testTemplates.put(35, 1);
        testTemplates.put(36, 1);
        testTemplates.put(37, 1);
        testTemplates.put(38, 1);
        testTemplates.put(39, 1);

        testTemplates.put(40, 1);
        testTemplates.put(41, 1);
        testTemplates.put(42, 1);
        testTemplates.put(43, 1);
        testTemplates.put(44, 1);
        testTemplates.put(45, 1);
        testTemplates.put(46, 1);
        testTemplates.put(47, 1);
        testTemplates.put(48, 1);
        testTemplates.put(49, 1);

        testTemplates.put(50, 1);
    }

    /**
     * Used when nothing matches: ten type-1 positions, so a fetch asks for ten items.
     */
    private static final SparseArray<Integer> fallbackTemplates = new SparseArray<Integer>();

    static {
        fallbackTemplates.put(0, 1);
        fallbackTemplates.put(1, 1);
        fallbackTemplates.put(2, 1);
        fallbackTemplates.put(3, 1);
        fallbackTemplates.put(4, 1);
        fallbackTemplates.put(5, 1);
        fallbackTemplates.put(6, 1);
        fallbackTemplates.put(7, 1);
        fallbackTemplates.put(8, 1);
        fallbackTemplates.put(9, 1);
    }

    /**
     * Only triggers the hour-gated policy query; the stored policies are read later, by
     * getTemplates.
     */
    public static void init(final Context context) {
        if (debug) {
            Log.d("PolicyConfig", "init");
        }

        queryPolicyIfStale();
    }

    public static void initLazy(final Context context) {
    }

    public static void refresh() {
        queryPolicyIfStale();
    }

    /**
     * Stores cardTypes[i] at position i under the key. Null or empty input is ignored and leaves
     * any earlier layout for that key in place; a later call with the same key replaces the
     * earlier one.
     */
    public static void putTemplates(int scene, int subscene, int action, String channel, int[] cardTypes) {
        if (cardTypes == null || cardTypes.length <= 0) {
            return;
        }

        SparseArray<Integer> templates = new SparseArray<Integer>();
        for (int i = 0; i < cardTypes.length; i++) {
            templates.put(i, cardTypes[i]);
        }
        customTemplates.put(CacheKeyBuilder.build(scene, subscene, action, channel), templates);
    }

    public static void putPageName(int scene, int subscene, int action, String channel, String pageName) {
        pageNames.put(CacheKeyBuilder.build(scene, subscene, action, channel), pageName);
    }

    /**
     * Rereads and parses stored policies on every call before matching. A stored key matches when
     * cacheName starts with it, so one key can cover longer keys; if several match, HashMap
     * iteration order decides which wins. The stored array itself is returned.
     */
    public static SparseArray<Integer> getTemplates(String cacheName) {
        loadTemplates();
        // The test check comes after loadTemplates, so stored policies are still parsed but then
        // ignored.
        if (VideoSDK.isTestEnv()) {
            return testTemplates;
        }

        for (Map.Entry<String, SparseArray<Integer>> entry : templates.entrySet()) {
            String scene = entry.getKey();
            if (!TextUtils.isEmpty(scene) && cacheName.startsWith(scene)) {
                return entry.getValue();
            }
        }
        for (Map.Entry<String, SparseArray<Integer>> entry : customTemplates.entrySet()) {
            String scene = entry.getKey();
            if (!TextUtils.isEmpty(scene) && cacheName.startsWith(scene)) {
                return entry.getValue();
            }
        }

        return fallbackTemplates;
    }

    private static void loadTemplates() {
        String text = IMediaHelper.readPolicies(VideoSDK.getContext());
        List<SceneTemplate> schedules = SceneTemplate.listFromJson(text);
        // When listFromJson gives null or an empty list, the map is left as it was.
        if (schedules != null && schedules.size() > 0) {
            for (SceneTemplate policy : schedules) {
                SparseArray<Integer> sparseArrayTemplates = toSparseArray(policy);
                // A policy with no template list is skipped. An empty list is stored as an empty
                // layout, which makes applyPolicy return without calling its callback.
                if (sparseArrayTemplates != null) {
                    templates.put(CacheKeyBuilder.build(policy.scene, policy.subscene, policy.action, policy.channel),
                            sparseArrayTemplates);
                }
            }
        }

        if (debug) {
            for (Map.Entry<String, SparseArray<Integer>> entry : templates.entrySet()) {
                Log.d("PolicyConfig", entry.getKey() + " templates:" + entry.getValue().toString());
            }
        }
    }

    private static SparseArray<Integer> toSparseArray(SceneTemplate template) {
        SparseArray<Integer> sparseArrayTemplates = null;
        if (template != null && template.templates != null) {
            // List order becomes positions 0..n-1.
            sparseArrayTemplates = new SparseArray<Integer>();
            for (int i = 0; i < template.templates.size(); i++) {
                sparseArrayTemplates.put(i, template.templates.get(i));
            }
        }
        return sparseArrayTemplates;
    }

    private static void queryPolicyIfStale() {
        long lastTime = IMediaHelper.lastQueryTime(VideoSDK.getContext());
        final long now = System.currentTimeMillis();
        // Fetches only when more than 3,600,000 ms (one hour) lie between now and the stored query
        // time; Math.abs also refetches when the stored time is in the future.
        if (Math.abs(now - lastTime) > 1 * 60 * 60 * 1000) {
            // > 1h
            SceneTemplateFetcher.fetchTemplates(VideoSDK.getContext(), new TemplateCallback() {
                @Override
                public void onResult(ServiceRequest req, List<SceneTemplate> response_data, int request_status) {
                    if (debug)
                        Log.d("PolicyConfig", "queryNetworkEnterPortal request_status:" + request_status);
                    if (request_status == StatsReporter.ResultType.SUCCESS) {
                        String policysStr = SceneTemplate.listToJson(response_data);
                        if (debug)
                            Log.d("PolicyConfig", "queryNetworkEnterPortal policysStr:" + policysStr);

                        IMediaHelper.savePolicies(VideoSDK.getContext(), policysStr);
                    }
                    // Saved whether or not the fetch succeeded, so a failure waits another hour;
                    // now was taken before the request was sent, so the hour counts from then.
                    IMediaHelper.saveQueryTime(VideoSDK.getContext(), now);
                }
            });
        }
    }

    /**
     * Fetches regardless of age and saves policies on success, but stores no query time, so the
     * hourly gate in queryPolicyIfStale is unaffected.
     */
    public static void queryPolicyNow() {
        SceneTemplateFetcher.fetchTemplates(VideoSDK.getContext(), new TemplateCallback() {
            @Override
            public void onResult(ServiceRequest req, List<SceneTemplate> response_data, int request_status) {
                if (debug)
                    Log.d("PolicyConfig", "queryNetworkEnterPortal request_status:" + request_status);
                if (request_status == StatsReporter.ResultType.SUCCESS) {
                    String policysStr = SceneTemplate.listToJson(response_data);
                    if (debug)
                        Log.d("PolicyConfig", "queryNetworkEnterPortal policysStr:" + policysStr);

                    IMediaHelper.savePolicies(VideoSDK.getContext(), policysStr);
                }
            }
        });
    }
}
