/*
 * Builds a channel-tabbed short-video portal inside a supplied container: a ScrollTitle tab strip
 * above a ViewPager whose pages come from PortalPagerAdapter, one per cached ChannelBean. The
 * constructor fills tabs and pages from the channel cache, then asks ChannelStatusManager for
 * fresh channels and queries policy. Tab clicks, pager scroll callbacks and the public select/jump
 * methods all keep the pager position, the tab focus and red dots in step over the shared channels
 * list. Theme and title-height methods restyle the surrounding layout.
 */
package com.qihoo360.videosdk.page.portal;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.qihoo360.videosdk.VideoSDK;
import com.qihoo360.videosdk.VideoSdkResources;
import com.qihoo360.videosdk.helper.IMediaHelper;
import com.qihoo360.videosdk.control.policy.PolicyConfig;
import com.qihoo360.videosdk.control.channel.ChannelStatusManager;
import com.qihoo360.videosdk.control.display.ThemeManager;
import com.qihoo360.videosdk.export.support.SceneCommData;
import com.qihoo360.videosdk.format.DisplayUtils;
import com.qihoo360.videosdk.page.adapter.PortalPagerAdapter;
import com.qihoo360.videosdk.page.scene.PageEventHub;
import com.qihoo360.videosdk.scene.ActionReporter;
import com.qihoo360.videosdk.template.BaseTemplate;
import com.qihoo360.videosdk.data.template.parser.bean.ChannelBean;
import com.qihoo360.videosdk.scene.template.parser.channel.ChannelInfo;
import com.qihoo360.videosdk.ui.common.ScrollTitle;
import com.qihoo360.videosdk.view.impl.ContainerNews9;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页短视频页面的UI控制器，<br>
 * 单个频道页面由{@link PortalSingleView2}负责，本类负责集合多个频道页面，以及提供对外接口<br>
 */
public class VideoPortalViewHelper implements ViewPager.OnPageChangeListener, ScrollTitle.OnTitleItemClickListener {
    private static final boolean debug = VideoSDK.isDebug();
    public Callback callback;
    private final SceneCommData sceneComm;
    private final ViewGroup container;
    private ViewGroup nightOverlay;
    private List<ChannelBean> channels;
    private View titleDivider;
    private RelativeLayout portalLayout;

    private ScrollTitle scrollTitle;
    private RelativeLayout titleLayout;
    private HorizontalScrollView titleScrollView;
    private ViewPager viewPager;
    private PortalPagerAdapter adapter;
    private final Context context;
    private String pendingChannelId;
    private List<BaseTemplate> pendingItems;
    /**
     * Last page the pager settled on, as seen by onPageScrolled; starting at -1 makes the first
     * settle on page 0 count as a change.
     */
    private int currentPosition = -1;

    /**
     * Created on the constructing thread, so the delayed callback in notifyPagesLoaded runs on
     * that thread's looper.
     */
    private Handler mHandler = new Handler();

    /**
     * 绑定短视频视图到container。
     *
     * @param rlContainer
     * @param sceneComm   场景参数
     */
    public VideoPortalViewHelper(ViewGroup rlContainer, SceneCommData sceneComm) {
        this.container = rlContainer;
        this.context = container.getContext();
        this.sceneComm = sceneComm;
        //从本地缓存获取频道数据，后续在请求最新一次channel数据。
        channels = ChannelStatusManager.getCachedChannels(context);
        initViews();
        notifyPagesLoaded();

        ChannelStatusManager.requestChannels();
        //请求策略内容
        PolicyConfig.queryPolicyNow();
    }

    /**
     * 初始化 view以及 pager 适配器
     */
    private void initViews() {
        portalLayout = (RelativeLayout) container.findViewById(VideoSdkResources.id.rl_portal);
        nightOverlay = (ViewGroup) container.findViewById(VideoSdkResources.id.rl_night_overlay);
        titleLayout = (RelativeLayout) container.findViewById(VideoSdkResources.id.rl_title);
        titleScrollView = (HorizontalScrollView) container
                .findViewById(VideoSdkResources.id.news_sv_title);
        titleDivider = container
                .findViewById(VideoSdkResources.id.v_title_divider);
        viewPager = (ViewPager) container.findViewById(VideoSdkResources.id.news_vp);
        viewPager.addOnPageChangeListener(this);
        adapter = new PortalPagerAdapter(context, sceneComm);

        scrollTitle = (ScrollTitle) container.findViewById(VideoSdkResources.id.news_ll_title);
        //初始化title
        scrollTitle.setData(buildTitles(channels));
        scrollTitle.setFocusPostion(0);
        scrollTitle.setTheme(ThemeManager.getSceneTheme(sceneComm.scene, sceneComm.subscene));
        scrollTitle.refresh();
        viewPager.setAdapter(adapter);
        scrollTitle.setOnTitleItemClickListener(this);
    }

    /**
     * Maps each channel to its ChannelInfo in list order, so tab index i and pager page i always
     * refer to channels.get(i).
     */
    private List<ChannelInfo> buildTitles(List<ChannelBean> channels) {
        List<ChannelInfo> titlesList = new ArrayList<ChannelInfo>();
        for (ChannelBean channelBean : channels) {
            titlesList.add(channelBean.channelInfo);
        }
        return titlesList;

    }

    @Override
    public void onTitleClick(View view) {
        // Each tab view carries its index as an Integer tag; it is unboxed for the comparison with
        // the current pager item.
        Integer position = (Integer) view.getTag();
        if (position == viewPager.getCurrentItem()) {
            // click at selected tab
            scrollToTop(true);
        } else {
            viewPager.setCurrentItem(position,
                    false);
            scrollTitle.selectItem(position);
        }
        // The same "refresh_channel" event is reported whether the tab was re-clicked or newly
        // selected, e.g. "&channel=funny&channel_id=12".
        String itemId = "&channel=" + channels.get(position).channelInfo.key + "&channel_id=" + channels.get(position).id;
        ActionReporter.report(context, sceneComm, "refresh_channel", itemId);
    }

    private void notifyPagesLoaded() {

        this.adapter.setChannels(channels);
        adapter.notifyDataSetChanged();
        Log.i("findpager", "短视频加载完成");
        // The callback field is read when the runnable fires, not when it is posted, so a listener
        // set through setOnHideListener within one second of construction is still called.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.callback();
                }
            }
        }, 1000);
    }

    public void setOnHideListener(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void callback();
    }

    public boolean selectChannel(String channelId) {
        // Checked first so that channels.get on the current item is never called on an empty list.
        if (channels.isEmpty()) {
            return false;
        }
        ChannelBean channel = channels.get(viewPager.getCurrentItem());

        // If the pager already shows the requested key, nothing is reloaded and true is returned;
        // an empty channelId always falls through to reloadAndJump.
        if (!TextUtils.isEmpty(channelId) && channel != null && !TextUtils.isEmpty(channel.channelInfo.key)
                && channelId.equals(channel.channelInfo.key)) {// do nothing
            return true;
        } else {
            return reloadAndJump(channelId);
        }
    }

    /**
     * 重新加载频道并切换到指定的频道，找不到时切换到第一个；没有频道时返回false
     */
    private boolean reloadAndJump(String channelKey) {
        // Re-reads the cache and sets the adapter on the pager again, so pages are rebuilt from
        // the latest channel list before jumping.
        channels = ChannelStatusManager.getCachedChannels(context);

        adapter.setChannels(channels);

        viewPager.setAdapter(adapter);
        if (channels != null && channels.size() > 0) {
            // Defaults to 0, so an empty or unmatched key lands on the first channel. Example:
            // keys [recommend, funny, imedia] with "imedia" gives index 2.
            int index = 0;
            if (!TextUtils.isEmpty(channelKey)) {
                for (int i = 0; i < channels.size(); i++) {
                    if (channelKey.equals(channels.get(i).channelInfo.key)) {
                        index = i;
                        break;
                    }
                }
            }
            if (debug) {
                Log.d("VideoPortalViewHelper", "jump to " + channels.get(index).channelInfo.name + " success");
            }
            // Jumps without animation, then rebuilds the tabs from the same list so tab focus
            // matches the new page index.
            this.viewPager.setCurrentItem(index, false);

            scrollTitle.setData(buildTitles(channels));
            scrollTitle.setFocusPostion(index);
            scrollTitle.refresh();

            if (scrollTitle.hasRedDot(index)) {
                scrollTitle.clearRedDot(index);
            }
            ChannelStatusManager.onChannelChanged(channels.get(index));
            //如果切到的是imedia的channel，通知IMediaHelper
            if ("imedia".equals(channelKey) && index != 0) {
                IMediaHelper.setActive(context, true);
            }
            return true;
        }
        return false;
    }


    public boolean switchChannel(String channelId) {
        return selectChannel(channelId);
    }

    /**
     * The result of reloadAndJump is ignored; success depends on whether the last settled position
     * equals the pager's current item.
     */
    public boolean jumpAndRefresh(String channelId) {
        reloadAndJump(channelId);
        // A mismatch means the pager has not yet settled on the target page, so false is returned
        // and no show is scheduled.
        if (currentPosition != viewPager.getCurrentItem()) {
            return false;
        } else {
            // After a 600 ms delay the page view for the current item is fetched again and shown
            // only if it is a PortalSingleView2.
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewGroup currentview = adapter.getPageView(viewPager
                            .getCurrentItem());
                    PortalSingleView2 view = null;
                    if (currentview instanceof PortalSingleView2) {
                        view = (PortalSingleView2) currentview;
                    }
                    if (view != null) {
                        view.show();
                    }
                }
            }, 600);
            return true;
        }
    }

    /**
     * With flag true the shared player is paused and the current page refreshed; with flag false
     * the page only scrolls to its top.
     */
    public void scrollToTop(boolean flag) {
        try {
            if (flag && ContainerNews9.VIDEOPLAYER != null) {
                ContainerNews9.VIDEOPLAYER.pause();
            }
        } catch (Throwable e) {
        }

        ViewGroup currentview = adapter.getPageView(viewPager.getCurrentItem());
        PortalSingleView2 view = null;
        if (currentview instanceof PortalSingleView2) {
            view = (PortalSingleView2) currentview;
        }
        if (view != null) {
            if (flag) {
                view.refresh();
            } else {
                view.scrollToTop();
            }
        }
    }

    /**
     * channelId is not used; this always acts on the currently shown page.
     */
    public void scrollChannelToTop(String channelId, boolean flag) {
        scrollToTop(flag);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // Forwarded on every scroll frame so the tab indicator follows the finger.
        scrollTitle.onPageScrolled(position, positionOffset, positionOffsetPixels);
        if (debug) {
            Log.d("VideoPortalViewHelper", "pagescroll position = " + position + ",positionOffsetPixels" + positionOffsetPixels);
        }

        // Zero pixel offset means the pager rests exactly on position; the currentPosition guard
        // makes the work below run once per settled page instead of on every callback.
        if (positionOffsetPixels == 0 && position != currentPosition) {
            currentPosition = position;
            updateCurrentPage();

            if (debug) {
                Log.d("VideoPortalViewHelper", "hit position = " + position);
            }
            // Exceptions from the lookup or event dispatch are swallowed so pending items below
            // are still handled.
            try {
                ChannelBean channel = channels.get(position);
                PageEventHub.onChannelSelected(sceneComm.scene, sceneComm.subscene, position, buildChannelKey(channel.channelInfo.key, channel.id));
            } catch (Exception e) {
            }

            //如果有 pending要处理的 key,我们在此处更新
            if (channels.get(position).channelInfo.key.equals(pendingChannelId)) {
                if (pendingItems != null && pendingItems.size() > 0) {
                    // The items are copied into a new list before pendingItems is cleared, so the
                    // page receives its own list rather than the one being emptied.
                    ArrayList<BaseTemplate> templates = new ArrayList<BaseTemplate>();
                    templates.addAll(pendingItems);
                    ViewGroup currentview = adapter.getPageView(viewPager.getCurrentItem());
                    if (currentview instanceof PortalSingleView2) {
                        ((PortalSingleView2) currentview).updateItems(templates);
                    }
                    pendingItems.clear();
                    pendingItems = null;
                }
            }
        }
    }

    /**
     * Joins key and id with an underscore, e.g. "funny" and 12 give "funny_12".
     */
    private String buildChannelKey(String key, int id) {
        return key + "_" + id;
    }


    @Override
    public void onPageSelected(int position) {
        if (debug) {
            Log.d("VideoPortalViewHelper", "pageSelected position =" + position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (debug) {
            Log.d("VideoPortalViewHelper", "state=" + state);
        }
        // State 0 is ViewPager's idle state; once scrolling stops the tab focus and selection are
        // set to the final page.
        if (state == 0) {
            scrollTitle.setFocusPostion(viewPager.getCurrentItem());
            scrollTitle.selectItem(viewPager.getCurrentItem());
        }
    }

    /**
     * 当页面完全滚动完成后，检查红点是否要消除。
     */
    private void updateCurrentPage() {
        //检查红点
        if (scrollTitle.hasRedDot(viewPager.getCurrentItem())) {
            ChannelBean channelBean = channels.get(viewPager.getCurrentItem());
            if (channelBean != null && "imedia".equals(channelBean.channelInfo.key)) {
                IMediaHelper.setActive(context, true);
            }
            scrollTitle.clearRedDot(viewPager.getCurrentItem());
            ChannelStatusManager.onChannelChanged(channels.get(viewPager.getCurrentItem()));
        }
    }

    /**
     * Differs from applyTitleTheme only in which ScrollTitle method receives the theme id.
     */
    public void applyTheme(int themeId) {
        applyThemeResources(themeId);
        scrollTitle.setTheme(themeId);
    }

    public void applyTitleTheme(int themeId) {
        applyThemeResources(themeId);
        scrollTitle.applyTheme(themeId);
    }

    /**
     * 应用会部分不在title上的主题，例如colum editor, add,nightmode,title divider
     */
    private void applyThemeResources(int themeId) {
        // -1 means no theme, and the backgrounds and overlay are left unchanged.
        if (themeId != -1) {
            TypedArray title_theme = null;
            // If the theme array cannot be obtained, title_theme stays null and no colors or
            // overlay changes are applied.
            try {
                title_theme = context.getResources().obtainTypedArray(themeId);
            } catch (Exception e) {
                if (debug) {
                    e.printStackTrace();
                }
            }

            if (title_theme != null) {
                // Falls back to the hard-coded colors when the theme array lacks these attributes.
                int portalBgColor = title_theme.getColor(VideoSdkResources.styleable.NewsSDKTheme_newssdk_portal_bg_color, 0xfff5f5f5);
                title_theme.getDrawable(VideoSdkResources.styleable.NewsSDKTheme_newssdk_title_edit_bg);
                title_theme.getDrawable(VideoSdkResources.styleable.NewsSDKTheme_newssdk_title_edit_add_img);
                int titleDividerColor = title_theme.getColor(
                        VideoSdkResources.styleable.NewsSDKTheme_newssdk_title_divider_color, 0xffe8e8e8);
                title_theme.getColor(VideoSdkResources.styleable.NewsSDKTheme_newssdk_title_bg_color, 0xfff5f5f5);

                // The array is recycled before the colors read from it are applied to views.
                title_theme.recycle();
                titleDivider.setBackgroundColor(titleDividerColor);
                portalLayout.setBackgroundColor(portalBgColor);
                // The overlay is shown only for the night theme array and hidden for every other
                // valid theme.
                if (themeId == VideoSdkResources.array.NightTheme) {
                    nightOverlay.setVisibility(View.VISIBLE);
                } else {
                    nightOverlay.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setTitleHeight(int titlePercent) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
        // Scales the 36 dp base height by titlePercent with integer math, e.g. 72 px at density 2
        // and 50 percent gives 72 * 50 / 100 = 36 px; 0 percent collapses the title.
        layoutParams.height = DisplayUtils.dpToPx(context, 36.0F) * titlePercent / 100;
        if (debug) {
            Log.d("VideoPortalViewHelper", "height=" + layoutParams.height);
        }
        titleLayout.requestLayout();
    }
}
