/*
 * Shows one channel of a scene as a refreshable list, filling it from a local cache or from
 * network requests and reporting page views and user actions. start() registers the view with the
 * scene-wide dispatchers, inflates the list layout and wires the pull-refresh, load-more and
 * scroll listeners; show() then calls loadInitialData(), which picks the cache or the network.
 * Each network request also queues a six-second timeout on the UiHandler, and results from the
 * PolicyApply callback are posted back to that handler. As a result the success, timeout, "no
 * more" and cache-fallback paths all run in order on the handler's thread. Request type 0 is the
 * first load, 1 is a pull refresh and 2 is the next page. Stored items live in SceneTemplateSync,
 * which returns the merged list that the adapter displays.
 */
package com.qihoo360.videosdk.page.portal;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.videosdk.R;
import com.qihoo360.videosdk.VideoSDK;
import com.qihoo360.videosdk.VideoSdkResources;
import com.qihoo360.videosdk.control.PageViewReporter;
import com.qihoo360.videosdk.control.policy.PolicyApply;
import com.qihoo360.videosdk.control.display.DisplayResources;
import com.qihoo360.videosdk.control.display.PageCallback;
import com.qihoo360.videosdk.control.display.ThemeManager;
import com.qihoo360.videosdk.cache.CacheStore;
import com.qihoo360.videosdk.export.support.SceneCommData;
import com.qihoo360.videosdk.utils.cache.CacheKeyBuilder;
import com.qihoo360.videosdk.format.ChannelKeys;
import com.qihoo360.videosdk.format.DisplayUtils;
import com.qihoo360.videosdk.format.DrawableUtils;
import com.qihoo360.videosdk.format.NetworkUtils;
import com.qihoo360.videosdk.page.adapter.PortalAdapter;
import com.qihoo360.videosdk.page.scene.ChannelDataListener;
import com.qihoo360.videosdk.page.scene.ChannelPage;
import com.qihoo360.videosdk.page.scene.DataObserverRegistry;
import com.qihoo360.videosdk.page.scene.PageEventHub;
import com.qihoo360.videosdk.page.scene.PageLifecycleDispatcher;
import com.qihoo360.videosdk.page.scene.SceneTemplateSync;
import com.qihoo360.videosdk.scene.ActionReporter;
import com.qihoo360.videosdk.template.BaseTemplate;
import com.qihoo360.videosdk.template.parser.NewsTemplate;
import com.qihoo360.videosdk.ui.common.LoadingView;
import com.qihoo360.videosdk.ui.common.RefreshListView;
import com.qihoo360.videosdk.view.ContainerFactory;
import com.qihoo360.videosdk.view.action.NewsItemActions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * start() must run before show(), the theme callbacks or the click handler, because the list,
 * loading view, pop banner and adapter are only created there.
 */
public class PortalSingleView extends LinearLayout implements View.OnClickListener,
        PageCallback, DataObserverRegistry.RemoveObserver, ChannelDataListener, ChannelPage {

    /**
     * Read once when the class loads; it only gates the Log.d calls.
     */
    private static final boolean debug = VideoSDK.isDebug();

    /**
     * Holds the view through a WeakReference, so queued delayed messages such as the six-second
     * timeout do not keep a detached view reachable through the handler; a message that arrives
     * after the view is collected does nothing.
     */
    static class UiHandler extends Handler {

        private final WeakReference<PortalSingleView> viewRef;

        public UiHandler(PortalSingleView view) {
            viewRef = new WeakReference<PortalSingleView>(view);
        }

        @Override
        public void handleMessage(final Message msg) {
            final PortalSingleView view = viewRef.get();
            if (view != null) {
                switch (msg.what) {
                    // Removes every pending timeout, not only the one for this request, so a late
                    // timeout cannot replace loaded data with an error or a timeout banner.
                    case REQUEST_SUCCESS_MSG:
                        removeMessages(REQUEST_TIMEOUT_MSG);
                        view.handleResponse(msg);
                        break;
                    case REQUEST_TIMEOUT_MSG:
                        view.handleTimeout(msg);
                        break;
                    case REQUEST_HIDE_POP_MSG:
                        // Each of the single-shot cases below also drops any further queued
                        // message with the same code, so repeated posts collapse into one action.
                        view.hidePopText();
                        removeMessages(REQUEST_HIDE_POP_MSG);
                        break;
                    case REQUEST_SHOW_POP_MSG:
                        view.showPopText(null, msg.arg1);
                        removeMessages(REQUEST_SHOW_POP_MSG);
                        break;
                    case REQUEST_AUTO_REFRESH_DATA_MSG:
                        view.autoRefresh();
                        removeMessages(REQUEST_AUTO_REFRESH_DATA_MSG);
                        break;
                    case REQUEST_REFRESHPV_REPORT_MSG:
                        view.reportRefreshPv();
                        removeMessages(REQUEST_REFRESHPV_REPORT_MSG);
                        break;
                    // Acts only while a timeout is still queued. Example: a pull refresh returns
                    // nothing at 0.5 s, this tip arrives at 1.5 s and the 6 s timeout is still
                    // pending, so the timeout is cancelled and the tip is shown; if the timeout
                    // had already fired, its own banner stands.
                    case REQUEST_SHOW_TIME_OUT_MSG:
                        if (hasMessages(REQUEST_TIMEOUT_MSG)) {
                            // 移除等待超时msg
                            removeMessages(REQUEST_TIMEOUT_MSG);
                            view.handlePopMessage(msg);
                        }
                        break;
                }
            }
        }
    }

    private RelativeLayout popParent;
    protected RefreshListView listView;
    private TextView popText;
    private View netErrorView;
    protected String channel;
    protected String selectedTab;
    protected PortalAdapter adapter;
    private LoadingView loadingView;
    /**
     * Created during field initialisation, so it posts to the looper of the thread that constructs
     * the view.
     */
    private final UiHandler uiHandler = new UiHandler(this);
    /**
     * Channels in this list get the video divider instead of the regular divider and 0.5 dp
     * height; the list is filled by start().
     */
    private List<String> specialChannels = new ArrayList<String>();

    /**
     * scene and subscene form part of every registry and cache key used here; a scene of zero or
     * less makes start() stop before building any views.
     */
    protected SceneCommData sceneComm = new SceneCommData();
    /**
     * Throttles page-view reports from scroll callbacks; seeding it in each constructor means the
     * first such report waits 10 s after construction.
     */
    private long lastActiveTime;

    /**
     * Codes for UiHandler messages; timeout, success and the "no more" message carry the request
     * type in arg1.
     */
    private static final int REQUEST_SUCCESS_MSG = 0;
    private static final int REQUEST_TIMEOUT_MSG = 1;
    private static final int REQUEST_HIDE_POP_MSG = 2;
    private static final int REQUEST_SHOW_POP_MSG = 3;
    private static final int REQUEST_AUTO_REFRESH_DATA_MSG = 4;
    private static final int REQUEST_REFRESHPV_REPORT_MSG = 6;
    private static final int REQUEST_SHOW_TIME_OUT_MSG = 7;

    /**
     * Every constructor sets vertical orientation and the activity timestamp; no views are created
     * until start().
     */
    public PortalSingleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
        lastActiveTime = System.currentTimeMillis();
    }

    public PortalSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        lastActiveTime = System.currentTimeMillis();
    }

    public PortalSingleView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        lastActiveTime = System.currentTimeMillis();
    }

    public void start() {
        if (debug) {
            Log.d("NewsPortalSingleView", "start channel=" + channel);
        }
        // The registrations come before the early returns below, so a view with no scene or no
        // channel is still registered but never gets an adapter, and show() and onThemeChanged
        // then return at once.
        PageLifecycleDispatcher.register(sceneComm.scene, sceneComm.subscene, ChannelKeys.keyOf(channel), this);
        SceneTemplateSync.initChannel(sceneComm.scene, sceneComm.subscene, channel);
        DataObserverRegistry.register(sceneComm.scene, sceneComm.subscene, channel, this);
        PageEventHub.register(sceneComm.scene, sceneComm.subscene, ChannelKeys.keyOf(channel), this);
        ThemeManager.registerSceneThemeChangeByChannel(sceneComm.scene, sceneComm.subscene, channel, this);

        if (sceneComm.scene <= 0) {
            return;
        }
        if (TextUtils.isEmpty(channel)) {
            return;
        }

        specialChannels.add("duanzi");
        specialChannels.add("pic");
        specialChannels.add("beauty");
        specialChannels.add("video");
        specialChannels.add("photoGallery");

        // Passing this as the root attaches the layout to this view, and inflate then returns this
        // view, so the lookups below search the whole view.
        final View v = inflate(getContext(), R.layout.videosdk_layout_listview, this);
        listView = (RefreshListView) v.findViewById(R.id.lv_portal_fragment);
        listView.setSceneInfo(sceneComm, channel);
        adapter = new PortalAdapter(getContext());
        loadingView = (LoadingView) v.findViewById(R.id.news_listview_loading);
        popText = (TextView) v.findViewById(R.id.news_portal_pop_text);
        popParent = (RelativeLayout) v.findViewById(R.id.news_portal_pop_text_parent);

        listView.setAdapter(adapter);
        // Must follow the adapter assignment, because onThemeChanged returns early while adapter
        // is null.
        applyCurrentTheme();

        loadingView.setVisibility(View.VISIBLE);
        if (null != netErrorView) {
            netErrorView.setVisibility(View.GONE);
        }

        // Only pull-to-refresh can be turned off here; loading the next page stays wired either
        // way.
        final boolean enablePullToRefresh = sceneComm.enablePullToRefresh;
        if (!enablePullToRefresh) {
            listView.setPullRefreshEnable(false);
        }

        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                requestData(1);
                ActionReporter.report(getContext(), sceneComm, "refresh_pull", "&channel=" + channel);
            }
        });
        listView.setOnLoadNextPageListener(new RefreshListView.OnLoadNextPageListener() {

            @Override
            public void onLoadNextPage() {
                requestData(2);
                ActionReporter.report(getContext(), sceneComm, "refresh_slip", "&channel=" + channel);
            }
        });

        listView.setOnInterceptScrollListener(new RefreshListView.OnInterceptScrollListener() {

            @Override
            public void onInterceptScrollState(AbsListView view, int scrollState) {
                // A page view is reported each time scrolling comes to rest, independent of the 10
                // s throttle below.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    PageViewReporter.reportPageView(getContext(), sceneComm.scene, sceneComm.subscene, channel);
                }
            }

            @Override
            public void onInterceptScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                          int totalItemCount) {
                // A scroll callback reports a page view at most once every 10 s.
                if (Math.abs(System.currentTimeMillis() - lastActiveTime) > 10000) {
                    lastActiveTime = System.currentTimeMillis();
                    PageViewReporter.reportPageView(getContext(), sceneComm);
                }
            }
        });

        // channel is known to be non-empty here because of the earlier return, so equals cannot be
        // called on null.
        if (sceneComm.enableInviewSearchbar && channel.equals("youlike")) {
            addSearchBar();
        }
    }

    /**
     * Builds a 40 dp search header with a rounded background of 15 dp radius and adds it to the
     * list; tapping it launches the scene through NewsItemActions and reports an "opensearch"
     * action. The text shown is DisplayResources.backgroundPath when that is visible and
     * non-empty, otherwise whatever the layout holds.
     */
    private void addSearchBar() {
        listView.setHeaderDividersEnabled(true);
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.videosdk_layout_secord_level_search,
                null);
        final LinearLayout searchParent = (LinearLayout) layout.findViewById(R.id.search_parent);
        final TextView searchText = (TextView) layout.findViewById(R.id.search_text);
        if (DisplayResources.visible && !TextUtils.isEmpty(DisplayResources.backgroundPath)) {
            searchText.setText(DisplayResources.backgroundPath);
        }
        searchParent.setBackgroundDrawable(DrawableUtils.createRoundRectDrawable(getContext(),
                DisplayUtils.dpToPx(getContext(), 15f), 0, Color.parseColor("#cdf5f5f3"), false));

        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getContext(), 40f)));
        listView.addExtraHeaderView(layout);
        searchParent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NewsItemActions.launchScene(getContext(), sceneComm);
                ActionReporter.report(getContext(), sceneComm, "opensearch", "&where=top");
            }
        });
    }

    /**
     * Does nothing until start() has created the adapter; it is called again each time this
     * channel's tab is selected, so each selection repeats the cache-or-network decision.
     */
    public void show() {
        if (debug) {
            Log.d("NewsPortalSingleView", "show channel =" + channel);
        }
        if (adapter == null) {
            return;
        }
        loadInitialData();
    }

    /**
     * Stamps every NewsTemplate in the given list with the current time as nativeKeepTopTime, then
     * lets SceneTemplateSync merge them at the top. The adapter changes only when the merged
     * result is non-empty, so an empty result leaves the visible list unchanged.
     */
    public void refreshOnTop(List<BaseTemplate> templates) {
        if (templates != null && templates.size() > 0) {
            for (BaseTemplate template : templates) {
                if (template instanceof NewsTemplate) {
                    NewsTemplate newsTemplate = (NewsTemplate) template;
                    newsTemplate.nativeKeepTopTime = System.currentTimeMillis();
                }
            }
        }

        List<BaseTemplate> result = SceneTemplateSync.addTopData(sceneComm.scene, sceneComm.subscene, channel,
                templates);
        if (result != null && result.size() > 0) {
            adapter.setItems(result);
            adapter.notifyDataSetChanged();
        }
    }

    /*
     * 两小时内且有缓存数据时直接展示缓存，否则从网络获取
     */
    private void loadInitialData() {
        long now = System.currentTimeMillis();
        String autoRefreshKey = CacheKeyBuilder.channelKey(sceneComm.scene, sceneComm.subscene, channel);
        long refreshTimeCheck = CacheStore.getLastAutoRefreshTime(getContext(), autoRefreshKey);
        // 7200000 ms is two hours, and Math.abs turns a clock that moved backwards into a positive
        // distance. Example: the last auto refresh was 30 min ago and the cache holds items, so
        // the cache is shown, no request is sent and the auto-refresh time is left unchanged.
        if (Math.abs(now - refreshTimeCheck) < 7200000L) {
            final List<BaseTemplate> cacheData = SceneTemplateSync.getInitData(sceneComm.scene, sceneComm.subscene, channel);
            if (null != cacheData && cacheData.size() > 0) {
                adapter.setItems(cacheData);
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.VISIBLE);
                loadingView.stop();
                loadingView.setVisibility(View.GONE);
                // Below API level 19 an extra layout pass is scheduled 10 ms after the list
                // becomes visible.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    uiHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            requestLayout();
                        }
                    }, 10);
                }
            } else {
                // An empty cache is treated like an expired one: a first-load request is sent and
                // the current time becomes the new auto-refresh time, which the two-hour check
                // above compares against next time.
                requestData(0);
                loadingView.start();
                loadingView.setVisibility(View.VISIBLE);
                if (null != netErrorView) {
                    netErrorView.setVisibility(View.GONE);
                }
                CacheStore.saveAutoRefreshTime(getContext(), autoRefreshKey, now);
                ActionReporter.report(getContext(), sceneComm, "auto_refresh", null);
            }
        } else {
            requestData(0);
            loadingView.start();
            loadingView.setVisibility(View.VISIBLE);
            if (null != netErrorView) {
                netErrorView.setVisibility(View.GONE);
            }
            CacheStore.saveAutoRefreshTime(getContext(), autoRefreshKey, now);
            ActionReporter.report(getContext(), sceneComm, "auto_refresh", null);
        }

        // The first-request time is saved on both paths just before checkAutoRefresh reads it, so
        // its delta there is about zero, below the 60000 ms threshold. This call therefore never
        // triggers an auto refresh; it only records the refresh time when none exists yet.
        CacheStore.saveFirstRequestTime(getContext(), autoRefreshKey, now);
        checkAutoRefresh();
    }

    @Override
    public void remove(BaseTemplate template) {
        List<BaseTemplate> templates = SceneTemplateSync.removeData(template.scene, template.subscene, template.channel, template);
        if (adapter != null) {
            adapter.setItems(templates);
            adapter.notifyDataSetChanged();
        }
    }

    public void jump2Top() {
        listView.setSelection(0);
    }

    /**
     * Scrolls to the first row before asking the list to refresh, so the refresh starts from the
     * top.
     */
    public void jump2TopAndRefresh() {
        jump2Top();
        listView.refresh();
    }

    /**
     * Runs from the auto-refresh message that checkAutoRefresh queues one second ahead.
     */
    private void autoRefresh() {
        if (debug) {
            Log.d("NewsPortalSingleView", "autoRefresh");
        }
        jump2TopAndRefresh();
    }

    private void reportRefreshPv() {
        if (debug) {
            Log.d("NewsPortalSingleView", "handleRefreshPvReport");
        }
        PageViewReporter.reportPageView(getContext(), sceneComm.scene, sceneComm.subscene, channel);
    }

    /**
     * Queues the timeout first, so it is pending even if PolicyApply answers at once. Then it
     * finds the newest and oldest showTime among the NewsTemplate items on screen and passes them
     * as bounds; both stay 0 when there are none.
     */
    private void requestData(final int requestType) {
        Message timeoutMsg = uiHandler.obtainMessage();
        timeoutMsg.what = REQUEST_TIMEOUT_MSG;
        timeoutMsg.arg1 = requestType;
        // 最多等待6 秒
        uiHandler.sendMessageDelayed(timeoutMsg, 6000);

        long maxTime = 0;
        long minTime = 0;
        final List<BaseTemplate> templates = adapter.getItems();
        if (null != templates && templates.size() > 0) {
            for (BaseTemplate tmp : templates) {
                if (null == tmp || !(tmp instanceof NewsTemplate)) {
                    continue;
                }
                NewsTemplate template = (NewsTemplate) tmp;
                // 初始化最新最老新闻时间
                if (maxTime == 0 && minTime == 0) {
                    maxTime = template.showTime;
                    minTime = template.showTime;
                }
                if (maxTime < template.showTime) {
                    maxTime = template.showTime;
                }
                if (minTime > template.showTime && template.showTime > 0) {
                    minTime = template.showTime;
                }
            }
        }

        PolicyApply.applyPolicy(getContext(), sceneComm, requestType, channel, maxTime,
                minTime, new PolicyApply.ResponseCallback() {

                    @Override
                    public void onResults(final List<BaseTemplate> obj) {
                        // The count is taken after ContainerFactory.removeUnsupported has
                        // processed the list, and it travels in arg2 to become the number shown in
                        // the new-items banner.
                        ContainerFactory.removeUnsupported(obj);
                        int dataCount = 0;
                        if (null != obj) {
                            dataCount = obj.size();
                        }
                        if (null != obj && obj.size() > 0) {
                            Message msg = uiHandler.obtainMessage();
                            msg.what = REQUEST_SUCCESS_MSG;
                            msg.obj = obj;
                            msg.arg1 = requestType;
                            msg.arg2 = dataCount;

                            long now = System.currentTimeMillis();
                            // Elapsed time is measured from the first item's requestTs. Example:
                            // 400 ms elapsed gives a 600 ms delay, so the data is written 1 s
                            // after that timestamp; at 1.2 s it is sent at once.
                            long requestElapsed = now - obj.get(0).requestTs;
                            // 至少延迟1s写数据
                            if (requestElapsed < 1000) {
                                uiHandler.sendMessageDelayed(msg, 1000 - requestElapsed);
                            } else {
                                uiHandler.sendMessage(msg);
                            }
                        } else {
                            // An empty pull refresh shows a timeout text when the device is
                            // offline and a "no more" text otherwise. The text travels in obj and
                            // is only shown if the timeout is still pending when this message
                            // runs.
                            if (requestType == 1) {
                                Message nomoreMsg = uiHandler.obtainMessage();
                                if (!NetworkUtils.isConnected(getContext())) {
                                    nomoreMsg.obj = getResources()
                                            .getString(R.string.news_portal_title_bar_pop_text_time_out);
                                } else {
                                    nomoreMsg.obj = getResources()
                                            .getString(R.string.news_portal_title_bar_pop_text_no_more);
                                }
                                nomoreMsg.what = REQUEST_SHOW_TIME_OUT_MSG;
                                // 首先确保至少1s的下拉刷新动画
                                nomoreMsg.arg1 = requestType;
                                uiHandler.sendMessageDelayed(nomoreMsg, 1000);
                            } else if (requestType == 0) {
                                // 网络未返回数据时从缓存中获取数据，取到则移除超时消息
                                uiHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        List<BaseTemplate> templates = SceneTemplateSync.getInitData(sceneComm.scene, sceneComm.subscene, channel);
                                        if (null != templates && templates.size() > 0) {
                                            if (uiHandler.hasMessages(REQUEST_TIMEOUT_MSG)) {
                                                uiHandler.removeMessages(REQUEST_TIMEOUT_MSG);
                                            }
                                            adapter.setItems(templates);
                                            adapter.notifyDataSetChanged();
                                            listView.setVisibility(View.VISIBLE);
                                            loadingView.stop();
                                            loadingView.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * The key is the same one used for the auto-refresh time, but this method reads and writes a
     * separate refresh time. Example: last refresh 3 h ago and first request 5 min ago give deltas
     * of 10800000 and 300000, both above their limits (7200000 and 60000), so a refresh is queued
     * for 1 s later and now is saved.
     */
    private void checkAutoRefresh() {
        String key = CacheKeyBuilder.channelKey(sceneComm.scene, sceneComm.subscene, channel);

        long now = System.currentTimeMillis();
        long lastRefreshTime = CacheStore.getLastRefreshTime(getContext(), key);
        long lastFirstNetReqTime = CacheStore.getFirstRequestTime(getContext(), key);

        long deltaTime = Math.abs(now - lastRefreshTime);
        long firstNetReqTimeDelta = Math.abs(now - lastFirstNetReqTime);

        if (debug) {
            Log.d("NewsPortalSingleView", "autoRefreshCheck now:" + now + " lastRefreshTime:" + lastRefreshTime
                    + " lastFirstNetReqTime:" + lastFirstNetReqTime + " autoRefreshDeltaTime:"
                    + deltaTime + " firstReqDeltaTime:" + firstNetReqTimeDelta);
        }

        // A zero refresh time means none was ever stored, so the first check only records now and
        // does not refresh.
        if (lastRefreshTime == 0) {
            if (debug) {
                Log.d("NewsPortalSingleView", "autoRefreshCheck first time not refresh");
            }
            CacheStore.saveRefreshTime(getContext(), key, now);
        } else {
            if (deltaTime > 7200000L
                    && firstNetReqTimeDelta > 60000L) {
                if (debug) {
                    Log.d("NewsPortalSingleView", "autoRefreshCheck refresh");
                }
                uiHandler.sendEmptyMessageDelayed(REQUEST_AUTO_REFRESH_DATA_MSG, 1000);
                CacheStore.saveRefreshTime(getContext(), key, now);
                ActionReporter.report(getContext(), sceneComm, "auto_refresh", null);
            }
        }
    }

    /**
     * Runs on the handler once a non-empty result arrives. It optionally resets stored data,
     * merges the new items through SceneTemplateSync and updates the list and banner according to
     * the request type.
     */
    private void handleResponse(final Message msg) {
        if (debug) {
            Log.d("NewsPortalSingleView", "handleResponse");
        }
        if (null == msg || null == msg.obj) {
            return;
        }

        final List<BaseTemplate> templates = (List<BaseTemplate>) msg.obj;
        // 加载更多，下拉刷新及第一次启动频道
        final int requestType = msg.arg1;
        // notifyDelayHint holds arg2, the item count set in requestData, and becomes the number in
        // the "new items" banner.
        final int notifyDelayHint = msg.arg2;
        if (requestType == 0 || requestType == 1) {
            // 如果当前超过2小时未刷新，数据重置
            long now = System.currentTimeMillis();
            String key = CacheKeyBuilder.channelKey(sceneComm.scene, sceneComm.subscene, channel);

            long deltaTime = Math.abs(now - CacheStore.getLastAutoRefreshTime(getContext(), key));
            // Applies to first loads and pull refreshes when the auto-refresh time is over two
            // hours old. Example: a pull refresh returning 8 items clears all stored data, so only
            // the new 8 remain; one returning 3 only cuts the stored list to its maximum size
            // before merging.
            if (deltaTime > 7200000L) {
                if (templates.size() >= 5) {
                    SceneTemplateSync.removeAllData(sceneComm.scene, sceneComm.subscene, channel);
                } else {
                    SceneTemplateSync.cutToMaxSize(sceneComm.scene, sceneComm.subscene, channel);
                }
            }
        }

        // SceneTemplateSync merges by request type and returns the full list to display, which
        // replaces the adapter's items in every branch below.
        List<BaseTemplate> result = SceneTemplateSync
                .refreshNetData(sceneComm.scene, sceneComm.subscene, channel, requestType, templates);
        if (requestType == 0) {
            adapter.setItems(result);
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
            loadingView.stop();
            loadingView.setVisibility(View.GONE);
            if (null != netErrorView) {
                netErrorView.setVisibility(View.GONE);
            }

            // Any earlier banner request still queued is dropped so that only the latest count is
            // shown.
            uiHandler.removeMessages(REQUEST_SHOW_POP_MSG);
            Message popMsg = Message.obtain();
            popMsg.what = REQUEST_SHOW_POP_MSG;
            popMsg.arg1 = notifyDelayHint;
            uiHandler.sendMessage(popMsg);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                uiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        requestLayout();
                    }
                }, 10);
            }
        } else if (requestType == 1) {
            adapter.setItems(result);
            adapter.notifyDataSetChanged();

            uiHandler.removeMessages(REQUEST_SHOW_POP_MSG);
            Message popMsg = Message.obtain();
            popMsg.what = REQUEST_SHOW_POP_MSG;
            popMsg.arg1 = notifyDelayHint;
            uiHandler.sendMessage(popMsg);
        } else if (requestType == 2) {
            adapter.setItems(result);
            adapter.notifyDataSetChanged();
            // 1 marks a successful next-page load; the timeout path passes 2 instead.
            listView.onLoadComplete(1);
        }

        // The page view for a pull refresh is reported 200 ms after the list is updated.
        if (requestType == 1) {
            // 刷新数据后添加刷新的pv上报
            uiHandler.sendEmptyMessageDelayed(REQUEST_REFRESHPV_REPORT_MSG, 200);
        }
    }

    /**
     * Shows the text carried in obj, or the default "no more" text when obj is null, using the
     * zero-count branch of showPopText.
     */
    private void handlePopMessage(final Message msg) {
        final String noMoreTip = null != msg.obj ? (String) msg.obj : null;
        showPopText(noMoreTip, 0);
    }

    /**
     * A pull refresh shows the timeout banner, a first load shows the net-error view, and any
     * other type, including 2, ends the list footer with code 2.
     */
    private void handleTimeout(final Message msg) {
        if (debug) {
            Log.d("NewsPortalSingleView", "handleTimeout");
        }
        if (null == msg) {
            return;
        }
        int requestType = msg.arg1;
        if (requestType == 1) {
            showPopText(null, -1);
        } else if (requestType == 0) {
            showNetError();
        } else {
            listView.onLoadComplete(2);
        }
    }

    /**
     * Every branch ends by resetting the list header and queueing the hide message 1 s later,
     * replacing any hide already queued; counts below -1 do nothing. Example: 8 fills the format
     * string with "8" and plays a 300 ms scale of 0.8 to 1.05 to 1 on the text.
     */
    protected void showPopText(final String noMoreTip, int totaldatas) {
        // >0表示获得新数据，0表示无更多数据，-1表示网络超时
        if (totaldatas > 0) {
            popParent.setVisibility(View.VISIBLE);
            popText.setText(getContext().getString(R.string.news_portal_title_bar_pop_text,
                    Integer.toString(totaldatas)));
            // hidePopText leaves the banner translated up by a fill-after animation, so this clear
            // is needed for the banner to reappear in place.
            popParent.clearAnimation();
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(popText, View.SCALE_X, 0.8f, 1.05f, 1f);
            ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(popText, View.SCALE_Y, 0.8f, 1.05f, 1f);
            animatorSet.playTogether(animatorScaleX, animatorScaleY);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.setDuration(300);
            animatorSet.start();
            listView.resetHeader();
            uiHandler.removeMessages(REQUEST_HIDE_POP_MSG);
            uiHandler.sendEmptyMessageDelayed(REQUEST_HIDE_POP_MSG, 1000);
        } else if (totaldatas == 0) {
            listView.resetHeader();
            popParent.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(noMoreTip)) {
                popText.setText(noMoreTip);
            } else {
                popText.setText(getContext().getString(R.string.news_portal_title_bar_pop_text_no_more));
            }
            popParent.clearAnimation();
            uiHandler.removeMessages(REQUEST_HIDE_POP_MSG);
            uiHandler.sendEmptyMessageDelayed(REQUEST_HIDE_POP_MSG, 1000);
        } else if (totaldatas == -1) {
            // 网络超时
            listView.resetHeader();
            popParent.setVisibility(View.VISIBLE);
            popText.setText(getContext().getString(R.string.news_portal_title_bar_pop_text_time_out));
            popParent.clearAnimation();
            uiHandler.removeMessages(REQUEST_HIDE_POP_MSG);
            uiHandler.sendEmptyMessageDelayed(REQUEST_HIDE_POP_MSG, 1000);
        }
    }

    /**
     * Starts a 300 ms slide upward by the banner's own height and then sets it GONE. It also ends
     * the list's refresh state, so a pull refresh only finishes visually when this hide message
     * runs.
     */
    private void hidePopText() {
        TranslateAnimation mPopDismiss = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
        mPopDismiss.setDuration(300);
        // 动画停留在最后一帧
        mPopDismiss.setFillAfter(true);
        popParent.startAnimation(mPopDismiss);
        popParent.setVisibility(View.GONE);
        listView.onRefreshComplete();
    }

    /**
     * The ViewStub is inflated only once; the result is kept in netErrorView because the stub is
     * replaced in the hierarchy after inflation. The error view uses this as its click listener,
     * so tapping it retries.
     */
    private void showNetError() {
        if (null == netErrorView) {
            netErrorView = ((ViewStub) findViewById(R.id.vs_net_error)).inflate();
            netErrorView.setVisibility(View.VISIBLE);
            netErrorView.setOnClickListener(this);
        } else {
            netErrorView.setVisibility(View.VISIBLE);
        }
        listView.setVisibility(View.GONE);
        loadingView.stop();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Only the net-error view uses this listener; a tap hides it, shows the loading indicator and
     * sends a new first-load request with its own timeout.
     */
    @Override
    public void onClick(View v) {
        if (null != netErrorView) {
            netErrorView.setVisibility(View.GONE);
        }
        loadingView.start();
        loadingView.setVisibility(View.VISIBLE);
        requestData(0);
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Only logs; a paused view keeps its queued messages.
     */
    @Override
    public void onPause() {
        if (debug) {
            Log.d("NewsPortalSingleView", "onPause");
        }
    }

    @Override
    public void onResume() {
        if (debug) {
            Log.d("NewsPortalSingleView", "onResume");
        }
        // Only the channel of the selected tab checks for an auto refresh; selectedTab is set by
        // onTabSelected and stays null until the first call.
        if (channel.equals(selectedTab)) {
            checkAutoRefresh();
        }
    }

    @Override
    public void onDestroy() {
        if (debug) {
            Log.d("NewsPortalSingleView", "onDestroy");
        }
    }

    @Override
    public boolean onBackPressed() {
        if (debug) {
            Log.d("NewsPortalSingleView", "onBackPressed");
        }
        // Returning false leaves the back press for the caller to handle.
        return false;
    }

    @Override
    public void onFocus(boolean isFocuse) {
        if (debug) {
            Log.d("NewsPortalSingleView", "onFocus");
        }
    }

    @Override
    public void onTimer() {
        if (debug) {
            Log.d("NewsPortalSingleView", "onTimer");
        }
    }

    @Override
    public void onTabSelected(int tabCount, String selectedTabName) {
        selectedTab = selectedTabName;
        if (!TextUtils.isEmpty(channel) && channel.equals(selectedTabName)) {
            show();
        }
    }

    private void applyCurrentTheme() {
        // Pushes the scene's current theme through onThemeChanged, so the first styling uses the
        // same path as later theme changes.
        onThemeChanged(ThemeManager.getSceneThemeId(sceneComm.scene, sceneComm.subscene),
                ThemeManager.getSceneTheme(sceneComm.scene, sceneComm.subscene));
    }

    @Override
    public void onThemeChanged(int index, int resId) {
        if (debug) {
            Log.d("NewsPortalSingleView", "channel " + channel + " theme chanege");
        }
        if (adapter == null) {
            return;
        }
        final TypedArray a = getResources().obtainTypedArray(resId);
        Drawable divider = a.getDrawable(VideoSdkResources.styleable.NewsSDKTheme_newssdk_listview_divider);
        Drawable dividerVideo = a.getDrawable(VideoSdkResources.styleable.NewsSDKTheme_newssdk_listview_divider_video);
        int popFontColor = a.getColor(VideoSdkResources.styleable.NewsSDKTheme_newssdk_tip_font_color, 0xFF278FD6);
        int popBgColor = a.getColor(VideoSdkResources.styleable.NewsSDKTheme_newssdk_tip_bg_color, 0xFFD4EAF5);
        int bgColor = a.getColor(VideoSdkResources.styleable.NewsSDKTheme_newssdk_portal_bg_color, 0xFFF5F5F5);
        // Recycled after all values are read; the TypedArray must not be touched after this.
        a.recycle();
        // Special channels get the video divider with the list's existing divider height; all
        // others get the regular divider at 0.5 dp.
        if (!specialChannels.contains(channel)) {
            listView.setDivider(divider);
            listView.setDividerHeight(DisplayUtils.dpToPx(getContext(), 0.5f));
        } else {
            listView.setDivider(dividerVideo);
        }
        popText.setTextColor(popFontColor);
        popParent.setBackgroundColor(popBgColor);
        setBackgroundColor(bgColor);
        // Rebinds the visible rows after the colors and dividers change.
        adapter.notifyDataSetChanged();
    }
}
