/*
 * Plays one video inside a frame that carries its own controls, touch gestures, orientation
 * switching and event reporting around a VideoView. createForAnchor and attachTo pin the player
 * over an anchor view in a scrolling list: the player is added to the window's decor view and
 * moved on every scroll. createAt instead places it at a fixed rectangle that the caller adds to a
 * layout. Starting goes requestPlay, then a network check, then beginPlayback and playVideo; after
 * that, MediaPlayer callbacks post messages to a MessageHandler whose handleMessage drives
 * progress ticks, control fading, the prepared and completed states and loading timeouts. The
 * status field is state shared by pause, replay, gestures and the scroll-driven stop, and release
 * (called on detach) restores orientation, unregisters the receiver and removes the view.
 */
package com.qihoo360.videosdk.video.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.qihoo360.videosdk.VideoSdkResources;
import com.qihoo360.videosdk.format.DisplayUtils;
import com.qihoo360.videosdk.format.DrawableUtils;
import com.qihoo360.videosdk.format.NetworkUtils;
import com.qihoo360.videosdk.format.TimeFormatter;
import com.qihoo360.videosdk.net.callback.SuccessCallback;
import com.qihoo360.videosdk.net.example.HttpClient;
import com.qihoo360.videosdk.scene.ActionReporter;
import com.qihoo360.videosdk.template.BaseTemplate;
import com.qihoo360.videosdk.template.parser.NewsTemplate;
import com.qihoo360.videosdk.ui.common.CommonDialog;
import com.qihoo360.videosdk.ui.common.ScrollTitle;
import com.qihoo360.videosdk.video.model.TemplateInfo;
import com.qihoo360.videosdk.video.util.TaskRunner;
import com.qihoo360.videosdk.view.impl.ContainerNews21;
import com.qihoo360.videosdk.view.impl.ContainerNews9;

import java.util.HashMap;
import java.util.Map;

/**
 * This object is the listener for the media player, the seek bar, the buttons, touch on the video
 * container and the message handler, so all of those callbacks read and write the same status,
 * position and visibility fields below.
 */
public class ScreenVideoPlayer extends FrameLayout implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener, MessageHandler.HandlerCallback {

    /**
     * 全局页面方向记录
     */
    public static boolean isPortrait = true;

    /**
     * These are the what codes that handleMessage dispatches on, and they only have to be distinct
     * within this handler. MSG_LOADING_TIMEOUT is armed by showLoadingTip and cancelled by
     * hideLoadingTip; MSG_PREPARED is sent from onPrepared or surfaceChanged.
     */
    private final int MSG_UPDATE_PROGRESS = 1;
    private final int MSG_HIDE_CONTROLS = 2;
    private final int MSG_SHOW_CONTROLS = 3;
    private final int MSG_PREPARED = 4;
    private final int MSG_COMPLETED = 5;
    private final int MSG_LOADING_TIMEOUT = 6;

    /**
     * Cached state, null until the first play request; pause checks for null for that reason.
     * onPrepared sets READY, and it becomes PLAYING only when MSG_PREPARED is handled.
     */
    private PlayStatus status;
    private GestureDetector gestureDetector;
    private NetworkReceiver networkReceiver;
    private ViewTreeObserver scrollObserver;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    private CommonDialog networkDialog;
    private Bitmap shadowBitmap;

    private VideoData videoData;
    private TemplateInfo templateInfo;

    /**
     * Set only from a confirm button on the network dialog and never cleared. Once the user
     * accepts, later play, resume, replay and connectivity changes skip the dialog for the life of
     * this player.
     */
    private boolean networkTipAccepted;// 用于是否已提醒用户流量，标识可避免重复提醒

    private MessageHandler handler;
    private OrientationEventListener orientationListener;
    /**
     * The sensor angle used as a baseline. The value -2 means the next reading becomes the
     * baseline; switchOrientation sets it one second after each switch.
     */
    private int lastOrientation;
    /**
     * A copy of the activity window attributes taken when entering landscape with
     * supportChangeFeture on, restored when returning to portrait.
     */
    private WindowManager.LayoutParams savedWindowParams;

    private VideoView videoView;
    private ImageView shadowView;
    private ViewGroup videoContainer;
    private ViewGroup ccContainer;
    private FrameLayout.LayoutParams ccLayoutParams;
    private FrameLayout.LayoutParams containerLayoutParams;
    private ImageView playButton;
    private View progressContainer;
    private TextView titleView;
    private ImageView closeButton;
    private View replayContainer;
    private View replayButton;
    private SeekBar progressBar;
    private ProgressBar miniProgressBar;
    private TextView progressText;
    private TextView durationText;
    private ImageView switchScreenButton;
    private View loadingView;

    private AudioManager audioManager;
    private VideoSeekProgressView seekProgressView;
    private ValumeProgressView volumeProgressView;

    /**
     * When true, updateProgress leaves both bars alone so the thumb the user is dragging is not
     * overwritten.
     */
    private boolean seeking = false;// 用来记录拖动状态
    private int maxVolume;
    /**
     * The playback position in milliseconds sampled on the last progress tick, and -1 when no
     * sample has been taken since a prepare or replay. Stall detection, resume seeking, the frame
     * snapshot and templateInfo on release all read it.
     */
    private int lastPosition = -1;
    /**
     * The duration in milliseconds; 0 means not yet known. It is cleared whenever new VideoData
     * arrives.
     */
    private int cachedDuration;
    /**
     * released and stopped make release and stopPlayback run their bodies once each; beginPlayback
     * clears both so a stopped player can start again.
     */
    private boolean released;
    private boolean stopped;
    private boolean wasPaused;
    /**
     * The status captured by onPausePlayer, so that onResumePlayer resumes only a video that was
     * actually playing.
     */
    private PlayStatus statusBeforePause;
    /**
     * Both bars run from 0 to 1000. For example, 15 s into a 30 s video gives progress 500, and a
     * buffer of 40 % gives secondary progress 400.
     */
    private final float progressScale = 1000F;
    private final int hideDelayMs = 3000;// 定义隐藏控件的间隔
    /**
     * Surface sizes as "width,height" text. onPrepared compares the current surface size to the
     * size recorded at the last prepare to choose between an immediate or a delayed MSG_PREPARED.
     */
    private String preparedSize = "";
    private String surfaceSize = "";

    /**
     * -999 means the activity's requested orientation has not been captured yet; beginPlayback
     * captures it once and release restores it.
     */
    private int originalOrientation = -999;
    private boolean autoOrientationEnabled = true; // 是否启用自动旋转和重力感应旋转
    private boolean supportChangeFeture = false; // 是否在变成全屏后修改窗口属性
    /**
     * True while a finish report is still owed for the current video. reportFinish clears it; new
     * data or a replay sets it again, so each play reports finishing at most once.
     */
    private boolean needReport = true;
    /**
     * Per-instance layout state, changed only by setFullScreen when the configuration changes.
     */
    private boolean portrait = true;
    private boolean showTitle = false;
    private String uniqueId;
    private String playerPlace = "default";
    private String refer;

    /**
     * The anchor's rectangle in screen coordinates, reused on every scroll as the output of
     * getGlobalVisibleRect.
     */
    private Rect anchorRect; // 要附着的元素的位置
    /**
     * Where the video container currently sits in screen coordinates. layoutAt uses its last value
     * to decide which side to park the player on when the anchor has no usable position.
     */
    private Rect playerRect;

    /**
     * Receives the screen position of the anchor's origin on each getGlobalVisibleRect call;
     * layoutAt places the player there.
     */
    private Point anchorOffset;
    private View anchorView;
    /**
     * The visible scrolling region in screen coordinates, which is the origin for the container's
     * margins. It is null for players made by createAt.
     */
    private Rect parentRect;

    /**
     * Child views are looked up only in onFinishInflate, so a player built by this constructor
     * alone has null view fields; the factories inflate the layout instead.
     */
    public ScreenVideoPlayer(Context context) {
        super(context);
    }

    public ScreenVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 创建一个播放器，以指定的控件为锚点，当锚点上下移动的时候，播放器跟随其移动
     *
     * @param context
     * @param anchorView
     * @param anchorScrollRect 要有上下滚动的控件的边界区域，如ListView，超出这个区域之外的不响应滚动
     * @return 播放器，如果为null，则调用者不需要执行任何操作
     */
    public static ScreenVideoPlayer createForAnchor(Context context, View anchorView, Rect anchorScrollRect) {
        // ok decides whether a player is made at all. A non-empty anchorScrollRect is taken as
        // given. An empty one is replaced by the screen below a 42 dp bar, and then, when the
        // anchor has a ScrollView or AbsListView ancestor, by that ancestor's visible rectangle.
        // With no such ancestor, or with no anchor, the method returns null.
        boolean ok;
        if (anchorView != null) {
            ok = true;
            if (anchorScrollRect.isEmpty()) {
                // The default region starts 42 dp from the top; at a density of 3 it is the screen
                // from y = 126 down to the screen height.
                int title_h = DisplayUtils.dpToPx(context, 42.0F);
                int db_h = DisplayUtils.getScreenHeight(context);
                anchorScrollRect.set(0, title_h, DisplayUtils.getScreenWidth(context), db_h);

                // Walks up the parents until the first scrolling container. Reaching the root
                // without one leaves ok false, so no player is created.
                ViewParent parent = anchorView.getParent();
                ok = false;
                while (parent != null) {
                    if (parent instanceof ScrollView || parent instanceof AbsListView) {
                        ok = true;
                        ((ViewGroup) parent).getGlobalVisibleRect(anchorScrollRect);
                        break;
                    }
                    parent = parent.getParent();
                }
            }
        } else {
            ok = false;
        }
        if (ok) {
            // The inflated layout's root must be this class for the cast to hold. attachTo then
            // sizes the player, hooks the anchor's scroll events and adds the player to the
            // window.
            ScreenVideoPlayer player = (ScreenVideoPlayer) View.inflate(context,
                    VideoSdkResources.layout.videosdk_widget_videoplay, null);
            player.attachTo(anchorView, anchorScrollRect);
            return player;
        } else {
            return null;
        }
    }

    /**
     * 创建一个播放器，以指定的绝对位置
     *
     * @param context
     * @param r       播放器的位置
     * @return 调用者需要添加到布局
     */
    public static ScreenVideoPlayer createAt(Context context, Rect r) {
        // With no region and no window rectangle, the controls container fills the player and the
        // video container is exactly r's size with no margins. The caller has to add the returned
        // view to a layout itself.
        ScreenVideoPlayer player = (ScreenVideoPlayer) View.inflate(context,
                VideoSdkResources.layout.videosdk_widget_videoplay, null);
        player.initSize(r, null, null);
        return player;
    }

    /**
     * 是否能找到界面元素所在的Window及其DecorView
     *
     * @param container 寻找window的界面元素
     */
    public static boolean hasWindow(View container) {
        // getWindowOf climbs the view parents when the view's own context is not an activity, so
        // this is false for a view that is not attached under an activity-context view.
        Window window = getWindowOf(container);
        return window != null && window.getDecorView() != null;
    }

    /**
     * 初始化布局
     */
    @Override
    protected void onFinishInflate() {
        // Child lookup and wiring are skipped in the layout editor, where the SDK resources and
        // services are not needed.
        if (!isInEditMode()) {
            initViews();
            super.onFinishInflate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching ends the player: release stops playback, restores the activity orientation,
        // unregisters the network receiver and schedules removal from the parent.
        release();
        super.onDetachedFromWindow();
    }

    /**
     * Looks up every child, then wires listeners and services. The handler is created before the
     * network receiver is registered, because the receiver's pause path sends handler messages.
     */
    private void initViews() {

        videoView = (VideoView) findViewById(VideoSdkResources.id.vp_videov);
        playButton = (ImageView) findViewById(VideoSdkResources.id.vp_playbtn);
        progressContainer = findViewById(VideoSdkResources.id.vp_progresscontainer);
        titleView = (TextView) findViewById(VideoSdkResources.id.vp_title);
        closeButton = (ImageView) findViewById(VideoSdkResources.id.vp_closebtn);
        closeButton.setOnClickListener(this);
        replayContainer = findViewById(VideoSdkResources.id.vp_replaycontainer);
        replayButton = findViewById(VideoSdkResources.id.vp_replay);

        progressBar = (SeekBar) findViewById(VideoSdkResources.id.vp_progressbar);
        miniProgressBar = (ProgressBar) findViewById(VideoSdkResources.id.vp_progressbarmini);
        progressText = (TextView) findViewById(VideoSdkResources.id.vp_progresstext);
        durationText = (TextView) findViewById(VideoSdkResources.id.vp_progressduration);
        switchScreenButton = (ImageView) findViewById(VideoSdkResources.id.vp_switchscreen);
        loadingView = findViewById(VideoSdkResources.id.vp_loading);
        shadowView = (ImageView) findViewById(VideoSdkResources.id.vp_shadow);
        seekProgressView = (VideoSeekProgressView) findViewById(VideoSdkResources.id.vp_touchprogresscontainer);
        volumeProgressView = (ValumeProgressView) findViewById(VideoSdkResources.id.vp_volumecontainer);

        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        // Places the video surface in the media overlay layer so it draws above the window's
        // ordinary surfaces while the control views stay on top of it.
        videoView.setZOrderMediaOverlay(true);

        videoContainer = (ViewGroup) findViewById(VideoSdkResources.id.vp_videoContainer);
        ccContainer = (ViewGroup) findViewById(VideoSdkResources.id.vp_videocc);

        switchScreenButton.setOnClickListener(this);
        replayButton.setOnClickListener(this);

        progressBar.setOnSeekBarChangeListener(this);
        Drawable thumb = getResources().getDrawable(VideoSdkResources.drawable.videosdk_ic_seekbarthumb);
        progressBar.setThumb(thumb);
        progressBar.setThumbOffset(0);
        // Giving both bars the same range lets a single computed progress value be written to
        // both.
        progressBar.setMax((int) progressScale);
        miniProgressBar.setMax((int) progressScale);

        playButton.setOnClickListener(this);
        handler = new MessageHandler(this);
        registerNetworkReceiver();

        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Starts the volume indicator at the current music volume as a fraction, for example 9 of
        // 15 gives 0.6.
        volumeProgressView.setProgressPer(currentVolume * 1.0f / maxVolume);

        initGesture(); // 手势检测

        released = false;
        stopped = false;

        // The orientation listener is created disabled; switchOrientation turns it on one second
        // after each manual switch.
        initOrientation();

        // Allocated once and reused as the output point for every getGlobalVisibleRect call in
        // attachTo and updatePosition.
        anchorOffset = new Point();
    }

    private void initGesture() {
        findViewById(VideoSdkResources.id.vp_videoContainer).setOnTouchListener(this);// 触摸事件
        gestureDetector = new GestureDetector(getContext(), new GestureHandler());
    }

    private void initOrientation() {
        // After a manual switch, waits for the device to turn more than 30 degrees from the first
        // reading and then hands rotation back to the sensor. The difference is taken around the
        // circle: a baseline of 350 and a reading of 10 give 340, folded to 20, which is ignored;
        // a baseline of 0 and a reading of 90 give 90, which triggers. Any exception here is
        // swallowed.
        orientationListener = new OrientationEventListener(getContext(), SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                try {
                    if (lastOrientation == -2) {
                        lastOrientation = orientation;
                    }
                    int diff = lastOrientation - orientation;
                    diff = Math.abs(diff);
                    if (diff > 180) {
                        diff = 360 - diff;
                    }
                    if (diff > 30) { // 方向改变超过30度则生效
                        // The listener turns itself off after acting, so the request happens once
                        // per manual switch until switchOrientation enables it again.
                        disable();
                        if (autoOrientationEnabled) {
                            Activity a = findActivity(getContext());
                            if (a.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR) {
                                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        };

        // 初始化的时候不启用
        orientationListener.disable();
    }

    /**
     * Read by beginPlayback, by the sensor listener and by the re-enable step in
     * switchOrientation, so a change applies from the next of those calls.
     */
    public void setAutoOrientationEnable(boolean enabled) {
        autoOrientationEnabled = enabled;
    }

    /**
     * Turning the title off hides it at once. Turning it on shows it only the next time the
     * controls are shown or playback begins.
     */
    public void setShowTitleEnable(boolean show) {
        showTitle = show;
        if (!showTitle && titleView != null)
            titleView.setVisibility(View.GONE);
    }

    /**
     * When the data points at a different uri, reports the old video as finished at its current
     * position (at most once, through needReport) and then arms the report for the new one. Errors
     * while reporting are swallowed so the new data is still stored. The cached duration is
     * cleared so getVideoDuration reads it again, and the duration text shows the raw string
     * unchanged.
     */
    public void setVideoPlayData(VideoData data) {
        if (data != null) {
            try {
                // The same object or an equal uri counts as the same video, so no finish is
                // reported and needReport keeps its value.
                if (this.videoData != null && this.videoData != data && !this.videoData.uri.equals(data.uri)) {
                    if (needReport) {
                        reportFinish(videoView.getCurrentPosition());
                    }
                    needReport = true;
                }
            } catch (Throwable e) {
            }
            this.videoData = data;
            cachedDuration = 0;
            durationText.setText(data.duration + "");
            titleView.setText(data.title);
        }
    }

    /**
     * Only release uses it, writing the last sampled position into it.
     */
    public void setTempleteInfoData(TemplateInfo data) {
        this.templateInfo = data;
    }

    public VideoData getVideoData() {
        return this.videoData;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * An unset id is returned as an empty string.
     */
    public String getUniqueId() {
        return uniqueId != null ? uniqueId : "";
    }

    public boolean isSameUniqueId(String uniqueId) {
        return this.uniqueId.equals(uniqueId);
    }

    public void setPlayerPlace(String place) {
        playerPlace = place;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public void setSupportChangeFeture(boolean support) {
        supportChangeFeture = support;
    }

    /**
     * Pins the player to view. A partly clipped anchor has its rectangle extended to its full
     * height on the clipped side. For example, an anchor 300 tall showing rows 200 to 320 below a
     * region top of 200 gets top = 320 − 300 = 20. The player is then sized, hooked to scrolling,
     * added to the decor view and laid out at once.
     */
    public void attachTo(final View view, Rect visiableRegion) {
        anchorView = view;
        if (anchorRect == null) {
            anchorRect = new Rect();
        }
        anchorView.getGlobalVisibleRect(anchorRect);

        Window window = getWindowOf(anchorView);
        ViewGroup decorView = (ViewGroup) window.getDecorView();

        // The visible height is less than the real height only when the anchor is cut off at an
        // edge of the visible area.
        if (anchorRect.height() < anchorView.getHeight()) {
            if (anchorRect.top < visiableRegion.top) {
                anchorRect.top = anchorRect.bottom - anchorView.getHeight();
            } else {
                anchorRect.bottom = anchorRect.top + anchorView.getHeight();
            }
        }

        // The decor view's rectangle becomes the shadow argument, which sets the controls
        // container's margins against the window edges.
        Rect dr = new Rect();
        decorView.getGlobalVisibleRect(dr);
        initSize(anchorRect, visiableRegion, dr);

        // Removing before adding keeps repeated attachTo calls from registering the same listener
        // twice.
        anchorView.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        anchorView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
        // Stored so that stopPlayback can unhook it and beginPlayback can hook it back.
        setScrollListener(anchorView.getViewTreeObserver(), scrollChangedListener);
        // Adding the player to the decor view lets it float above the list content instead of
        // scrolling as a list row; its position is kept by layoutAt.
        decorView.addView(this);

        if (anchorView != null) {
            // getGlobalVisibleRect returns false when no part of the anchor is visible, and
            // layoutAt then hides or pauses the video.
            boolean hideAndPause = anchorView.getGlobalVisibleRect(anchorRect, anchorOffset);
            layoutAt(hideAndPause, anchorRect, anchorOffset);
        }
    }

    /**
     * 指定播放器的位置和大小以及坐标系原点
     *
     * @param player 播放器所在的区域范围
     * @param parent 可见区域的范围
     * @param shadow 窗口的区域范围
     */
    public void initSize(Rect player, Rect parent, Rect shadow) {
        // Sets the starting layout. The controls container takes the region's size, sits at the
        // bottom and gets margins that line it up with the region inside the window. The video
        // container takes the player's size with margins relative to the region's origin. For
        // example, a window bottom of 1920 and a region bottom of 1800 give bottomMargin 120, and
        // a player top of 500 under a region top of 126 give topMargin 374. A zero width or height
        // becomes MATCH_PARENT.
        if (player != null) {
            log("initSize");
            parentRect = parent;

            // Copied so that later changes by layoutAt do not change the caller's rectangle.
            playerRect = new Rect(player);

            int ccw = ViewGroup.LayoutParams.MATCH_PARENT;
            int cch = ViewGroup.LayoutParams.MATCH_PARENT;
            if (parentRect != null) {
                ccw = parentRect.width() == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : parentRect.width();
                cch = parentRect.height() == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : parentRect.height();
            }

            ccLayoutParams = new FrameLayout.LayoutParams(ccw, cch);
            ccLayoutParams.gravity = Gravity.BOTTOM;
            // attachTo always passes region and window rectangles together; createAt passes
            // neither, so this branch never runs there.
            if (shadow != null && shadow.height() > 0) {
                ccLayoutParams.bottomMargin = Math.max(0, shadow.bottom - parentRect.bottom);
                ccLayoutParams.leftMargin = Math.max(0, parentRect.left - shadow.left);
                ccLayoutParams.rightMargin = Math.max(0, shadow.right - parentRect.right);
            }
            ccContainer.setLayoutParams(ccLayoutParams);

            int w = player.width() == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : player.width();
            int h = player.height() == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : player.height();
            containerLayoutParams = new FrameLayout.LayoutParams(w, h);

            if (parentRect != null) {
                containerLayoutParams.leftMargin = player.left - parentRect.left;
                containerLayoutParams.topMargin = player.top - parentRect.top;// 先不做底部位置偏移
                containerLayoutParams.rightMargin = parentRect.right - player.right;
            }

            videoContainer.setLayoutParams(containerLayoutParams);
        }
    }

    /**
     * The share view is optional in the layout; when it is missing the call does nothing.
     */
    public void setOnShareClick(View.OnClickListener listener) {
        final View v = findViewById(VideoSdkResources.id.vp_reshare);
        if (v != null) {
            v.setOnClickListener(listener);
        }
    }

    /**
     * 设置可滚到监听
     *
     * @param observer 滚动监听所有者
     * @param listener 滚动监听
     */
    public void setScrollListener(ViewTreeObserver observer, ViewTreeObserver.OnScrollChangedListener listener) {
        // Only the stored pair is affected by beginPlayback and stopPlayback; nothing is
        // registered here.
        scrollObserver = observer;
        scrollListener = listener;
    }

    /**
     * 当播放界面锚点元素的位置发生了变化，可以调用此方法来重定位播放器的位置
     */
    public void updatePosition() {
        // Runs on every scroll of the anchor's tree through scrollChangedListener, and callers may
        // also use it after moving the anchor themselves.
        if (anchorView != null) {
            boolean hideAndPause = anchorView.getGlobalVisibleRect(anchorRect, anchorOffset);
            layoutAt(hideAndPause, anchorRect, anchorOffset);
        }
    }

    /**
     * 移动播放器元素，由拖动滚动事件或者是锚点元素的移动事件触发
     *
     * @param hideAndPause 锚点是否可见
     * @param vr           移动到的目标边界，坐标系原点是anchor的可见部分
     * @param offset       上下文的原点，即相对于屏幕区域的原点参照系原点
     */
    public void layoutAt(boolean hideAndPause, Rect vr, Point offset) {
        // Only in portrait does the player follow its anchor. In landscape the container fills the
        // window, so scroll moves are ignored until the player returns to portrait.
        if (!isLandscape()) {
            // A zero offset with a rectangle exactly as tall as the player is treated as having no
            // real position. The player is parked 100 px outside the region on the side where it
            // last was. For example, a last top above a region top of 126 with a height of 400
            // gives offset.y = 126 − 400 − 100 = −374.
            if (offset.x == 0 && offset.y == 0 && vr.height() == videoContainer.getHeight()) {
                if (playerRect.top < parentRect.top) {
                    offset.y = parentRect.top - playerRect.height() - 100;
                } else if (playerRect.bottom > parentRect.bottom) {
                    offset.y = parentRect.bottom + 100;
                }
            }
            if (vr != null) {
                try {
                    // 锚点不可见，或可见高度不超过播放器的五分之三
                    boolean check = vr.bottom - vr.top <= videoContainer.getHeight() * 3 / 5 ? true : false;
                    // When the anchor is not visible at all, the video is always hidden or paused.
                    // When it is visible, that happens only if no more than three fifths of the
                    // player's height shows; for a 500 px player that means 300 px or less.
                    hideAndPause = hideAndPause ? check : true;
                    if (hideAndPause) {
                        // A video still loading (STARTING or READY) is stopped and its container
                        // hidden; a playing one is only paused so it can be resumed. Other states
                        // keep running.
                        switch (status) {
                            case STARTING:
                            case READY: {
                                log("setPosition status === stop -> reset");
                                stopPlayback();
                                videoContainer.setVisibility(View.GONE);
                            }
                            break;
                            case PLAYING: {
                                pause();
                                log("setPosition status === pause");
                            }
                            break;
                            default:
                                break;
                        }
                    }

                } catch (Exception e) {
                }

                // Turns vr into a player-sized rectangle at the anchor origin and stores it as
                // playerRect. layout() moves the container right away, and the margins keep it
                // there on the next layout pass. For example, an offset y of 600 under a region
                // top of 126 gives a topMargin of 474.
                vr.left = offset.x;
                vr.top = offset.y;
                vr.right = vr.left + videoContainer.getWidth();
                vr.bottom = vr.top + videoContainer.getHeight();
                playerRect.set(vr);
                int dx = vr.left - parentRect.left;
                int dy = vr.top - parentRect.top;
                videoContainer.layout(dx, dy, dx + videoContainer.getWidth(), dy + videoContainer.getHeight());
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoContainer.getLayoutParams();
                lp.leftMargin = dx;
                lp.topMargin = dy;
            }
        }
    }

    // 滑动进度条得到的结果
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seeks on every change while the user drags. Progress 250 of a 200000 ms video gives 0.25
        // × 200000 = 50000 ms. Changes made by code are ignored.
        if (fromUser) {// 仅仅通过SeekBar调整播放进度
            int videoTargetTime = (int) ((progress / progressScale) * getVideoDuration());
            videoView.seekTo(videoTargetTime);
        }
    }

    // 滑动进度条触发
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seeking = true;
    }

    // 停止拖动触发
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seeking = false;
    }

    // 响应用户点击事件
    @Override
    public void onClick(View v) {
        // The close button is shown only in landscape, so it also leaves full screen through
        // toggleOrientation. Exceptions from any handler are swallowed.
        try {
            if (v.getId() == VideoSdkResources.id.vp_playbtn) {
                togglePlay();
            } else if (v.getId() == VideoSdkResources.id.vp_replay) {
                replayWithNetworkCheck();
            } else if (v.getId() == VideoSdkResources.id.vp_switchscreen) {
                toggleOrientation();
            } else if (v.getId() == VideoSdkResources.id.vp_closebtn) {
                toggleOrientation();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing once the video has completed, where the replay button takes over. A playing
     * video is paused; a paused one resumes through the network check; any other state, including
     * no status yet, starts from scratch through requestPlay.
     */
    public void togglePlay() {
        if (status != PlayStatus.COMPLETED) {
            if (videoView != null && videoView.isPlaying()) {
                pause();
            }
            else {
                if (isPaused()) {
                    checkNetworkAndPlay();
                    reportEvent("continuevideo");
                } else {
                    requestPlay();
                }
            }
        }
    }

    /**
     * 获取当前播放视频的总时长或者预估时间
     */
    private int getVideoDuration() {
        // Tries the cached value, then the VideoView (non-positive before prepare), then the
        // VideoData duration string parsed and multiplied by 1000. If parsing throws, the
        // VideoView's non-positive value is returned and the next call tries again.
        if (cachedDuration > 0) {
            return cachedDuration;
        }
        cachedDuration = videoView.getDuration();
        if (cachedDuration > 0) {
            return cachedDuration;
        }
        try {
            cachedDuration = TimeFormatter.parseDuration(videoData.duration) * 1000;
        } catch (Exception e) {
        }
        return cachedDuration;
    }

    /**
     * 获取当前播放的位置
     */
    public int getCurrentPosition() {
        return videoView != null ? videoView.getCurrentPosition() : 0;
    }

    /**
     * 显示第一帧
     */
    private void showFirstFrame() {
        // A transparent background lets the video surface show through. The snapshot shadow and
        // the loading tip are hidden once frames are moving.
        videoView.setBackgroundColor(0);
        shadowView.setVisibility(View.GONE);
        hideLoadingTip();
    }

    /**
     * 暂停视频
     */
    public void pause() {
        // Only a status that is set and not already paused or completed is paused. Removing the
        // hide message keeps the controls on screen, and removing the update message stops
        // progress ticks until playback resumes.
        if (status != null && status != PlayStatus.COMPLETED && status != PlayStatus.PAUSED) {
            hideLoadingTip();
            handler.removeMessages(MSG_HIDE_CONTROLS);// 避免隐藏控件和暂停画面互斥
            handler.removeMessages(MSG_UPDATE_PROGRESS);// 不再更新
            playButton.setImageResource(VideoSdkResources.drawable.videosdk_ic_videoplay);
            handler.sendEmptyMessage(MSG_SHOW_CONTROLS);
            videoView.pause();
            status = PlayStatus.PAUSED;
            if (videoData != null) {
                reportEvent("stopvideo");
            }
        }
    }

    /**
     * 当前播放器是否处于暂停状态
     */
    public boolean isPaused() {
        return status == PlayStatus.PAUSED;
    }

    /**
     * 当前播放器是否处于播放状态
     */
    public boolean isPlaying() {
        return status == PlayStatus.PLAYING;
    }

    /**
     * 当前播放器是否播放结束
     */
    public boolean isCompleted() {
        return status == PlayStatus.COMPLETED;
    }

    /**
     * The resume path. Without a connection it only shows a toast. On a non-WiFi network before
     * the user has accepted, it asks first: confirming replays a completed video or resumes
     * otherwise, and cancelling pauses. Otherwise it replays or resumes directly.
     */
    public void checkNetworkAndPlay() {
        if (!NetworkUtils.isConnected(getContext())) {
            // 无网络提示
            Toast.makeText(getContext(), getResources().getString(VideoSdkResources.string.video_error_net), Toast.LENGTH_SHORT)
                    .show();
        } else if (!NetworkUtils.isWifi(getContext()) && !networkTipAccepted) {
            showNetworkDialog(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (status == PlayStatus.COMPLETED) {
                        replayVideo();
                    } else {
                        startPlayback();
                    }
                    networkTipAccepted = true;
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pause();
                }
            });
        } else if (status == PlayStatus.COMPLETED) {
            replayVideo();
        } else {
            startPlayback();
        }
    }

    /**
     * Resumes the source that is already loaded. A "hasTip" tag, set after a loading timeout, is
     * upgraded to "knowTip" so later stalls show the spinner without arming another timeout toast.
     * Progress ticks restart and the controls are scheduled to hide.
     */
    public void startPlayback() {
        if (!NetworkUtils.isConnected(getContext())) {
            String tip = getResources().getString(VideoSdkResources.string.video_error_net);
            Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
        } else {
            Object tag = loadingView.getTag();
            if (tag != null && "hasTip".equals(tag)) {
                loadingView.setTag("knowTip");
            }

            status = PlayStatus.PLAYING;
            videoView.start();
            // If the player came back at position 0, for example after its surface was recreated,
            // it jumps to the last sampled position; 42000 sampled gives a seek to 42000 ms.
            if (lastPosition > 0 && videoView.getCurrentPosition() == 0) {
                videoView.seekTo(lastPosition);
            }

            fadeOut(playButton);

            handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, hideDelayMs);

            updateProgress();
            playButton.setImageResource(VideoSdkResources.drawable.videosdk_ic_videopause);
        }
    }

    /**
     * The onPlayRequested hook runs before any network check, even when there is no connection.
     * Cancelling the dialog leaves only the play button showing.
     */
    public void requestPlay() {
        onPlayRequested();

        if (!NetworkUtils.isConnected(getContext())) {
            // 无网络提示
            Toast.makeText(getContext(), getResources().getString(VideoSdkResources.string.video_error_net), Toast.LENGTH_SHORT)
                    .show();
        } else if (!NetworkUtils.isWifi(getContext()) && !networkTipAccepted) {
            showNetworkDialog(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    beginPlayback();
                    networkTipAccepted = true;
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPlayButton();
                }
            });
        } else {
            beginPlayback();
        }
    }

    /**
     * PREPARING blocks horizontal seek gestures, and a visible loading view keeps a tap in
     * toggleControls from starting playback.
     */
    public void showLoading() {
        status = PlayStatus.PREPARING;
        videoView.setBackgroundColor(getResources().getColor(VideoSdkResources.color.common_000000));
        progressContainer.setVisibility(View.GONE);
        miniProgressBar.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Starts from scratch and needs data with a uri. It clears the stop flags, shows the player
     * and controls, re-hooks the surface callback and the scroll listener that stopPlayback
     * removed, shows the loading tip, sets the source and reports the play. Status stays STARTING
     * until onPrepared and MSG_PREPARED move it on.
     */
    public void beginPlayback() {
        if (videoData == null || videoData.uri == null) {
            return;
        }

        released = false;
        stopped = false;
        videoContainer.setVisibility(View.VISIBLE);

        status = PlayStatus.STARTING;

        progressContainer.setVisibility(View.VISIBLE);
        if (showTitle) {
            titleView.setVisibility(View.VISIBLE);
            if (isLandscape()) {
                closeButton.setVisibility(View.VISIBLE);
            }
        }
        miniProgressBar.setVisibility(View.GONE);

        videoView.setBackgroundColor(getResources().getColor(VideoSdkResources.color.common_000000));

        fadeOut(replayContainer);
        playButton.setVisibility(View.GONE);
        playButton.setImageResource(VideoSdkResources.drawable.videosdk_ic_videopause);

        // Remove then add keeps the callback registered exactly once across repeated starts.
        videoView.getHolder().removeCallback(surfaceCallback);
        videoView.getHolder().addCallback(surfaceCallback);

        handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, hideDelayMs);

        if (scrollObserver != null && scrollListener != null) {
            scrollObserver.removeOnScrollChangedListener(scrollListener);
            scrollObserver.addOnScrollChangedListener(scrollListener);
        }
        showLoadingTip();

        if (videoData.uri != null) {
            playVideo(videoData);
        }

        // Captures the activity's own orientation the first time only, so later starts do not save
        // the sensor mode set below. release restores the captured value.
        if (autoOrientationEnabled) {
            Activity a = findActivity(getContext());
            if (originalOrientation == -999) {
                originalOrientation = a.getRequestedOrientation();
            }

            if (originalOrientation != ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR) {
                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            }
        }

        reportEvent("playvideo");// 上报点击播放
    }

    /**
     * Sets the source and starts it; the VideoView keeps the start request until the source is
     * prepared. A play report goes out with the page id from the current title. seekPosition is
     * used once and then zeroed, so a saved resume point applies only to the first play of this
     * data.
     */
    public void playVideo(VideoData video) {
        if (video.uri != null) {
            videoView.setVideoURI(video.uri);
            videoView.start();

            String pageID = getStatisticId(ScrollTitle.currentIdString);
            reportPlay(getContext(), pageID, ContainerNews21.isWiFiActive(getContext()), 0, 0, "");

            if (video.seekPosition > 0) {
                videoView.seekTo(video.seekPosition);
                video.seekPosition = 0;
            }
            status = PlayStatus.STARTING;
        }
    }

    /**
     * Same network gating as requestPlay. The dialog has no cancel action here, so cancelling
     * leaves the completed screen in place.
     */
    public void replayWithNetworkCheck() {
        if (!NetworkUtils.isConnected(getContext())) {
            // 无网络提示
            Toast.makeText(getContext(), getResources().getString(VideoSdkResources.string.video_error_net), Toast.LENGTH_SHORT)
                    .show();
        } else if (!NetworkUtils.isWifi(getContext()) && !networkTipAccepted) {
            showNetworkDialog(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    replayVideo();
                    networkTipAccepted = true;
                }
            }, null);
        } else {
            replayVideo();
        }
    }

    /**
     * Restarts from 0 on the loaded source and shows the controls. lastPosition is reset to −1 so
     * the first tick cannot mistake the jump back to 0 for a stall. needReport is set again so
     * this play can report finishing too. Any exception is swallowed.
     */
    public void replayVideo() {
        try {
            needReport = true;

            progressContainer.setVisibility(View.VISIBLE);
            if (showTitle) {
                titleView.setVisibility(View.VISIBLE);
                if (isLandscape()) {
                    closeButton.setVisibility(View.VISIBLE);
                }
            }
            miniProgressBar.setVisibility(View.GONE);

            fadeOut(playButton);
            fadeOut(replayContainer);

            videoView.getHolder().removeCallback(surfaceCallback);
            videoView.getHolder().addCallback(surfaceCallback);

            handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, hideDelayMs);
            playButton.setImageResource(VideoSdkResources.drawable.videosdk_ic_videopause);
            videoView.start();
            videoView.seekTo(0);
            lastPosition = -1;

            updateProgress();
            status = PlayStatus.PLAYING;

            if (videoData != null) {
                reportEvent("replayvideo");// 上报重播
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs once until beginPlayback clears stopped. The finish is reported before stopping, while
     * the current position is still readable. Removing the scroll listener stops the player
     * following the anchor, and clearing all handler messages ends progress ticks, pending hides
     * and timeouts.
     */
    public void stopPlayback() {
        try {
            if (!stopped) {
                reportFinish(videoView.getCurrentPosition());
                videoView.stopPlayback();
                if (scrollObserver != null && scrollListener != null) {
                    scrollObserver.removeOnScrollChangedListener(scrollListener);
                }
                handler.removeCallbacksAndMessages(null);
                stopped = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns to the idle look: play icon showing and spinner hidden. Status is not changed.
     */
    public void showPlayButton() {
        playButton.setImageResource(VideoSdkResources.drawable.videosdk_ic_videoplay);
        playButton.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * A tap handler. While playing or paused it hides visible controls at once, or shows hidden
     * ones and hides them again after three seconds. Before playback it starts playing unless
     * loading is already showing. A completed video ignores taps.
     */
    public void toggleControls() {
        if (status == PlayStatus.COMPLETED) {
            return;
        }

        if (status == PlayStatus.PLAYING || isPaused()) {
            if (progressContainer.getVisibility() == View.VISIBLE) {
                handler.sendEmptyMessage(MSG_HIDE_CONTROLS);// 立刻放到消息队列中
            } else {
                handler.removeMessages(MSG_HIDE_CONTROLS);
                handler.sendEmptyMessage(MSG_SHOW_CONTROLS);
                handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, hideDelayMs);
            }
        } else if (!isLoading()) { // 初始状态，未加载时才需要播放
            requestPlay();
        }
    }

    private boolean isLoading() {
        return loadingView.getVisibility() == View.VISIBLE;
    }

    /**
     * 更新播放进度、缓冲进度和加载提示
     */
    public void updateProgress() {
        // 更新 progress
        int progress = computeProgress();
        if (!seeking) {// 用户拖动时不更新
            progressBar.setProgress(progress);
            miniProgressBar.setProgress(progress);
        }

        // 更新时间文本
        int lastedTime = videoView.getCurrentPosition();
        progressText.setText(TimeFormatter.formatDuration(lastedTime));

        // The buffer percent from 0 to 100 is scaled to the bar range, so 40 % becomes 400.
        int percent = (int) (videoView.getBufferPercentage() * progressScale / 100F);

        // 更新缓存进度
        progressBar.setSecondaryProgress(percent);
        miniProgressBar.setSecondaryProgress(percent);

        // Ticks go on while progress is within range. A value above 1000, such as one computed
        // from an estimated duration shorter than the real one, stops them.
        if (progress <= progressScale) {
            handler.removeMessages(MSG_UPDATE_PROGRESS);// 已经进入到消息队列，则不需要再放入
            handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 500);// 控制频率
        }

        // 播放结束
        if (needReport) {// 确保每次播放只上报完成一次
            // Within three seconds of the end counts as finished: a duration of 120000 ms and a
            // position of 117500 ms leave 2500, which is reported.
            if (getVideoDuration() - lastedTime <= 3 * 1000) {
                log("reportVideoPlayTime setSeekProgress currentPosition===" + lastedTime);
                reportFinish(videoView.getCurrentPosition());
            }
        }

        // 位置未变化时显示加载提示
        if (this.status != PlayStatus.PAUSED) {
            // The same position on two ticks in a row while PLAYING means playback has stalled, so
            // the tip is shown. Movement again after a real position hides it. A paused player
            // skips this, so pausing never raises the tip.
            if (lastPosition == videoView.getCurrentPosition() && status == PlayStatus.PLAYING) {
                showLoadingTip();
            } else if (loadingView.getVisibility() == View.VISIBLE && lastPosition > 0) {
                hideLoadingTip();
            }
            lastPosition = videoView.getCurrentPosition();
        }
    }

    /**
     * Acts only on the change from hidden to visible, so repeated stalls do not re-arm the
     * timeout. With a "knowTip" tag no timeout is armed. Otherwise the timeout is 12 s for network
     * type 1 and 6 s for any other type.
     */
    private void showLoadingTip() {
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);

            handler.removeMessages(MSG_LOADING_TIMEOUT);
            Object tag = loadingView.getTag();
            if (tag != null && "knowTip".equals(tag)) {
                return;
            }
            int leftTime = 6 * 1000;
            switch (NetworkUtils.getNetworkType(getContext())) {
                case 1:
                    leftTime = 12 * 1000;
                    break;
                default:
                    break;
            }
            handler.sendEmptyMessageDelayed(MSG_LOADING_TIMEOUT, leftTime);
        }
    }

    public void hideLoadingTip() {
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }

        // The timeout is cancelled even when the view was already hidden, so an armed timeout
        // never outlives a hide call.
        handler.removeMessages(MSG_LOADING_TIMEOUT);
    }

    /**
     * Position over duration, scaled to 0 to 1000. With a duration of 0 the double division gives
     * infinity for a positive position, which casts to Integer.MAX_VALUE and therefore ends the
     * progress ticks.
     */
    private int computeProgress() {
        return (int) (videoView.getCurrentPosition() * progressScale * 1.0 / getVideoDuration());
    }

    @Override
    public void handleMessage(Message msg) {

        // Any throwable from a message is swallowed, so one bad update never stops the handler.
        try {
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    updateProgress();
                    break;
                case MSG_HIDE_CONTROLS:
                    // Hiding the controls shows the thin mini bar in their place. The close button
                    // is hidden without a fade.
                    fadeOut(progressContainer);
                    fadeOut(playButton);
                    if (titleView.getVisibility() == View.VISIBLE) {
                        fadeOut(titleView);
                    }
                    closeButton.setVisibility(View.GONE);
                    miniProgressBar.setVisibility(View.VISIBLE);
                    break;
                // The mini bar and the full controls are never shown together; the title and close
                // button appear only when titles are on, and close only in landscape.
                case MSG_SHOW_CONTROLS:
                    progressContainer.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    miniProgressBar.setVisibility(View.GONE);
                    if (showTitle) {
                        titleView.setVisibility(View.VISIBLE);
                        if (isLandscape()) {
                            closeButton.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // Records the surface size at prepare, resets stall sampling and marks the video
                // PLAYING. The runnable then checks every two seconds until the position moves off
                // 0 and only then removes the black background and snapshot, so the first visible
                // frame is real video.
                case MSG_PREPARED:
                    log("handlemsg MSGCODE_PREPARDONE");

                    preparedSize = surfaceSize;// 记录准备完成时的尺寸
                    lastPosition = -1;
                    updateProgress();

                    status = PlayStatus.PLAYING;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (lastPosition == 0 && lastPosition == videoView.getCurrentPosition()) {
                                handler.postDelayed(this, 2000);
                            } else {
                                showFirstFrame();
                            }
                        }
                    }, 2000);

                    break;
                // Clears all pending messages, shows the replay overlay, fills both bars and hides
                // every other control. A full-screen player returns to portrait.
                case MSG_COMPLETED:
                    status = PlayStatus.COMPLETED;
                    handler.removeCallbacksAndMessages(null);
                    fadeIn(replayContainer);
                    progressContainer.setVisibility(View.GONE);
                    titleView.setVisibility(View.GONE);
                    closeButton.setVisibility(View.GONE);
                    miniProgressBar.setVisibility(View.GONE);
                    playButton.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    progressBar.setProgress((int) progressScale);
                    miniProgressBar.setProgress((int) progressScale);

                    if (isLandscape()) {
                        toggleOrientation();
                    }

                    break;
                // The loading took too long: playback is paused, a toast is shown, and the tag
                // makes the next startPlayback switch to "knowTip" so the toast is not repeated.
                case MSG_LOADING_TIMEOUT:
                    pause();

                    String message = getResources().getString(VideoSdkResources.string.video_error_timeout);
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    loadingView.setTag("hasTip");
                    break;
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 显示非WiFi网络的流量提醒
     *
     * @param confirmListener
     * @param cancelListener
     */
    private void showNetworkDialog(OnClickListener confirmListener, OnClickListener cancelListener) {
        // Without video data no dialog is made or shown, so none of the confirm actions can run.
        if (videoData == null) {
            return;
        }

        // The dialog is built once. Each call sets the current listeners and shows it again. It is
        // never shown without videoData.
        if (networkDialog == null) {
            String message = getResources().getString(VideoSdkResources.string.video_wifinet_tip);
            // The tag uses the duration of whichever video first builds the dialog; later videos
            // reuse that dialog and its tag.
            final String dialogTag = "APULL_ACTION_DIALOG_NET:" + videoData.duration;
            networkDialog = new CommonDialog(getContext(), null, message, dialogTag);
            String ok = getResources().getString(VideoSdkResources.string.video_btn_ok);
            String cancel = getResources().getString(VideoSdkResources.string.video_btn_cancel);
            networkDialog.setButtonTexts(ok, cancel);
            networkDialog.setTitleBarVisibility(View.GONE);
        }
        networkDialog.setConfirmListener(confirmListener);
        networkDialog.setCancelListener(cancelListener);

        // Errors while showing, for example with no window to attach to, are swallowed and the
        // play simply does not start.
        try {
            networkDialog.showAtLocation(videoView, Gravity.CENTER, 0, 0);
        } catch (Throwable e) {
        }
    }

    /**
     * The view becomes GONE at once while the 300 ms alpha animation still draws it fading. Views
     * that are not visible are left as they are.
     */
    private void fadeOut(final View v) {
        if (v.getVisibility() == View.VISIBLE) {
            AlphaAnimation alpha = new AlphaAnimation(1, 0);
            alpha.setDuration(300);
            alpha.setFillAfter(false);
            v.startAnimation(alpha);
            v.setVisibility(View.GONE);
        }
    }

    /**
     * fillAfter keeps the final alpha of 1 after the 300 ms animation. Only views that are not
     * already visible are faded in.
     */
    private void fadeIn(final View v) {
        if (v.getVisibility() != View.VISIBLE) {
            AlphaAnimation alpha = new AlphaAnimation(0, 1);
            alpha.setDuration(300);
            alpha.setFillAfter(true);
            v.startAnimation(alpha);
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Covers the black gap when the surface goes away and comes back. On destroy the old snapshot
     * is freed and a new frame is grabbed on a worker thread. On create that frame, if it is
     * ready, is shown over the surface until showFirstFrame hides it.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            try {
                if (shadowBitmap != null) {
                    shadowView.setImageBitmap(null);
                    shadowBitmap.recycle();
                    shadowBitmap = null;
                }
                // No snapshot is taken after release or without a uri. The frame is requested at
                // lastPosition multiplied by 1000.
                if (!released && videoData != null && videoData.uri != null) {
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (videoData != null && videoData.uri != null) {
                                shadowBitmap = DrawableUtils.getVideoFrame(videoData.uri.toString(),
                                        lastPosition * 1000L);
                            }
                        }
                    })).start();
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // If the worker has not finished yet, nothing is shown and the surface stays black
            // until frames arrive.
            if (shadowBitmap != null && !shadowBitmap.isRecycled()) {
                shadowView.setImageBitmap(shadowBitmap);
                shadowView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // While READY, a surface change sends MSG_PREPARED at once, taking the place of the
            // delayed one queued by onPrepared.
            surfaceSize = width + "," + height;
            if (status == PlayStatus.READY) {
                handler.removeMessages(MSG_PREPARED);// 取消之前的准备就绪
                handler.sendEmptyMessage(MSG_PREPARED);
            }
        }
    };

    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (videoContainer != null && anchorView != null) {
                updatePosition();
            }
        }
    };

    /**
     * Removing any queued copy first means a repeated completion is handled once.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeMessages(MSG_COMPLETED);// 取消之前的事件结束，避免重复发送
        handler.sendEmptyMessage(MSG_COMPLETED);
        log("onCompletion");
    }

    /**
     * The UI reset is posted to the handler: a toast, the play button, cleared messages and a
     * black background, so the user can tap to retry. Returning true marks the error as handled,
     * so the VideoView neither shows its own dialog nor calls onCompletion. The onPlayErrorHandled
     * hook is skipped for the two extra codes listed.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    String errorMsg = getResources().getString(VideoSdkResources.string.video_error_notsupport);
                    Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();

                    showPlayButton();// 显示起始状态，用户可再次手动重试
                    handler.removeCallbacksAndMessages(null);
                    videoView.setBackgroundColor(getResources().getColor(VideoSdkResources.color.common_000000));
                } catch (Exception e) {
                }
            }
        });

        if (extra != -1005 && extra != -1004) {
            onPlayErrorHandled();
        }
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != null) {
            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    log("onInfo what ==" + what);
                    boolean showFirstFrame = false;
                    // Info code 3 is MediaPlayer's video-rendering-start code; the first frame is
                    // revealed 100 ms later, which is sooner than the MSG_PREPARED polling would
                    // do it.
                    if (what == 3) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showFirstFrame();
                            }
                        }, 100);
                        showFirstFrame = true;
                    }
                    return showFirstFrame;
                }
            });

            // A user who paused during loading, or a video that already completed, is not moved to
            // READY, so the prepare step does not start playing again.
            if (status != PlayStatus.PAUSED && status != PlayStatus.COMPLETED) {// 用户在此之前有过暂停操作的时候，不要再播放
                log("onPrepared currentStatus ==" + status);
                status = PlayStatus.READY;
                handler.removeMessages(MSG_PREPARED);// 避免重复
                // If the surface still has the size it had at the last prepare, the step runs at
                // once. Otherwise it waits 400 ms for surfaceChanged, which sends it sooner. On
                // the first prepare preparedSize is empty, so the wait is always used.
                if (surfaceSize.equals(preparedSize)) {
                    handler.sendEmptyMessage(MSG_PREPARED);
                } else {
                    handler.sendEmptyMessageDelayed(MSG_PREPARED, 400);
                }
            }
        }

    }

    /**
     * Runs once. It leaves full screen, restores the captured orientation, stores the last
     * position, stops playback, unregisters the receiver, disables the sensor, hides the player
     * and removes it from its parent 400 ms later, frees the snapshot and clears the static
     * ContainerNews9 reference when it points at this player. Any exception ends the rest
     * silently.
     */
    public void release() {
        try {
            if (!released) {
                released = true;

                // 退出全屏
                if (isLandscape()) {
                    switchOrientation();
                }

                if (originalOrientation != -999) {
                    Activity a = findActivity(getContext());
                    if (a != null) {
                        // Each saved value from −1 to 14 is requested again through the
                        // ActivityInfo constant with the same value, and only when the activity is
                        // not already in it. A value outside that range leaves the orientation as
                        // it is.
                        if (originalOrientation == -1) {
                            if (a.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            }
                        } else if (originalOrientation == 0) {
                            if (a.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            }
                        } else if (originalOrientation == 1) {
                            if (a.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                        } else if (originalOrientation == 2) {
                            if (a.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_USER) {
                                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                            }
                        } else if (originalOrientation == 3) {
                            if (a.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
                                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
                            }
                        } else if (originalOrientation == 4) {
                            if (a.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            }
                        } else if (originalOrientation == 5) {
                            if (a.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_NOSENSOR) {
                                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                            }
                        } else if (originalOrientation == 6) {
                            if (a.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            }
                        } else if (originalOrientation == 7) {
                            if (a.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                            }
                        } else if (originalOrientation == 8) {
                            if (a.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            }
                        } else if (originalOrientation == 9) {
                            if (a.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                            }
                        } else if (originalOrientation == 10) {
                            if (a.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR) {
                                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                            }
                        } else if (originalOrientation == 11) {
                            if (a.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE) {
                                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                            }
                        } else if (originalOrientation == 12) {
                            if (a.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT) {
                                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                            }
                        } else if (originalOrientation == 13) {
                            if (a.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_FULL_USER) {
                                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
                            }
                        } else if (originalOrientation == 14) {
                            if (a.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LOCKED) {
                                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                            }
                        }
                    }
                }
                if (templateInfo != null) {
                    templateInfo.playPosition = lastPosition;
                }

                log("destory");
                stopPlayback();
                if (networkReceiver != null) {
                    getContext().unregisterReceiver(networkReceiver);
                    networkReceiver = null;
                }

                if (orientationListener != null) {
                    orientationListener.disable();
                }

                videoContainer.setVisibility(View.GONE);// 先隐藏播放器，再延时移除
                // The view is removed 400 ms after the container is hidden, and only if it still
                // has a parent by then.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getParent() != null) {
                            ((ViewGroup) getParent()).removeView(ScreenVideoPlayer.this);
                        }
                    }
                }, 400);

                if (shadowBitmap != null) {
                    shadowBitmap.recycle();
                    shadowBitmap = null;
                }

                if (ContainerNews9.VIDEOPLAYER == this) {
                    ContainerNews9.VIDEOPLAYER = null;
                }

                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Requests the opposite orientation and updates the static flag; the layout change itself
     * arrives later through onConfigurationChanged. One second later the sensor baseline is reset
     * and the listener is enabled, unless disabled or released. Returns whether the player was in
     * landscape before the call.
     */
    private boolean switchOrientation() {
        Activity a = findActivity(getContext());
        boolean landscape = true;
        if (isLandscape()) {
            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isPortrait = true;

        } else {
            isPortrait = false;
            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            landscape = false;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                lastOrientation = -2;
                if (autoOrientationEnabled && !released) {
                    orientationListener.enable();
                }
            }
        }, 1000);
        return landscape;
    }

    /**
     * An application context is possible, so when the context is not an activity the parents'
     * contexts are checked instead. The result is null when none is an activity.
     */
    private Activity findActivity(Context context) {
        if (context instanceof Activity) { // 可能会用application context来构造
            return (Activity) context;
        } else {
            View v = this;
            while (v != null) {
                ViewParent p = v.getParent();
                if (p != null && p instanceof View) {
                    Context pc = ((View) p).getContext();
                    if (pc != null && pc instanceof Activity) {
                        return (Activity) pc;
                    } else {
                        v = (View) p;
                    }
                } else {
                    v = null;
                }
            }
        }
        return null;
    }

    public boolean isLandscape() {
        return !portrait;
    }

    public void toggleOrientation() {
        switchOrientation();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        if (newConfig != null) {
            try {
                setFullScreen(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
            } catch (Exception e) {
            }

            super.onConfigurationChanged(newConfig);
        }

    }

    /**
     * In full screen, back returns to portrait and is consumed; otherwise it is left to the
     * caller.
     */
    public boolean handleBack() {
        boolean isBackHandled = false;
        if (isLandscape()) {
            // 全屏状态
            toggleOrientation();
            isBackHandled = true;
        }
        return isBackHandled;
    }

    /**
     * Meant for the host's pause; the status is saved before pause changes it, and wasPaused marks
     * that onResumePlayer has work to do.
     */
    public void onPausePlayer() {
        try {
            statusBeforePause = status;
            pause();
            wasPaused = true;
        } catch (Exception e) {
        }
    }

    /**
     * Resumes only a video that was playing before onPausePlayer, through the network check.
     * Otherwise, if the surface was lost, the background turns black so no stale area shows.
     */
    public void onResumePlayer() {
        try {
            if (wasPaused) {
                wasPaused = false;
                if (statusBeforePause == PlayStatus.PLAYING) {
                    checkNetworkAndPlay();
                } else {
                    SurfaceHolder holder = videoView.getHolder();

                    // Surface不可用时，将SurfaceView背景置黑
                    boolean isSurface = holder != null && !holder.getSurface().isValid();
                    if (isSurface) {
                        videoView.setBackgroundColor(getResources().getColor(VideoSdkResources.color.common_000000));
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * isNarrow true means portrait. Portrait restores the layout params saved by initSize;
     * landscape makes both containers fill the parent. With supportChangeFeture, the window
     * attributes are saved on entry and restored on exit, or TaskRunner.exitFullScreen is used
     * when nothing was saved.
     */
    private void setFullScreen(boolean isNarrow) {
        try {
            if (isNarrow) {
                portrait = true;
                ccContainer.setLayoutParams(ccLayoutParams);
                videoContainer.setLayoutParams(containerLayoutParams);
                switchScreenButton.setSelected(false);

                if (supportChangeFeture) {
                    Activity a = findActivity(getContext());
                    if (savedWindowParams != null) {
                        a.getWindow().setAttributes(savedWindowParams);
                    } else {
                        TaskRunner.exitFullScreen(a);
                    }
                }
                closeButton.setVisibility(View.GONE);
            } else {
                portrait = false;
                ccContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                videoContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT)); // 横屏时，根据父容器自管理大小
                switchScreenButton.setSelected(true);
                titleView.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                if (supportChangeFeture) {
                    Activity a = findActivity(getContext());
                    // 保存窗口属性，退出全屏时恢复
                    WindowManager.LayoutParams lp = a.getWindow().getAttributes();
                    if (lp != null) {
                        savedWindowParams = new WindowManager.LayoutParams();
                        savedWindowParams.copyFrom(lp);
                    }

                    TaskRunner.enterFullScreen(a);
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Registered once per instance and unregistered in release; registration errors are swallowed,
     * and the player then never gets network changes.
     */
    private void registerNetworkReceiver() {
        if (networkReceiver == null) {
            try {
                networkReceiver = new NetworkReceiver();
                IntentFilter networkFilter = new IntentFilter();
                networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                getContext().registerReceiver(networkReceiver, networkFilter);
            } catch (Exception e) {
            }
        }
    }

    /**
     * After a connectivity change, if the video is playing on a non-WiFi network and the user has
     * not accepted, it pauses and asks. Confirming resumes; cancelling pauses again.
     */
    private class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();
                if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action) && NetworkUtils.isConnected(context)) {
                    // 切换到非WiFi网络且未确认过流量提醒时，暂停并提示
                    if (videoView.isPlaying() && !NetworkUtils.isWifi(context) && !networkTipAccepted) {
                        pause();
                        showNetworkDialog(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startPlayback();
                                networkTipAccepted = true;
                            }
                        }, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pause();
                            }
                        });
                    }
                }
            } catch (Exception e) {
            }
        }

    }

    private void log(String message) {
        Log.d("VideoPlayActivity", message);
    }

    /**
     * An empty hook run at the start of every requestPlay; a subclass can override it.
     */
    public void onPlayRequested() {
    }

    /**
     * Reports the finish event at most once per play, as needReport allows.
     */
    public void reportFinish(long position) {
        if (needReport) {
            needReport = false;

            if (videoData != null) {
                reportEvent("finishvideo");// 上报播放完成
            }
        }
    }

    /**
     * An empty hook that onError runs for most error codes; a subclass can override it.
     */
    public void onPlayErrorHandled() {
    }

    /**
     * Same parent walk as findActivity, but static and returning the activity's window. It gives
     * null when no activity context is found.
     */
    public static Window getWindowOf(View container) {
        Context activity = container.getContext();
        if (activity instanceof Activity) {
            return ((Activity) activity).getWindow();
        } else {
            View v = container;
            while (v != null) {
                ViewParent p = v.getParent();
                if (p != null && p instanceof View) {
                    Context context = ((View) p).getContext();
                    if (context != null && context instanceof Activity) {
                        return ((Activity) context).getWindow();
                    } else {
                        v = (View) p;
                    }
                } else {
                    v = null;
                }
            }
            return null;
        }
    }

    /**
     * Gestures work only in landscape; in portrait the detector is never fed and false is
     * returned. On finger up, a shown seek preview is applied, for example 600 of 1000 in a 200000
     * ms video seeks to 120000 ms. A stopped video is restarted, and the volume indicator is
     * hidden.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isLandscape = isLandscape();
        try {
            if (isLandscape) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                        if (seekProgressView.getVisibility() == View.VISIBLE) {
                            int videoTargetTime = (int) ((seekProgressView.getProgress() / progressScale)
                                    * getVideoDuration());
                            videoView.seekTo(videoTargetTime);
                            progressBar.setProgress(seekProgressView.getProgress());
                            seekProgressView.setVisibility(View.GONE);
                            if (!videoView.isPlaying()) {
                                startPlayback();
                            }
                        }
                        volumeProgressView.setVisibility(View.GONE);
                        break;
                }
                // The detector has to see every event, including ACTION_UP, or it cannot recognise
                // taps and scrolls.
                return gestureDetector.onTouchEvent(event); // 必须向手势事件传递一份
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * scrollDirection is −1 until a drag passes the touch slop, then 0 for horizontal seeking or 1
     * for vertical volume. It is reset on each finger down, so each gesture keeps one axis.
     */
    private class GestureHandler implements GestureDetector.OnGestureListener {
        private int scrollDirection = -1;

        @Override
        public boolean onDown(MotionEvent e) {
            scrollDirection = -1;
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            try {
                if (scrollDirection == -1) {
                    // The larger axis at the first movement past the slop decides the direction,
                    // and a tie counts as horizontal.
                    if (Math.abs(distanceX) >= ViewConfiguration.getTouchSlop() || Math.abs(distanceY) >= ViewConfiguration.getTouchSlop()) {// 首次拖动，区分方向
                        if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                            scrollDirection = 0;
                        } else {
                            scrollDirection = 1;
                        }
                    }else{
                        return true;
                    }
                }
                if (scrollDirection == 0) {
                    // There is no seeking before the video has loaded.
                    if (status == PlayStatus.PREPARING || status == PlayStatus.STARTING) {
                        return true;
                    }
                    // The first horizontal move shows the preview from the current bar value and
                    // hides the controls. Later moves shift progress by −distanceX × 1000 / bar
                    // width. For example, an 800 px bar and a move 40 px to the right (distanceX
                    // −40) add 50.
                    if (seekProgressView.getVisibility() != View.VISIBLE) {
                        seekProgressView.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessage(MSG_HIDE_CONTROLS); // 拖动进度时隐藏其他的控制栏
                        String timeFormat = videoData.duration;
                        seekProgressView.setDuration(timeFormat, (int) progressScale);
                        seekProgressView.updateProgress(distanceX > 0.0f, progressBar.getProgress(),
                                progressText.getText().toString());
                    } else {
                        int videoProgress = (int) (seekProgressView.getProgress() - distanceX * 1000.0f
                                / progressBar.getWidth());
                        int currentTime = (int) ((videoView.getDuration() * 1.0f * videoProgress) / progressScale);
                        String timeFormat = TimeFormatter.formatDuration(currentTime);
                        seekProgressView.updateProgress(e2.getRawX() < e1.getRawX(), videoProgress, timeFormat);
                    }
                } else if (scrollDirection == 1) {
                    if (volumeProgressView.getVisibility() != View.VISIBLE) {
                        volumeProgressView.setVisibility(View.VISIBLE);
                        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        volumeProgressView.setProgressPer(currentVolume * 1.0f / maxVolume);
                    }
                    // distanceY is positive when the finger moves up, so up raises the volume by
                    // the fraction of the video's height moved: 60 px on a 600 px video adds 0.1.
                    // The volume is the fraction times the maximum, truncated, so 0.7 × 15 gives
                    // 10.
                    float percent = volumeProgressView.getProgressPer() + distanceY * 1.0f / videoView.getHeight();
                    volumeProgressView.setProgressPer(percent);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (percent * maxVolume), 0);
                }

            } catch (Exception e) {
            }

            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            toggleControls();
            return true;
        }

    }

    /**
     * News templates report through reportNewsAction with a fixed statistics address; other
     * templates use the data's clickUrl. Without template data nothing is reported.
     */
    private void reportEvent(String eventId) {
        if (videoData != null && videoData.data != null) {
            if (videoData.data instanceof NewsTemplate) {
                ActionReporter.reportNewsAction(getContext(), (NewsTemplate) videoData.data, eventId, playerPlace,
                        "http://stats.example/reader_open/click.gif", getReportRef());
            } else {
                ActionReporter.reportAction(getContext(), videoData.data, eventId, playerPlace, videoData.clickUrl,
                        getReportRef());
            }
        }
    }

    private String getReportRef() {
        // Adds a referer parameter suffix, or returns null when no refer was set.
        return refer == null ? null : "&referer=" + refer;
    }

    /**
     * Status comparisons in this class use the constants themselves, so the stored codes and the
     * declaration order do not affect behaviour.
     */
    public enum PlayStatus {// 仅用作于缓存，播放时使用的是videoView中的播放状态
        PREPARING(0),
        STARTING(1), READY(5), PLAYING(2), PAUSED(3), COMPLETED(4);

        private int code;

        PlayStatus(int code) {
            this.code = code;
        }
    }

    /**
     * uri is required to start. duration is shown as text and parsed only when the VideoView has
     * no duration yet. seekPosition is used by the first playVideo and then zeroed. data chooses
     * the reporting path.
     */
    public static class VideoData {
        public Uri uri;
        public String duration;
        public String clickUrl;
        public String title;
        public int seekPosition = 0;
        public BaseTemplate data;
    }

    /**
     * Maps each of a fixed set of page names to its own id string. An empty or unknown name gets
     * the same id as the first name.
     */
    public static String getStatisticId(String pageName) {
        String staticId = "10023";
        if (!TextUtils.isEmpty(pageName)) {
            if (pageName.equals("推荐")) {
                staticId = "10023";
            } else if (pageName.equals("搞笑")) {
                staticId = "10025";
            } else if (pageName.equals("社会")) {
                staticId = "10027";
            } else if (pageName.equals("娱乐")) {
                staticId = "10029";
            } else if (pageName.equals("生活")) {
                staticId = "10031";
            } else if (pageName.equals("影视")) {
                staticId = "10033";
            } else if (pageName.equals("音乐")) {
                staticId = "10035";
            } else if (pageName.equals("科技")) {
                staticId = "10037";
            } else if (pageName.equals("军事")) {
                staticId = "10039";
            } else if (pageName.equals("朋友圈")) {
                staticId = "10041";
            }
        }
        return staticId;
    }

    /**
     * Posts one behaviour form to ScrollTitle.POST_BEHAVIOR with the device id, page id, WiFi as
     * "1" or "0" and the current time as clickTime. loadTime and continued are always sent as 0,
     * whatever is passed. Both callbacks are empty, so the result is ignored.
     */
    private void reportPlay(Context context, String pageId, boolean isWifi, long loadTime, long continueTime, String hotwords) {

        String url = ScrollTitle.POST_BEHAVIOR;
        String is_wifi = "0";
        if (isWifi) {
            is_wifi = "1";
        }
        long clickTime = System.currentTimeMillis();
        loadTime = 0;
        continueTime = 0;

        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceId", ContainerNews21.deviceId);
        params.put("pageId", pageId);
        params.put("pageType", "find");
        params.put("isWifi", is_wifi);
        params.put("loadTime", loadTime + "");
        params.put("continued", continueTime + "");
        params.put("clickTime", clickTime + "");
        params.put("jumpId", hotwords);
        HttpClient.getInstance().post(context, url, params, new SuccessCallback() {
            @Override
            public void onSuccess(int statusCode, String responseBody) {
            }

            @Override
            public void onFailure(int statusCode, String responseBody) {
            }
        });
    }
}
