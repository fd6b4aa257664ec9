/*
 * Aggregates scene data into an ordered template list in the same way as PolicyApply, but fetches
 * through SceneFetcher with an h5id. It keeps its own pending map, listener and scheduler, so its
 * requests never interact with PolicyApply's. applyPolicy lays out slots from PolicyConfig,
 * registers a PendingRequest under the cache key and starts a fetch sized to the type-1 slots, and
 * PolicyListener fills the slots when data returns. checkResponses settles each request on a 5 s
 * timeout, once all requested data is in, or 1 s after the first response, rechecking every 300 ms
 * until then.
 */
package com.qihoo360.videosdk.control.policy;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.qihoo360.videosdk.VideoSDK;
import com.qihoo360.videosdk.scene.SceneFetcher;
import com.qihoo360.videosdk.scene.SceneFetcher.SceneCallback;
import com.qihoo360.videosdk.export.support.SceneCommData;
import com.qihoo360.videosdk.scene.request.ServiceRequest;
import com.qihoo360.videosdk.scene.request.impl.SceneRequest;
import com.qihoo360.videosdk.template.BaseTemplate;
import com.qihoo360.videosdk.utils.cache.CacheKeyBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PolicyDispatch {
    private static final boolean debug = VideoSDK.isDebug();
    /**
     * At most one waiting request per key; every access synchronizes on this map.
     */
    private final static Map<String, PendingRequest> pendingRequests = new HashMap<String, PendingRequest>();
    /**
     * Shared by all fetches; it finds its request by rebuilding the key from the returned
     * SceneRequest.
     */
    public final static SceneCallback policyListener = new PolicyListener();
    private static ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(3);

    /**
     * The key leaves out h5id, so two calls differing only in h5id compete for one entry and the
     * later one wins. Example: templates {0:1, 1:2} give two slots, requestNews 1 and a fetch for
     * one item. A null or empty layout returns at once, and the callback is never called.
     */
    public static void applyPolicy(Context context, SceneCommData mInfo, int action, String channel, String h5id, long lastPullTime, long startTime,
            ResponseCallback callback) {

        String cacheKey = CacheKeyBuilder.build(mInfo.scene, mInfo.subscene, action, channel);

        // dequeue only once intentionally
        synchronized (pendingRequests) {
            // A request already waiting under this key is dropped here, and its callback is never
            // invoked.
            pendingRequests.remove(cacheKey);
        }

        SparseArray<Integer> sparseArrayTemplates = PolicyConfig.getTemplates(cacheKey);
        if (sparseArrayTemplates == null || sparseArrayTemplates.size() <= 0) {
            return;
        }

        ArrayList<PolicySlot> entries = new ArrayList<PolicySlot>();
        int requestNews = 0;
        // fill in slots
        synchronized (pendingRequests) {
            for (int i = 0; i < sparseArrayTemplates.size(); i++) {
                // Positions are read by key i, matching the 0..n-1 keys PolicyConfig stores.
                int type = sparseArrayTemplates.get(i);
                entries.add(new PolicySlot(type));
                if (type == 1) {
                    requestNews++;
                }
            }
        }

        // queue
        if (entries.size() > 0) {
            // Respond 1000 ms after the first response, with a 300 ms recheck delay; the creation
            // time starts the 5000 ms timeout.
            PendingRequest pr = new PendingRequest(1000, 300, System.currentTimeMillis(), entries, callback);
            synchronized (pendingRequests) {
                pendingRequests.put(cacheKey, pr);
            }
        }

        if (requestNews > 0) {
            if (debug) {
                Log.d("PolicyApply", "request news count:" + requestNews);
            }
            SceneFetcher.fetchScene(context, mInfo, action, channel, h5id, requestNews, lastPullTime, startTime, policyListener);
        } else if (entries.size() > 0) {
            // With no type-1 slot nothing is fetched; both masks are 0, so this check responds
            // immediately with an empty list.
            checkResponses();
        }
    }

    public static interface ResponseCallback {
        void onResults(List<BaseTemplate> datas);
    }

    /**
     * 场景拉取监听
     */
    public static class PolicyListener implements SceneCallback {
        @Override
        public void onResult(ServiceRequest req, List<BaseTemplate> response_data, int request_status) {
            if (debug) {
                Log.d("PolicyApply", "PolicyLinstener onResponse");
                if (response_data != null) {
                    Log.d("PolicyApply", "PolicyLinstener onResponse size:" + response_data.size());
                }
            }
            // Only a SceneRequest sets type 1 and supplies the key parts; other requests keep type
            // 0 and a zero key with a null channel.
            int curType = 0;
            int m_scene = 0, m_subscene = 0, mAction = 0;
            String mChannel = null;
            if (req instanceof SceneRequest) {
                SceneRequest sceneRequest = (SceneRequest) req;
                curType = 1;
                m_scene = sceneRequest.mInfo.scene;
                m_subscene = sceneRequest.mInfo.subscene;
                mAction = sceneRequest.mAction;
                mChannel = sceneRequest.mChannel;
            }

            String cacheKey = CacheKeyBuilder.build(m_scene, m_subscene, mAction, mChannel);
            synchronized (pendingRequests) {
                PendingRequest pendingRequest = pendingRequests.get(cacheKey);
                if (pendingRequest != null) {
                    if (pendingRequest.firstResponseTime == 0) {
                        // 记录第一次进行响应的时间
                        pendingRequest.firstResponseTime = System.currentTimeMillis();
                    }

                    if (curType == 1) {
                        // Set even for null or empty data, so one answer, with or without data,
                        // completes the request.
                        pendingRequest.responseMask |= 1;
                    }
                    // fill response data into slots
                    pendingRequest.addResponses(curType, response_data);
                }
            }

            // Called whether or not a request matched, so the pass may also settle other entries
            // that have timed out.
            checkResponses();
        }
    }

    /**
     * Holds the slots, callback and timing for one key. requestMask and responseMask use only bit
     * 1, which stands for the scene fetch, and equal masks mean every requested source has
     * answered.
     */
    static class PendingRequest {
        final int intervalMs;
        final int retryDelayMs;
        final long createdTime;
        final List<PolicySlot> entries;
        int requestMask = 0;
        int responseMask = 0;
        // 设置第一次进行数据回调的时间，进行时间间隔计算使用
        long firstResponseTime = 0;
        final ResponseCallback callback;

        PendingRequest(int intervalMs, int retryDelayMs, long createdTime, List<PolicySlot> entries, ResponseCallback callback) {
            super();
            this.intervalMs = intervalMs;
            this.retryDelayMs = retryDelayMs;
            this.createdTime = createdTime;
            this.entries = entries;
            this.callback = callback;
            if (this.entries != null && this.entries.size() > 0) {
                for (PolicySlot entry : this.entries) {
                    if (entry.type == 1) {
                        requestMask |= 1;
                    }
                }
            }
        }

        /**
         * 通过上报的接口数据类型进行数据放入
         */
        public void addResponses(int type, List<BaseTemplate> datas) {
            // For each template in order, fills the first empty slot of the same type; templates
            // with no empty slot left are dropped. Slots [1,2,1] with templates a and b become [a,
            // empty, b].
            if (datas != null && datas.size() > 0) {
                for (BaseTemplate template : datas) {
                    for (PolicySlot entry : entries) {
                        if (entry.type == type && entry.news == null) {
                            entry.news = template;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * One output position; its type is fixed, and news is filled at most once.
     */
    static class PolicySlot {
        public final int type;
        public BaseTemplate news;

        PolicySlot(int type) {
            super();
            this.type = type;
        }
    }

    /**
     * One pass over all pending requests under the map lock, which stays held while callbacks run;
     * removal goes through the iterator so the loop stays valid.
     */
    private static void checkResponses() {
        if (debug) {
            Log.d("PolicyApply", "ResponseCheck");
        }
        synchronized (pendingRequests) {
            Iterator<Map.Entry<String, PendingRequest>> iterator = pendingRequests.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, PendingRequest> entry = iterator.next();
                PendingRequest pendingRequest = entry.getValue();

                long curTime = System.currentTimeMillis();
                // The timeout is checked before the other rules: after more than 5000 ms the
                // request ends with whatever slots are filled.
                if (Math.abs(curTime - pendingRequest.createdTime) > 5000) {
                    // 在 5s 之内没有返回则视为超时，进行数据返回 choose the best one using policy
                    iterator.remove();
                    // callback best choice
                    respondByPolicy(pendingRequest);
                    if (debug) {
                        Log.d("PolicyApply", "ResponseCheck timeout");
                    }
                    continue;

                } else if (pendingRequest.requestMask == pendingRequest.responseMask) {
                    // 所有的请求都收到之后进行数据返回 choose the best one using policy
                    iterator.remove();
                    // callback best choice
                    respondByPolicy(pendingRequest);
                    if (debug) {
                        Log.d("PolicyApply", "ResponseCheck check 1");
                    }
                    continue;

                } else if (pendingRequest.firstResponseTime != 0l && Math.abs(curTime - pendingRequest.firstResponseTime) > pendingRequest.intervalMs) {
                    // 当存在第一次数据返回，并且现在与 第一次数据返回距离大于 配置的时间间隔后，数据数据返回
                    if (debug) {
                        Log.d("PolicyApply", "ResponseCheck check 2");
                    }
                    // Reached only while the masks differ: once a first response time exists and
                    // more than intervalMs (1000 ms) have passed, it responds with partial data.
                    iterator.remove();
                    respondByPolicy(pendingRequest);
                    continue;
                }
                // not timeout and not all responded yet, schedule a recheck later
                if (debug) {
                    Log.d("PolicyApply", "ResponseCheck check 2");
                }
                // Each still-waiting entry schedules its own task, and each task rechecks the
                // whole map, so several waiting entries cause several rechecks every 300 ms.
                scheduler.schedule(new ResponseCheckTask(), pendingRequest.retryDelayMs, TimeUnit.MILLISECONDS);
            }
        }
    }

    static class ResponseCheckTask implements Runnable {
        @Override
        public void run() {
            checkResponses();
        }
    }

    /**
     * 进行数据聚合的返回
     */
    private static void respondByPolicy(PendingRequest pendingRequest) {
        if (debug) {
            Log.d("PolicyApply", "ResponseByPolicy");
            Log.d("PolicyApply", "ResponseByPolicy requestMask:" + pendingRequest.requestMask);
            Log.d("PolicyApply", "ResponseByPolicy responseMask:" + pendingRequest.responseMask);
        }
        // 数据信息整理 1~n个
        List<BaseTemplate> mPAdatas = new ArrayList<BaseTemplate>();
        // Stops at the first empty type-1 slot, so later items are not returned out of position;
        // empty slots of other types are skipped. Slots [a, empty type 1, b] yield [a].
        for (PolicySlot entry : pendingRequest.entries) {
            if (entry.news != null) {
                mPAdatas.add(entry.news);
            } else if (entry.type == 1) {
                // 如果有新闻，新闻有值，且为空的话，则进行全局返回
                break;
            }
        }
        // Called under the map lock, on the fetch callback thread or a scheduler thread; each call
        // gets a newly built list.
        pendingRequest.callback.onResults(mPAdatas);
    }
}
