/*
 * Keeps an in-memory, ordered list of weakly referenced templates for each scene, subscene and
 * channel key, and mirrors it to disk as a JSON array of uniqueIds. Each public operation edits
 * the in-memory list, then takes a snapshot of the references still alive, then runs filterData to
 * drop unsupported, duplicate and early separator items and to lift recently pinned news to the
 * front. The operation then queues saveAsync, which writes each item to ItemStore and then the
 * uniqueId list to CacheStore, one job at a time. initChannel must run first for a key, because
 * the other methods look up the list that it creates.
 */
package com.qihoo360.videosdk.page.scene;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.videosdk.VideoSDK;
import com.qihoo360.videosdk.cache.CacheStore;
import com.qihoo360.videosdk.template.BaseTemplate;
import com.qihoo360.videosdk.template.parser.NewsTemplate;
import com.qihoo360.videosdk.store.item.ItemStore;
import com.qihoo360.videosdk.utils.cache.CacheKeyBuilder;
import com.qihoo360.videosdk.view.TemplateFilter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

/**
 * scene对应的数据列表源
 */
public class SceneTemplateSync {

    /**
     * 是否为debug模式
     */
    private static final boolean debug = VideoSDK.isDebug();

    /**
     * sceneChannelKey(scene subscene channel) => 有序的弱引用数据列表
     */
    private static final Map<String, LinkedList<WeakReference<BaseTemplate>>> sceneCache = new HashMap<String, LinkedList<WeakReference<BaseTemplate>>>();

    /**
     * 按提交顺序执行保存的单线程
     */
    private static final ExecutorService saveExecutor = Executors.newSingleThreadExecutor();

    /**
     * 初始化某场景
     */
    public static void initChannel(int scene, int subscene, String channel) {
        // This replaces any list already held for the key with an empty one, so calling it again
        // drops the in-memory order; the persisted uniqueId list is not touched.
        sceneCache.put(CacheKeyBuilder.channelKey(scene, subscene, channel), new LinkedList<WeakReference<BaseTemplate>>());
    }

    /**
     * 取出scene的缓存数据
     *
     * @return 缓存数据
     */
    public static List<BaseTemplate> getInitData(int scene, int subscene, String channel) {

        String sceneChannelKey = CacheKeyBuilder.channelKey(scene, subscene, channel);
        if (debug) {
            Log.d("SceneTemplateSync", "getInitData sceneChannelKey:" + sceneChannelKey);
        }

        List<BaseTemplate> cacheListInMemory = new ArrayList<BaseTemplate>();

        // This is null when nothing is stored or the stored JSON cannot be parsed, and then no
        // disk items are added.
        List<String> channelList = getChannelListFromCache(sceneChannelKey);

        //取出对应的列表数据
        if (channelList != null && channelList.size() > 0) {

            for (int i = 0; i < channelList.size(); i++) {
                String cardUniqueId = channelList.get(i);
                if (!TextUtils.isEmpty(cardUniqueId)) {
                    BaseTemplate cardBean = ItemStore.getTemplate(cardUniqueId);
                    if (cardBean != null) {
                        cacheListInMemory.add(cardBean);
                    }
                }
            }

        }

        // The disk items are appended after entries already in memory, so on a repeated call the
        // same uniqueIds appear twice; filterData keeps the first copy of each.
        LinkedList<WeakReference<BaseTemplate>> cache = sceneCache.get(CacheKeyBuilder.channelKey(scene, subscene, channel));
        if (cache != null) {
            for (int i = 0; i < cacheListInMemory.size(); i++) {
                BaseTemplate cardBean = cacheListInMemory.get(i);
                //放到缓存中
                cache.addLast(new WeakReference<BaseTemplate>(cardBean));
            }
        }

        // Only referents that have not been garbage-collected are copied, so the result can be
        // shorter than the cache list, whose cleared entries stay in place.
        List<BaseTemplate> templateList = new ArrayList<BaseTemplate>();
        for (WeakReference<BaseTemplate> item : cache) {

            BaseTemplate temp = item.get();
            if (temp != null) {
                templateList.add(temp);
            }

        }

        //避免重复
        List<BaseTemplate> resultList = filterData(templateList);

        // The filtered list, not the raw snapshot, is persisted, so duplicates and the removed
        // separators never reach disk.
        saveAsync(scene, subscene, channel, resultList);

        logItems("getInitData", resultList);

        return resultList;
    }

    /**
     * 在顶部加入数据
     *
     * @param targetList 需要插入到顶部的数据
     */
    public static List<BaseTemplate> addTopData(int scene, int subscene, String channel, List<BaseTemplate> targetList) {

        String sceneChannelKey = CacheKeyBuilder.channelKey(scene, subscene, channel);
        if (debug) {
            Log.d("SceneTemplateSync", "addTopData sceneChannelKey:" + sceneChannelKey);
        }


        List<BaseTemplate> cacheListInMemory = new ArrayList<BaseTemplate>();

        // This reloads the persisted list exactly as getInitData does before the new items go in
        // front of it.
        List<String> channelList = getChannelListFromCache(sceneChannelKey);

        //取出对应的列表数据
        if (channelList != null && channelList.size() > 0) {

            for (int i = 0; i < channelList.size(); i++) {
                String cardUniqueId = channelList.get(i);
                if (!TextUtils.isEmpty(cardUniqueId)) {
                    BaseTemplate cardBean = ItemStore.getTemplate(cardUniqueId);
                    if (cardBean != null) {
                        cacheListInMemory.add(cardBean);
                    }
                }
            }

        }

        LinkedList<WeakReference<BaseTemplate>> cache = sceneCache.get(CacheKeyBuilder.channelKey(scene, subscene, channel));
        if (cache != null) {
            for (int i = 0; i < cacheListInMemory.size(); i++) {
                BaseTemplate cardBean = cacheListInMemory.get(i);
                //放到缓存中
                cache.addLast(new WeakReference<BaseTemplate>(cardBean));
            }
        }

        //将targetList添加到缓存的头部
        if (cache != null) {
            // This loop walks backwards with addFirst, so targetList keeps its order at the head.
            // For a cache of [X] and a targetList of [A, B], the result is [A, B, X].
            for (int i = targetList.size() - 1; i >= 0; i--) {
                BaseTemplate cardBean = targetList.get(i);
                //放到缓存中
                cache.addFirst(new WeakReference<BaseTemplate>(cardBean));
            }
        }


        // At this point the order is the new targetList items, then older memory entries, then the
        // entries just reloaded from disk.
        List<BaseTemplate> templateList = new ArrayList<BaseTemplate>();
        for (WeakReference<BaseTemplate> item : cache) {

            BaseTemplate temp = item.get();
            if (temp != null) {
                templateList.add(temp);
            }

        }

        //避免重复
        List<BaseTemplate> resultList = filterData(templateList);

        saveAsync(scene, subscene, channel, resultList);

        logItems("addTopData", resultList);

        return resultList;

    }


    /**
     * 网络刷新的数据，在头部或者尾部加入内存
     *
     * @param isHead     0 头部，1 追加分隔项后加入头部，2 尾部
     * @param targetList 需要插入的数据
     */
    public static List<BaseTemplate> refreshNetData(int scene, int subscene, String channel, int isHead, List<BaseTemplate> targetList) {

        String sceneChannelKey = CacheKeyBuilder.channelKey(scene, subscene, channel);
        if (debug) {
            Log.d("SceneTemplateSync", "refreshNetData sceneChannelKey:" + sceneChannelKey);
        }

        // The key is built once here and reused for the lookup, unlike the two methods above,
        // which build it a second time.
        LinkedList<WeakReference<BaseTemplate>> cache = sceneCache.get(sceneChannelKey);
        if (cache != null) {
            // Any isHead value other than 0, 1 or 2 leaves the cache unchanged but still
            // re-filters and re-saves it.
            if (isHead == 0) {
                //targetList也是有序的（已经放置结束的列表）
                for (int i = targetList.size() - 1; i >= 0; i--) {
                    BaseTemplate cardBean = targetList.get(i);
                    //放到缓存中
                    cache.addFirst(new WeakReference<BaseTemplate>(cardBean));
                }
            } else if (isHead == 1) {

                // This synthetic item marks the boundary between freshly fetched and older items.
                // Its fixed uniqueId is the value filterData checks to remove separators that end
                // up near the top.
                NewsTemplate newsTemplate = new NewsTemplate();
                newsTemplate.scene = scene;
                newsTemplate.subscene = subscene;
                newsTemplate.channel = channel;
                newsTemplate.contentType = 1200;
                newsTemplate.templateType = 3;
                newsTemplate.uniqueId = "00000000000000000000000000000000";
                newsTemplate.responseTs = System.currentTimeMillis();

                // This adds the separator to the caller's own list. With a cache of [X] and a
                // targetList of [A, B], targetList becomes [A, B, S] and the cache becomes [A, B,
                // S, X].
                targetList.add(newsTemplate);

                for (int i = targetList.size() - 1; i >= 0; i--) {
                    BaseTemplate cardBean = targetList.get(i);
                    //放到缓存中
                    cache.addFirst(new WeakReference<BaseTemplate>(cardBean));
                }
            } else if (isHead == 2) {
                // The tail case walks forward with addLast, so a cache of [X] and a targetList of
                // [A, B] becomes [X, A, B].
                for (int i = 0; i < targetList.size(); i++) {
                    BaseTemplate cardBean = targetList.get(i);
                    //放到缓存中
                    cache.addLast(new WeakReference<BaseTemplate>(cardBean));
                }
            }
        }

        List<BaseTemplate> templateList = new ArrayList<BaseTemplate>();
        for (WeakReference<BaseTemplate> item : cache) {

            BaseTemplate temp = item.get();
            if (temp != null) {
                templateList.add(temp);
            }

        }

        // A repeated refresh that returns items already cached leaves both copies in memory, but
        // the returned and saved list keeps only the first one, which is the newest one.
        List<BaseTemplate> resultList = filterData(templateList);


        saveAsync(scene, subscene, channel, resultList);

        logItems("refreshNetData", resultList);

        return resultList;
    }


    /**
     * 根据卡片本身，从缓存中移除，包括memory和disk列表
     *
     * @param baseTemplate 需要移除的卡片
     */
    public static List<BaseTemplate> removeData(int scene, int subscene, String channel, BaseTemplate baseTemplate) {

        String sceneChannelKey = CacheKeyBuilder.channelKey(scene, subscene, channel);
        if (debug) {
            Log.d("SceneTemplateSync", "removeData sceneChannelKey:" + sceneChannelKey);
        }

        // The matching is by uniqueId, not by object identity, so a different instance with the
        // same id removes the cached entry.
        LinkedList<WeakReference<BaseTemplate>> cache = sceneCache.get(sceneChannelKey);

        //找到对应的数据源并且移除
        Iterator<WeakReference<BaseTemplate>> iterator = cache.iterator();
        while (iterator.hasNext()) {
            BaseTemplate temp = iterator.next().get();
            // Every live entry with that id is removed, not just the first; entries whose referent
            // is already cleared are skipped and stay in the list.
            if (temp != null && temp.uniqueId.equals(baseTemplate.uniqueId)) {
                iterator.remove();

                if (debug) {
                    Log.d("SceneTemplateSync", "removeData removed sceneChannelKey:" + sceneChannelKey);
                }
            }
        }

        List<BaseTemplate> templateList = new ArrayList<BaseTemplate>();
        for (WeakReference<BaseTemplate> item : cache) {

            BaseTemplate temp = item.get();

            if (temp != null) {
                templateList.add(temp);
            }
        }

        List<BaseTemplate> resultList = filterData(templateList);

        // Because the saved list is rebuilt from memory, the removed id also disappears from the
        // persisted list once the queued save runs.
        saveAsync(scene, subscene, channel, resultList);

        return resultList;

    }


    /**
     * 删除所有数据
     */
    public static void removeAllData(int scene, int subscene, String channel) {
        String sceneChannelKey = CacheKeyBuilder.channelKey(scene, subscene, channel);
        if (debug) {
            Log.d("SceneTemplateSync", "removeAllData sceneChannelKey:" + sceneChannelKey);
        }

        LinkedList<WeakReference<BaseTemplate>> cache = sceneCache.get(sceneChannelKey);
        // With an empty or missing list, nothing is written, so an earlier persisted list
        // survives.
        if (cache != null && cache.size() > 0) {
            //移除所有元素
            cache.clear();

            // This write happens on the calling thread, not through saveExecutor, so it bypasses
            // the save queue's ordering.
            saveChannelListToCache(sceneChannelKey, new ArrayList<BaseTemplate>());

        }
    }


    /**
     * 裁剪到最大size 300条
     */
    public static void cutToMaxSize(int scene, int subscene, String channel) {

        String sceneChannelKey = CacheKeyBuilder.channelKey(scene, subscene, channel);
        if (debug) {
            Log.d("SceneTemplateSync", "cutToMaxSize sceneChannelKey:" + sceneChannelKey);
        }

        LinkedList<WeakReference<BaseTemplate>> cache = sceneCache.get(sceneChannelKey);

        if (cache != null) {
            // The counter stops at the 300th reference, counting cleared entries too, so fewer
            // than 300 live templates may be kept.
            ArrayList<WeakReference<BaseTemplate>> tempList = new ArrayList<WeakReference<BaseTemplate>>();
            int index = 0;
            for (WeakReference<BaseTemplate> item : cache) {
                index++;
                if (index <= 300) {
                    tempList.add(item);
                } else {
                    break;
                }
            }

            // The in-memory list is not shortened and filterData is not applied; only the first
            // live templates are written to ItemStore and to the persisted list.
            List<BaseTemplate> templateList = new ArrayList<BaseTemplate>();
            for (WeakReference<BaseTemplate> item : tempList) {

                BaseTemplate temp = item.get();

                if (temp != null) {
                    templateList.add(temp);
                }
            }

            //保存裁剪后的列表
            saveAsync(scene, subscene, channel, templateList);
        }
    }

    /**
     * 去重并整理列表
     */
    private static List<BaseTemplate> filterData(List<BaseTemplate> sourceList) {

        //先过滤掉不支持的类型
        TemplateFilter.removeUnsupported(sourceList);

        //按uniqueId去重
        Map<String, Integer> templateMap = new HashMap<String, Integer>();

        // Deduplication keeps the first occurrence of each uniqueId and removes later ones in
        // place. For example, [A, B, A'] with A and A' sharing an id becomes [A, B].
        Iterator<BaseTemplate> iteratorRemoved = sourceList.iterator();

        while (iteratorRemoved.hasNext()) {
            BaseTemplate baseTemplate = iteratorRemoved.next();
            if (baseTemplate != null && templateMap.containsKey(baseTemplate.uniqueId)) {
                //如果已存在该uniqueId
                iteratorRemoved.remove();
            }

            templateMap.put(baseTemplate.uniqueId, 0);
        }

        //去除前6条中的分隔数据
        Iterator<BaseTemplate> iteratorDirty = sourceList.iterator();

        // The index counts every element visited, including removed ones. A separator at position
        // 5 is dropped, while one at position 6 or later stays.
        int index = 0;
        while (iteratorDirty.hasNext()) {
            BaseTemplate baseTemplate = iteratorDirty.next();
            if (baseTemplate != null && "00000000000000000000000000000000".equals(baseTemplate.uniqueId) && index < 6) {
                iteratorDirty.remove();
            }
            index++;
        }


        List<NewsTemplate> providerBeanList = new ArrayList<NewsTemplate>();
        //置顶时间在10秒内的数据移到最前，过期的清除置顶时间
        Iterator<BaseTemplate> iteratorKeepTop = sourceList.iterator();
        // The now timestamp is read once, so every item is compared against the same moment.
        long currentTime = System.currentTimeMillis();
        while (iteratorKeepTop.hasNext()) {
            BaseTemplate baseTemplate = iteratorKeepTop.next();
            if (baseTemplate != null && baseTemplate instanceof NewsTemplate) {
                NewsTemplate providerBean = (NewsTemplate) baseTemplate;
                if (providerBean.nativeKeepTopTime != 0) {
                    // Pinned items within ten seconds of now, in either direction, are pulled out
                    // in their current order. For example, [A, B, C], with C pinned three seconds
                    // ago, becomes [C, A, B].
                    if (Math.abs(currentTime - providerBean.nativeKeepTopTime) < 10 * 1000) {
                        providerBeanList.add(providerBean);
                        iteratorKeepTop.remove();
                    } else {
                        // Clearing an expired pin time on the shared template means later calls no
                        // longer treat it as pinned.
                        providerBean.nativeKeepTopTime = 0;
                    }
                }
            }
        }

        // A new list is built only when something was pinned; otherwise the caller's list, already
        // edited in place, is returned.
        if (providerBeanList.size() > 0) {
            List<BaseTemplate> newsBeans = new ArrayList<BaseTemplate>();
            for (int i = 0; i < providerBeanList.size(); i++) {
                newsBeans.add(providerBeanList.get(i));
            }

            newsBeans.addAll(sourceList);

            sourceList = newsBeans;
        }

        return sourceList;

    }

    /**
     * 保存列表到缓存，并且保存每一条到缓存
     *
     * @param targetList 需要保存的目标数据
     */
    private static void saveAsync(final int scene, final int subscene, final String channel, final List<BaseTemplate> targetList) {
        // Saves run one at a time on a single background thread, in the order they were made.
        // Any exception during saving is caught and ignored.
        saveExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The job captures the list that was returned to the caller, so it saves that
                    // list's contents at the time the job runs.
                    String sceneChannelKey = CacheKeyBuilder.channelKey(scene, subscene, channel);
                    //逐条保存
                    for (BaseTemplate baseTemplate : targetList) {

                        // Items are stored before the uniqueId list is written, so a later
                        // getInitData can resolve the saved ids through ItemStore.getTemplate.
                        ItemStore.update(baseTemplate);

                    }


                    //保存列表
                    saveChannelListToCache(sceneChannelKey, targetList);

                } catch (Exception e) {

                }
            }
        });

    }

    /**
     * 按照场景化存储，存储通道列表到本地(存放的是uniqueId)
     */
    private static void saveChannelListToCache(String sceneChannelKey, List<BaseTemplate> templateList) {
        // An empty list passes this check and is saved as an empty JSON array, which
        // getChannelListFromCache reads back as an empty list rather than null.
        if (templateList != null && templateList.size() >= 0) {

            JSONArray channelJa = new JSONArray();

            //写到channelList列表中
            for (BaseTemplate cardBean : templateList) {
                // The entries keep the list's order, so reloading rebuilds the same order.
                channelJa.put(cardBean.uniqueId);
            }

            if (channelJa.length() == 0) {
                Log.d("SceneTemplateSync", "saveChannelListToCache channelKey:" + sceneChannelKey + " channelJa:" + channelJa.toString());
            }

            Log.d("SceneTemplateSync", "saveChannelListToCache channelKey:" + sceneChannelKey + " channelJa:" + channelJa.toString());
            // The JSON text is stored under the same channel key that is used for the in-memory
            // map.
            CacheStore.putString(VideoSDK.getContext(), sceneChannelKey, channelJa.toString());

        }

    }


    /**
     * 按照场景化存储，取出通道列表从本地
     *
     * @param sceneChannelKey scene channel
     * @return 通道列表
     */
    private static List<String> getChannelListFromCache(String sceneChannelKey) {
        // The same key written by saveChannelListToCache is read back here.
        String channelJa = CacheStore.getString(VideoSDK.getContext(), sceneChannelKey);
        Log.d("SceneTemplateSync", "getChannleListFromCache channelKey:" + sceneChannelKey + " channelJa:" + channelJa);

        // An empty or missing string returns null rather than an empty list.
        if (!TextUtils.isEmpty(channelJa)) {
            List<String> cardUniqueIdList = new ArrayList<String>();
            //解析卡片列表
            try {
                JSONArray channelArr = new JSONArray(channelJa);
                Log.d("VideoData", "JSONArray:" + channelJa);
                if (channelArr != null && channelArr.length() > 0) {
                    for (int i = 0; i < channelArr.length(); i++) {
                        // A non-string element throws on this cast, and the catch below turns the
                        // whole read into null.
                        String unique = (String) channelArr.get(i);
                        if (!TextUtils.isEmpty(unique)) {
                            cardUniqueIdList.add(unique);
                        }

                    }
                }

                // The list may be empty if the array had no usable ids; empty ids are skipped.
                return cardUniqueIdList;
            } catch (Exception e) {

            }
        }

        // Callers treat null as having nothing persisted, as in getInitData and addTopData.
        return null;
    }

    private static void logItems(String preStr, List<BaseTemplate> listBean) {
        // The debug check sits inside the loop, so the list is still walked when logging is off.
        for (BaseTemplate item : listBean) {
            if (debug) {
                Log.d("SceneTemplateSync", preStr + " uniqueid:" + item.uniqueId);
            }
        }
    }

}
