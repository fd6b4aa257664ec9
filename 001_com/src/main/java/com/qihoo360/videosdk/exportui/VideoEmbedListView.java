/*
 * An embeddable video feed view that gets its scene setup in one of two ways: from XML attributes
 * when it is built, or from a Bundle passed to manualStart. It writes that setup into sceneComm
 * and passes theme and playback flags to ThemeManager and PlaybackRules, keyed by scene and
 * subscene. Once configured, addSearchBar registers the view, starts a repeating one-minute timer
 * and calls start and show, and it does this only once. Host lifecycle calls and timer ticks are
 * forwarded to PageLifecycleDispatcher for the same scene and subscene. Templates given as a JSON
 * string list are parsed and shown above the feed through refreshOnTop.
 */
package com.qihoo360.videosdk.exportui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;

import com.qihoo360.videosdk.VideoSDK;
import com.qihoo360.videosdk.VideoSdkResources;
import com.qihoo360.videosdk.control.PlaybackRules;
import com.qihoo360.videosdk.control.display.ThemeManager;
import com.qihoo360.videosdk.template.BaseTemplate;
import com.qihoo360.videosdk.template.TemplateFactory;
import com.qihoo360.videosdk.export.support.LifeCycleInterface;
import com.qihoo360.videosdk.export.support.NewsExportArgsUtil;
import com.qihoo360.videosdk.export.support.StartInterface;
import com.qihoo360.videosdk.page.portal.PortalSingleView;
import com.qihoo360.videosdk.page.scene.PortalViewActions;
import com.qihoo360.videosdk.page.scene.PageSceneRegistry;
import com.qihoo360.videosdk.page.scene.PageLifecycleDispatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the host-facing handle for one scene: the lifecycle, start and action interfaces it
 * implements all route through sceneComm and channel.
 */
public class VideoEmbedListView extends PortalSingleView implements LifeCycleInterface,
		StartInterface, PortalViewActions {
	private static final boolean debug = VideoSDK.isDebug();

	/**
	 * Holds this view only through a WeakReference, so queued timer messages do not keep the view
	 * reachable.
	 */
	private final LoopHandler loopHandler = new LoopHandler(this);

	/**
	 * Set by the first addSearchBar call, so registration, the timer and start/show run once even
	 * if the view is attached to a window again.
	 */
	private boolean innerStarted = false;

	/**
	 * True only when the XML gave a scene above 0. It picks the start path: true means
	 * onAttachedToWindow starts the view and manualStart ignores its bundle.
	 */
	private boolean sceneConfigured = false;

	public VideoEmbedListView(Context context) {
		super(context);
	}

	/**
	 * Reads all scene attributes, with defaults of scene 0, pull-to-refresh on, theme -1 and
	 * custom width 0. Nothing is applied unless scene is above 0. For example, a layout without
	 * the scene attribute yields scene 0, so the view stays unconfigured until manualStart.
	 */
	public VideoEmbedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// config
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				VideoSdkResources.styleable.NewsSDKAttr);
		int scene = typedArray.getInteger(VideoSdkResources.styleable.NewsSDKAttr_newssdk_scene, 0);
		int subscene = typedArray.getInteger(VideoSdkResources.styleable.NewsSDKAttr_newssdk_subscene, 0);
		int referScene = typedArray.getInteger(
				VideoSdkResources.styleable.NewsSDKAttr_newssdk_refer_scene, 0);
		int referSubscene = typedArray.getInteger(
				VideoSdkResources.styleable.NewsSDKAttr_newssdk_refer_subscene, 0);
		typedArray.getInteger(
				VideoSdkResources.styleable.NewsSDKAttr_newssdk_scene_title_pos, 100);
		int sceneTheme = typedArray.getInt(VideoSdkResources.styleable.NewsSDKAttr_newssdk_scene_theme, -1);
		boolean enablePullToRefresh = typedArray.getBoolean(
				VideoSdkResources.styleable.NewsSDKAttr_newssdk_enable_pull_to_refresh, true);
		boolean enableInviewSearchbar = typedArray.getBoolean(
				VideoSdkResources.styleable.NewsSDKAttr_newssdk_enable_inview_searchbar, false);
		boolean forceHideIgnoreButton = typedArray.getBoolean(
				VideoSdkResources.styleable.NewsSDKAttr_newssdk_force_hide_ignore_button, false);
		boolean forceJumpVideoDetail = typedArray.getBoolean(
				VideoSdkResources.styleable.NewsSDKAttr_newssdk_force_jump_video_detail, false);
		boolean forceShowOnTop = typedArray.getBoolean(
				VideoSdkResources.styleable.NewsSDKAttr_newssdk_force_show_on_top, false);
		boolean forceShowFullscreen = typedArray.getBoolean(
				VideoSdkResources.styleable.NewsSDKAttr_newssdk_force_show_fullscreen, false);
		boolean enableNoImageMode = typedArray.getBoolean(
				VideoSdkResources.styleable.NewsSDKAttr_newssdk_enable_no_image_mode, false);
		int customViewWidth = typedArray.getInteger(
				VideoSdkResources.styleable.NewsSDKAttr_newssdk_custom_view_width, 0);
		boolean forceIgnorePadding = typedArray.getBoolean(
				VideoSdkResources.styleable.NewsSDKAttr_newssdk_force_ignore_padding, false);
		String stype = typedArray.getString(VideoSdkResources.styleable.NewsSDKAttr_newssdk_custom_stype);
		// All values are already copied into locals, so the TypedArray can be returned to the pool
		// before they are used.
		typedArray.recycle();
		if (scene > 0) {
			sceneComm.scene = scene;
			sceneComm.subscene = subscene;
			sceneComm.referScene = referScene;
			sceneComm.referSubscene = referSubscene;
			sceneComm.enablePullToRefresh = enablePullToRefresh;
			sceneComm.enableInviewSearchbar = enableInviewSearchbar;
			sceneComm.customViewWidth = customViewWidth;
			sceneComm.forceIgnorePadding = forceIgnorePadding;
			sceneComm.stype = stype;
			// The XML path always fixes the channel to "video". addOnChannelTop and jumpToTopInner
			// compare requests against this value.
			channel = "video";
			// scene and subscene are assigned above first because every theme and playback call
			// below is keyed by that pair.
			ThemeManager.setSceneThemeId(sceneComm.scene, sceneComm.subscene, sceneTheme);
			PlaybackRules.setForceHideIgnoreButton(sceneComm.scene, sceneComm.subscene,
					forceHideIgnoreButton);
			PlaybackRules.setForceJumpVideoDetail(sceneComm.scene, sceneComm.subscene,
					forceJumpVideoDetail);
			PlaybackRules.setForceShowOnTop(sceneComm.scene, sceneComm.subscene, forceShowOnTop);
			PlaybackRules.setForceShowFullscreen(sceneComm.scene, sceneComm.subscene,
					forceShowFullscreen);
			PlaybackRules.setEnableNoImageMode(sceneComm.scene, sceneComm.subscene, enableNoImageMode);
			sceneConfigured = true;
		}
	}

	/**
	 * Parses the same attributes as the two-argument constructor. defStyle is passed only to super
	 * and does not take part in obtainStyledAttributes here.
	 */
	public VideoEmbedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// config
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				VideoSdkResources.styleable.NewsSDKAttr);
		int scene = typedArray.getInteger(VideoSdkResources.styleable.NewsSDKAttr_newssdk_scene, 0);
		int subscene = typedArray.getInteger(VideoSdkResources.styleable.NewsSDKAttr_newssdk_subscene, 0);
		int referScene = typedArray.getInteger(
				VideoSdkResources.styleable.NewsSDKAttr_newssdk_refer_scene, 0);
		int referSubscene = typedArray.getInteger(
				VideoSdkResources.styleable.NewsSDKAttr_newssdk_refer_subscene, 0);
		typedArray.getInteger(
				VideoSdkResources.styleable.NewsSDKAttr_newssdk_scene_title_pos, 100);
		int sceneTheme = typedArray.getInt(VideoSdkResources.styleable.NewsSDKAttr_newssdk_scene_theme, -1);
		boolean enablePullToRefresh = typedArray.getBoolean(
				VideoSdkResources.styleable.NewsSDKAttr_newssdk_enable_pull_to_refresh, true);
		boolean enableInviewSearchbar = typedArray.getBoolean(
				VideoSdkResources.styleable.NewsSDKAttr_newssdk_enable_inview_searchbar, false);
		boolean forceHideIgnoreButton = typedArray.getBoolean(
				VideoSdkResources.styleable.NewsSDKAttr_newssdk_force_hide_ignore_button, false);
		boolean forceJumpVideoDetail = typedArray.getBoolean(
				VideoSdkResources.styleable.NewsSDKAttr_newssdk_force_jump_video_detail, false);
		boolean forceShowOnTop = typedArray.getBoolean(
				VideoSdkResources.styleable.NewsSDKAttr_newssdk_force_show_on_top, false);
		boolean forceShowFullscreen = typedArray.getBoolean(
				VideoSdkResources.styleable.NewsSDKAttr_newssdk_force_show_fullscreen, false);
		boolean enableNoImageMode = typedArray.getBoolean(
				VideoSdkResources.styleable.NewsSDKAttr_newssdk_enable_no_image_mode, false);
		int customViewWidth = typedArray.getInteger(
				VideoSdkResources.styleable.NewsSDKAttr_newssdk_custom_view_width, 0);
		boolean forceIgnorePadding = typedArray.getBoolean(
				VideoSdkResources.styleable.NewsSDKAttr_newssdk_force_ignore_padding, false);
		String stype = typedArray.getString(VideoSdkResources.styleable.NewsSDKAttr_newssdk_custom_stype);
		typedArray.recycle();
		if (scene > 0) {
			sceneComm.scene = scene;
			sceneComm.subscene = subscene;
			sceneComm.referScene = referScene;
			sceneComm.referSubscene = referSubscene;
			sceneComm.enablePullToRefresh = enablePullToRefresh;
			sceneComm.enableInviewSearchbar = enableInviewSearchbar;
			sceneComm.customViewWidth = customViewWidth;
			sceneComm.forceIgnorePadding = forceIgnorePadding;
			sceneComm.stype = stype;
			channel = "video";
			ThemeManager.setSceneThemeId(sceneComm.scene, sceneComm.subscene, sceneTheme);
			PlaybackRules.setForceHideIgnoreButton(sceneComm.scene, sceneComm.subscene,
					forceHideIgnoreButton);
			PlaybackRules.setForceJumpVideoDetail(sceneComm.scene, sceneComm.subscene,
					forceJumpVideoDetail);
			PlaybackRules.setForceShowOnTop(sceneComm.scene, sceneComm.subscene, forceShowOnTop);
			PlaybackRules.setForceShowFullscreen(sceneComm.scene, sceneComm.subscene,
					forceShowFullscreen);
			PlaybackRules.setEnableNoImageMode(sceneComm.scene, sceneComm.subscene, enableNoImageMode);
			sceneConfigured = true;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Only XML-configured views start on attach. Bundle-configured views start inside
		// manualStart instead.
		if (sceneConfigured) {
			addSearchBar();
		}
	}

	/**
	 * Has no effect when XML already configured the scene. Unlike the constructor, it does not
	 * check for scene above 0; whatever fetchScene returns is used. sceneComm and channel are
	 * filled before addSearchBar because registration reads them, and the initial templates are
	 * added last.
	 */
	@Override
	public void manualStart(Bundle bundle) {
		if (debug)
			Log.d("VideoEmbedListView", "manualStart");
		if (!sceneConfigured) {
			sceneComm.scene = NewsExportArgsUtil.fetchScene(bundle);
			sceneComm.subscene = NewsExportArgsUtil.fetchSubscene(bundle);
			sceneComm.referScene = NewsExportArgsUtil.fetchReferScene(bundle);
			sceneComm.referSubscene = NewsExportArgsUtil.fetchReferSubscene(bundle);
			sceneComm.enablePullToRefresh = NewsExportArgsUtil.fetchEnablePullToRefresh(bundle);
			sceneComm.enableInviewSearchbar = NewsExportArgsUtil.fetchEnableInviewSearchbar(bundle);
			sceneComm.customViewWidth = NewsExportArgsUtil.fetchCustomViewWidth(bundle);
			sceneComm.forceIgnorePadding = NewsExportArgsUtil.fetchForceIgnorePadding(bundle);
			sceneComm.stype = NewsExportArgsUtil.fetchCustomStype(bundle);
			channel = NewsExportArgsUtil.fetchChannel(bundle);
			int sceneTheme = NewsExportArgsUtil.fetchSceneTheme(bundle);
			ThemeManager.setSceneThemeId(sceneComm.scene, sceneComm.subscene, sceneTheme);
			PlaybackRules.setForceHideIgnoreButton(sceneComm.scene, sceneComm.subscene,
					NewsExportArgsUtil.fetchForceHideIgnoreButton(bundle));
			PlaybackRules.setForceJumpVideoDetail(sceneComm.scene, sceneComm.subscene,
					NewsExportArgsUtil.fetchForceJumpVideoDetail(bundle));
			PlaybackRules.setForceShowOnTop(sceneComm.scene, sceneComm.subscene,
					NewsExportArgsUtil.fetchForceShowOnTop(bundle));
			PlaybackRules.setForceShowFullscreen(sceneComm.scene, sceneComm.subscene,
					NewsExportArgsUtil.fetchForceShowFullscreen(bundle));
			PlaybackRules.setEnableNoImageMode(sceneComm.scene, sceneComm.subscene,
					NewsExportArgsUtil.fetchEnableNoImageMode(bundle));
			addSearchBar();
			addOnTop(NewsExportArgsUtil.fetchInitialTemplateList(bundle));
		}
	}

	/**
	 * Converts the JSON string to a list of template strings and parses each one, skipping entries
	 * that TemplateFactory returns as null. For example, three strings with one unparseable yield
	 * two templates. refreshOnTop is still called with an empty list when the input is null, empty
	 * or entirely unparseable.
	 */
	@Override
	public void addOnTop(String iniTemplateList) {
		ArrayList<BaseTemplate> onTopList = new ArrayList<BaseTemplate>();
		List<String> iniTemplateStringList = NewsExportArgsUtil.conventJsonStringToListData(iniTemplateList);
		if (iniTemplateStringList != null && iniTemplateStringList.size() > 0) {
			for (String strTemplate : iniTemplateStringList) {
				BaseTemplate embedTemplate = TemplateFactory.parseTemplate(strTemplate);
				if (embedTemplate != null) {
					onTopList.add(embedTemplate);
				}
			}
		}
		refreshOnTop(onTopList);
	}

	@Override
	public void addOnTop(Bundle bundle) {
		addOnTop(NewsExportArgsUtil.fetchInitialTemplateList(bundle));
	}

	@Override
	public void addOnChannelTop(String channel, String iniTemplateList) {
		// Requests for a null or different channel are dropped silently, so templates reach only
		// the channel this view was configured with.
		if (channel == null || !channel.equals(this.channel)) {
			return;
		}
		addOnTop(iniTemplateList);
	}

	@Override
	public void addOnChannelTop(String channel, Bundle bundle) {
		addOnChannelTop(channel, NewsExportArgsUtil.fetchInitialTemplateList(bundle));
	}

	/**
	 * Runs the one-time start sequence: register, schedule the first timer tick, then start and
	 * show. The log tag reads "innerStart".
	 */
	private void addSearchBar(){
		if (debug)
			Log.d("VideoEmbedListView", "innerStart");
		if (!innerStarted) {
			innerStarted = true;
			// Registration uses scene, subscene and channel as they stand now, so they must be set
			// before this call.
			PageSceneRegistry.register(sceneComm.scene, sceneComm.subscene, channel, VideoEmbedListView.this);
			// The first tick fires after LOOP_CHECK_TIME. Each later tick is rescheduled by
			// LoopHandler itself.
			loopHandler.sendEmptyMessageDelayed(LoopHandler.MSG_ON_TIMER, LoopHandler.LOOP_CHECK_TIME);
			start();
			show();
		}
	}
	/**
	 * Always returns null, so callers must handle a null list.
	 */
	@Override
	public List<String> getViewDatas() {
		if (debug)
			Log.d("VideoEmbedListView", "getViewDatas");
		return null;
	}

	/**
	 * Only logs; no create work is forwarded.
	 */
	@Override
	public void callOnCreate() {
		if (debug)
			Log.d("VideoEmbedListView", "callOnCreate");
	}

	@Override
	public void callOnNewIntent() {
		if (debug)
			Log.d("VideoEmbedListView", "callOnNewIntent");
	}

	/**
	 * Forwards destroy for this view's scene and subscene. Pending timer messages are not touched
	 * here.
	 */
	@Override public void callOnDestroy() {
		if (debug)
			Log.d("VideoEmbedListView", "callOnDestroy");
		PageLifecycleDispatcher.dispatchDestroy(sceneComm.scene, sceneComm.subscene);
	}

	@Override
	public void callOnPause() {
		if (debug)
			Log.d("VideoEmbedListView", "callOnPause");
		PageLifecycleDispatcher.dispatchPause(sceneComm.scene, sceneComm.subscene);
	}

	@Override
	public void callOnResume() {
		if (debug)
			Log.d("VideoEmbedListView", "callOnResume");
		PageLifecycleDispatcher.dispatchResume(sceneComm.scene, sceneComm.subscene);
	}

	/**
	 * Returns the dispatcher's result unchanged.
	 */
	@Override
	public boolean callOnBackPressed() {
		if (debug)
			Log.d("VideoEmbedListView", "callOnBackPressed");
		return PageLifecycleDispatcher.dispatchBackPressed(sceneComm.scene, sceneComm.subscene);
	}

	@Override
	public void callOnFocus(boolean isFocus) {
		if (debug)
			Log.d("VideoEmbedListView", "callOnFocus");
		PageLifecycleDispatcher.dispatchFocus(sceneComm.scene, sceneComm.subscene, isFocus);
	}

	/**
	 * Called on every timer tick and forwards it as a timer event for this scene. It loads nothing
	 * itself.
	 */
	private void loadInitialData() {
		if (debug)
			Log.d("VideoEmbedListView", "handleTimer");
		PageLifecycleDispatcher.dispatchTimer(sceneComm.scene, sceneComm.subscene);
	}

	/**
	 * Returns true in three cases: there is no list; the list has no data rows (adapter count
	 * minus header and footer counts is 0, e.g. 3 items with 1 header and 2 footers); or the list
	 * sits exactly at its top, with the first visible position 0 and the first child's top at 0.
	 */
	public boolean enableIntentcept() {
		return listView == null || listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount() == 0 || (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() == 0);
	}

	/**
	 * Always throws. This view does not support the channel-jump operations, so callers must not
	 * invoke them.
	 */
	public boolean canJumpToChannel(String channel) {
		throw new RuntimeException("NewsEmbedListView not support canJumpToChannel");
	}

	/**
	 * With refresh true it jumps to the top and refreshes; with false it only scrolls.
	 */
	public void jumpToTop(boolean refresh) {
		if (refresh) {
			jump2TopAndRefresh();
		} else {
			jump2Top();
		}
	}

	/**
	 * Always throws, like the other channel operations.
	 */
	public void jumpToChannelTop(String channel, boolean refresh) {
		throw new RuntimeException("NewsEmbedListView not support jumpToChannelTop");
	}

	public void jumpToChannelInner(String channel, boolean refresh) {
		throw new RuntimeException("NewsEmbedListView not support jumpToChannelInner");
	}

	/**
	 * Always throws; title position cannot be changed at runtime.
	 */
	@Override
	public void changeSceneTitlePos(int pos) {
		throw new RuntimeException("NewsEmbedListView not support changeSceneTitlePos");
	}

	/**
	 * Runtime setters apply to the current scene and subscene. If called before configuration,
	 * they use whatever values sceneComm holds at that moment.
	 */
	@Override
	public void changeSceneTheme(int theme) {
		ThemeManager.setSceneThemeId(sceneComm.scene, sceneComm.subscene, theme);
	}

	/**
	 * Overrides the value read from XML or the bundle for this scene pair.
	 */
	@Override
	public void forceHideIgnoreButton(boolean isForce) {
		PlaybackRules.setForceHideIgnoreButton(sceneComm.scene, sceneComm.subscene, isForce);
	}

	@Override
	public void forceJumpVideoDetail(boolean isForce) {
		PlaybackRules.setForceJumpVideoDetail(sceneComm.scene, sceneComm.subscene, isForce);
	}

	@Override
	public void forceShowOnTop(boolean isForce) {
		PlaybackRules.setForceShowOnTop(sceneComm.scene, sceneComm.subscene, isForce);
	}

	@Override
	public void forceShowFullscreen(boolean isForce) {
		PlaybackRules.setForceShowFullscreen(sceneComm.scene, sceneComm.subscene, isForce);
	}

	@Override
	public void enableNoImageMode(boolean enable) {
		PlaybackRules.setEnableNoImageMode(sceneComm.scene, sceneComm.subscene, enable);
	}

	/**
	 * Scrolls only when the given channel matches this view's channel. A null argument just fails
	 * the equals check.
	 */
	public void jumpToTopInner(String channel, boolean refresh) {
		if (this.channel.equals(channel))
			jumpToTop(refresh);
	}

	/**
	 * Only updates sceneComm. Nothing here re-applies the new stype to content already shown.
	 */
	@Override
	public void changeStype(String stype) {
		sceneComm.stype = stype;
	}

	/**
	 * Drives the periodic timer. Being a static class with a weak reference, it does not pin the
	 * view.
	 */
	static class LoopHandler extends Handler {
		public static final int MSG_ON_TIMER = 0;
		/**
		 * One minute, 60 × 1000 = 60,000 ms, between ticks.
		 */
		public static final int LOOP_CHECK_TIME = 60 * 1000;
		private final WeakReference<VideoEmbedListView> viewRef;

		public LoopHandler(VideoEmbedListView view) {
			viewRef = new WeakReference<VideoEmbedListView>(view);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the view has been collected, the message is dropped and not rescheduled, which
			// ends the loop.
			VideoEmbedListView view = viewRef.get();
			if (view != null) {
				switch (msg.what) {
					case MSG_ON_TIMER:
						// Clears any other queued tick before forwarding, so at most one tick
						// stays pending after rescheduling.
						removeMessages(MSG_ON_TIMER);
						view.loadInitialData();
						// Re-arms the loop, so ticks repeat every 60,000 ms for as long as the
						// view is reachable.
						sendEmptyMessageDelayed(MSG_ON_TIMER, LOOP_CHECK_TIME);
						break;
				}
			}
		}
	}
}
