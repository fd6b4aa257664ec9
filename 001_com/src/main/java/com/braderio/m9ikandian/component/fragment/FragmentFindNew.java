/*
 * Runs a two-tab discovery screen that toggles two top-level containers and drives an embedded
 * video portal view and a ViewPager of three live-list fragments under a scrollable TabLayout.
 * loadData, and onNetworkRecovered after a lost connection, rebuild the tab lists, post the
 * channel-config request and attach the pager adapter. The HTTP callbacks then store a channel
 * JSON in PrefHelper.singleChannelListJson before starting the portal. Lifecycle callbacks, the
 * visibility hint and integers from ObjectNotifier pause or destroy the portal and later restart
 * it, tracked by the portalDestroyed flag. Tab switches report dwell times, measured from
 * startTime, to a StatisticsHelper.
 */
package com.braderio.m9ikandian.component.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.b.a.c_2;
import com.cantv.remote.assistant.android.R;
import com.qihoo360.videosdk.pref.PrefHelper;
import com.qihoo360.videosdk.exportui.VideoEmbedPortalView;
import com.braderio.m9ikandian.common.StatisticsHelper;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.listener.ObjectListener;
import com.braderio.m9ikandian.common.listener.ObjectNotifier;
import com.braderio.m9ikandian.common.search.ShortVideoChannels;
import com.braderio.m9ikandian.common.util.RequestHelper;
import com.braderio.m9ikandian.component.base.BaseNonetFragment;
import com.braderio.m9ikandian.entity.ShortVideoTABParam;
import com.braderio.m9ikandian.entity.ShortVideoTabInfo;
import com.braderio.m9ikandian.entity.ShortVideoTabModel;
import com.braderio.m9ikandian.network.callback.HttpCallback2;
import com.braderio.m9ikandian.common.base.GsonUtil;
import com.braderio.m9ikandian.common.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现界面
 */

public class FragmentFindNew extends BaseNonetFragment implements View.OnClickListener, ObjectListener, HttpCallback2 {
    /**
     * Page ids that switchTab passes as the first and last arguments of recordPage.
     */
    public static final String PAGE_ID_LIVE = "10010";
    public static final String PAGE_ID_SHORT_VIDEO = "10011";
    public static final String PAGE_ID_OTHER = "10022";
    private final String LOG_TAG = "FragmentFind";
    public static final String FOLLOW_TITLE = "关注";
    /**
     * HOT_TITLE, TALENT_TITLE and VOICE_TITLE name the three pager pages, and each is also the
     * argument its LiveListFragment is created with.
     */
    public static final String HOT_TITLE = "热门";
    public static final String TALENT_TITLE = "才艺";
    public static final String VOICE_TITLE = "好声音";
    /**
     * Values of currentTab. TAB_ONE is the initial tab and the only one on which onResume restarts
     * a destroyed portal.
     */
    public static final int TAB_ONE = 1;
    public static final int TAB_TWO = 2;
    public static final String SDK_LOG_TAG = "shortvideo_sdk";
    /**
     * Result list of the last parsed channel-config response. It is null until one arrives, or
     * when the model's result is null.
     */
    public List<ShortVideoTabInfo> tabInfos;
    /**
     * tabTitles and fragments are parallel lists: index i gives the title and the page of pager
     * position i. initTabs refills both together, and the adapter reads them on every call.
     */
    public List<String> tabTitles;
    private ViewPager viewPager;
    private RelativeLayout shortVideoTabButton;
    private RelativeLayout liveTabButton;
    private TextView tabOneText;
    private TextView tabTwoText;
    private RelativeLayout tabOneContainer;
    private LinearLayout tabTwoContainer;
    private RelativeLayout loadingLayout;
    private int currentTab = TAB_ONE;
    private List<Fragment> fragments;
    private VideoEmbedPortalView portalView;
    private boolean isUserVisible;
    /**
     * Set when onPause or onInvisible call callOnDestroy outside landscape, and cleared by
     * startPortal. onResume and onVisible restart the portal only while it is true.
     */
    private boolean portalDestroyed;
    /**
     * Start of the current dwell period in ms. It is reset by onResume, by a visible hint and
     * after each recordPage call in switchTab.
     */
    private long startTime;
    private long liveSwitchTime;
    private long tabOneEnterTime;
    /**
     * Id of the channel-config POST, the hashCode of the same URL literal that requestTabConfig
     * posts to. onSuccess handles a response only when its id equals this value.
     */
    private static final int REQUEST_ID_SELECT_HOT_TOPIC = "https://www.video-service.example/jitvui/action/ShortVideoAction/selectShortVideo.action".hashCode();
    private c_2 mLiteHttp;
    private TabLayout tabLayout;
    private StatisticsHelper statsReporter;
    /**
     * requestStartTime is set only in loadData. requestDuration runs from it to the latest
     * onSuccess and is reported as the third recordPage argument on a switch to the second tab.
     */
    private long requestStartTime;
    private long tabInfoReceivedTime;
    private long requestDuration;
    private ShortVideoTabInfo firstTabInfo;

    public FragmentFindNew() {
    }

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment. onValue uses it to defer its reaction onto that looper.
     */
    private Handler mHandler = new Handler();

    @Override
    protected int getNonetContentLayoutId() {
        return R.layout.fragment_find_new;
    }

    @Override
    protected void onNetworkRecovered() {
        initTabs();
        requestTabConfig();
        setupPager();
    }

    @Override
    protected void onRetry(int id) {

    }

    @Override
    protected void initArguments(Bundle bundle) {

    }

    @Override
    protected void initView() {
        viewPager = findView(R.id.vp_tab_live);
        tabLayout = findView(R.id.tb_live_layout);
        shortVideoTabButton = findView(R.id.rl_btn_short_video);
        liveTabButton = findView(R.id.rl_btn_live);
        tabOneText = findView(R.id.tv_top_tab_one);
        tabTwoText = findView(R.id.tv_top_tab_two);
        tabOneContainer = findView(R.id.tab_pager_one);
        tabTwoContainer = findView(R.id.tab_pager_two);
        shortVideoTabButton.setOnClickListener(this);
        liveTabButton.setOnClickListener(this);
        loadingLayout = findView(R.id.rl_loading);
        portalView = findView(R.id.portal_view);
        portalView.setHideCallback(new VideoEmbedPortalView.HideListener() {
            @Override
            public void callback() {
                hideLoadingLayout();
            }
        });
    }

    /**
     * Every channel-config path ends here: applyChannelConfig for both a good and an empty
     * response, and onFailure. The portal is therefore started once per completed request, and
     * again after onPause or onInvisible destroyed it.
     */
    private void startPortal() {
        portalDestroyed = false;
        portalView.callOnFocus(true);
        // When the host activity's intent has extras, only scene, subscene and channel are added
        // to the returned Bundle. With no extras, a fresh Bundle also enables the in-view search
        // bar and sets both refer keys to 0.
        Bundle b = getActivity().getIntent().getExtras();
        if (b == null) {
            b = new Bundle();
            b.putBoolean("extra_key_enable_inview_searchbar", true);
            b.putInt("extra_key_scene", 8001);
            b.putInt("extra_key_subscene", 2);
            b.putInt("extra_key_refer_scene", 0);
            b.putInt("extra_key_refer_subscene", 0);
            b.putString("extra_key_channel", "video");
            portalView.manualStart(b);
        } else {
            b.putInt("extra_key_scene", 8001);
            b.putInt("extra_key_subscene", 2);
            b.putString("extra_key_channel", "video");
            portalView.manualStart(b);
        }
        portalView.callOnCreate();
    }

    /**
     * Repaints both buttons and shows the matching container, then reports the time elapsed since
     * startTime. currentTab still holds the previous tab here because onClick sets it after this
     * call. Example: startTime is 10000 and the second button is clicked at 14500 while on tab
     * one, so a duration of 4500 is reported and startTime becomes 14500.
     */
    private void switchTab(int position) {
        long currentTime = System.currentTimeMillis();
        if (position == TAB_ONE) {
            shortVideoTabButton.setBackgroundColor(getActivity().getResources().getColor(R.color.find_bg_one));
            liveTabButton.setBackgroundColor(getActivity().getResources().getColor(R.color.find_bg_two));
            tabOneText.setTextColor(getActivity().getResources().getColor(R.color.main));
            tabTwoText.setTextColor(getActivity().getResources().getColor(R.color.text_color_very_light));
            tabOneContainer.setVisibility(View.VISIBLE);
            tabTwoContainer.setVisibility(View.GONE);
            long duration = currentTime - startTime;
            statsReporter.recordPage(
                    PAGE_ID_SHORT_VIDEO,
                    NetworkUtils.isWiFiActive(getActivity()),
                    tabOneEnterTime,
                    duration,
                    PAGE_ID_LIVE);
            startTime = currentTime;
        } else {
            liveTabButton.setBackgroundColor(getActivity().getResources().getColor(R.color.find_bg_one));
            shortVideoTabButton.setBackgroundColor(getActivity().getResources().getColor(R.color.find_bg_two));
            tabTwoText.setTextColor(getActivity().getResources().getColor(R.color.main));
            tabOneText.setTextColor(getActivity().getResources().getColor(R.color.text_color_very_light));
            tabTwoContainer.setVisibility(View.VISIBLE);
            tabOneContainer.setVisibility(View.GONE);
            // A repeat tap on the already-selected second tab only stamps liveSwitchTime and
            // leaves the dwell clock running.
            if (currentTab == TAB_TWO) {
                liveSwitchTime = System.currentTimeMillis();
            } else {
                long duration = currentTime - startTime;
                statsReporter.recordPage(
                        PAGE_ID_LIVE,
                        NetworkUtils.isWiFiActive(getActivity()),
                        requestDuration,
                        duration,
                        PAGE_ID_SHORT_VIDEO);
                startTime = currentTime;
            }
        }
    }

    @Override
    protected void loadData() {
        // Registration lets onValue receive the integers that onClick and other observers post.
        ObjectNotifier.getInstance().register(this);
        statsReporter = new StatisticsHelper();
        requestStartTime = System.currentTimeMillis();
        initTabs();
        requestTabConfig();
        setupPager();
    }

    /**
     * Refills titles and pages in the same order, so positions 0, 1 and 2 pair HOT, TALENT and
     * VOICE. Each call creates fresh fragment instances, and setupPager then attaches a new
     * adapter.
     */
    private void initTabs() {
        if (tabTitles == null) {
            tabTitles = new ArrayList<>();
        } else {
            tabTitles.clear();
        }
        if (fragments == null) {
            fragments = new ArrayList<>();
        } else {
            fragments.clear();
        }

        tabTitles.add(HOT_TITLE);
        tabTitles.add(TALENT_TITLE);
        tabTitles.add(VOICE_TITLE);

        LiveListFragment hotFragment = LiveListFragment.newInstance(HOT_TITLE);
        fragments.add(hotFragment);
        LiveListFragment talentFragemnt = LiveListFragment.newInstance(TALENT_TITLE);
        fragments.add(talentFragemnt);
        LiveListFragment voiceFragment = LiveListFragment.newInstance(VOICE_TITLE);
        fragments.add(voiceFragment);
    }

    @Override
    protected View createTitleBarView() {
        return null;
    }

    public void requestTabConfig() {
        // Gets the shared client from the app instance on each call. The POST carries a newly
        // constructed ShortVideoTABParam, and the reply reaches this fragment's onSuccess or
        // onFailure under REQUEST_ID_SELECT_HOT_TOPIC.
        mLiteHttp = M9iApp.getInstance().getLiteHttp();

        RequestHelper.postWithHeaders(mLiteHttp, "https://www.video-service.example/jitvui/action/ShortVideoAction/selectShortVideo.action", new ShortVideoTABParam(), REQUEST_ID_SELECT_HOT_TOPIC, this);
    }

    /**
     * Chooses the channel JSON the portal reads. It uses the text built from tabInfos when the
     * list is non-empty and the builder returns non-empty text; otherwise it uses the fixed
     * fallback list. Example: a null tabInfos or an empty list goes straight to the fallback, and
     * a non-empty list that builds to an empty string falls back as well.
     */
    private void applyChannelConfig() {
        hideLoading();
        if (tabInfos != null && tabInfos.size() > 0) {
            String channelJson = ShortVideoChannels.buildChannelJson(tabInfos);
            if (!TextUtils.isEmpty(channelJson)) {
                PrefHelper.singleChannelListJson = channelJson;
                startPortal();
            } else {
                // Fixed fallback channel list. The identical literal appears in three places, so
                // editing one copy alone makes the fallback differ by path.
                PrefHelper.singleChannelListJson = "{\"channel_list\":[{\"name\":\"\u63a8\u8350\",\"id\":0,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"1\"},{\"name\":\"\u5a31\u4e50\",\"id\":1,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"9\"},{\"name\":\"\u751f\u6d3b\",\"id\":18,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"6\"},{\"name\":\"\u79d1\u6280\",\"id\":7,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"10\"},{\"name\":\"\u641e\u7b11\",\"id\":2,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"2\"},{\"name\":\"\u793e\u4f1a\",\"id\":3,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"4\"},{\"name\":\"\u97f3\u4e50\",\"id\":13,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"3\"},{\"name\":\"\u5f71\u89c6\",\"id\":8,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"5\"},{\"name\":\"\u519b\u4e8b\",\"id\":19,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"8\"}]}";
                startPortal();
            }
        } else {
            PrefHelper.singleChannelListJson = "{\"channel_list\":[{\"name\":\"\u63a8\u8350\",\"id\":0,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"1\"},{\"name\":\"\u5a31\u4e50\",\"id\":1,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"9\"},{\"name\":\"\u751f\u6d3b\",\"id\":18,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"6\"},{\"name\":\"\u79d1\u6280\",\"id\":7,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"10\"},{\"name\":\"\u641e\u7b11\",\"id\":2,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"2\"},{\"name\":\"\u793e\u4f1a\",\"id\":3,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"4\"},{\"name\":\"\u97f3\u4e50\",\"id\":13,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"3\"},{\"name\":\"\u5f71\u89c6\",\"id\":8,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"5\"},{\"name\":\"\u519b\u4e8b\",\"id\":19,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"8\"}]}";
            startPortal();
        }
    }

    @Override
    public void onSuccess(int requestId, String result) {
        if (requestId == REQUEST_ID_SELECT_HOT_TOPIC) {
            try {
                // A malformed body throws JsonSyntaxException before tabInfos is assigned. That
                // leaves the previous list in place for applyChannelConfig to use.
                ShortVideoTabModel shortVideoTabModel = GsonUtil.fromJson(result, ShortVideoTabModel.class);
                if (shortVideoTabModel != null) {
                    tabInfos = shortVideoTabModel.getResult();
                    // A non-empty result records its arrival time and first entry. Every outcome,
                    // including a null model, an empty list or a parse exception, applies the
                    // channel config below.
                    if (null != tabInfos && tabInfos.size() > 0) {
                        tabInfoReceivedTime = System.currentTimeMillis();
                        firstTabInfo = tabInfos.get(0);
                    }
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            applyChannelConfig();
        }
        // Runs for every callback id, including ones that do not match. It is measured from
        // requestStartTime, which only loadData sets.
        requestDuration = System.currentTimeMillis() - requestStartTime;
    }

    @Override
    public void onFailure(int i, com.b.a.d.c_2 httpError, int errorCode) {
        PrefHelper.singleChannelListJson = "{\"channel_list\":[{\"name\":\"\u63a8\u8350\",\"id\":0,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"1\"},{\"name\":\"\u5a31\u4e50\",\"id\":1,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"9\"},{\"name\":\"\u751f\u6d3b\",\"id\":18,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"6\"},{\"name\":\"\u79d1\u6280\",\"id\":7,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"10\"},{\"name\":\"\u641e\u7b11\",\"id\":2,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"2\"},{\"name\":\"\u793e\u4f1a\",\"id\":3,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"4\"},{\"name\":\"\u97f3\u4e50\",\"id\":13,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"3\"},{\"name\":\"\u5f71\u89c6\",\"id\":8,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"5\"},{\"name\":\"\u519b\u4e8b\",\"id\":19,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"8\"}]}";
        startPortal();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_btn_short_video:
                ObjectNotifier.getInstance().notifyObservers(2);
                switchTab(TAB_ONE);
                currentTab = TAB_ONE;
                break;
            case R.id.rl_btn_live:
                ObjectNotifier.getInstance().notifyObservers(1);
                switchTab(TAB_TWO);
                currentTab = TAB_TWO;
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Serves pages from the outer fields on every call, so its items follow whatever initTabs last
     * stored. getCount uses tabTitles, which must stay the same length as fragments.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }

    private void setupPager() {
        // Each call installs a new adapter in place of the old one. The offscreen limit of 4
        // exceeds the three pages, so all of them stay alive once created, and setupWithViewPager
        // builds its tabs from getPageTitle.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    @Override
    public void onDestroy() {
        Log.i(SDK_LOG_TAG, "onDestroy");
        // portalView is null until initView assigns it.
        if (portalView != null) {
            portalView.callOnDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Log.i(SDK_LOG_TAG, "onResume");
        super.onResume();
        startTime = System.currentTimeMillis();
        if (portalDestroyed && currentTab == TAB_ONE) {
            startPortal();
        }
    }

    @Override
    public void onPause() {
        Log.i(SDK_LOG_TAG, "onPause");
        if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            portalView.callOnPause();
        } else {
            portalView.callOnDestroy();
            portalDestroyed = true;
        }
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isUserVisible = getUserVisibleHint();
        if (isUserVisible) {
            startTime = System.currentTimeMillis();
            onVisible();
        } else {
            onInvisible();
        }
    }

    private void onVisible() {
        // Rebuilds the portal only when it was destroyed. The activity check covers a hint that
        // arrives while the fragment is detached.
        Log.i(SDK_LOG_TAG, "onVisible");
        if (portalDestroyed && getActivity() != null) {
            startPortal();
        }
    }

    private void onInvisible() {
        // Follows the same landscape rule as onPause, with null checks so it can run before the
        // view or the activity exists.
        Log.i(SDK_LOG_TAG, "onInvisible");
        if (portalView != null) {
            if (getActivity() != null && getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                portalView.callOnPause();
            } else {
                portalView.callOnDestroy();
                portalDestroyed = true;
            }
        }
    }

    @Override
    public void onValue(Object value) {
        Log.i(LOG_TAG, "" + (int) value);
        final int cvR = (int) value;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cvR == 2) {
                    onVisible();
                } else if (cvR == 1) {
                    onInvisible();
                } else if (cvR == 3) {

                } else if (cvR == 4) {

                } else if (cvR == 5) {

                }
            }
        });
    }

    /**
     * Called from the portal's hide callback set in initView.
     */
    private void hideLoadingLayout() {
        loadingLayout.setVisibility(View.GONE);
    }
}
