/*
 * Renders one news list item (thumbnail, title, a source/comment/time row and a video duration
 * badge) and can play the item's video inline through a single player that every instance shares.
 * updateView binds a NewsTemplate onto the views that initView looked up, and registers a listener
 * that refreshes the time text on page timer ticks. A tap on the play button or video area either
 * reuses or creates the shared player and plays from VideoInfoCache or an async lookup, or opens
 * the detail page instead. Page lifecycle, focus and tab callbacks pause, resume or release that
 * shared player, whose uniqueId says which item currently owns it.
 */
package com.qihoo360.videosdk.view.impl;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.videosdk.VideoSDK;
import com.qihoo360.videosdk.VideoSdkResources;
import com.qihoo360.videosdk.scene.ActionReporter;
import com.qihoo360.videosdk.data.convert.share.ShareTemplateHelper;
import com.qihoo360.videosdk.template.BaseTemplate;
import com.qihoo360.videosdk.template.parser.NewsTemplate;
import com.qihoo360.videosdk.format.DeviceUtils;
import com.qihoo360.videosdk.format.TimeFormatter;
import com.qihoo360.videosdk.page.scene.ChannelDataListener;
import com.qihoo360.videosdk.page.scene.ChannelPage;
import com.qihoo360.videosdk.page.scene.PageEventHub;
import com.qihoo360.videosdk.page.scene.PageLifecycleDispatcher;
import com.qihoo360.videosdk.share.ShareData;
import com.qihoo360.videosdk.share.ShareDialog;
import com.qihoo360.videosdk.share.ShareUtils;
import com.qihoo360.videosdk.store.item.ItemStore;
import com.qihoo360.videosdk.video.model.VideoInfo;
import com.qihoo360.videosdk.video.data.VideoInfoCache;
import com.qihoo360.videosdk.video.util.DebugConfig;
import com.qihoo360.videosdk.video.net.HttpClient;
import com.qihoo360.videosdk.video.util.TaskRunner;
import com.qihoo360.videosdk.video.net.VideoApi;
import com.qihoo360.videosdk.video.widget.ScreenVideoPlayer;
import com.qihoo360.videosdk.view.BaseView;
import com.qihoo360.videosdk.view.action.NewsItemActions;
import com.qihoo360.videosdk.view.newsitem.NewsItemViews;

import org.json.JSONObject;

/**
 * Acts as its own click listener, and becomes a ChannelDataListener for lifecycle and page events
 * once prepareVideoPlayer registers it.
 */
public class ContainerNews9 extends BaseView implements View.OnClickListener, ChannelDataListener {
    private static final boolean DEBUG = VideoSDK.isDebug();
    /**
     * Only taps that isFastClick accepts update this, so a burst of taps keeps measuring from the
     * first accepted one.
     */
    private long lastClickTime;// 上次点击时间
    private long clickIntervalMs = 500;// 防连点

    private ViewGroup rootLayout;
    private View contentView;

    // 来源、评论、时间栏
    private LinearLayout displayLayout;
    private ImageView fromIconView;
    private TextView sourceView;
    private TextView commentView;
    private TextView timeView;
    private View ignoreView;

    /**
     * Set in updateView from template.display; each is true only when its key holds exactly "1",
     * and all four are true when display is null.
     */
    private boolean showFromIcon;
    private boolean showFrom;
    private boolean showTime;
    private boolean showComment;

    private TextView titleView;
    private ImageView imageView;

    protected TextView durationView;
    protected ImageView playButton;
    protected SeekBar progressBar;
    protected TextView replayView;
    protected TextView screenSwitchButton;
    private RelativeLayout videoContainer;

    private NewsTemplate template;
    private AsyncTask<String, Integer, VideoInfo> loadTask;
    private VideoInfo videoData;
    /**
     * Static, so one player is shared by every instance on screen; any instance may release it,
     * and ownership is checked through its uniqueId.
     */
    public static ScreenVideoPlayer VIDEOPLAYER;
    private boolean loadingFlag = false;
    /**
     * Allocated once in initView and handed to createForAnchor each time a new player is built.
     */
    private Rect playerRect;
    /**
     * Created lazily on the first bind and reused on later binds; it reads this.template when it
     * fires, so it follows rebinding.
     */
    private ChannelPage timerListener;

    public ContainerNews9(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerNews9(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews9(Context context, BaseTemplate template) {
        super(context, template);
    }


    @Override
    public void initView(BaseTemplate template) {
        // The layout is attached to this view, which every findViewById below depends on.
        inflate(getContext(), VideoSdkResources.layout.videosdk_container_news_9, this);

        rootLayout = (ViewGroup) findViewById(VideoSdkResources.id.news_root_layout_9);
        titleView = (TextView) findViewById(VideoSdkResources.id.news_title_9);
        imageView = (ImageView) findViewById(VideoSdkResources.id.news_image_9A);
        durationView = (TextView) findViewById(VideoSdkResources.id.news_video_duration);
        playButton = (ImageView) findViewById(VideoSdkResources.id.news_video_playbtn);
        replayView = (TextView) findViewById(VideoSdkResources.id.news_video_replay);
        screenSwitchButton = (TextView) findViewById(VideoSdkResources.id.news_video_screenswitch9);
        progressBar = (SeekBar) findViewById(VideoSdkResources.id.news_video_progressbar);

        displayLayout = (LinearLayout) findViewById(VideoSdkResources.id.news_display_9);
        fromIconView = (ImageView) findViewById(VideoSdkResources.id.news_fromicon_9);
        sourceView = (TextView) findViewById(VideoSdkResources.id.news_source_9);
        commentView = (TextView) findViewById(VideoSdkResources.id.news_comment_9);
        timeView = (TextView) findViewById(VideoSdkResources.id.news_time_9);
        ignoreView = findViewById(VideoSdkResources.id.news_ignore_9);

        // The play button and the video area share onClick, which tells them apart by view id.
        playButton.setOnClickListener(this);
        videoContainer = (RelativeLayout) findViewById(VideoSdkResources.id.news_videocontainer_9);
        videoContainer.setOnClickListener(this);
        Drawable drawable = getContext().getResources().getDrawable(VideoSdkResources.drawable.videosdk_ic_replay);
        // setCompoundDrawables draws nothing for a drawable without bounds, so they are set to its
        // minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        replayView.setCompoundDrawables(drawable, null, null, null);  // 图标放在文字左侧
        playerRect = new Rect();
    }

    @Override
    public void updateView(BaseTemplate template) {
        // Anything but a NewsTemplate is ignored, leaving the previous binding on screen.
        if (template == null || !(template instanceof NewsTemplate)) {
            return;
        }
        // Rebinding the same template object is skipped entirely, so the thumbnail and texts are
        // not reloaded.
        if (template == this.template) {
            return;
        }
        // When a recycled view moves to an item with another id, cached video data and any pending
        // load are dropped. The shared player is released if it has no id or belongs to the old
        // item. A player owned by some other item is left alone.
        if (this.template != null && !TextUtils.equals(this.template.uniqueId, template.uniqueId)) {
            videoData = null;
            TaskRunner.cancel(true, loadTask);
            if (VIDEOPLAYER != null && (TextUtils.isEmpty(VIDEOPLAYER.getUniqueId()) || VIDEOPLAYER.isSameUniqueId(this.template.uniqueId))) {
                VIDEOPLAYER.release();
            }
        }
        setVisibility(VISIBLE);
        this.template = (NewsTemplate) template;

        if (timerListener == null) {
            timerListener = new ChannelPage() {

                @Override
                public void onTimer() {
                    NewsItemViews.bindDate(ContainerNews9.this.template, getContext(), timeView, theme);
                }

                @Override
                public boolean onBackPressed() {
                    return false;
                }

                @Override
                public void onFocus(boolean focus) {
                }

                @Override
                public void onResume() {
                }

                @Override
                public void onPause() {
                }

                @Override
                public void onDestroy() {
                }
            };
        }

        // Registered on every bind under the current uniqueId, so the timer reaches the item now
        // shown.
        PageLifecycleDispatcher.register(this.template.scene, this.template.subscene, this.template.uniqueId, timerListener);

        if (this.template.display != null) {
            String tmp;

            tmp = this.template.display.optString("fromicon");
            // optString yields "" for a missing key, so a missing key gives false just as "0"
            // does; only "1" gives true.
            showFromIcon = !TextUtils.isEmpty(tmp) && tmp.equals("1");

            tmp = this.template.display.optString("from");
            showFrom = !TextUtils.isEmpty(tmp) && tmp.equals("1");

            tmp = this.template.display.optString("time");
            showTime = !TextUtils.isEmpty(tmp) && tmp.equals("1");

            tmp = this.template.display.optString("cmt");
            showComment = !TextUtils.isEmpty(tmp) && tmp.equals("1");
        } else {
            showFromIcon = true;
            showFrom = true;
            showTime = true;
            showComment = true;
        }

        NewsItemViews.loadThumbnail(this.template, getContext(), imageView);

        contentView = NewsItemViews.bindNewsItem(this.template, getContext(), displayLayout, fromIconView, sourceView, timeView, commentView, showFromIcon, showFrom, showTime, showComment, contentView, theme);

        // 标题
        NewsItemViews.bindTitle(this.template, getContext(), titleView, NewsItemViews.computeTitleMaxWidth(getContext(), getTemplate(), null), theme);

        // 底部
        NewsItemViews.limitTitleWidth(getContext(), getTemplate(), displayLayout, sourceView, ignoreView);

        NewsItemViews.setJumpArgs(this.template, 3, null);

        // 绑定事件
        NewsItemViews.bindClickListeners(this.template, getContext(), rootLayout, ignoreView, titleView, this);

        // The duration is shown only when exData parses and has a totalTimeStr; otherwise it is
        // hidden, so a rebound view does not keep the previous item's duration.
        if (durationView != null) {
            // The duration is shown only when exData parses and has a totalTimeStr; otherwise it
            // is hidden, so a rebound view does not keep the previous item's duration.
            if (this.template != null && !TextUtils.isEmpty(this.template.getExData())) {
                JSONObject object;
                try {
                    object = new JSONObject(this.template.getExData());
                    if (object != null) {
                        String totalTimeStr = object.optString("totalTimeStr");
                        if (!TextUtils.isEmpty(totalTimeStr)) {
                            // A single-digit leading field is zero-padded: "3:25" has its colon at
                            // index 1 and becomes "03:25". "12:05" has it at index 2 and stays as
                            // is.
                            if (totalTimeStr.indexOf(":") == 1) {
                                totalTimeStr = "0" + totalTimeStr;
                            }
                            durationView.setText(totalTimeStr);
                            durationView.setVisibility(VISIBLE);
                        } else {
                            durationView.setVisibility(GONE);
                        }
                    }
                } catch (Throwable e) {
                    durationView.setVisibility(GONE);
                }
            } else {
                durationView.setVisibility(GONE);
            }
        }
    }

    /**
     * Returns true with a player owned by this item, ready for use. A player owned by another item
     * is released and replaced. The result is false only when createForAnchor returns null, in
     * which case nothing is played.
     */
    private boolean prepareVideoPlayer() {
        if (VIDEOPLAYER != null) {
            if (!VIDEOPLAYER.isSameUniqueId(getTemplate().uniqueId)) {
                VIDEOPLAYER.release();
                VIDEOPLAYER = null;
            }
        }
        if (VIDEOPLAYER != null) {
            // The player already belongs to this item, so it is only repositioned over the
            // container, which may have scrolled.
            VIDEOPLAYER.updatePosition();
            return true;
        }

        VIDEOPLAYER = ScreenVideoPlayer.createForAnchor(getContext(), videoContainer, playerRect);
        if (VIDEOPLAYER != null) {
            VIDEOPLAYER.setPlayerPlace("list");

            // Rotation-driven orientation switching follows the SDK-wide setting.
            boolean isLazy = VideoSDK.isSupportAutoOrientation();
            VIDEOPLAYER.setAutoOrientationEnable(isLazy);// 设置是否横竖屏切换
            VIDEOPLAYER.setShowTitleEnable(true);
            VIDEOPLAYER.setSupportChangeFeture(true);
            VIDEOPLAYER.setUniqueId(getTemplate().uniqueId);
            VIDEOPLAYER.setOnShareClick(this);
            // The player is registered under its class name for lifecycle events, so onPause,
            // onResume and onBackPressed here reach it. It is registered under the item id for
            // page events.
            PageLifecycleDispatcher.register(this.template.scene, this.template.subscene, ScreenVideoPlayer.class.getSimpleName(), this);
            PageEventHub.register(this.template.scene, this.template.subscene, this.template.uniqueId, this);

            return true;
        }
        return false;
    }


    /**
     * Called only after prepareVideoPlayer returned true, since onPreExecute uses VIDEOPLAYER
     * directly. The url is captured from the argument, so the string passed to execute is not
     * read. Any earlier load is cancelled first.
     */
    private void loadVideoAsync(String videoUrl) {
        TaskRunner.cancel(true, loadTask);
        loadTask = new AsyncTask<String, Integer, VideoInfo>() {

            @Override
            protected void onPreExecute() {
                VIDEOPLAYER.showLoading();
                super.onPreExecute();
            }

            @Override
            protected VideoInfo doInBackground(String... params) {
                VideoInfo videoinfo = null;
                try {
                    // Only a response with code 0 is used further; any other code is returned as
                    // is and reported as a failure in onPostExecute.
                    videoinfo = VideoApi.getVideoInfo(videoUrl);
                    if (videoinfo != null && videoinfo.code == 0) {
                        videoData = videoinfo;
                        try {
                            // A second request resolves the playable address. "|" is
                            // percent-encoded, so "a|b" is sent as "a%7Cb", and data.url becomes
                            // playUri when it is non-empty. If this request fails, playUri keeps
                            // whatever getVideoInfo set.
                            String result = HttpClient.get(videoinfo.playInfoUrl.replace("|", "%7C"), false);
                            JSONObject json = new JSONObject(result);
                            JSONObject jo = json.optJSONObject("data");
                            String url = jo.optString("url");
                            if (!TextUtils.isEmpty(url)) {
                                videoinfo.playUri = Uri.parse(url);
                            }
                        } catch (Exception e) {
                            if (DebugConfig.DEBUG) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                }
                return videoinfo;
            }

            @Override
            protected void onPostExecute(VideoInfo videoInfo) {
                try {
                    // Playback starts only with code 0 and a non-null playUri. Every other result
                    // hides the loading tip and shows a short failure toast.
                    if (videoInfo != null && videoInfo.code == 0) {
                        videoData = videoInfo;
                    }
                    if (videoInfo != null && videoInfo.code == 0 && videoInfo.playUri != null) {
                        // 设置播放地址，开始播放
                        ScreenVideoPlayer.VideoData vd = new ScreenVideoPlayer.VideoData();
                        vd.uri = videoData.playUri;
                        // duration is multiplied by 1000 before formatting, so a duration of 65 is
                        // passed as 65000.
                        vd.duration = TimeFormatter.formatDuration(videoData.duration * 1000);
                        vd.title = videoData.title;
                        vd.data = template;
                        VIDEOPLAYER.setVideoPlayData(vd);
                        VIDEOPLAYER.setTempleteInfoData(videoData);
                        VIDEOPLAYER.requestPlay();
                    } else {
                        if (VIDEOPLAYER != null) {
                            VIDEOPLAYER.hideLoadingTip();
                        }
                        Toast.makeText(getContext(), "视频播放失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }

                super.onPostExecute(videoInfo);
            }

        };

        loadTask.execute("");
    }

    @Override
    public void onClick(View v) {
        try {
            if (!isFastClick()) {
                if (v.getId() == VideoSdkResources.id.news_video_playbtn || v.getId() == VideoSdkResources.id.news_videocontainer_9) {
                    NewsTemplate data = null;
                    try {
                        BaseTemplate templateTemp = getTemplate();
                        data = template;
                        // Inline play needs four things: the item must not force the detail page,
                        // the SDK must support focus, the channel must be "video", and the
                        // container must have a window. Otherwise the else branch opens the detail
                        // page.
                        if (!data.forceJumpVideoDetail && VideoSDK.isSupportFocus() && "video".equals(templateTemp.channel) && ScreenVideoPlayer.hasWindow(videoContainer)) {
                            if (prepareVideoPlayer()) {// 获取页面单例
                                // A cache hit with a playUri plays at once without any network
                                // request; a miss or a null playUri falls back to loadVideoAsync.
                                videoData = VideoInfoCache.getInstance().get(templateTemp.uniqueId);
                                if (videoData != null && videoData.playUri != null) {
                                    // 设置播放地址，开始播放
                                    ScreenVideoPlayer.VideoData vd = new ScreenVideoPlayer.VideoData();
                                    vd.uri = videoData.playUri;
                                    vd.duration = TimeFormatter.formatDuration(videoData.duration * 1000);
                                    vd.clickUrl = this.template.url;
                                    vd.title = videoData.title;
                                    vd.data = this.template;
                                    VIDEOPLAYER.setVideoPlayData(vd);
                                    VIDEOPLAYER.setTempleteInfoData(videoData);
                                    // A tap on the video area only toggles the controls. The play
                                    // button toggles the controls while playing and starts
                                    // playback otherwise.
                                    if (v.getId() == VideoSdkResources.id.news_videocontainer_9)
                                        VIDEOPLAYER.toggleControls();
                                    else if (VIDEOPLAYER.isPlaying()) {
                                        VIDEOPLAYER.toggleControls();
                                    } else {
                                        VIDEOPLAYER.togglePlay();
                                    }
                                } else {
                                    loadVideoAsync(((NewsTemplate) templateTemp).videoUrl);
                                }
                            }
                            reportExposure();
                        } else {
                            // The style flag is stored through ItemStore before the title colour
                            // is reapplied from it.
                            this.template.nativeTextStyle = 1;
                            ItemStore.update(this.template);

                            // 改变标题颜色
                            NewsItemViews.applyTextStyleColor(getContext(), this.template, titleView, theme);

                            // If the shared player belongs to this item, its position is read
                            // before release and passed to the detail page. Otherwise the page
                            // gets 0.
                            int videoCurrentPostion = 0;
                            if (VIDEOPLAYER != null && VIDEOPLAYER.isSameUniqueId(getTemplate().uniqueId)) {
                                videoCurrentPostion = VIDEOPLAYER.getCurrentPosition();
                                VIDEOPLAYER.release();
                            }
                            // 跳转至详情页
                            NewsItemActions.launchNewsPage(getContext(), this.template, videoCurrentPostion);

                            reportExposure();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (v.getId() == VideoSdkResources.id.vp_reshare) {
                    String params = "?sign=" + VideoSDK.getSign() + "&to=&sid=" + getContext().getPackageName() + "&wid=" + DeviceUtils.getDeviceId(getContext());
                    ShareData data = new ShareData();
                    // The share link and shareUrl are both the item url, and the image url is
                    // built from the template thumbnail.
                    data.link = template.url;
                    data.shareUrl = data.link;
                    data.time = template.time;
                    data.type = "video";
                    data.imageUrl = ShareUtils.buildImageUrl(template.imageUrl);
                    data.templateInfo = ShareTemplateHelper.serialize(template);
                    data.place = "list";
                    ShareDialog.create(getContext(), v, false).show(data);

                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public BaseTemplate getTemplate() {
        return template;
    }

    @Override
    public void onPause() {
        // Forwarded whichever item owns the player, because a page pause or resume applies to any
        // inline video.
        if (VIDEOPLAYER != null) {
            VIDEOPLAYER.onPausePlayer();
        }
    }

    @Override
    public void onResume() {
        if (VIDEOPLAYER != null) {
            VIDEOPLAYER.onResumePlayer();
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onBackPressed() {
        if (VIDEOPLAYER != null) {
            // Lets the player consume the back press; with no player the press is not consumed.
            return VIDEOPLAYER.handleBack();
        }
        return false;
    }

    /**
     * Time refreshing is done by timerListener, which is registered under the item id.
     */
    @Override
    public void onTimer() {

    }

    @Override
    public void onFocus(boolean focus) {
        // Losing focus releases the player; gaining focus does nothing, and playback restarts only
        // on a later tap.
        if (!focus) {
            if (VIDEOPLAYER != null) {
                VIDEOPLAYER.release();
            }
        }

    }

    @Override
    public void onTabSelected(int tabId, String channel) {
        // Any tab change releases the player, whichever tab or channel is selected.
        if (VIDEOPLAYER != null) {
            VIDEOPLAYER.release();
        }
    }

    /**
     * Rebinds the title and recolours the three secondary texts under the current theme without
     * touching the rest of the binding.
     */
    @Override
    public void onThemeChanged() {
        // 改变标题颜色
        NewsItemViews.bindTitle(template, getContext(), titleView, NewsItemViews.computeTitleMaxWidth(getContext(), getTemplate(), null), theme);
        // 改变副标题颜色
        NewsItemViews.applySecondaryTextColor(getContext(), sourceView, theme);
        NewsItemViews.applySecondaryTextColor(getContext(), commentView, theme);
        NewsItemViews.applySecondaryTextColor(getContext(), timeView, theme);
    }

    private void reportExposure() {
        // The flag lives on the template, so each template reports once, even across rebinds or
        // repeated taps. Both the inline-play and detail-page paths call this.
        if (!template.exposureReported) {// 曝光统计
            ActionReporter.report(getContext(), template, "", "http://openapi.news.example/srv/c", "&where=list");
            template.exposureReported = true;
        }
    }

    @Override
    public void onImageEnableChange(boolean enable) {
        // The thumbnail is reloaded for the current template whenever the image setting flips.
        NewsItemViews.loadThumbnail(template, getContext(), imageView);
    }

    /**
     * With the last accepted tap at 1000 ms, a tap at 1300 ms gives 300 < 500 and is dropped,
     * leaving lastClickTime at 1000. A tap at 1600 ms gives 600 and is accepted, setting
     * lastClickTime to 1600.
     */
    private boolean isFastClick() {
        boolean flag = false;
        long current = SystemClock.uptimeMillis();
        if (Math.abs(current - lastClickTime) < clickIntervalMs) {
            flag = true;
        } else {
            lastClickTime = current;
        }
        return flag;
    }

}
