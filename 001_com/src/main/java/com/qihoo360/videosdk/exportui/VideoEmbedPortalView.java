/*
 * Embeds a video portal page in a vertical LinearLayout, configured either from XML attributes in
 * the three-argument constructor or from a Bundle passed to manualStart. Both paths fill the
 * shared SceneCommData and write per-scene theme and playback flags into ThemeManager and
 * PlaybackRules, keyed by scene and subscene. startInner then registers the view, inflates the
 * layout and builds the VideoPortalViewHelper that most later calls delegate to. Host lifecycle
 * calls update lifecycleState and focusState and are forwarded to PageLifecycleDispatcher, while a
 * LoopHandler ticks every ten seconds to dispatch timers and report the scene. portalPresenter
 * exists only after startInner has run, so the delegating methods must be called after a start.
 */
package com.qihoo360.videosdk.exportui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.qihoo360.videosdk.VideoSDK;
import com.qihoo360.videosdk.VideoSdkResources;
import com.qihoo360.videosdk.control.PlaybackRules;
import com.qihoo360.videosdk.control.SceneReporter;
import com.qihoo360.videosdk.control.display.PageCallback;
import com.qihoo360.videosdk.control.display.ThemeManager;
import com.qihoo360.videosdk.export.support.LifeCycleInterface;
import com.qihoo360.videosdk.export.support.NewsExportArgsUtil;
import com.qihoo360.videosdk.export.support.SceneCommData;
import com.qihoo360.videosdk.export.support.StartInterface;
import com.qihoo360.videosdk.page.portal.VideoPortalViewHelper;
import com.qihoo360.videosdk.page.scene.PageSceneRegistry;
import com.qihoo360.videosdk.page.scene.PageLifecycleDispatcher;
import com.qihoo360.videosdk.page.scene.PortalViewActions;

import java.lang.ref.WeakReference;
import java.util.List;

public class VideoEmbedPortalView extends LinearLayout implements PageCallback, LifeCycleInterface,
        StartInterface, PortalViewActions {

    /**
     * Read once when the class loads and used only to gate debug logging.
     */
    private static final boolean debugEnabled = VideoSDK.isDebug();
    /**
     * Kept per instance. The constructors and manualStart set it, and startInner reads this
     * view's value.
     */
    private int sceneTitlePos;
    /**
     * Kept per instance like sceneTitlePos. It holds the theme resolved by ThemeManager, not
     * the raw attribute.
     */
    private int sceneTheme;
    /**
     * Assigned only in startInner and null until then.
     */
    private VideoPortalViewHelper portalPresenter;

    /**
     * Holds the view through a WeakReference, so queued messages do not keep it reachable; once
     * the view is collected, messages are dropped.
     */
    static class LoopHandler extends Handler {

        /**
         * Milliseconds between timer ticks.
         */
        public static final int LOOP_CHECK_TIME = 10000; //10s
        public static final int MSG_ON_TIMER = 0;
        public static final int MSG_CHECK_MEDIA_UPDATE = 2;

        private final WeakReference<VideoEmbedPortalView> viewRef;

        public LoopHandler(VideoEmbedPortalView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // When the view is gone, no new timer message is posted, so the loop ends here.
            VideoEmbedPortalView view = viewRef.get();
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ON_TIMER:
                    // Clearing pending timer messages before rescheduling keeps at most one tick
                    // queued, even if extra MSG_ON_TIMER messages were posted.
                    removeMessages(MSG_ON_TIMER);
                    view.onTimer();
                    sendEmptyMessageDelayed(MSG_ON_TIMER, LOOP_CHECK_TIME);
                    break;
                case MSG_CHECK_MEDIA_UPDATE:
                    view.handleMediaUpdate(msg);
                default:
                    break;
            }
        }
    }

    /**
     * Built during field initialisation, so the Handler binds to the Looper of the thread that
     * constructs the view.
     */
    private final LoopHandler loopHandler = new LoopHandler(this);
    /**
     * Makes startInner run its setup only once per instance.
     */
    private boolean started;
    /**
     * Set only by the attribute constructor when scene is positive; it lets onAttachedToWindow
     * start the view and makes manualStart return early.
     */
    private boolean argsApplied;
    private final SceneCommData sceneArgs = new SceneCommData();
    /**
     * 0 before any lifecycle call, 1 after create or new intent, 2 paused, 3 resumed, 4 destroyed;
     * onTimer skips reporting in states 2 and 4.
     */
    private int lifecycleState;
    /**
     * 0 while focused or never told, 1 after losing focus.
     */
    private int focusState;
    /**
     * The default channel that the addOnTop overloads pass to addOnChannelTop.
     */
    private String channel;

    /**
     * Kept per view, so each instance counts its own ticks.
     */
    private int timerTickCount = 0;
    /**
     * Read each time the helper's hide callback fires, so a later setHideCallback still takes
     * effect.
     */
    public HideListener mHideListener;

    /**
     * Sets no scene arguments and leaves argsApplied false, so attaching to a window does not
     * start this view; manualStart must supply the arguments.
     */
    public VideoEmbedPortalView(Context context) {
        super(context);
        started = false;
        argsApplied = false;
        lifecycleState = 0;
        focusState = 0;
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Reads the scene attributes, with title position 100, theme -1 and pull-to-refresh on by
     * default.
     */
    public VideoEmbedPortalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        started = false;
        argsApplied = false;
        lifecycleState = 0;
        focusState = 0;

        setOrientation(LinearLayout.VERTICAL);

        // All attributes are read into locals before recycle releases the TypedArray.
        TypedArray ta = context.obtainStyledAttributes(attrs, VideoSdkResources.styleable.NewsSDKAttr);
        int scene = ta.getInteger(VideoSdkResources.styleable.NewsSDKAttr_newssdk_scene, 0);
        int subscene = ta.getInteger(VideoSdkResources.styleable.NewsSDKAttr_newssdk_subscene, 0);
        String channel = ta.getString(VideoSdkResources.styleable.NewsSDKAttr_newssdk_channel);
        int referScene = ta.getInteger(VideoSdkResources.styleable.NewsSDKAttr_newssdk_refer_scene, 0);
        int referSubscene = ta.getInteger(VideoSdkResources.styleable.NewsSDKAttr_newssdk_refer_subscene, 0);
        // These locals hide the fields of the same name, hence the this-qualified writes
        // below.
        int sceneTitlePos = ta.getInteger(VideoSdkResources.styleable.NewsSDKAttr_newssdk_scene_title_pos, 100);
        int sceneTheme = ta.getInt(VideoSdkResources.styleable.NewsSDKAttr_newssdk_scene_theme, -1);
        boolean enablePullToRefresh = ta.getBoolean(VideoSdkResources.styleable.NewsSDKAttr_newssdk_enable_pull_to_refresh, true);
        boolean enableInviewSearchbar = ta.getBoolean(VideoSdkResources.styleable.NewsSDKAttr_newssdk_enable_inview_searchbar, false);
        boolean forceHideIgnoreButton = ta.getBoolean(VideoSdkResources.styleable.NewsSDKAttr_newssdk_force_hide_ignore_button, false);
        boolean forceJumpVideoDetail = ta.getBoolean(VideoSdkResources.styleable.NewsSDKAttr_newssdk_force_jump_video_detail, false);
        boolean forceShowOnTop = ta.getBoolean(VideoSdkResources.styleable.NewsSDKAttr_newssdk_force_show_on_top, false);
        boolean forceShowFullscreen = ta.getBoolean(VideoSdkResources.styleable.NewsSDKAttr_newssdk_force_show_fullscreen, false);
        boolean enableNoImageMode = ta.getBoolean(VideoSdkResources.styleable.NewsSDKAttr_newssdk_enable_no_image_mode, false);
        int customViewWidth = ta.getInteger(VideoSdkResources.styleable.NewsSDKAttr_newssdk_custom_view_width, 0);
        boolean forceIgnorePadding = ta.getBoolean(VideoSdkResources.styleable.NewsSDKAttr_newssdk_force_ignore_padding, false);
        String stype = ta.getString(VideoSdkResources.styleable.NewsSDKAttr_newssdk_custom_stype);
        ta.recycle();

        // A missing or non-positive scene returns before anything is stored, leaving argsApplied
        // false; for example an unset newssdk_scene reads as 0, so the view waits for manualStart.
        if (scene <= 0) {
            return;
        }

        sceneArgs.scene = scene;
        sceneArgs.subscene = subscene;
        sceneArgs.referScene = referScene;
        sceneArgs.referSubscene = referSubscene;
        sceneArgs.enablePullToRefresh = enablePullToRefresh;
        sceneArgs.enableInviewSearchbar = enableInviewSearchbar;
        sceneArgs.customViewWidth = customViewWidth;
        sceneArgs.forceIgnorePadding = forceIgnorePadding;
        // A null or empty stype falls back to "portal".
        if (TextUtils.isEmpty(stype)) {
            sceneArgs.stype = "portal";
        } else {
            sceneArgs.stype = stype;
        }
        this.channel = channel;
        this.sceneTitlePos = sceneTitlePos;
        // The id is stored before it is read back, so getSceneTheme sees this scene's value.
        ThemeManager.setSceneThemeId(sceneArgs.scene, sceneArgs.subscene, sceneTheme);
        this.sceneTheme = ThemeManager.getSceneTheme(sceneArgs.scene, sceneArgs.subscene);
        // These flags are keyed by scene and subscene, so every view sharing that pair shares
        // them.
        PlaybackRules.setForceHideIgnoreButton(sceneArgs.scene, sceneArgs.subscene, forceHideIgnoreButton);
        PlaybackRules.setForceJumpVideoDetail(sceneArgs.scene, sceneArgs.subscene, forceJumpVideoDetail);
        PlaybackRules.setForceShowOnTop(sceneArgs.scene, sceneArgs.subscene, forceShowOnTop);
        PlaybackRules.setForceShowFullscreen(sceneArgs.scene, sceneArgs.subscene, forceShowFullscreen);
        PlaybackRules.setEnableNoImageMode(sceneArgs.scene, sceneArgs.subscene, enableNoImageMode);
        // Reached only after every argument has been stored.
        argsApplied = true;
    }

    /**
     * Passes defStyleAttr 0, so views inflated from XML still go through the attribute parsing
     * above.
     */
    public VideoEmbedPortalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Only views whose constructor applied attributes start automatically on attach.
        if (argsApplied) {
            startInner();
        }
    }

    /**
     * Runs its setup once and only for a positive scene. The layout is inflated into this view
     * before the helper is built with this view, and title height and theme are applied only after
     * the helper exists.
     */
    private void startInner() {
        if (debugEnabled) {
            Log.d("VideoEmbedPortalView", "innerStart");
        }

        if (started || sceneArgs.scene <= 0) {
            return;
        }

        started = true;

        // The first tick arrives ten seconds after start, not immediately.
        loopHandler.sendEmptyMessageDelayed(LoopHandler.MSG_ON_TIMER, LoopHandler.LOOP_CHECK_TIME);
        // Registration uses the current scene and subscene, so they must be final before this
        // point.
        PageSceneRegistry.register(sceneArgs.scene, sceneArgs.subscene, this);
        ThemeManager.registerSceneThemeChange(sceneArgs.scene, sceneArgs.subscene, this);
        inflate(getContext(), VideoSdkResources.layout.videosdk_page_news_portal_view, this);
        portalPresenter = new VideoPortalViewHelper(this, sceneArgs);
        // The anonymous callback checks mHideListener on every call, so a null listener is simply
        // skipped.
        portalPresenter.setOnHideListener(new VideoPortalViewHelper.Callback() {
            @Override
            public void callback() {
                if(mHideListener != null) {
                    mHideListener.callback();
                }
            }
        });
        // Uses this view's value, written by its constructor or manualStart call.
        portalPresenter.setTitleHeight(sceneTitlePos);
        setOrientation(LinearLayout.VERTICAL);
        initTheme(sceneTheme);
    }

    public void setHideCallback(HideListener callback) {
        mHideListener = callback;
    }

    /**
     * Always answers false for any channel.
     */
    public boolean canJumpToChannel(String channel) {
        if (debugEnabled) {
            Log.d("VideoEmbedPortalView", "canJumpToChannel channel:" + channel);
        }
        return false;
    }

    public void jumpToTop(boolean needRefresh) {
        if (debugEnabled) {
            Log.d("VideoEmbedPortalView", "jumpToTop needRefresh:" + needRefresh);
        }
        // Needs portalPresenter, so it works only after a start.
        portalPresenter.scrollToTop(needRefresh);
    }

    public void jumpToChannelTop(String channel, boolean needRefresh) {
        if (debugEnabled) {
            Log.d("VideoEmbedPortalView", "jumpToChannelTop channel:" + channel + " needRefresh:" + needRefresh);
        }
        // needRefresh is only logged; the helper receives just the channel.
        portalPresenter.switchChannel(channel);
    }

    @Override
    public void manualStart(Bundle args) {
        if (debugEnabled) {
            Log.d("VideoEmbedPortalView", "manualStart");
        }

        if (argsApplied) {
            return;
        }
        sceneArgs.scene = NewsExportArgsUtil.fetchScene(args);
        sceneArgs.subscene = NewsExportArgsUtil.fetchSubscene(args);
        sceneArgs.referScene = NewsExportArgsUtil.fetchReferScene(args);
        sceneArgs.referSubscene = NewsExportArgsUtil.fetchReferSubscene(args);
        sceneArgs.enablePullToRefresh = NewsExportArgsUtil.fetchEnablePullToRefresh(args);
        sceneArgs.enableInviewSearchbar = NewsExportArgsUtil.fetchEnableInviewSearchbar(args);
        sceneArgs.customViewWidth = NewsExportArgsUtil.fetchCustomViewWidth(args);
        sceneArgs.forceIgnorePadding = NewsExportArgsUtil.fetchForceIgnorePadding(args);
        String stype = NewsExportArgsUtil.fetchCustomStype(args);
        if (TextUtils.isEmpty(stype)) {
            sceneArgs.stype = "portal";
        } else {
            sceneArgs.stype = stype;
        }
        this.channel  = NewsExportArgsUtil.fetchChannel(args);
        // Logged at info level whether or not debug is enabled.
        Log.i("VideoData", "channel:" + this.channel);
        // Writes this instance's field.
        sceneTitlePos = NewsExportArgsUtil.fetchSceneTitlePos(args);
        // Local value; the field sceneTheme is set from ThemeManager's resolved theme below.
        int sceneTheme = NewsExportArgsUtil.fetchSceneTheme(args);

        ThemeManager.setSceneThemeId(sceneArgs.scene, sceneArgs.subscene, sceneTheme);
        this.sceneTheme = ThemeManager.getSceneTheme(sceneArgs.scene, sceneArgs.subscene);

        boolean forceHideIgnoreButton = NewsExportArgsUtil.fetchForceHideIgnoreButton(args);
        PlaybackRules.setForceHideIgnoreButton(sceneArgs.scene, sceneArgs.subscene, forceHideIgnoreButton);
        boolean forceJumpVideoDetail = NewsExportArgsUtil.fetchForceJumpVideoDetail(args);
        PlaybackRules.setForceJumpVideoDetail(sceneArgs.scene, sceneArgs.subscene, forceJumpVideoDetail);
        boolean forceShowOnTop = NewsExportArgsUtil.fetchForceShowOnTop(args);
        PlaybackRules.setForceShowOnTop(sceneArgs.scene, sceneArgs.subscene, forceShowOnTop);
        boolean forceShowFullscreen = NewsExportArgsUtil.fetchForceShowFullscreen(args);
        PlaybackRules.setForceShowFullscreen(sceneArgs.scene, sceneArgs.subscene, forceShowFullscreen);
        boolean enableNoImageMode = NewsExportArgsUtil.fetchEnableNoImageMode(args);
        PlaybackRules.setEnableNoImageMode(sceneArgs.scene, sceneArgs.subscene, enableNoImageMode);

        // Started before addOnChannelTop, so portalPresenter exists when the initial template list
        // is handed on.
        startInner();
        String templateList = NewsExportArgsUtil.fetchInitialTemplateList(args);
        addOnChannelTop(channel, templateList);
    }

    @Override
    public void addOnTop(String templateList) {
        // Uses the channel stored by the constructor or manualStart, which may be null.
        addOnChannelTop(channel, templateList);
    }

    @Override
    public void addOnTop(Bundle args) {
        String templateList = NewsExportArgsUtil.fetchInitialTemplateList(args);
        addOnTop(templateList);
    }

    @Override
    public void addOnChannelTop(String channel, String templateList) {

    }

    @Override
    public void addOnChannelTop(String channel, Bundle args) {
        String templateList = NewsExportArgsUtil.fetchInitialTemplateList(args);
        addOnChannelTop(channel, templateList);
    }

    @Override
    public List<String> getViewDatas() {

        if (debugEnabled) {
            Log.d("VideoEmbedPortalView", "getViewDatas");
        }

        return null;
    }

    @Override
    public void callOnCreate() {
        if (debugEnabled) {
            Log.d("VideoEmbedPortalView", "callOnCreate");
        }
        // Create and new intent both map to state 1.
        lifecycleState = 1;
    }

    @Override
    public void callOnNewIntent() {
        if (debugEnabled) {
            Log.d("VideoEmbedPortalView", "callOnNewIntent");
        }
        lifecycleState = 1;
    }

    @Override
    public void callOnDestroy() {
        if (debugEnabled) {
            Log.d("VideoEmbedPortalView", "callOnDestroy");
        }
        // State 4 stops the timer's per-tick reports; destroy is dispatched for the scene before
        // the final report with 0.
        lifecycleState = 4;
        PageLifecycleDispatcher.dispatchDestroy(sceneArgs.scene, sceneArgs.subscene);
        SceneReporter.report(sceneArgs, 0);
    }

    @Override
    public void callOnPause() {
        if (debugEnabled) {
            Log.d("VideoEmbedPortalView", "callOnPause");
        }
        lifecycleState = 2;
        PageLifecycleDispatcher.dispatchPause(sceneArgs.scene, sceneArgs.subscene);
    }

    @Override
    public void callOnResume() {
        if (debugEnabled) {
            Log.d("VideoEmbedPortalView", "callOnResume");
        }
        lifecycleState = 3;
        PageLifecycleDispatcher.dispatchResume(sceneArgs.scene, sceneArgs.subscene);
    }

    @Override
    public boolean callOnBackPressed() {
        if (debugEnabled) {
            Log.d("VideoEmbedPortalView", "callOnBackPressed");
        }
        return PageLifecycleDispatcher.dispatchBackPressed(sceneArgs.scene, sceneArgs.subscene);
    }

    @Override
    public void callOnFocus(boolean hasFocus) {
        if (debugEnabled) {
            Log.d("VideoEmbedPortalView", "callOnFocus");
        }
        // Maps true to 0 and false to 1, the value onTimer checks when focus is supported.
        if (hasFocus) {
            focusState = 0;
        } else {
            focusState = 1;
        }
        PageLifecycleDispatcher.dispatchFocus(sceneArgs.scene, sceneArgs.subscene, hasFocus);
    }

    private void onTimer() {
        if (debugEnabled) {
            Log.d("VideoEmbedPortalView", "handleTimer");
        }

        // Post-increment tests the old count, so ticks 0, 6, 12 and so on dispatch: the first tick
        // ten seconds after start, then every sixty seconds.
        if ((timerTickCount++) % 6 == 0) {
            PageLifecycleDispatcher.dispatchTimer(sceneArgs.scene, sceneArgs.subscene);
        }

        // skip reporting while paused, destroyed or (if focus is supported) unfocused
        if (lifecycleState != 2 && lifecycleState != 4
                && ( ! VideoSDK.isSupportFocus() || focusState != 1 )) {
            SceneReporter.report(sceneArgs, 0, 10);
        }
    }

    /**
     * Only logs when debug is enabled; the message contents are not read.
     */
    private void handleMediaUpdate(Message msg) {
        if (debugEnabled) {
            Log.d("VideoEmbedPortalView", ",media no update response");
        }
    }

    /**
     * needRefresh is not passed on; the helper's jumpAndRefresh gets only the channel.
     */
    public void jumpToChannelInner(String channel, boolean needRefresh) {
        portalPresenter.jumpAndRefresh(channel);
    }

    @Override
    public void onThemeChanged(int scene, int theme) {
        // The scene argument is not checked; only the title theme is reapplied, whereas initTheme
        // applies the full theme.
        portalPresenter.applyTitleTheme(theme);
    }

    public void initTheme(int theme) {
        portalPresenter.applyTheme(theme);
    }

    @Override
    public void changeSceneTitlePos(int sceneTitlePos) {
        // Updates the helper only; the sceneTitlePos field keeps its start value.
        portalPresenter.setTitleHeight(sceneTitlePos);
    }

    @Override
    public void changeSceneTheme(int theme) {
        // Negative themes are ignored. A valid one is only stored in ThemeManager; this view's
        // sceneTheme field and helper are not touched here.
        if (theme >= 0) {
            ThemeManager.setSceneThemeId(sceneArgs.scene, sceneArgs.subscene, theme);
        }
    }

    @Override
    public void forceHideIgnoreButton(boolean force) {
        // Overwrites the same per-scene flag the start paths set, affecting every view with this
        // scene and subscene.
        PlaybackRules.setForceHideIgnoreButton(sceneArgs.scene, sceneArgs.subscene, force);
    }

    @Override
    public void forceJumpVideoDetail(boolean force) {
        PlaybackRules.setForceJumpVideoDetail(sceneArgs.scene, sceneArgs.subscene, force);
    }

    @Override
    public void forceShowOnTop(boolean force) {
        PlaybackRules.setForceShowOnTop(sceneArgs.scene, sceneArgs.subscene, force);
    }

    @Override
    public void forceShowFullscreen(boolean force) {
        PlaybackRules.setForceShowFullscreen(sceneArgs.scene, sceneArgs.subscene, force);
    }

    @Override
    public void enableNoImageMode(boolean enable) {
        PlaybackRules.setEnableNoImageMode(sceneArgs.scene, sceneArgs.subscene, enable);
    }

    public void jumpToTopInner(String channel, boolean needRefresh) {
        // Like jumpToTop, needs portalPresenter to exist.
        portalPresenter.scrollChannelToTop(channel, needRefresh);
    }

    @Override
    public void changeStype(String stype) {
        // Stores the value as given, with no "portal" fallback for empty input, unlike the start
        // paths.
        sceneArgs.stype = stype;
    }

    /**
     * Set through setHideCallback and called when the helper reports a hide.
     */
    public interface HideListener{
        void callback();
    }
}
