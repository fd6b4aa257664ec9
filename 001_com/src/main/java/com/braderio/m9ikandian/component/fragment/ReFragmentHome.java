/*
 * Builds the home screen's tab pager from a tab list in JSON, which comes from MainActivity, from
 * the server, or from the last response saved in AppDBManager when a request fails. setupTabs
 * turns that JSON into shownTabs, hiddenTabs and a HomeTabFragment per tab. The pager adapter, the
 * tab manager result and the click handlers all read these lists and currentTab. Alongside this, a
 * background thread rotates the search hint every five seconds, the voice button starts a
 * SpeechManager session that opens SearchActivity, and a sliding playing pager shows the last
 * played item.
 */
package com.braderio.m9ikandian.component.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.d.c_2;
import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.listener.IntegerNotifier;
import com.braderio.m9ikandian.common.listener.ObjectObserver;
import com.braderio.m9ikandian.common.search.HeaderManager;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.common.search.SpeechManager;
import com.braderio.m9ikandian.common.util.Logger;
import com.braderio.m9ikandian.common.util.RequestHelper;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.common.util.UpnpUtils;
import com.braderio.m9ikandian.component.View.ControlSearchPop;
import com.braderio.m9ikandian.component.View.titlebar.HomeTitleBar;
import com.braderio.m9ikandian.component.activity.FilterActivity;
import com.braderio.m9ikandian.component.activity.HomeTabMgrActivity;
import com.braderio.m9ikandian.component.activity.MainActivity;
import com.braderio.m9ikandian.component.activity.MovieDetailActivity;
import com.braderio.m9ikandian.component.activity.PlayLiveDetailActivity;
import com.braderio.m9ikandian.component.activity.ReserveActivity;
import com.braderio.m9ikandian.component.activity.SearchActivity;
import com.braderio.m9ikandian.component.activity.SectionActivity;
import com.braderio.m9ikandian.component.base.BaseNonetFragment;
import com.braderio.m9ikandian.database.AppDBManager;
import com.braderio.m9ikandian.common.base.GsonUtil;
import com.braderio.m9ikandian.entity.HomeTabDBInfo;
import com.braderio.m9ikandian.entity.HomeTabInfo;
import com.braderio.m9ikandian.entity.HomeTabModel;
import com.braderio.m9ikandian.entity.PhoneInfo;
import com.braderio.m9ikandian.entity.TabHintInfo;
import com.braderio.m9ikandian.entity.TabModel;
import com.braderio.m9ikandian.entity.httpparam.HomeTabParam;
import com.braderio.m9ikandian.network.callback.HttpCallback;
import com.braderio.m9ikandian.network.callback.HttpCallback2;
import com.braderio.m9ikandian.uikit.ScrollVTextView;
import com.braderio.m9ikandian.uikit.WebViewPage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class ReFragmentHome extends BaseNonetFragment implements View.OnClickListener, ObjectObserver, HttpCallback, HttpCallback2 {
    /**
     * Request code for HomeTabMgrActivity; onActivityResult only rebuilds the tabs when this code
     * returns with result code 201 and an Intent.
     */
    private final int tabRequestCode = 101;
    private WebViewPage tabPager;
    private TabPagerAdapter tabAdapter;
    private TabLayout tabLayout;
    private HomeTabInfo currentTab;
    /**
     * Volatile because the hint thread reads it while the UI thread clears it in onDestroy; the
     * delayed auto-hide in showLastPlay also checks it, so nothing is hidden after destroy.
     */
    private volatile boolean hintRunning = true;
    private ScrollVTextView search;
    private String searchHint;
    /**
     * Tab id to fragment for both shown and hidden tabs, filled by setupTabs; nothing in this
     * class removes entries, so ids from earlier lists stay mapped.
     */
    private Map<String, Fragment> tabFragments = new HashMap<>();
    /**
     * Pager pages, index-aligned with shownTabs: getItem reads this list by position while
     * getCount and getPageTitle read shownTabs, so both lists must have the same length and order.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Tabs shown in the pager in display order; its size is also the "tabs loaded" test in
     * loadTabsIfNeeded and refreshCurrentTab.
     */
    private List<HomeTabInfo> shownTabs = new ArrayList<>();
    /**
     * Tabs the user hid; they get fragments in tabFragments and can be opened through openTab in
     * SectionActivity, but never appear in the pager.
     */
    private List<HomeTabInfo> hiddenTabs = new ArrayList<>();
    private final String LOG_TAG = "ReFragmentHome";
    private HomeTitleBar headerView;
    /**
     * 搜索栏轮换显示的提示
     */
    private List<TabHintInfo> searchHints = new ArrayList<>();
    private TextView reserve;
    private RelativeLayout searchLayout;
    private ImageView filterIcon;
    /**
     * Grows by one on each five-second tick; the hint shown is searchHints[hintIndex % size], so
     * it wraps around the list.
     */
    private int hintIndex;
    /**
     * Lets showLastPlay act only once per fragment instance; the first call clears it even when
     * its url is null.
     */
    private boolean lastPlayAllowed = true;
    private RelativeLayout lastPlayLayout;
    private RelativeLayout titleBarLayout;
    /**
     * Set when the last-play bar starts sliding out; it stops a second slide-out and cancels the
     * four-second auto-hide in showLastPlay.
     */
    private boolean lastPlayClosed;
    /**
     * Headers from HeaderManager, reloaded before each tab request so the request carries what was
     * last saved through saveHomeTabDate.
     */
    private LinkedHashMap<String, String> requestHeaders;
    /**
     * Compared against a tab's id in onClick but against its resource id in updateReserveButton.
     */
    public static final String RESERVE_TAB_ID = "81db97c32d9a4cbd97d6fc2cc9883be8";
    /**
     * Static, so the one-second debounce on the voice button is shared by every instance of this
     * fragment.
     */
    public static boolean searchClickEnabled = true;
    public static boolean speechSearchEnabled = true;
    /**
     * Bound to the thread that creates the fragment; it runs the delayed resets of the two
     * debounce flags.
     */
    private Handler handler = new Handler();
    private String lastPlayUrl;
    public static int width = 0;
    @Override
    protected int getNonetContentLayoutId() {
        return R.layout.fragment_re_home;
    }
    @Override
    protected void onNetworkRecovered() {
        // Both a restored connection and the retry button go through loadTabsIfNeeded, which sends
        // a request only while no tabs are shown.
        loadTabsIfNeeded();
    }
    @Override
    protected void onRetry(int id) {
        loadTabsIfNeeded();
    }
    @Override
    protected void initArguments(Bundle bundle) {
    }
    @Override
    protected void initView() {
        // Registers for IntegerNotifier values; onValue reloads the tabs for the connected device
        // when it receives 1.
        IntegerNotifier.getInstance().register(this);
        lastPlayLayout = (RelativeLayout) findView(R.id.rl_play_last_home_fr);
        tabLayout = (TabLayout) findView(R.id.tb_re_home_fragment);
        // Only a starting mode; setupTabs and onActivityResult switch to fixed mode when there are
        // fewer than six tabs.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabPager = (WebViewPage) findView(R.id.vp_re_home_fragment);
        searchLayout = (RelativeLayout) findView(R.id.rl_search_re_home_fr);
        reserve = (TextView) findView(R.id.tv_reserve_re_home_fr);
        filterIcon = (ImageView) findView(R.id.iv_filter_re_home_fr);
        titleBarLayout = (RelativeLayout) findView(R.id.rl_titlebar_home_fragment);
        findView(R.id.iv_search_re_home_fr).setOnClickListener(this);
        findView(R.id.iv_more_tab_re_home_fragment).setOnClickListener(this);
        findView(R.id.rl_reserve_re_home_fr).setOnClickListener(this);
        search = (ScrollVTextView) findView(R.id.tv_search_re_home_fr);
        search.setOnClickListener(this);
        //每5秒轮换一次搜索提示
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (hintRunning) {
                    SystemClock.sleep(5000);
                    Activity activity = getActivity();
                    if (activity == null) {
                        hintRunning = false;
                        break;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hintIndex++;
                            // With no hints loaded, the fixed placeholder is shown and
                            // scrollToNext is skipped; onClick treats that same placeholder as an
                            // empty query.
                            if (searchHints.size() > 0) {
                                searchHint = searchHints.get(hintIndex % searchHints.size()).getText();
                                search.scrollToNext();
                            } else {//默认提示
                                searchHint = "输入影视/演员名称搜索";
                            }
                            search.setText(searchHint);
                        }
                    });
                }
            }
        }).start();
    }
    @Override
    public void onDestroy() {
        // The hint thread sees this only after its current five-second sleep ends, so it can post
        // one more update.
        hintRunning = false;
        IntegerNotifier.getInstance().unregister(this);
        SpeechManager.getInstance(getActivity()).release();
        super.onDestroy();
    }
    @Override
    protected void loadData() {
        // Tabs come either from the JSON MainActivity already holds or from a network request. The
        // request id is the hash code of the request URL string, and every callback compares
        // against that same hash to recognise the tab response.
        requestHeaders = HeaderManager.getInstance(getActivity()).getHomeTabHeaders();
        IntegerNotifier.getInstance().register(this);
        // The cast requires hostActivity to be MainActivity, otherwise a ClassCastException is
        // thrown.
        String tabs = ((MainActivity) hostActivity).getTabInfos();
        if (tabs == null) {
            Log.d("ReFragmentHome", "request tabInfos from Service");
            // This fragment is the callback, so the result arrives in one of the onSuccess or
            // onFailure overloads below.
            RequestHelper.getWithHeaders(liteHttp, "https://www.video-portal.example/ui/action/selectTag.action", new HomeTabParam(PhoneInfo.mDeviceId, null), "https://www.video-portal.example/ui/action/selectTag.action".hashCode(),
                    requestHeaders, this);
            // Keyed by the same request id; setupTabs calls hideLoading as its first step.
            showLoading("https://www.video-portal.example/ui/action/selectTag.action".hashCode());
        } else {
            Log.d("ReFragmentHome", "deal tabInfos from MainActivity");
            hideNoNetView();
            // The JSON from MainActivity goes straight to setupTabs and is not written to
            // AppDBManager, unlike a network response.
            setupTabs(tabs);
        }
        ControlSearchPop.sRefreshEnabled = true;
        //请求热词
        SpeechManager.getInstance(getActivity()).requestHotWords();
    }
    @Override
    protected View createTitleBarView() {
        // The header is added to titleBarLayout here, which relies on initView having found that
        // layout first. Returning null means no separate title bar view is handed back.
        headerView = new HomeTitleBar.Builder(hostActivity).build();
        titleBarLayout.addView(headerView);
        return null;
    }
    @Override
    public void onSuccess(int id, String Response) {
        // The response is saved under row id 1 before it is parsed, so loadCachedTabs can replay
        // it later; the no-network view is cleared only for a non-empty body.
        if (id == "https://www.video-portal.example/ui/action/selectTag.action".hashCode()) {
            Log.i("db_cache","正常流程");
            AppDBManager.getInstance(getActivity()).saveHomeTab(new HomeTabDBInfo((long) 1, Response));
            setupTabs(Response);
            if (!TextUtils.isEmpty(Response))
                hideNoNetView();
        }
    }
    /**
     * Parses the tab JSON and rebuilds the pager. While building, it records the index of the tab
     * whose id matches the previous currentTab so a refreshed list keeps the user's place.
     * Example: currentTab id "b" and a new list [a, b, c] give tab = 1, and the pager jumps to
     * page 1. If nothing matches, tab stays 0.
     */
    private void setupTabs(String response) {
        // Runs before parsing so the loading view is cleared even when the JSON does not parse and
        // the method returns early.
        hideLoading();
        TabModel tabModel = GsonUtil.fromJson(response, TabModel.class);
        if (tabModel == null)
            return;
        shownTabs.clear();
        if (shownTabs.size() == 0) {
            // A null list or hidden list leaves the previous value in place.
            List<HomeTabInfo> showTabs = tabModel.getList();
            if (showTabs != null)
                shownTabs = showTabs;
            List<HomeTabInfo> hideTabs = tabModel.getListHide();
            if (hideTabs != null)
                hiddenTabs = hideTabs;
            // Rebuilt in shownTabs order so getItem(position) and getPageTitle(position) describe
            // the same tab.
            fragments.clear();
            int tab = 0;
            for (int i = 0; i < shownTabs.size(); i++) {
                HomeTabInfo homeTabInfo = shownTabs.get(i);
                HomeTabFragment tabFragment = HomeTabFragment.newInstance(homeTabInfo);
                fragments.add(tabFragment);
                tabFragments.put(homeTabInfo.getId(), tabFragment);
                if (currentTab != null && homeTabInfo.getId().equals(currentTab.getId())) {
                    tab = i;
                }
            }
            // Hidden tabs only get map entries; they add no pager page.
            for (HomeTabInfo hideTabInfo : hiddenTabs) {
                HomeTabFragment tabFragment = HomeTabFragment.newInstance(hideTabInfo);
                tabFragments.put(hideTabInfo.getId(), tabFragment);
            }
            // A new adapter makes the pager reread the page count, and setupWithViewPager
            // recreates the TabLayout tabs from getPageTitle.
            tabAdapter = new TabPagerAdapter(getChildFragmentManager());
            WebViewPage viewPager = tabPager;
            viewPager.setAdapter(tabAdapter);
            tabLayout.setupWithViewPager(viewPager);
            // Five tabs or fewer share the width in fixed mode; six or more scroll.
            if (shownTabs.size() < 6)
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            else
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            if (shownTabs.size() > 0) {
                // currentTab is the tab at the restored index the pager is moved to below.
                currentTab = shownTabs.get(tab);
                updateReserveButton(currentTab.getResourceId());
            }
            // Passing false jumps to the page without the swipe animation.
            viewPager.setCurrentItem(tab, false);
        }
    }
    @Override
    public void onFailure(int requestId, c_2 error, int statusCode) {
    }
    /**
     * Overload that also receives headers and status. A status of 200 stores and shows the new tab
     * list. On 304 nothing is rebuilt, so the tabs already on screen or cached stay in use.
     */
    @Override
    public void onSuccess(int id, String Response, com.b.a.c.f[] httpHeaders, com.b.a.c.d httpStatus) {
        //如果code==200，说明有新的HD，显示新的数据并更新HD
        if (id=="https://www.video-portal.example/ui/action/selectTag.action".hashCode()){
            // Any entry named Last-Modified has its value saved through
            // HeaderManager.saveHomeTabDate, which getHomeTabHeaders can then draw on for the next
            // request.
            if (httpHeaders!=null&&httpHeaders.length>0) {
                for (int i = 0; i < httpHeaders.length; i++) {
                    if (!TextUtils.isEmpty(httpHeaders[i].getName()) && httpHeaders[i].getName().equals("Last-Modified")) {
                        HeaderManager.getInstance(getActivity()).saveHomeTabDate(httpHeaders[i].getValue());
                    }
                }
            }
            if (httpStatus!=null){
                if (httpStatus.getCode()==200){
                    AppDBManager.getInstance(getActivity()).saveHomeTab(new HomeTabDBInfo((long) 1, Response));
                    setupTabs(Response);
                    if (!TextUtils.isEmpty(Response))
                        hideNoNetView();
                }
                else if (httpStatus.getCode()==304){
                }
            }
        }
    }

    /**
     * Even on failure the Last-Modified value is recorded. Tabs then come from the saved database
     * copy. With no saved row, the request is sent again through getWithParams, which takes no
     * header map.
     */
    @Override
    public void onFailure(int id, c_2 httpError, int statusCode, com.b.a.c.f[] httpHeaders, com.b.a.c.d httpStatus) {
        if (id=="https://www.video-portal.example/ui/action/selectTag.action".hashCode()){
            if (httpHeaders!=null&&httpHeaders.length>0) {
                for (int i = 0; i < httpHeaders.length; i++) {
                    if (!TextUtils.isEmpty(httpHeaders[i].getName()) && httpHeaders[i].getName().equals("Last-Modified")) {
                        Log.i("db_cache","name:"+httpHeaders[i].getName()+" value:"+httpHeaders[i].getValue());
                        HeaderManager.getInstance(getActivity()).saveHomeTabDate(httpHeaders[i].getValue());
                    }
                }
            }
            if (httpStatus!=null){
                if (httpStatus.getCode()==200){
                    Log.i("db_cache","F:200");
                }
                else if (httpStatus.getCode()==304){
                    Log.i("db_cache","F:304");
                }

            }
            // Example: the first launch with no connection has no saved row, so the plain request
            // is sent; later failures show the saved tabs.
            if (!loadCachedTabs() ){
                Log.i("db_cache","无缓存无数据");
                RequestHelper.getWithParams(liteHttp, "https://www.video-portal.example/ui/action/selectTag.action", new HomeTabParam(PhoneInfo.mDeviceId, null), "https://www.video-portal.example/ui/action/selectTag.action".hashCode(), this);
            }else {
                hideNoNetView();
            }
        }
    }
    /**
     * Replays the first saved row through setupTabs. It returns true whenever a row exists, even
     * if that row's JSON fails to parse and setupTabs returns without building tabs.
     */
    private boolean loadCachedTabs() {
        boolean hasCache = false;
        List<HomeTabDBInfo> dbList = AppDBManager.getInstance(getActivity()).getHomeTabList();
        if (dbList != null && dbList.size() > 0) {
            HomeTabDBInfo dbInfo = dbList.get(0);
            String hometabData = dbInfo.getHometabData();
            Log.i("db_cache","ReFragmentHome拿数据库:"+hometabData);
            setupTabs(hometabData);
            hasCache = true;
        }
        return hasCache;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_more_tab_re_home_fragment://更多Tab
                // The tab manager needs both lists; the casts assume the list objects are
                // Serializable. With no tabs loaded there is nothing to edit, so only a toast is
                // shown.
                if (shownTabs.size() > 0) {
                    Intent intent = new Intent(hostActivity, HomeTabMgrActivity.class);
                    intent.putExtra("extra_tab_show", (Serializable) shownTabs);
                    intent.putExtra("extra_tab_hide", (Serializable) hiddenTabs);
                    startActivityForResult(intent, tabRequestCode);
                } else {
                    ToastHelper.showShortToast(hostActivity, "Tab数据缺失");
                }
                break;
            case R.id.tv_search_re_home_fr:
                // The placeholder hint is not a real query, so SearchActivity starts with empty
                // text; a rotated hint is passed on as a suggested query.
                String text = searchHint;
                if ("输入影视/演员名称搜索".equals(searchHint)) {
                    text = "";
                }
                Intent intent = new Intent(hostActivity, SearchActivity.class);
                intent.putExtra("extra_search", false);
                intent.putExtra("extra_search_text", text);
                intent.putExtra("url", "https://www.video-portal.example/ui/page/search/search.html");
                intent.putExtra("show", false);
                intent.putExtra("from", "search_data");
                startActivity(intent);
                break;
            case R.id.rl_reserve_re_home_fr://头部点击事件
                // Nothing happens until setupTabs has set currentTab. The reserve id opens the
                // reservation screen, and any other tab opens the filter screen with the current
                // tab.
                if (currentTab == null)
                    break;
                if (RESERVE_TAB_ID.equals(currentTab.getId())) {
                    startActivity(new Intent(hostActivity, ReserveActivity.class));
                } else {
                    Intent filterIntent = new Intent(hostActivity, FilterActivity.class);
                    filterIntent.putExtra("extra_type", currentTab);
                    startActivity(filterIntent);
                }
                break;
            case R.id.iv_search_re_home_fr:
                // Allows one start per second: the flag is cleared now and reset by the Handler
                // after 1000 ms, so double taps are dropped.
                if (searchClickEnabled) {
                    searchClickEnabled = false;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchClickEnabled = true;
                        }
                    }, 1000);
                    // The microphone permission is checked first, with request code 1. Below API
                    // 23 no request is made, and the tap just returns.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                            Toast.makeText(getActivity(), "请打开录音权限", Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    // A missing storage permission only shows a toast; no permission request is
                    // made for it.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(getActivity(), "请打开sd卡读写权限", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Both result callbacks do the same thing: non-empty text opens SearchActivity
                    // as a speech search, with their own one-second debounce on
                    // speechSearchEnabled.
                    SpeechManager.getInstance(getActivity()).init(getActivity(), 1);
                    SpeechManager.getInstance(getActivity()).setMode(1);
                    SpeechManager.getInstance(getActivity()).startSession(getActivity(), new SpeechManager.ResultListener() {
                        @Override
                        public void onTextRecognized(String text) {
                            if (!TextUtils.isEmpty(text) && speechSearchEnabled) {
                                speechSearchEnabled = false;
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        speechSearchEnabled = true;
                                    }
                                }, 1000);
                                Intent intent = new Intent(hostActivity, SearchActivity.class);
                                intent.putExtra("speech_search", true);
                                intent.putExtra("extra_search", true);
                                intent.putExtra("extra_search_text", text);
                                intent.putExtra("url", "https://www.video-portal.example/ui/page/search/search.html");
                                intent.putExtra("show", false);
                                intent.putExtra("from", "search_data");
                                startActivity(intent);
                            }
                        }
                        @Override
                        public void onSearchSelected(String text) {
                            if (!TextUtils.isEmpty(text) && speechSearchEnabled) {
                                speechSearchEnabled = false;
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        speechSearchEnabled = true;
                                    }
                                }, 1000);
                                Intent intent = new Intent(hostActivity, SearchActivity.class);
                                intent.putExtra("speech_search", true);
                                intent.putExtra("extra_search", true);
                                intent.putExtra("extra_search_text", text);
                                intent.putExtra("url", "https://www.video-portal.example/ui/page/search/search.html");
                                intent.putExtra("show", false);
                                intent.putExtra("from", "search_data");
                                startActivity(intent);
                            }
                        }
                    });
                }
                break;
            // A URL containing selectchannel=zhibotai opens the live detail screen, and any other
            // URL opens the movie detail screen. Both start with request code 14, after which the
            // bar slides away.
            case R.id.rl_play_last_home_fr:
                //上一次播放，打开详情，跳到上一次播放链接，
                Intent lastPlayIntent = new Intent();
                lastPlayIntent.putExtra("url", lastPlayUrl);
                if (lastPlayUrl.contains("selectchannel=zhibotai"))
                    lastPlayIntent.setClass(hostActivity, PlayLiveDetailActivity.class);
                else
                    lastPlayIntent.setClass(hostActivity, MovieDetailActivity.class);
                startActivityForResult(lastPlayIntent, 14);
                animateLastPlayOut();
                break;
            case R.id.iv_close_play_last_home_fr:
                // The flag check keeps a second tap from restarting the slide-out while it runs or
                // after it ends.
                if (!lastPlayClosed)
                    animateLastPlayOut();
                break;
        }
    }
    /**
     * Ignored until setupTabs has set currentTab. A "live" resource id hides the search bar and
     * any other id shows it; the visibility checks mean the bar is changed only when its state
     * actually flips.
     */
    public void setCurrentTab(HomeTabInfo tab) {
        if (currentTab != null) {
            currentTab = tab;
            String resourceId = currentTab.getResourceId();
            //隐藏搜索
            if ("live".equals(resourceId) && searchLayout.getVisibility() == View.VISIBLE) {
                searchLayout.setVisibility(View.GONE);
            } else if (!"live".equals(resourceId) && searchLayout.getVisibility() == View.GONE) {
                searchLayout.setVisibility(View.VISIBLE);
            }
            updateReserveButton(resourceId);
        }
    }
    /**
     * The reserve resource id shows the 预约 label and icon, and "-111" leaves the label and icon
     * unchanged. Any other value, including null, shows the 筛选 label and icon.
     */
    private void updateReserveButton(String resourceId) {
        if (RESERVE_TAB_ID.equals(resourceId)) {
            reserve.setText("预约");
            filterIcon.setImageResource(R.mipmap.ic_home_reserve);
        } else if (!"-111".equals(resourceId)) {
            reserve.setText("筛选");
            filterIcon.setImageResource(R.mipmap.ic_filter_home);
        }
    }
    /**
     * Reads the target tab id from the model's BID field. Nothing happens when that id is already
     * on the current page; otherwise the first shown tab with that id becomes the page. Unlike
     * openTab, hidden tabs are not searched.
     */
    public void switchToTab(String data) {
        HomeTabModel homeTabModel = GsonUtil.fromJson(data, HomeTabModel.class);
        String mPageName = homeTabModel.getName();
        String mContentType = homeTabModel.getMID();
        String mName = homeTabModel.getBID();
        String mDataid = homeTabModel.getDataid();
        int currentItem = tabPager.getCurrentItem();
        HomeTabInfo homeTabInfo = shownTabs.get(currentItem);
        if (mName == null) {
            Logger.e(LOG_TAG, "changeHomeTab mName is null");
        } else if (!mName.equals(homeTabInfo.getId())) {
            for (int i = 0; i < shownTabs.size(); i++) {
                if (mName.equals(shownTabs.get(i).getId())) {
                    tabPager.setCurrentItem(i, false);
                    break;
                }
            }
        }
    }
    /**
     * Page count and titles come from shownTabs and pages from fragments. FragmentPagerAdapter
     * first looks for a fragment already added for a position and only calls getItem when none
     * exists.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        public HomeTabFragment getCurrentFragment() {
            return currentFragment;
        }

        private HomeTabFragment currentFragment;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return shownTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return shownTabs.get(position).getName();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Records the page now on screen; refreshCurrentTab uses it, so it is null until the
            // pager has shown a page.
            currentFragment = (HomeTabFragment) object;
            super.setPrimaryItem(container, position, object);
        }
    }
    /**
     * Restarting at index 0 shows the first hint now, and the next tick moves to index 1. Example:
     * with three hints, hint 0 shows immediately and hint 1 about five seconds later.
     */
    public void setSearchHints(List<TabHintInfo> searchHints) {
        this.searchHints = searchHints;
        hintIndex = 0;
        if (searchHints.size() > 0) {
            search.setText(searchHints.get(0).getText());
        } else {
            search.setText("输入影视/演员名称搜索");
        }
    }
    /**
     * A shown tab is selected in the pager. A hidden tab opens in SectionActivity instead, because
     * it has no pager page. An id in neither list does nothing.
     */
    public void openTab(@NonNull String dataId) {
        //隐藏的TAB不能切换
        boolean found = false;
        for (int i = 0; i < shownTabs.size(); i++) {
            if (dataId.equals(shownTabs.get(i).getId())) {
                tabPager.setCurrentItem(i, false);
                found = true;
                break;
            }
        }
        if (!found) {
            for (HomeTabInfo tab : hiddenTabs) {
                if (dataId.equals(tab.getId())) {
                    Intent intent = new Intent(hostActivity, SectionActivity.class);
                    intent.putExtra("extra_tab_info", tab);
                    startActivity(intent);
                    return;
                }
            }
        }
    }
    /**
     * Fetches only while no tabs are shown, so recovery or retry after a successful load sends no
     * request.
     */
    public void loadTabsIfNeeded() {
        if (shownTabs.size() == 0) {
            requestHeaders = HeaderManager.getInstance(getActivity()).getHomeTabHeaders();
            RequestHelper.getWithHeaders(liteHttp, "https://www.video-portal.example/ui/action/selectTag.action", new HomeTabParam(PhoneInfo.mDeviceId, null), "https://www.video-portal.example/ui/action/selectTag.action".hashCode(), requestHeaders, this);
            showLoading("https://www.video-portal.example/ui/action/selectTag.action".hashCode());
        }
    }
    /**
     * Only the value 1 triggers a reload, and that request adds the connected device's box id to
     * the parameters. The cast expects an Integer value.
     */
    @Override
    public void onValue(Object value) {
        if ((Integer) value == 1) {
            requestHeaders = HeaderManager.getInstance(getActivity()).getHomeTabHeaders();
            RequestHelper.getWithHeaders(liteHttp, "https://www.video-portal.example/ui/action/selectTag.action", new HomeTabParam(PhoneInfo.mDeviceId, SearchDeviceManagerAll.currentDevice.getBoxId() + ""), "https://www.video-portal.example/ui/action/selectTag.action".hashCode(), requestHeaders, this);
        }
    }
    /**
     * The new lists are compared with List.equals, which relies on HomeTabInfo equality; an
     * unchanged order returns before anything is uploaded or rebuilt.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //返回时刷新TAB
        if (requestCode == tabRequestCode && resultCode == 201 && data != null) {
            List<HomeTabInfo> showTabs = (List<HomeTabInfo>) data.getSerializableExtra("extra_tab_show");
            List<HomeTabInfo> hideTabs = (List<HomeTabInfo>) data.getSerializableExtra("extra_tab_hide");
            //没有进行变化
            if (shownTabs.equals(showTabs)) {
                return;
            }
            //上传顺序
            shownTabs = showTabs;
            hiddenTabs = hideTabs;
            uploadTabOrder(showTabs, hideTabs);
            // FragmentPagerAdapter would reuse the fragments already added at each position.
            // Removing pages 1 and up lets the new adapter call getItem and use the new list's
            // fragments there, while position 0 keeps the fragment already attached.
            // commitAllowingStateLoss lets the commit run even after the state has been saved.
            FragmentManager supportFragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            //重开fragment，第0个保留
            for (int i = 0; i < fragments.size(); i++) {
                if (i != 0) {
                    transaction.remove(fragments.get(i));
                }
            }
            fragments.clear();
            for (int i = 0; i < showTabs.size(); i++) {
                fragments.add(HomeTabFragment.newInstance(showTabs.get(i)));
            }
            transaction.commitAllowingStateLoss();
            // Finds where the previously current tab now sits; -1 means it was hidden, and the
            // first shown tab becomes current.
            int position = -1;
            for (int i = 0; i < showTabs.size(); i++) {
                if (showTabs.get(i).getId().equals(currentTab.getId())) {
                    position = i;
                    break;
                }
            }
            tabAdapter = new TabPagerAdapter(supportFragmentManager);
            tabPager.setAdapter(tabAdapter);
            tabLayout.setupWithViewPager(tabPager);
            if (showTabs.size() < 6)
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            else
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            //找不到则取首位
            if (position == -1) {
                if (showTabs.size() > 0)
                    currentTab = showTabs.get(0);
            } else {
                tabPager.setCurrentItem(position, false);
            }
            updateReserveButton(currentTab.getResourceId());
        }
    }
    /**
     * Sends the new layout: title carries the shown tabs in their new order and deleteTitle
     * carries the hidden ones, each as a JSON array of id, name, resourceId and img. userToken is
     * sent empty. If a put fails, that object is still added with whatever fields were set.
     */
    private void uploadTabOrder(List<HomeTabInfo> showTabs, List<HomeTabInfo> hideTabs) {
        JSONArray array = new JSONArray();
        for (HomeTabInfo show : showTabs) {
            JSONObject object = new JSONObject();
            try {
                object.put("id", show.getId());
                object.put("name", show.getName());
                object.put("resourceId", show.getResourceId());
                object.put("img", show.getImg());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(object);
        }
        JSONArray deleteArray = new JSONArray();
        for (HomeTabInfo hide : hideTabs) {
            JSONObject object = new JSONObject();
            try {
                object.put("id", hide.getId());
                object.put("name", hide.getName());
                object.put("resourceId", hide.getResourceId());
                object.put("img", hide.getImg());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            deleteArray.put(object);
        }
        RequestHelper.uploadFiles(liteHttp, "https://www.video-portal.example/ui/action/updateTag.action",
                new String[]{"userToken", "deviceId", "title", "deleteTitle"},
                new String[]{"", PhoneInfo.mDeviceId, array.toString(), deleteArray.toString()},
                "https://www.video-portal.example/ui/action/updateTag.action".hashCode(), this);
    }
    /**
     * Opens the popup of the header built in createTitleBarView, so that method must have run
     * first.
     */
    public void refreshHeader() {
        headerView.showPopup();
    }
    /**
     * Does nothing in UPnP custom mode. Otherwise it shows the pager when a play is pending or
     * direct is true, and clears the pending flag. The first call inflates the ViewStub, which can
     * only be inflated once, and keeps the pager and its two-page adapter for later calls. It
     * starts on page 1; swiping fully back to page 0, where the offset reaches 0, hides it.
     */
    protected void showPlayingPager(boolean direct) {
        if (UpnpUtils.upnpCustomMode) {
            return;
        }
        if (AppConfig.playingPending || direct) {
            AppConfig.playingPending = false;
            if (playingPager == null) {
                playingPager = (ViewPager) ((ViewStub) findView(R.id.sb_playing)).inflate();
                playingPager.setVisibility(View.VISIBLE);
                playingAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
                    @Override
                    public Fragment getItem(int position) {
                        Fragment playingFragment = PlayingFragment.newInstance(position);
                        PlayingFragment fragment = (PlayingFragment) playingFragment;
                        // Each page is created with the direct value from the first call, because
                        // later calls reuse this adapter.
                        fragment.setDirect(direct);
                        return fragment;
                    }
                    @Override
                    public int getCount() {
                        return 2;
                    }
                };
                playingPager.setAdapter(playingAdapter);
                playingPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        if (position == 0 && positionOffsetPixels == 0) {
                            hidePlayingPager();
                        }
                    }
                    @Override
                    public void onPageSelected(int position) {
                    }
                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
                playingPager.setCurrentItem(1);
            } else {
                playingPager.removeAllViews();
                playingPager.setVisibility(View.VISIBLE);
                playingPager.setAdapter(playingAdapter);
                playingPager.setCurrentItem(1);
            }
        }
    }
    /**
     * Clearing playingUrl keeps onStart from showing the pager again; the hide animation plays
     * while the view is set to GONE.
     */
    protected void hidePlayingPager() {
        if (playingPager != null) {
            AppConfig.playingUrl = "";
            Animation animationToRight =
                    AnimationUtils.loadAnimation(hostActivity, R.anim.anim_playing_hide);
            playingPager.startAnimation(animationToRight);
            playingPager.setVisibility(View.GONE);
        }
    }
    @Override
    public void onStart() {
        // An empty playingUrl means nothing is playing, so the pager is only shown for a non-empty
        // URL.
        if (!("".equals(AppConfig.playingUrl)))
            showPlayingPager(false);
        super.onStart();
    }
    private ViewPager playingPager;
    private FragmentPagerAdapter playingAdapter;

    public void setTabIntercept(boolean isIntercept) {
        tabPager.setIntercept(isIntercept);
    }
    /**
     * Synchronized so two callers cannot both pass the one-time lastPlayAllowed check. It stores
     * the name and URL in AppConfig, shows the playing pager directly, and hides it again after
     * four seconds unless the bar was closed or the fragment destroyed.
     */
    public synchronized void showLastPlay(String lastName, String url) {
        if (lastPlayAllowed) {
            lastPlayAllowed = false;
            if (url != null) {
                lastPlayUrl = url;
                AppConfig.playName = lastName;
                AppConfig.playingUrl = lastPlayUrl;
                showPlayingPager(true);
                lastPlayLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!lastPlayClosed && hintRunning) {
                            hidePlayingPager();
                        }
                    }
                }, 4 * 1000);
            }
        }
    }
    /**
     * Slides the bar down by its own height over 500 ms, then sets it to GONE when the animation
     * ends; lastPlayClosed is set first so it runs once.
     */
    private void animateLastPlayOut() {
        if (!lastPlayClosed) {
            lastPlayClosed = true;
            ValueAnimator animator = ValueAnimator.ofFloat(0, lastPlayLayout.getHeight());
            animator.setTarget(lastPlayLayout);
            animator.setDuration(500).start();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    lastPlayLayout.setTranslationY((Float) animation.getAnimatedValue());
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    lastPlayLayout.setVisibility(View.GONE);
                }
            });
        }
    }
    /**
     * 刷新当前Tab页面
     */
    public void refreshCurrentTab() {
        // The refresh goes to the fragment recorded in setPrimaryItem, so it needs setupTabs to
        // have created tabAdapter and the pager to have shown a page.
        int currentItem = tabPager.getCurrentItem();
        if (shownTabs.size() >= 1) {
            tabAdapter.getCurrentFragment().refresh(false);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }
}
