/*
 * Displays one channel's feed as a pull-to-refresh list inside a vertical LinearLayout, filling it
 * from the per-channel store or from the network and showing loading, network-error and "new
 * items" banner states. start() registers the view with the scene registries and builds the list
 * and adapter; show(), reached from onTabSelected, then runs loadInitialData, which uses stored
 * items when the last auto refresh is under two hours old and otherwise calls requestData.
 * requestData queues a 6-second timeout message before asking PolicyDispatch for items, and every
 * result, timeout and banner change comes back as a message to PortalHandler. start() has to run
 * before show(), because show() returns early while the adapter is still null.
 */
package com.qihoo360.videosdk.page.portal;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.videosdk.VideoSDK;
import com.qihoo360.videosdk.VideoSdkResources;
import com.qihoo360.videosdk.control.PageViewReporter;
import com.qihoo360.videosdk.control.policy.PolicyDispatch;
import com.qihoo360.videosdk.control.display.PageCallback;
import com.qihoo360.videosdk.control.display.ThemeManager;
import com.qihoo360.videosdk.export.support.SceneCommData;
import com.qihoo360.videosdk.format.ChannelKeys;
import com.qihoo360.videosdk.format.DisplayUtils;
import com.qihoo360.videosdk.format.NetworkUtils;
import com.qihoo360.videosdk.page.adapter.PortalAdapter;
import com.qihoo360.videosdk.page.scene.ChannelDataListener;
import com.qihoo360.videosdk.page.scene.ChannelPage;
import com.qihoo360.videosdk.page.scene.DataObserverRegistry;
import com.qihoo360.videosdk.page.scene.PageEventHub;
import com.qihoo360.videosdk.page.scene.PageLifecycleDispatcher;
import com.qihoo360.videosdk.page.scene.SceneTemplateSync;
import com.qihoo360.videosdk.scene.ActionReporter;
import com.qihoo360.videosdk.cache.CacheStore;
import com.qihoo360.videosdk.utils.cache.CacheKeyBuilder;
import com.qihoo360.videosdk.template.BaseTemplate;
import com.qihoo360.videosdk.template.parser.NewsTemplate;
import com.qihoo360.videosdk.data.template.parser.bean.ChannelBean;
import com.qihoo360.videosdk.ui.common.RefreshListView;
import com.qihoo360.videosdk.control.policy.PolicyDispatch.ResponseCallback;
import com.qihoo360.videosdk.view.ContainerFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PortalSingleView2 extends LinearLayout implements View.OnClickListener, PageCallback, DataObserverRegistry.RemoveObserver, ChannelDataListener, ChannelPage {
    /**
     * Read once when the class loads, so changing the SDK debug setting later does not affect
     * logging here.
     */
    private static final boolean debug = VideoSDK.isDebug();
    /**
     * Carries every asynchronous UI step: responses, timeouts, banner show and hide, auto refresh
     * and page-view reports. Because it holds only a weak reference, queued messages do nothing
     * once this view has been collected.
     */
    private final PortalHandler handler = new PortalHandler(this);
    protected RefreshListView listView;
    protected PortalAdapter adapter;

    private RelativeLayout loadingView;
    private View netErrorView;
    private TextView popText;
    private RelativeLayout popTextParent;

    /**
     * Channel ids that get the video divider in onThemeChanged. The list is filled only in
     * start(), so it is empty before start() runs.
     */
    private List<String> videoChannels = new ArrayList<String>();
    /**
     * Set in the constructor and reset at each throttled scroll report, so it is the start of the
     * current 10-second reporting window rather than a fixed creation time.
     */
    private long createTime;

    /**
     * The channel id from the last onTabSelected call. onResume compares it with
     * getChannelUniqueid() to decide whether this page is the visible one.
     */
    protected String tabChannel;
    /**
     * Replaced by the constructor argument. Its scene and subscene, together with the unique
     * channel id, key every registry, cache and report call in this class.
     */
    protected SceneCommData commData = new SceneCommData();
    private ChannelBean channelInfo;
    protected String channelId;//新闻、视频、美女等频道id
    protected String channelSubId;

    /**
     * Request types travel in Message.arg1 and handler codes in Message.what, so their overlapping
     * values (0 to 2) never get confused.
     */
    private static final class ChannelConstant {
        // request types
        static final int REQUEST_INITILIZE = 0;
        static final int REQUEST_REFRESH_PULL = 1;
        static final int REQUEST_LOAD_NEXT_PAGE = 2;

        // handler message codes
        static final int SUCCESS_RESPONSE = 0;
        static final int FAIL_RESPONSE = 1;
        static final int HIDE_POP_WINDOW = 2;
        static final int SHOW_POP_TEXT = 3;
        static final int AUTO_REFRESH = 4;
        static final int REFRESH_PV_REPORT = 6;
        static final int SHOW_POP_WINDOW = 7;
    }

    /**
     * Stores the scene data and channel and starts the page-view throttle clock, but creates no
     * views. If info is null, channelId and channelSubId stay null, and start() later skips
     * building the list because channelId is empty.
     */
    public PortalSingleView2(Context context, SceneCommData commData,ChannelBean info) {
        super(context);
        setOrientation(VERTICAL);
        createTime = System.currentTimeMillis();
        this.commData = commData;
        this.channelInfo = info;
        if(channelInfo != null) {
            channelId = info.channelInfo.key;
            channelSubId = String.valueOf(info.id);
        }
    }

    /**
     * Registers this view for lifecycle, template sync, data removal, page events and theme
     * changes under the scene, subscene and unique channel id. The list is built only for a
     * positive scene and a non-empty channelId, so the registrations happen even when no list
     * exists.
     */
    public void start() {
        String channelUniqueid = getChannelUniqueid();
        if (debug) {
            Log.d("VideoPortalSingleView", "start channel=" +channelUniqueid);
        }
        PageLifecycleDispatcher.register(commData.scene, commData.subscene, ChannelKeys.keyOf(channelUniqueid), this);
        SceneTemplateSync.initChannel(commData.scene, commData.subscene, channelUniqueid);
        DataObserverRegistry.register(commData.scene, commData.subscene, channelUniqueid,this);
        PageEventHub.register(commData.scene, commData.subscene, ChannelKeys.keyOf(channelUniqueid),this);
        ThemeManager.registerSceneThemeChangeByChannel(commData.scene, commData.subscene, channelUniqueid, this);
        // Without this branch, listView, adapter, loadingView and the pop views all stay null.
        // show() guards against that, and onThemeChanged does as well.
        if (commData.scene > 0 && !TextUtils.isEmpty(channelId)) {
            // 添加视频列表
            videoChannels.add("duanzi");
            videoChannels.add("pic");
            videoChannels.add("beauty");
            videoChannels.add("video");
            videoChannels.add("photoGallery");
            // Passing this as the root attaches the inflated layout to this LinearLayout, so the
            // findViewById calls below search it.
            inflate(getContext(), VideoSdkResources.LayoutResources.videosdk_layout_listview, this);
            listView = (RefreshListView) findViewById(VideoSdkResources.IdResources.lv_portal_fragment);
            listView.setSceneInfo(commData, channelId);
            adapter = new PortalAdapter(getContext());

            loadingView = (RelativeLayout) findViewById(VideoSdkResources.IdResources.rl_loading);
            popText = (TextView) findViewById(VideoSdkResources.IdResources.news_portal_pop_text);
            popTextParent = (RelativeLayout) findViewById(VideoSdkResources.IdResources.news_portal_pop_text_parent);
            listView.setAdapter(adapter);
            // Has to come after the adapter is created and the pop views are found, because
            // onThemeChanged returns early without an adapter and recolors popText and
            // popTextParent.
            applyTheme();
            loadingView.setVisibility(VISIBLE);
            // netErrorView is created lazily by showNetError, so it is null here unless an earlier
            // error inflated it.
            if (netErrorView != null) {
                netErrorView.setVisibility(GONE);
            }
            if (!commData.enablePullToRefresh) {
                listView.setPullRefreshEnable(false);
            }
            // A pull-to-refresh gesture starts a REQUEST_REFRESH_PULL and logs a refresh_pull
            // action tagged with this channel.
            listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    requestData(ChannelConstant.REQUEST_REFRESH_PULL);
                    ActionReporter.report(getContext(), commData, "refresh_pull", "&channel="
                            + getChannelUniqueid());
                }
            });
            // Reaching the end of the list requests the next page, and its result or timeout ends
            // the list's loading state through onLoadComplete.
            listView.setOnLoadNextPageListener(new RefreshListView.OnLoadNextPageListener() {
                @Override
                public void onLoadNextPage() {
                    requestData(ChannelConstant.REQUEST_LOAD_NEXT_PAGE);
                    ActionReporter.report(getContext(), commData, "refresh_slip", "&channel="
                            + getChannelUniqueid());
                }
            });
            listView.setOnInterceptScrollListener(new RefreshListView.OnInterceptScrollListener() {

                @Override
                public void onInterceptScrollState(AbsListView view, int scrollState) {
                    // Reports a page view each time scrolling comes to rest, separately from the
                    // time-throttled report below.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        PageViewReporter.reportPageView(getContext(), commData.scene, commData.subscene,
                                getChannelUniqueid());
                    }
                }

                @Override
                public void onInterceptScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                        int totalItemCount) {
                    // A scroll callback reports a page view at most once every 10 s.
                    if (Math.abs(System.currentTimeMillis() - createTime) > 10 * 1000) {
                        // Resetting the timestamp starts a new window. For example, created at t=0
                        // s, a scroll at 12 s reports and sets the clock to 12 s, so the next
                        // report can happen only after 22 s.
                        createTime = System.currentTimeMillis();
                        PageViewReporter.reportPageView(getContext(), commData);
                    }

                }
            });
        }
    }

    /**
     * Loads the initial data each time the tab is selected. It returns early when start() did not
     * build the adapter.
     */
    public void show() {
        if (debug) {
            Log.d("VideoPortalSingleView", "show channel =" + channelId);
        }
        if (adapter == null) {
            return;
        }
        loadInitialData();
    }

    /**
     * Stamps every NewsTemplate with the current time as its keep-top time and merges the list
     * through SceneTemplateSync.addTopData. The adapter is replaced only when the merged list has
     * items, so an empty or null merge leaves the current list on screen.
     */
    public void updateItems(List<BaseTemplate> dataList) {
        if(dataList != null && dataList.size() > 0) {
            for(BaseTemplate data:dataList) {
                if(data instanceof NewsTemplate) {
                    ((NewsTemplate)data).nativeKeepTopTime = System.currentTimeMillis();
                }
            }
        }
   
		dataList = SceneTemplateSync.addTopData(commData.scene,
				commData.subscene, getChannelUniqueid(), dataList);
        if(dataList != null && dataList.size() > 0) {
            adapter.setItems(dataList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Picks between stored data and the network. For example, if the last auto refresh was 30
     * minutes ago and the store has items, those items are shown with no request. If it was 3
     * hours ago, or the store is empty, an initial request runs and the auto-refresh time is reset
     * to now. After that, the method always stamps the first-request time and checks auto refresh.
     */
    private void loadInitialData() {
        Log.i("VideoData", "init");
        long now = System.currentTimeMillis();
        String cacheKey = CacheKeyBuilder.channelKey(commData.scene, commData.subscene,getChannelUniqueid());
        long lastRefreshTime1 = CacheStore.getLastAutoRefreshTime(getContext(), cacheKey);
        long delta1 = Math.abs(now - lastRefreshTime1);
        // 2*60*60*1000 is 7,200,000 ms, which is two hours. Math.abs makes a stored time in the
        // future count by its distance as well.
        if(delta1 < 2*60*60*1000) {
            List<BaseTemplate> datas = SceneTemplateSync.getInitData(commData.scene, commData.subscene, getChannelUniqueid());
            if(datas != null && datas.size() > 0) {
                // 使用缓存
                Log.i("VideoData", "notifyDataSetChanged1");
                adapter.setItems(datas);
                adapter.notifyDataSetChanged();
                listView.setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                // Below API 19 a relayout is posted 10 ms later, after the new adapter contents
                // have been applied.
                if (android.os.Build.VERSION.SDK_INT < 19) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestLayout();
                        }
                    }, 10);
                }
            } else {
                // 首次请求网络
                Log.i("VideoData", "notifyDataSetChanged2");
                requestData(ChannelConstant.REQUEST_INITILIZE);
                loadingView.setVisibility(VISIBLE);
                if (netErrorView != null) {
                    netErrorView.setVisibility(GONE);
                }
                CacheStore.saveAutoRefreshTime(getContext(), cacheKey, now);
                ActionReporter.report(getContext(), commData,"auto_refresh",null);
            }
        } else {
            // 使用网络
            Log.i("VideoData", "notifyDataSetChanged3");
            requestData(ChannelConstant.REQUEST_INITILIZE);
            loadingView.setVisibility(VISIBLE);
            if (netErrorView != null) {
                netErrorView.setVisibility(GONE);
            }
            CacheStore.saveAutoRefreshTime(getContext(), cacheKey, now);
            ActionReporter.report(getContext(), commData,"auto_refresh",null);
        }

        // checkAutoRefresh treats this stamp as the last time the channel was entered, and it auto
        // refreshes only when more than a minute has passed since it.
        CacheStore.saveFirstRequestTime(getContext(), cacheKey, now);

        // 最后才check自动刷新特性
        Log.i("VideoData", "request");
        checkAutoRefresh();
    }
    /**
     * Called through DataObserverRegistry. It removes the item using the item's own scene,
     * subscene and channel, then shows whatever list SceneTemplateSync returns.
     */
    @Override
    public void remove(BaseTemplate data) {
        List<BaseTemplate> dataList = SceneTemplateSync.removeData(data.scene, data.subscene, data.channel, data);
        if(adapter != null) {
           adapter.setItems(dataList);
           adapter.notifyDataSetChanged();
        }
    }

    public void scrollToTop() {
        listView.setSelection(0);
    }

    /**
     * Auto refresh also goes through here. Jumping to the first row before the list refresh keeps
     * the refresh header reachable at the top.
     */
    public void refresh()
    {
        scrollToTop();
        listView.refresh();
    }

    private void autoRefresh() {
        if (debug) {
            Log.d("VideoPortalSingleView", "autoRefresh");
        }
        refresh();
    }

    /**
     * Runs 200 ms after a pull-refresh response has been applied, so the page view is reported
     * against the refreshed list.
     */
    private void handleRefreshPvReport() {
        if (debug) {
            Log.d("VideoPortalSingleView", "handleRefreshPvReport");
        }
        PageViewReporter.reportPageView(getContext(), commData.scene, commData.subscene, getChannelUniqueid());
    }

    /**
     * Queues the timeout first, then scans the current items for their showTime range and passes
     * the range to PolicyDispatch with the request type and channel ids. The callback only builds
     * or posts handler work, so all UI changes happen on the handler's thread.
     */
    private void requestData(final int requestType) {
        Message msg = handler.obtainMessage();
        msg.what = ChannelConstant.FAIL_RESPONSE;
        msg.arg1 = requestType;
        // If nothing removes this message within 6 s, handleTimeout runs for this request type.
        // SUCCESS_RESPONSE removes every pending FAIL_RESPONSE, including those from overlapping
        // requests.
        handler.sendMessageDelayed(msg, 6 * 1000);

        // Both bounds stay 0 when the adapter holds no NewsTemplate items.
        long showTimeMax = 0;
        long showTimeMin = 0;
        List<BaseTemplate> datas = adapter.getItems();
        if (datas != null && datas.size() > 0) {
            for (BaseTemplate data : datas) {
                if (data != null) {
                    if (data instanceof NewsTemplate) {
                        final NewsTemplate newsData = (NewsTemplate) data;
                        // The first NewsTemplate seeds both bounds. For showTimes 50, 0, 30 and
                        // 80, the result is min 30 and max 80: the 0 is skipped for the minimum
                        // and never raises the maximum.
                        if(showTimeMin == 0 && showTimeMax == 0) {
                            showTimeMin = newsData.showTime;
                            showTimeMax = newsData.showTime;
                        }
                        if (showTimeMax < newsData.showTime) {
                            showTimeMax = newsData.showTime;
                        }
                        if (showTimeMin > newsData.showTime && newsData.showTime > 0) {
                            showTimeMin = newsData.showTime;
                        }
                    }
                }
            }
        }

        PolicyDispatch.applyPolicy(getContext(), commData, requestType, channelId, channelSubId,showTimeMax,showTimeMin,new ResponseCallback() {

            @Override
            public void onResults(List<BaseTemplate> results) {
                // Unsupported items are dropped before counting, so dataSize and the banner count
                // include only displayable items.
                ContainerFactory.removeUnsupported(results);
                final int dataSize = results != null ? results.size() : 0;
                if (results != null && results.size() > 0) {
                    final Message msg = handler.obtainMessage();
                    msg.what = ChannelConstant.SUCCESS_RESPONSE;
                    msg.obj = results;
                    msg.arg1 = requestType;
                    msg.arg2 = dataSize;

                    // Keeps the results from showing sooner than one second after the request
                    // started, measured from the first item's requestTs. For example, a 300 ms
                    // response is delivered after a further 700 ms, and a 1500 ms response is
                    // delivered at once.
                    long costTime = System.currentTimeMillis() - results.get(0).requestTs;
                    if (costTime < 1000) {
                        handler.sendMessageDelayed(msg, 1000 - costTime);
                    } else {
                        handler.sendMessage(msg);
                    }
                } else if (requestType == ChannelConstant.REQUEST_REFRESH_PULL) {
                    Message msg = handler.obtainMessage();
                    if (NetworkUtils.isConnected(getContext())) {
                        msg.obj = getResources().getString(
                                VideoSdkResources.StringResources.news_portal_title_bar_pop_text_no_more);
                    } else {
                        msg.obj = getResources()
                                .getString(VideoSdkResources.StringResources.news_portal_title_bar_pop_text_time_out);
                    }
                    msg.what = ChannelConstant.SHOW_POP_WINDOW;
                    msg.arg1 = requestType;
                    handler.sendMessageDelayed(msg, 1000);
                } else if(requestType == ChannelConstant.REQUEST_INITILIZE) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            List<BaseTemplate> datas = SceneTemplateSync.getInitData(commData.scene, commData.subscene, getChannelUniqueid());
                            if(datas != null && datas.size() > 0) {
                                if(handler.hasMessages(ChannelConstant.FAIL_RESPONSE)) {
                                    handler.removeMessages(ChannelConstant.FAIL_RESPONSE);
                                }
                                // 使用缓存
                                adapter.setItems(datas);
                                adapter.notifyDataSetChanged();
                                listView.setVisibility(VISIBLE);
                                loadingView.setVisibility(GONE);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Decides whether to trigger a delayed automatic refresh, based on the stored last-refresh
     * time and the time the channel was last entered.
     */
    private void checkAutoRefresh() {
        String cacheKey = CacheKeyBuilder.channelKey(commData.scene, commData.subscene,getChannelUniqueid());
        long now = System.currentTimeMillis();
        long lastRefreshTime = CacheStore.getLastRefreshTime(getContext(), cacheKey);
        long lastFirstNetReqTime = CacheStore.getFirstRequestTime(getContext(), cacheKey);//最后一次进入到频道的时间
        long autoRefreshDeltaTime = Math.abs(now - lastRefreshTime);//last refresh time
        long firstReqDeltaTime = Math.abs(now - lastFirstNetReqTime);//first enter time
        if (debug) {
            Log.d("VideoPortalSingleView", "autoRefreshCheck now:" + now + " lastRefreshTime:" + lastRefreshTime
                    + " lastFirstNetReqTime:" + lastFirstNetReqTime + " autoRefreshDeltaTime:" + autoRefreshDeltaTime
                    + " firstReqDeltaTime:" + firstReqDeltaTime);
        }

        // A zero last-refresh time only records now, so the first visit never auto refreshes. The
        // next branch needs both more than two hours since the last refresh and more than one
        // minute since the last entry.
        if (lastRefreshTime == 0) {
            if (debug) {
                Log.d("VideoPortalSingleView", "autoRefreshCheck first time not refresh");
            }
            // first enter
            CacheStore.saveRefreshTime(getContext(), cacheKey, now);
        } else if (autoRefreshDeltaTime > 2 * 60 * 60 * 1000 && firstReqDeltaTime > 60 * 1000) {
            if (debug) {
                Log.d("VideoPortalSingleView", "autoRefreshCheck refresh");
            }
            // For example, with the last refresh 3 hours ago and the last entry 5 minutes ago,
            // AUTO_REFRESH fires in one second and the refresh time is reset. With the last
            // refresh 90 minutes ago, nothing happens.
            handler.sendEmptyMessageDelayed(ChannelConstant.AUTO_REFRESH, 1000);
            CacheStore.saveRefreshTime(getContext(), cacheKey, now);
            ActionReporter.report(getContext(), commData, "auto_refresh",null);
        }
    }

    /**
     * Applies a successful response delivered through the handler: it may first trim stale stored
     * data, then merges the results by request type and updates the list, loading state and banner
     * for that type.
     */
    @SuppressWarnings("unchecked")
    private void handleResponse(Message msg) {
        if (debug) {
            Log.d("VideoPortalSingleView", "handleResponse");
        }
        if (msg == null || msg.obj == null) {
            return;
        }

        final List<BaseTemplate> results = (List<BaseTemplate>) msg.obj;
        final int requestType = msg.arg1;
        final int newsDataSize = msg.arg2;
        List<BaseTemplate> datas = null;
        if(requestType == ChannelConstant.REQUEST_INITILIZE || requestType == ChannelConstant.REQUEST_REFRESH_PULL) {
            // 第一次请求网络，或下拉刷新时检查是否长时间未刷新
            long now = System.currentTimeMillis();
            String cacheKey = CacheKeyBuilder.channelKey(commData.scene, commData.subscene,getChannelUniqueid());
            long lastRefreshTime = CacheStore.getLastAutoRefreshTime(getContext(), cacheKey);
            long delta = Math.abs(now - lastRefreshTime);
            // When more than two hours have passed since the last auto refresh, a batch of at
            // least five results replaces all stored items. A smaller batch only trims the store
            // to its maximum size, so old items still fill the list. For example, 8 results clear
            // the store, while 3 results keep the old items after trimming.
            if (delta > 2 * 60 * 60 * 1000) {
               if(results.size() >= 5) {
                   SceneTemplateSync.removeAllData(commData.scene, commData.subscene, getChannelUniqueid());
               } else {
                   SceneTemplateSync.cutToMaxSize(commData.scene, commData.subscene, getChannelUniqueid());
               }
            }

       }
		// The merged list returned here, not the raw results, is what the adapter shows for every
		// request type.
		datas = SceneTemplateSync.refreshNetData(commData.scene,
				commData.subscene, getChannelUniqueid(), requestType, results);

		if (requestType == ChannelConstant.REQUEST_INITILIZE) {
			adapter.setItems(datas);
			adapter.notifyDataSetChanged();
			listView.setVisibility(VISIBLE);
			loadingView.setVisibility(GONE);
			if (netErrorView != null) {
				netErrorView.setVisibility(GONE);
			}
            // Any banner still queued is dropped, so only the newest count is shown. For example,
            // 6 new items gives a banner built from the count 6.
            handler.removeMessages(ChannelConstant.SHOW_POP_TEXT);
            Message poMsg = Message.obtain();
            poMsg.what = ChannelConstant.SHOW_POP_TEXT;
            poMsg.arg1 = newsDataSize;
            handler.sendMessage(poMsg);
            if (android.os.Build.VERSION.SDK_INT < 19) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						requestLayout();
					}
				}, 10);
			}
		} else if (requestType == ChannelConstant.REQUEST_REFRESH_PULL) {
			adapter.setItems(datas);
			adapter.notifyDataSetChanged();
            handler.removeMessages(ChannelConstant.SHOW_POP_TEXT);
            Message poMsg = Message.obtain();
            poMsg.what = ChannelConstant.SHOW_POP_TEXT;
            poMsg.arg1 = newsDataSize;
            handler.sendMessage(poMsg);
		} else if (requestType == ChannelConstant.REQUEST_LOAD_NEXT_PAGE) {
			adapter.setItems(datas);
			adapter.notifyDataSetChanged();
			// Code 1 tells the list that a page loaded; handleTimeout uses code 2 for a page that
			// did not arrive.
			listView.onLoadComplete(1);
		}
		
		if (requestType == ChannelConstant.REQUEST_REFRESH_PULL) {
			handler.sendEmptyMessageDelayed(ChannelConstant.REFRESH_PV_REPORT, 200);
		}
	}
  /**
   * Passes size 0 so showPopText uses the message's notice text, or the default "no more" text
   * when the notice is null or empty.
   */
  private void showPopMessage(Message msg)
    {
        String popTxt = null;
        if (msg.obj != null)
        {
            popTxt = (String) msg.obj;
        }
        showPopText(popTxt, 0);
    }
    /**
     * Maps a timeout to its request type: a pull refresh shows the time-out banner, an initial
     * load shows the network error view, and a next-page load ends the list's loading state with
     * code 2.
     */
    private void handleTimeout(Message msg) {
        if (debug) {
            Log.d("VideoPortalSingleView", "handleTimeout");
        }
        if (msg == null) {
            return;
        }
        int requestType = msg.arg1;
        if (requestType == ChannelConstant.REQUEST_REFRESH_PULL) {
            showPopText(null, -1);
        } else if (requestType == ChannelConstant.REQUEST_INITILIZE) {
            showNetError();
        } else {
            listView.onLoadComplete(2);
        }
    }
    /**
     * A positive size shows the count banner with a scale pop, 0 shows the notice or the "no more"
     * text, and -1 shows the time-out text. Any other negative value changes nothing. Each shown
     * case resets the list header and schedules the hide one second later, replacing any earlier
     * hide.
     */
    protected void showPopText(String notice, int newDataSize) {

        if (newDataSize > 0) {
            popTextParent.setVisibility(VISIBLE);
            popText.setText(getContext().getString(
                    VideoSdkResources.StringResources.news_portal_title_bar_pop_text, Integer.toString(newDataSize)));
            popTextParent.clearAnimation();
            AnimatorSet set = new AnimatorSet();
            // Scales the text from 0.8 up to 1.05 and back to 1 on both axes over 300 ms.
            ObjectAnimator y = ObjectAnimator.ofFloat(popText, View.SCALE_X, 0.8f, 1.05f, 1f);
            ObjectAnimator y1 = ObjectAnimator.ofFloat(popText, View.SCALE_Y, 0.8f, 1.05f, 1f);
            set.playTogether(y, y1);
            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.setDuration(300);
            set.start();
            listView.resetHeader();
            handler.removeMessages(ChannelConstant.HIDE_POP_WINDOW);
            handler.sendEmptyMessageDelayed(ChannelConstant.HIDE_POP_WINDOW, 1000);
        } else if (newDataSize == 0) {
            listView.resetHeader();
            popTextParent.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(notice)) {
                popText.setText(notice);
            } else {
                popText.setText(getContext().getString(
                        VideoSdkResources.StringResources.news_portal_title_bar_pop_text_no_more));
            }
            popTextParent.clearAnimation();
            handler.removeMessages(ChannelConstant.HIDE_POP_WINDOW);
            handler.sendEmptyMessageDelayed(ChannelConstant.HIDE_POP_WINDOW, 1000);
        } else if (newDataSize == -1) {
            listView.resetHeader();
            popTextParent.setVisibility(VISIBLE);
            popText.setText(getContext().getString(
                    VideoSdkResources.StringResources.news_portal_title_bar_pop_text_time_out));
            popTextParent.clearAnimation();
            handler.removeMessages(ChannelConstant.HIDE_POP_WINDOW);
            handler.sendEmptyMessageDelayed(ChannelConstant.HIDE_POP_WINDOW, 1000);
        }
    }
    /**
     * Slides the banner up by its own height over 300 ms, sets it GONE, and only then completes
     * the list's refresh state. Every pull-refresh outcome therefore ends here, one second after
     * its banner appears.
     */
    private void hidePopText() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        popTextParent.startAnimation(animation);
        popTextParent.setVisibility(GONE);
        listView.onRefreshComplete();
    }

    /**
     * Inflates the ViewStub the first time and attaches the retry click listener. Later calls only
     * show the existing view. The list and loading views are hidden so that only the error view is
     * visible.
     */
    private void showNetError() {
        if (netErrorView == null) {
            netErrorView = ((ViewStub) findViewById(VideoSdkResources.IdResources.vs_net_error)).inflate();
            netErrorView.setVisibility(VISIBLE);
            netErrorView.setOnClickListener(this);
        } else {
            netErrorView.setVisibility(VISIBLE);
        }

        listView.setVisibility(GONE);

        loadingView.setVisibility(GONE);
    }

    /**
     * Registered only on netErrorView, so a tap always means retrying the initial load with the
     * loading view visible.
     */
    @Override
    public void onClick(View v) {
        if (netErrorView != null) {
            netErrorView.setVisibility(GONE);
        }
        loadingView.setVisibility(VISIBLE);
        requestData(ChannelConstant.REQUEST_INITILIZE);
    }

    /**
     * The weak reference lets queued delayed messages, such as a 6-second timeout, outlive this
     * view without keeping it in memory. Messages that arrive after the view has been collected
     * are ignored.
     */
    static class PortalHandler extends Handler {
        private final WeakReference<PortalSingleView2> ownerRef;

        public PortalHandler(PortalSingleView2 owner) {
            this.ownerRef = new WeakReference<PortalSingleView2>(owner);
        }
        @Override
        public void handleMessage(Message msg) {
            final PortalSingleView2 owner = ownerRef.get();
            if (owner != null) {
                switch (msg.what) {
                    case ChannelConstant.SUCCESS_RESPONSE:
                        // Cancels every pending timeout before handling, so a response that
                        // arrives in time never also shows the error or time-out state.
                        removeMessages(ChannelConstant.FAIL_RESPONSE);
                        owner.handleResponse(msg);
                        break;
                    case ChannelConstant.FAIL_RESPONSE:
                        owner.handleTimeout(msg);
                        break;
                    case ChannelConstant.HIDE_POP_WINDOW:
                        owner.hidePopText();
                        // Removing the same code after handling drops duplicates queued meanwhile,
                        // so one hide covers them all. The same applies to the cases below.
                        removeMessages(ChannelConstant.HIDE_POP_WINDOW);
                        break;
                    case ChannelConstant.SHOW_POP_TEXT:
                        owner.showPopText(null, msg.arg1);
                        removeMessages(ChannelConstant.SHOW_POP_TEXT);
                        break;
                    case ChannelConstant.AUTO_REFRESH:
                        owner.autoRefresh();
                        removeMessages(ChannelConstant.AUTO_REFRESH);
                        break;
                    case ChannelConstant.REFRESH_PV_REPORT:
                        owner.handleRefreshPvReport();
                        removeMessages(ChannelConstant.REFRESH_PV_REPORT);
                        break;
                    case ChannelConstant.SHOW_POP_WINDOW:
                        // The notice is shown only while a timeout is pending. If the timeout has
                        // already fired, its own time-out banner was shown, and this message is
                        // dropped.
                        if (this.hasMessages(ChannelConstant.FAIL_RESPONSE))
                        {
                            removeMessages(ChannelConstant.FAIL_RESPONSE);
                            owner.showPopMessage(msg);
                        }
                        break;
                }

            }
        }
    }
    /**
     * Joins the two ids with an underscore, for example "video_3". Without a ChannelBean it
     * becomes "null_null".
     */
    public String getChannelUniqueid() {
        return channelId + "_" + channelSubId;
    }
	@Override
	public void onPause() {
		if (debug) {
			Log.d("VideoPortalSingleView", "onPause");
		}
	}

	@Override
	public void onResume() {
		if (debug) {
			Log.d("VideoPortalSingleView", "onResume");
		}
		// Only the page whose unique id matches the last selected tab re-checks auto refresh when
		// resumed.
		if (getChannelUniqueid().equals(tabChannel)) {
			checkAutoRefresh();
		}
	}

	@Override
	public void onDestroy() {
		if (debug) {
			Log.d("VideoPortalSingleView", "onDestroy");
		}
	}

	@Override
	public boolean onBackPressed() {
		if (debug) {
			Log.d("VideoPortalSingleView", "onBackPressed");
		}
		return false;
	}

	@Override
	public void onFocus(boolean focus) {
		if (debug) {
			Log.d("VideoPortalSingleView", "onFocus");
		}
	}

	@Override
	public void onTimer() {
		if (debug) {
			Log.d("VideoPortalSingleView", "onTimer");
		}
	}

	/**
	 * The selected id is stored for onResume, and the page loads only when the caller passes the
	 * same combined form that getChannelUniqueid() returns.
	 */
	@Override
	public void onTabSelected(int tabIndex, String channelId) {
		tabChannel = channelId;
		String channelUniqueid = getChannelUniqueid();
		if (!TextUtils.isEmpty(channelUniqueid) && channelUniqueid.equals(channelId)) {
			show();
		}
	}
	/**
	 * apply theme values of current tab
	 */
	private void applyTheme() {
        // Applies the scene's current theme through the same path used by theme-change callbacks.
        onThemeChanged(ThemeManager.getSceneThemeId(commData.scene, commData.subscene) , ThemeManager.getSceneTheme(commData.scene, commData.subscene));

	}
    /**
     * Reads the divider drawables and the banner and background colors from the theme's typed
     * array, falling back to the given ARGB defaults. It returns before touching any view when the
     * adapter has not been created.
     */
    @Override
    public void onThemeChanged(int themeId, int theme) {
        if (debug) {
            Log.d("VideoPortalSingleView", "channel " + getChannelUniqueid() + " theme chanege");
        }
        if (adapter == null) {
            return;
        }
        TypedArray ta = getResources().obtainTypedArray(
                theme);
        Drawable divider = ta.getDrawable(VideoSdkResources.StyleableResources.NewsSDKTheme_newssdk_listview_divider);
        Drawable videoDivider = ta
                .getDrawable(VideoSdkResources.StyleableResources.NewsSDKTheme_newssdk_listview_divider_video);
        int refreshNumTextColor = ta.getColor(
                VideoSdkResources.StyleableResources.NewsSDKTheme_newssdk_tip_font_color, 0xff278fd6);
        int refreshNumBgColor = ta.getColor(
                VideoSdkResources.StyleableResources.NewsSDKTheme_newssdk_tip_bg_color, 0xffd4eaf5);
        int portalBgColor = ta.getColor(
                VideoSdkResources.StyleableResources.NewsSDKTheme_newssdk_portal_bg_color, 0xfff5f5f5);
        // The typed array is recycled only after every value has been read from it.
        ta.recycle();

        // Non-video channels get the standard divider at 0.5 dp; video channels get the video
        // divider and keep the list's current divider height.
        if (!videoChannels.contains(channelId)) {
            listView.setDivider(divider);
            listView.setDividerHeight(DisplayUtils.dpToPx(getContext(), 0.5f));
        } else {
            listView.setDivider(videoDivider);
        }
        popText.setTextColor(refreshNumTextColor);
        popTextParent.setBackgroundColor(refreshNumBgColor);
        setBackgroundColor(portalBgColor);
        // Rebinds the visible rows after the list and banner colors change.
        adapter.notifyDataSetChanged();

    }
}
