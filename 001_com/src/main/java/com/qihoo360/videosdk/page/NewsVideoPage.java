/*
 * Runs a video detail screen: a player on top, a header with title, play count, votes, tags and
 * author, and one list holding related videos followed by comments. onCreate wraps the layout in a
 * slide-to-close container, and initViews reads the starting template from the intent and calls
 * loadData. loadVideo's background task fetches the detail, play address, vote counts and follow
 * state, publishing numbered stages that update the UI piece by piece. Stage 2 starts playback and
 * calls loadRelated, whose callback posts to handleMessage, which fills the list and then calls
 * loadComments; further pages come through onLoadNextPage. videoInfo, commentPage, hasMore,
 * firstPage and the cache flags are shared across these steps. PageHandler sends a play-time
 * report every ten seconds while the page is resumed.
 */
package com.qihoo360.videosdk.page;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qihoo360.videosdk.VideoSDK;
import com.qihoo360.videosdk.VideoSdkResources;
import com.qihoo360.videosdk.comment.ABean;
import com.qihoo360.videosdk.comment.ADialog;
import com.qihoo360.videosdk.comment.InfoPageCommentBar;
import com.qihoo360.videosdk.comment.ListParse;
import com.qihoo360.videosdk.comment.model.JSONP;
import com.qihoo360.videosdk.comment.model.JSONP2;
import com.qihoo360.videosdk.control.PlaybackRules;
import com.qihoo360.videosdk.control.SceneReporter;
import com.qihoo360.videosdk.scene.ActionReporter;
import com.qihoo360.videosdk.scene.SceneDataFetcher;
import com.qihoo360.videosdk.data.request.report.ReportData;
import com.qihoo360.videosdk.scene.request.ServiceRequest;
import com.qihoo360.videosdk.template.BaseTemplate;
import com.qihoo360.videosdk.template.parser.NewsTemplate;
import com.qihoo360.videosdk.data.template.model.VideoTemplate;
import com.qihoo360.videosdk.export.support.SceneCommData;
import com.qihoo360.videosdk.format.DeviceUtils;
import com.qihoo360.videosdk.format.DisplayUtils;
import com.qihoo360.videosdk.format.InstallCountFormatter;
import com.qihoo360.videosdk.format.NetworkUtils;
import com.qihoo360.videosdk.format.TimeFormatter;
import com.qihoo360.videosdk.share.ShareData;
import com.qihoo360.videosdk.share.ShareDialog;
import com.qihoo360.videosdk.storage.cache.CommentCountCache;
import com.qihoo360.videosdk.ui.common.AvatarIconView;
import com.qihoo360.videosdk.ui.common.NetErrorView;
import com.qihoo360.videosdk.ui.layout.SlideBackLayout;
import com.qihoo360.videosdk.video.adapter.VideoListAdapter;
import com.qihoo360.videosdk.video.model.VideoInfo;
import com.qihoo360.videosdk.video.model.VoteResult;
import com.qihoo360.videosdk.video.net.CommentApi;
import com.qihoo360.videosdk.video.net.HttpClient;
import com.qihoo360.videosdk.video.util.TaskRunner;
import com.qihoo360.videosdk.video.net.VideoApi;
import com.qihoo360.videosdk.comment.CommentListView;
import com.qihoo360.videosdk.video.widget.MessageHandler;
import com.qihoo360.videosdk.video.widget.ScreenVideoPlayer;
import com.qihoo360.videosdk.view.action.SceneIntentHelper;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsVideoPage extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, InfoPageCommentBar.CommentDoneListener, CommentListView.OnLoadNextPageListener, MessageHandler.HandlerCallback {

    /**
     * Root view wrapping the inflated content; its change listener finishes the activity, and
     * onConfigurationChanged switches its portrait mode.
     */
    private SlideBackLayout rootLayout;
    private ViewGroup videoContainer;
    private ScreenVideoPlayer videoPlayer;
    private CommentListView listView;
    private InfoPageCommentBar commentBar;
    private TextView titleView, playCountView, zanView, caiView, pTimeView, tagView;
    private ImageView titleArrowView;
    private View zanAniView, caiAniView, pTimeContainer;
    private View zmtContainer, zmtDivider, zmtLoading;
    private AvatarIconView zmtAvatar;
    private TextView zmtName;
    private NetErrorView netErrorView;

    /**
     * One adapter holds related videos, the "more" row and comments. It is created only when the
     * intent carries a starting template, so most handlers reach it inside try blocks.
     */
    private VideoListAdapter adapter;
    /**
     * Last related-video result received by handleMessage; the "show more" row (type 3) reads
     * items 4 to 8 from it.
     */
    private List<BaseTemplate> recommendList;
    /**
     * Starting template from the intent. Its videoUrl drives the first load, its scene fields feed
     * share reports, and its url is overwritten with the video id when playback starts.
     */
    private NewsTemplate pageInfo;

    // for scene report
    private SceneCommData sceneData;
    // for retry
    private String detailUrl;
    /**
     * Together with detailUrl, set when a load fails or the device is offline; the retry button
     * passes both back to loadVideo.
     */
    private BaseTemplate retryInfo;

    /**
     * Locally cached comments for the current video, loaded once and merged into the first comment
     * page. They are saved back on destroy or before switching to a related video, but only when
     * commentsMerged is set.
     */
    private List<JSONP2> relatedComments;
    /**
     * True only when mergeLists changed the size of relatedComments, so a cache that was left
     * unchanged is never written back.
     */
    private boolean commentsMerged;
    /**
     * Assigned on the background thread once a detail with code 0 arrives; the progress and click
     * handlers read it afterwards.
     */
    private VideoInfo videoInfo;
    /**
     * Seek offset from the intent extra "key_start_position". It is used for the first playback
     * only and then reset to 0, so related videos start from the beginning.
     */
    private int startPosition;

    // 1 onCreate
    // 2 onPause, 3 onResume, 4 onDestroy
    private int pageState = 0;
    /**
     * Message code used to hand related-video results from the fetch callback to handleMessage.
     */
    private final int messageWhat = 241;
    /**
     * Exceptions are printed only when this is true; otherwise they are swallowed silently.
     */
    private boolean debug = VideoSDK.isDebug();
    /**
     * Ensures the cached-comment merge runs only on the first comment load for each video; it is
     * reset when a related video is opened.
     */
    private boolean relatedLoaded;
    /**
     * Stays true until the "more" row is tapped. While it is true, handleMessage shows at most
     * halfPageSize related items; afterwards it shows up to pageSize.
     */
    private boolean firstPage = true;
    private String emptyText = "暂无评论";
    /**
     * Checked by onLoadNextPage. It is cleared when the server reports no more comments and set
     * true again when a new video starts playing.
     */
    private boolean hasMore = true;
    /**
     * Next comment page to request. It is reset to 1 at stage 2 and incremented after each page
     * whose hasMore is nonzero.
     */
    private int commentPage = 1;
    /**
     * Comments requested per page.
     */
    private final int initialCount = 5;
    /**
     * Example: with 10 related videos, the first 4 are shown with a "more" row; tapping the row
     * inserts sublist(4, 8), so 8 are visible in total.
     */
    private final int halfPageSize = 4;
    private final int pageSize = 8;

    // tasks
    private AsyncTask<String, Integer, Object> detailTask;
    /**
     * Passed to TaskRunner.cancel before each new loadVideo, so only the most recent video's
     * results reach the UI.
     */
    private AsyncTask<String, Integer, VideoInfo> videoTask;
    private AsyncTask<String, Integer, VoteResult> voteTask;
    private AsyncTask<String, Integer, Object> commentTask;
    /**
     * Carries related-video results from the fetch callback to handleMessage on this object.
     */
    private MessageHandler messageHandler;
    /**
     * Drives the ten-second play-time report loop started in onCreate.
     */
    private final PageHandler pageHandler = new PageHandler(this);

    public NewsVideoPage() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // pageState values follow the comment above: 1 created, 2 paused, 3 resumed, 4 destroyed.
        // reportPlayTime accepts only 3.
        pageState = 1;

        // Scene Report Init
        sceneData = SceneIntentHelper.getSceneCommData(getIntent());
        // Only scenes that PlaybackRules marks as force-on-top get the lock-screen and fullscreen
        // flags ORed into the window attributes.
        if (sceneData != null && PlaybackRules.isForceShowOnTop(sceneData.scene, sceneData.subscene)) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= 0x00080000;//FLAG_SHOW_WHEN_LOCKED
            params.flags |= 0x00400000;//FLAG_DISMISS_KEYGUARD
            params.flags |= 0x00000400;//FLAG_FULLSCREEN
        }

        if (sceneData != null && PlaybackRules.isForceShowFullscreen(sceneData.scene, sceneData.subscene)) {
            getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        // Window setup errors are ignored so the page is still built.
        try {
            getWindow().setFormat(PixelFormat.TRANSPARENT);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        } catch (Exception e) {
        }

        // The inflated layout goes inside a SlideBackLayout; when its listener receives true, the
        // activity finishes.
        View contentView = View.inflate(this, VideoSdkResources.layout.videosdk_activity_videoinfo, null);
        rootLayout = new SlideBackLayout(this);
        rootLayout.addView(contentView);
        rootLayout.setPortraitMode(true, false);
        rootLayout.setChangeListener(new SlideBackLayout.ChangeListener() {

            @Override
            public void onChange(boolean z) {
                if (z) {
                    NewsVideoPage.this.finish();
                }
            }
        });
        setContentView(rootLayout);
        // Must follow setContentView, because initViews looks up views with findViewById.
        initViews();

        // Starts the reporting loop; the first tick comes ten seconds after creation, and
        // PageHandler re-posts each later one.
        pageHandler.sendEmptyMessageDelayed(0, 10 * 1000);
    }

    @Override
    protected void onResume() {
        // Set before super.onResume so the state already reads resumed when the periodic report
        // checks it.
        pageState = 3;
        super.onResume();
        try {
            if (videoPlayer != null) {
                videoPlayer.onResumePlayer();
            }
            if (commentBar != null) {
                // Refreshes the comment count when returning to the page, for example after
                // posting on another screen.
                commentBar.refreshCommentNum();
            }
            if (adapter != null)
                adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPause() {
        // Marks the page as paused so reportPlayTime skips reports until onResume.
        pageState = 2;
        try {
            if (videoPlayer != null) {
                videoPlayer.onPausePlayer();
            }
        } catch (Exception e) {
        }
        super.onPause();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if (newConfig != null) {
                // Portrait shows the close button and hides the player title, and shows the
                // comment bar only when login is supported. Landscape does the reverse and always
                // hides the bar.
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (VideoSDK.isSupportLogin()) {
                        commentBar.setVisibility(View.VISIBLE);
                    }
                    rootLayout.setPortraitMode(true, false);
                    findViewById(VideoSdkResources.id.vinfo_closebtn).setVisibility(View.VISIBLE);
                    videoPlayer.setShowTitleEnable(false);
                } else {
                    commentBar.setVisibility(View.GONE);
                    rootLayout.setPortraitMode(false, false);
                    findViewById(VideoSdkResources.id.vinfo_closebtn).setVisibility(View.GONE);
                    videoPlayer.setShowTitleEnable(true);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {

        pageState = 4;

        try {
            if (videoPlayer != null) {
                videoPlayer.release();
            }
            // Writes the merged comment cache only when merging changed it.
            if (commentsMerged && videoInfo != null) {
                ListParse.saveCached(this, videoInfo.id, relatedComments);
            }

            // Cancels every background task so none of them touches views after destruction.
            TaskRunner.cancel(true, detailTask, videoTask, voteTask, commentTask);
        } catch (Exception e) {
        }

        if (sceneData != null) {
            SceneReporter.report(sceneData, 3);
        }

        super.onDestroy();
    }

    private void initViews() {
        // The list is looked up before initHeaderViews, which adds the header to it.
        videoContainer = (ViewGroup) findViewById(VideoSdkResources.id.vinfo_videocontainer);
        listView = (CommentListView) findViewById(VideoSdkResources.id.vinfo_listview);
        initCommentBar();
        findViewById(VideoSdkResources.id.vinfo_closebtn).setOnClickListener(this);
        findViewById(VideoSdkResources.id.vinfo_playbtn).setOnClickListener(this);
        findViewById(VideoSdkResources.id.vinfo_thumbcontainer).setOnClickListener(this);
        initHeaderViews();
        // Created before loadData so the related-video callback has a handler to post to.
        messageHandler = new MessageHandler(this);
        listView.setPullRefreshEnable(false);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnLoadNextPageListener(this);
        // If the intent has no template, no adapter or player is created and nothing loads.
        pageInfo = (NewsTemplate) SceneIntentHelper.getInitialTemplate(getIntent());
        if (pageInfo != null) {
            if (getIntent() != null) {
                Bundle extra = getIntent().getExtras();
                if (extra != null) {
                    startPosition = extra.getInt("key_start_position", 0);
                }
            }
            adapter = new VideoListAdapter(this, null, pageInfo);
            listView.setAdapter(adapter);
            createVideoPlayer();
            titleView.setText(pageInfo.title);
            // On Wi-Fi the load starts at once; otherwise it is posted on titleView with a 500 ms
            // delay.
            if (!NetworkUtils.isWifi(this)) {
                titleView.postDelayed(new Runnable() {
                    public void run() {
                        loadData();
                    }
                }, 500);
            } else {
                loadData();
            }
        }
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is offered to the player first; when handleBack returns true, the key is consumed
        // here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (videoPlayer != null && videoPlayer.handleBack()) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        try {
            // In landscape, the close button rotates back to portrait instead of finishing.
            if (view.getId() == VideoSdkResources.id.vinfo_closebtn) {
                if (videoPlayer != null && videoPlayer.isLandscape()) {
                    videoPlayer.toggleOrientation();
                } else {
                    finish();
                }
            } else if (view.getId() == VideoSdkResources.id.vinfo_playbtn || view.getId() == VideoSdkResources.id.vinfo_thumbcontainer) {
                if (videoPlayer == null) {
                    createVideoPlayer();
                }
                videoPlayer.toggleControls();
            } else if (view.getId() == VideoSdkResources.id.cbar_commenticon) {
                int first = listView.getFirstVisiblePosition();
                int pos = adapter.getSelectedPosition();
                int last = listView.getLastVisiblePosition();
                if (pos > first && pos > last) {
                    pos = Math.max(0, listView.getHeaderViewsCount() + pos);
                    pos = Math.min(pos, adapter.getCount() - 1);
                    listView.setSelection(pos);
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listView.getLastVisiblePosition() >= adapter.getCount() - 1) {
                                listView.onLoadComplete(2);
                            }
                        }
                    }, 200);
                } else {
                    listView.setSelection(0);
                }
            } else if (view.getId() == VideoSdkResources.id.vinfo_zan) {
                if (videoInfo != null && videoInfo.voteInfo != null) {
                    vote(videoInfo.voteInfo.voteId, 1);
                }
            } else if (view.getId() == VideoSdkResources.id.vinfo_cai) {
                if (videoInfo != null && videoInfo.voteInfo != null) {
                    vote(videoInfo.voteInfo.voteId, 2);
                }
            } else if (view.getId() == VideoSdkResources.id.cbar_sharebtn) {
                reportShare("detail_bottom_video");
            } else if (view.getId() == VideoSdkResources.id.vp_reshare) {
                reportShare("detail_finishplayer_video");
            } else if (view.getId() == VideoSdkResources.id.vinfo_titlecontainer) {
                if (pTimeContainer.getVisibility() == View.VISIBLE) {
                    pTimeContainer.setVisibility(View.GONE);
                    titleArrowView.setSelected(false);
                } else {
                    if (videoInfo.tags != null || videoInfo.publishTime > 0) {
                        pTimeContainer.setVisibility(View.VISIBLE);
                        titleArrowView.setSelected(true);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private void createVideoPlayer() {
        // Releases any existing player first, so each related-video click starts with a fresh
        // instance.
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        Rect playRect = new Rect();
        // The play area spans from the top of the container down to the videoinfo_videoheight
        // dimension.
        int height = (int) NewsVideoPage.this.getResources().getDimension(VideoSdkResources.dimen.videoinfo_videoheight);
        playRect.top = 0;
        playRect.bottom = height;
        videoPlayer = ScreenVideoPlayer.createAt(this, playRect);
        videoPlayer.setAutoOrientationEnable(true);
        videoPlayer.setSupportChangeFeture(true);
        videoPlayer.setShowTitleEnable(false);
        videoPlayer.setPlayerPlace("v_detail");
        videoPlayer.setOnShareClick(this);
        videoContainer.addView(videoPlayer);
    }

    private void initCommentBar() {
        commentBar = (InfoPageCommentBar) findViewById(VideoSdkResources.id.vinfo_commentbar);
        commentBar.setCommentDoneListener(this);
        commentBar.setCommentBtnClickL(this);
        commentBar.setOnShareClick(this);
        // The bar stays hidden when login is unsupported; onConfigurationChanged follows the same
        // rule on rotation.
        if (!VideoSDK.isSupportLogin()) {
            commentBar.setVisibility(View.GONE);
        }
    }

    private void initHeaderViews() {
        View headerView = View.inflate(this, VideoSdkResources.layout.videosdk_view_videoinfo_header, null);
        titleView = (TextView) headerView.findViewById(VideoSdkResources.id.vinfo_titlev);
        titleArrowView = (ImageView) headerView.findViewById(VideoSdkResources.id.vinfo_titlearraw);
        playCountView = (TextView) headerView.findViewById(VideoSdkResources.id.vinfo_playcount);
        zanView = (TextView) headerView.findViewById(VideoSdkResources.id.vinfo_zan);
        caiView = (TextView) headerView.findViewById(VideoSdkResources.id.vinfo_cai);
        zanAniView = headerView.findViewById(VideoSdkResources.id.vinfo_zananiview);
        caiAniView = headerView.findViewById(VideoSdkResources.id.vinfo_caianiview);
        pTimeContainer = headerView.findViewById(VideoSdkResources.id.vinfo_ptimecontainer);
        pTimeView = (TextView) headerView.findViewById(VideoSdkResources.id.vinfo_ptime);
        tagView = (TextView) headerView.findViewById(VideoSdkResources.id.vinfo_tagv);
        zanView.setOnClickListener(this);
        caiView.setOnClickListener(this);
        headerView.findViewById(VideoSdkResources.id.vinfo_titlecontainer).setOnClickListener(this);
        // Icons are drawn at two thirds of their intrinsic size, e.g. 48x48 becomes 32x32.
        // setCompoundDrawables uses these bounds as given.
        Drawable caiDrawable = getResources().getDrawable(VideoSdkResources.drawable.videosdk_ic_cai_selector);
        caiDrawable.setBounds(0, 0, caiDrawable.getIntrinsicWidth() * 2 / 3, caiDrawable.getIntrinsicHeight() * 2 / 3);
        caiView.setCompoundDrawables(caiDrawable, null, null, null);
        Drawable zanDrawable = getResources().getDrawable(VideoSdkResources.drawable.videosdk_ic_zan_selector);
        zanDrawable.setBounds(0, 0, zanDrawable.getIntrinsicWidth() * 2 / 3, zanDrawable.getIntrinsicHeight() * 2 / 3);
        zanView.setCompoundDrawables(zanDrawable, null, null, null);
        // As a list header, it shifts item positions; click handlers subtract getHeaderViewsCount
        // to get adapter indexes.
        listView.addHeaderView(headerView);

        netErrorView = (NetErrorView) headerView.findViewById(VideoSdkResources.id.vinfo_neterror);
        netErrorView.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry checks connectivity first, then reloads with the stored URL and template
                // and re-enables paging, which loadData turns off when offline.
                if (!NetworkUtils.isConnected(NewsVideoPage.this)) {
                    Toast.makeText(NewsVideoPage.this, VideoSdkResources.StringResources.video_error_net, Toast.LENGTH_SHORT).show();
                } else {
                    loadVideo(detailUrl, retryInfo);
                    listView.setPullLoadEnable(true);
                }
            }
        });

        zmtContainer = headerView.findViewById(VideoSdkResources.id.vinfo_zmtcontainer);
        zmtDivider = headerView.findViewById(VideoSdkResources.id.vinfo_zmtdivider);
        zmtAvatar = (AvatarIconView) headerView.findViewById(VideoSdkResources.id.vinfo_zmtAvatar);
        zmtLoading = headerView.findViewById(VideoSdkResources.id.vinfo_zmtloading);
        zmtName = (TextView) headerView.findViewById(VideoSdkResources.id.vinfo_zmtname);
        zmtAvatar.setOnClickListener(this);
        zmtName.setOnClickListener(this);
    }

    private void showVideoInfo(VideoInfo detail) {
        if (detail != null) {
            titleView.setText(detail.title);
            // The formatted play count is followed by a fixed suffix.
            playCountView.setText(InstallCountFormatter.formatInstallCount(this, detail.playCount) + "次播放");
            // Collapses the time and tag area each time a new detail is shown, to match the
            // arrow's unselected state.
            pTimeContainer.setVisibility(View.GONE);
            titleArrowView.setSelected(false);
            if (detail.publishTime > 0) {
                pTimeView.setVisibility(View.VISIBLE);
                String strPTime;
                // publishTime is passed as a number, which DateFormat.format(Object) treats as
                // epoch milliseconds.
                SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
                strPTime = df.format(detail.publishTime) + "发布";
                pTimeView.setText(strPTime);
            } else {
                pTimeView.setVisibility(View.GONE);
            }

            if (detail.tags != null && detail.tags.size() > 0) {
                // The prefix is three characters, so the span starts at 3 and colors only the
                // tags. Example: tags [a, b] give a 7-character string, colored from 3 to 7.
                StringBuilder sb = new StringBuilder("标签：");
                for (String tag : detail.tags) {
                    sb.append(tag).append(" ");
                }

                SpannableString ss = new SpannableString(sb);
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#406599")), 3, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tagView.setVisibility(View.VISIBLE);
                tagView.setText(ss);
            } else {
                tagView.setVisibility(View.GONE);
            }

            // The author row and its divider appear only when the detail names an author.
            if (detail.author != null) {
                zmtContainer.setVisibility(View.VISIBLE);
                zmtDivider.setVisibility(View.VISIBLE);
                zmtAvatar.reset();
                zmtAvatar.setDefaultMeasurement(DisplayUtils.dpToPx(this, 36.0F));
                ImageLoader.getInstance().displayImage(detail.author.avatarUrl, zmtAvatar);
                zmtName.setText(detail.author.name);
            } else {
                zmtContainer.setVisibility(View.GONE);
                zmtDivider.setVisibility(View.GONE);
            }
        }
    }

    private void reportShare(String from) {
        // Runs only after a detail is loaded. The link comes from voteInfo.url, and the scene
        // fields come from the starting template.
        if (videoInfo != null) {
            ShareData data = new ShareData();
            data.title = videoInfo.title;
            data.link = videoInfo.voteInfo.url;
            data.shareUrl = data.link;
            data.description = videoInfo.summary;
            data.type = "v_sj";
            data.reportUrl = "http://video.example/report/detail?url=" + videoInfo.id + "&sign=" + VideoSDK.getSign() + "&uid=" + DeviceUtils.getDeviceId(this) + "&device=0";
            try {
                data.imageUrl = videoInfo.coverUrl;
            } catch (Throwable e) {
            }
            data.reportInfo = new ReportData();
            data.reportInfo.scene = pageInfo.scene;
            data.reportInfo.subScene = pageInfo.subscene;
            data.reportInfo.referScene = pageInfo.referScene;
            data.reportInfo.referSubScene = pageInfo.referSubscene;
            data.reportInfo.channel = pageInfo.stype;
            try {
                data.reportInfo.extra = "&url=" + URLEncoder.encode(videoInfo.id);
            } catch (Throwable e) {
            }
            data.place = from;
            ShareDialog shareDialog = ShareDialog.create(this, listView, true);
            shareDialog.show(data);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Converts the list position to an adapter index by removing header rows; the
            // adapter's relative view type then chooses the action.
            position = position - listView.getHeaderViewsCount();
            int type = adapter.getRelativeViewType(position);
            switch (type) {
                case 1: // comment
                    JSONP2 bean = (JSONP2) adapter.getItem(position);
                    // The last argument is true when the comment has no replies.
                    CommentInfoPage.launch(this, 0, bean, videoInfo.id, videoInfo.sourceType, bean.replyCount == 0);
                    break;
                case 2: // related video
                    if (!NetworkUtils.isConnected(this)) {
                        Toast.makeText(this, VideoSdkResources.StringResources.video_error_net, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Switching videos builds a new player, saves the previous video's merged
                    // cache and resets relatedLoaded, so the new video's cache is merged on its
                    // first comment load.
                    createVideoPlayer();
                    VideoTemplate data = (VideoTemplate) adapter.getItem(position);
                    if (commentsMerged && videoInfo != null) {
                        ListParse.saveCached(this, videoInfo.id, relatedComments);
                        commentsMerged = false;
                    }
                    relatedLoaded = false;
                    loadVideo(data.extraInfo, data);
                    // scene report
                    ActionReporter.report(this, pageInfo, "relate", "v_detail", "http://openapi.example/srv/c", data.dislikeNum, "");
                    videoPlayer.setRefer("relate");
                    break;
                case 3: // show more related videos
                    // Replaces the "more" row with related items 4 to 8, or 4 to the end when
                    // there are fewer. Example: 6 items inserts indexes 4 and 5 and sets the
                    // selected position to 6, the first comment slot.
                    adapter.removeItem(position);
                    if (recommendList.size() > pageSize) {
                        adapter.insertItems(recommendList.subList(halfPageSize, pageSize), position);
                        adapter.setSelectedPosition(pageSize);
                    } else if (recommendList.size() > halfPageSize) {
                        adapter.insertItems(recommendList.subList(halfPageSize, recommendList.size()), position);
                        adapter.setSelectedPosition(recommendList.size());
                    }
                    // Later related results are no longer cut to halfPageSize.
                    firstPage = false;
                    adapter.notifyDataSetChanged();
                    break;
                case 4: // comment hint
                    // The comment hint opens input only when login is supported, since the bar is
                    // hidden otherwise.
                    if (VideoSDK.isSupportLogin()) {
                        commentBar.onInputClick();
                    }
                    break;
            }
        } catch (Exception e) {
            if (debug) {
                e.printStackTrace();
            }
        }
    }

    private void loadVideo(final String url, final BaseTemplate info) {
        // Cancels any earlier video load before starting this one, so two loads never race to set
        // videoInfo.
        TaskRunner.cancel(true, videoTask);
        videoTask = new AsyncTask<String, Integer, VideoInfo>() {

            protected void onPreExecute() {
                // Shows the player's loading state and hides any error view before the request.
                videoPlayer.showLoading();
                updateListState(0);
                super.onPreExecute();
            }

            protected VideoInfo doInBackground(String... p) {
                return loadInBackground(p);
            }

            protected VideoInfo loadInBackground(String... p) {
                VideoInfo detail = null;
                try {
                    detail = VideoApi.getVideoInfo(url);
                    info.toJsonString();
                    // Later stages run only for a detail with code 0; anything else is returned as
                    // is and treated as a failure in onLoaded.
                    if (detail != null && detail.code == 0) {
                        videoInfo = detail;
                        publishProgress(1);
                        try {
                            // Pipe characters are percent-encoded before the play-info request.
                            String result = HttpClient.get(detail.playInfoUrl.replace("|", "%7C"), false);
                            JSONObject jsonObj = new JSONObject(result);
                            JSONObject dataObj = jsonObj.optJSONObject("data");
                            String playUrl = dataObj.optString("url");
                            // An empty value or the literal text "null" counts as no play address,
                            // leaving playUri unset.
                            if (!TextUtils.isEmpty(playUrl) && !"null".equals(playUrl)) {
                                detail.playUri = Uri.parse(playUrl);
                            }
                            // Stage 2 is published only if the play-info request and its parsing
                            // succeed. If they throw, playback, related videos and comments are
                            // all skipped.
                            publishProgress(2);
                        } catch (Exception e) {
                            if (debug)
                                e.printStackTrace();
                        }
                        // 获取投票计数
                        try {
                            // Counts are reset to 0 first, so stage 3 shows 0 when there is no
                            // count URL or the request fails.
                            videoInfo.voteInfo.zan = 0;
                            videoInfo.voteInfo.cai = 0;
                            if (!TextUtils.isEmpty(detail.voteInfo.countUrl)) {
                                String result = HttpClient.get(detail.voteInfo.countUrl, false);
                                JSONObject countJson = new JSONObject(result);
                                JSONArray arr = countJson.optJSONArray("data");
                                // The counts come from the first element of the response's data
                                // array.
                                JSONObject countObj = arr.optJSONObject(0);
                                videoInfo.voteInfo.zan = countObj.optInt("zan");
                                videoInfo.voteInfo.cai = countObj.optInt("cai");
                            }
                            publishProgress(3);
                        } catch (Exception e) {
                            if (debug)
                                e.printStackTrace();
                        }
                        // 获取作者关注状态
                        if (videoInfo.author != null && videoInfo.author.followKey != null) {
                            videoInfo.author.followed = CommentApi.isFollowed(NewsVideoPage.this, videoInfo.author.followKey);
                            if (videoInfo.author.followed) {
                                CommentApi.markFollowed(videoInfo.author.authorId);
                            } else {
                                CommentApi.markUnfollowed(videoInfo.author.authorId);
                            }
                        }
                        publishProgress(4);
                    }
                } catch (Exception e) {
                }
                return detail;
            }

            // Runs on the UI thread through onProgressUpdate. Stage 1 shows the header, stage 2
            // binds and starts playback, stage 3 shows votes; no branch handles other values.
            protected void onProgress(Integer... p) {
                try {
                    int percent = p[0];
                    if (percent == 1) { // 详情
                        showVideoInfo(videoInfo);
                    } else if (percent == 2) { // 播放地址
                        // A new video restarts comment paging from page 1.
                        commentPage = 1;
                        if (commentBar != null) {
                            commentBar.bindData(videoInfo.id, videoInfo.sourceType, new ABean(videoInfo.title, videoInfo.voteInfo.url));
                        }
                        adapter.setSource(videoInfo.id, videoInfo.sourceType);
                        if (videoInfo.playUri != null) {
                            ScreenVideoPlayer.VideoData data = new ScreenVideoPlayer.VideoData();
                            data.clickUrl = videoInfo.id;
                            data.uri = videoInfo.playUri;
                            // Duration is in seconds and is converted to milliseconds for
                            // formatting, e.g. 95 becomes 95000.
                            data.duration = TimeFormatter.formatDuration(videoInfo.duration * 1000);
                            // The starting offset applies only once and is cleared so later videos
                            // play from the start.
                            if (startPosition > 0) {
                                data.seekPosition = startPosition;
                                startPosition = 0;
                            }
                            data.title = videoInfo.title;
                            data.data = pageInfo;
                            videoPlayer.setVideoPlayData(data);
                            pageInfo.url = videoInfo.id;
                            videoPlayer.requestPlay();
                            hasMore = true;
                        } else {
                            videoPlayer.hideLoadingTip();
                            Toast.makeText(NewsVideoPage.this, "视频播放失败", Toast.LENGTH_SHORT).show();
                        }
                        // Related videos are fetched whether or not a play URI was found. Their
                        // arrival in handleMessage is what starts loading comments.
                        loadRelated(videoInfo);
                    } else if (percent == 3) { // 投票数
                        // The vote counts are shown first, then any vote saved in
                        // CommentCountCache for this id restores the selected state that vote
                        // relies on.
                        zanView.setText("" + videoInfo.voteInfo.zan);
                        caiView.setText("" + videoInfo.voteInfo.cai);
                        zanView.setSelected(false);
                        caiView.setSelected(false);
                        int state = CommentCountCache.getVote(videoInfo.id);
                        if (state == 1) {
                            zanView.setSelected(true);
                        } else if (state == 2) {
                            caiView.setSelected(true);
                        }
                    }
                } catch (Exception e) {
                    if (debug) {
                        e.printStackTrace();
                    }
                }
                super.onProgressUpdate(p);
            }

            protected void onLoaded(VideoInfo result) {
                try {
                    // On failure, the URL and template are stored for the retry button, and the
                    // error state clears the list and shows the play button.
                    if (result != null && result.code == 0) {
                        updateListState(0);
                    } else {
                        detailUrl = url;
                        retryInfo = info;
                        updateListState(1);
                        if (videoPlayer != null)
                            videoPlayer.hideLoadingTip();
                        Toast.makeText(NewsVideoPage.this, "视频播放失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
                super.onPostExecute(result);
            }

            // The framework callbacks only delegate to the helper methods above.
            protected void onPostExecute(VideoInfo result) {
                onLoaded(result);
            }

            protected void onProgressUpdate(Integer[] values) {
                onProgress(values);
            }
        };
        videoTask.execute("");
    }

    // 0: loaded, 1: load error, 2: nothing more to show
    private void updateListState(int state) {
        // State 0 hides the error view and sets the empty-list text.
        if (state == 0) {
            netErrorView.setVisibility(View.GONE);
            adapter.setEmptyText(emptyText);
            adapter.notifyDataSetChanged();
        } else if (state == 1) {
            netErrorView.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            if (videoPlayer != null) {
                videoPlayer.showPlayButton();
            }
        } else if (state == 2) {
            // State 2 changes the texts only when no error is showing, so an error view is not
            // hidden by the empty message.
            if (netErrorView.getVisibility() != View.VISIBLE && adapter != null) {
                adapter.setEmptyText(emptyText);
                adapter.setMoreText(emptyText);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * When offline, the URL and template are stored for retry, the error view is shown and paging
     * is turned off.
     */
    private void loadData() {
        if (!NetworkUtils.isConnected(this)) {
            detailUrl = pageInfo.videoUrl;
            retryInfo = pageInfo;
            updateListState(1);
            listView.setPullLoadEnable(false);
        } else {
            loadVideo(pageInfo.videoUrl, pageInfo);
        }
    }

    private void loadComments() {
        // Only one comment request runs at a time; a call made while the previous task is
        // unfinished does nothing.
        if (detailTask == null || detailTask.getStatus() == AsyncTask.Status.FINISHED) {
            detailTask = new AsyncTask<String, Integer, Object>() {

                protected Object doInBackground(String... params) {
                    return loadCommentsInBackground(params);
                }

                protected Object loadCommentsInBackground(String... params) {
                    JSONP bean = null;
                    try {
                        // Requests page commentPage with initialCount items for the current video.
                        bean = CommentApi.fetchComments(NewsVideoPage.this, 1, null, videoInfo.id, videoInfo.sourceType, commentPage, initialCount);
                        // 合并本地缓存的评论
                        if (!relatedLoaded) {
                            relatedLoaded = true;
                            relatedComments = ListParse.loadCached(NewsVideoPage.this, videoInfo.id);
                            if (relatedComments != null && relatedComments.size() > 0) {
                                int size = relatedComments.size();
                                bean.comments = ListParse.mergeLists(bean.comments, relatedComments);
                                // A change in the cached list's size after merging marks the cache
                                // to be saved back.
                                if (size != relatedComments.size()) {
                                    commentsMerged = true;
                                }
                            }
                        }
                        // The total is raised to at least the number of comments held and the
                        // cached count. Example: server total 3, 5 comments, cached 7 gives 7.
                        if (bean.total < bean.comments.size()) {
                            bean.total = bean.comments.size();
                        }
                        int cachedCount = CommentCountCache.getCount(videoInfo.id);
                        bean.total = Math.max(bean.total, cachedCount);
                    } catch (Throwable e) {
                    }
                    return bean;
                }

                protected void onPostExecute(Object result) {
                    try {
                        // Count before adding; used below to detect an empty first page.
                        int count = adapter.getCount();
                        if (result != null) {
                            updateListState(0);
                            JSONP bean = (JSONP) result;
                            if (bean.code == 0) {
                                adapter.addItems(bean.comments);
                                adapter.notifyDataSetChanged();
                                commentBar.setCommentNum(bean.total);
                                CommentCountCache.putCount(videoInfo.id, bean.total);
                                // A hasMore of 0 ends paging (state 2); otherwise paging stays
                                // open (state 1) and the page index advances.
                                if (bean.hasMore == 0) {
                                    listView.onLoadComplete(2);
                                    hasMore = false;
                                } else {
                                    listView.onLoadComplete(1);
                                    commentPage += 1;
                                }
                            } else {
                                listView.onLoadComplete(2);
                                hasMore = false;
                            }
                        } else {
                            listView.onLoadComplete(2);
                        }
                        // commentPage is still 1 only when the first page reported no more pages,
                        // so with no new rows the list shows the empty message and the loading tip
                        // is hidden.
                        if (commentPage == 1 && count >= adapter.getCount()) {
                            listView.onLoadComplete(2);
                            hasMore = false;
                            updateListState(2);
                            videoPlayer.hideLoadingTip();
                        }
                    } catch (Exception e) {
                    }
                    super.onPostExecute(result);
                }
            };
            detailTask.execute("");
        }
    }

    private void loadRelated(final VideoInfo detail) {
        if (detail != null) {
            SceneDataFetcher.SceneListCallback callback = new SceneDataFetcher.SceneListCallback() {
                @Override
                public void onResult(ServiceRequest request, List<BaseTemplate> result, int total) {
                    // The result is posted through messageHandler and applied in handleMessage,
                    // not inside the callback.
                    Message msg = messageHandler.obtainMessage(messageWhat);
                    msg.obj = result;
                    msg.sendToTarget();
                }
            };
            // clear
            adapter.clear();
            adapter.notifyDataSetChanged();
            // The fetch uses the vote unique id when there is one, and falls back to the video id
            // otherwise.
            if (detail.voteInfo != null && !TextUtils.isEmpty(detail.voteInfo.uniqueId)) {
                SceneDataFetcher.fetchSceneByUniqueId(this, detail.voteInfo.uniqueId, callback);
            } else {
                SceneDataFetcher.fetchSceneByChannel(this, detail.id, callback);
            }
        }
    }

    // voteId: 1 zan, 2 cai
    private void vote(final String id, final int voteId) {
        // One vote per video: a selected up or down view blocks any further vote.
        if (caiView.isSelected()) {
            Toast.makeText(this, "已踩过", Toast.LENGTH_SHORT).show();
        } else if (zanView.isSelected()) {
            Toast.makeText(this, "已赞过", Toast.LENGTH_SHORT).show();
        } else {
            try {
                // The vote is saved and shown at once by incrementing the displayed number. Text
                // that does not parse is caught, which also skips the animation.
                CommentCountCache.saveVote(videoInfo.id, voteId);
                if (voteId == 1) {
                    zanView.setSelected(true);
                    int count = Integer.valueOf(zanView.getText().toString());
                    count++;
                    zanView.setText("" + count);
                } else {
                    caiView.setSelected(true);
                    int count = Integer.valueOf(caiView.getText().toString());
                    count++;
                    caiView.setText("" + count);
                }
                playScoreAnimation(voteId);
            } catch (Exception e) {

            }

            // The request is sent in the background; its result only reaches onPostExecute and
            // does not change the displayed count.
            if (voteTask == null || voteTask.getStatus() == AsyncTask.Status.FINISHED) {
                voteTask = new AsyncTask<String, Integer, VoteResult>() {
                    @Override
                    protected VoteResult doInBackground(String... p) {
                        return fetchVote(p);
                    }

                    @Override
                    protected void onPostExecute(VoteResult result) {
                        handleResult(result);
                    }

                    protected VoteResult fetchVote(String... p) {
                        return VideoApi.submitVote(id, voteId);
                    }

                    protected void handleResult(VoteResult result) {
                        super.onPostExecute(result);
                    }
                };
                voteTask.execute("");
            }
        }
    }

    private void playScoreAnimation(int voteId) {
        // Runs the score animation on the chosen view, then clears it and hides the view after 500
        // ms.
        if (voteId == 1) {
            zanAniView.setVisibility(View.VISIBLE);
            AnimationSet aniSet = (AnimationSet) AnimationUtils.loadAnimation(NewsVideoPage.this, VideoSdkResources.anim.videosdk_add_score_anim);
            aniSet.setFillAfter(true);
            aniSet.setFillBefore(true);
            zanAniView.startAnimation(aniSet);
            zanAniView.postDelayed(new Runnable() {
                public void run() {
                    zanAniView.clearAnimation();
                    zanAniView.setVisibility(View.INVISIBLE);
                }
            }, 500);
        } else if (voteId == 2) {
            caiAniView.setVisibility(View.VISIBLE);
            AnimationSet aniSet = (AnimationSet) AnimationUtils.loadAnimation(NewsVideoPage.this, VideoSdkResources.anim.videosdk_add_score_anim);
            aniSet.setFillAfter(true);
            aniSet.setFillBefore(true);
            caiAniView.startAnimation(aniSet);
            caiAniView.postDelayed(new Runnable() {
                public void run() {
                    caiAniView.clearAnimation();
                    caiAniView.setVisibility(View.INVISIBLE);
                }
            }, 500);
        }
    }

    @Override
    public void onLoadNextPage() {
        // When no comments remain, the list is marked finished right away instead of starting a
        // request.
        if (hasMore) {
            loadComments();
        } else {
            listView.onLoadComplete(2);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Only comment rows open the long-press dialog; true is returned in every case, so the
            // long press is always consumed.
            position = position - listView.getHeaderViewsCount();
            int type = adapter.getRelativeViewType(position);
            if (type == 1) {
                JSONP2 bean = (JSONP2) adapter.getItem(position);
                ADialog dialog = new ADialog(this);
                dialog.setCommentItem(bean);
                dialog.show();
            }
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // For a first page, at most halfPageSize related items are added and the "more" text
            // is set; after "more" was tapped, up to pageSize. Example: 10 results on the first
            // page add 4.
            case messageWhat: {
                try {
                    recommendList = (List<BaseTemplate>) msg.obj;
                    if (recommendList != null && recommendList != null && recommendList.size() > 0) {
                        if (firstPage) {
                            if (recommendList.size() > halfPageSize) {
                                adapter.addItems(recommendList.subList(0, halfPageSize));
                                adapter.setMoreText("查看更多");
                            } else {
                                adapter.addItems(recommendList);
                            }
                        } else {
                            if (recommendList.size() > pageSize) {
                                adapter.addItems(recommendList.subList(0, pageSize));
                            } else {
                                adapter.addItems(recommendList);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The selected position is set to the count after related items, marking
                        // where comments begin for the comment-icon jump.
                        adapter.setSelectedPosition(adapter.getCount());
                        listView.setSelection(0);
                    }
                } catch (Exception e) {
                }
                // Comments load after every related result, even an empty or failed one, so
                // comments always follow the related section.
                loadComments();
                break;
            }
        }
    }

    private void reportPlayTime() {
        // Reports only while the page is resumed; ticks while paused or before resume send
        // nothing.
        if (sceneData != null && pageState == 3) {
            SceneReporter.report(sceneData, 3, 10);
        }
    }

    /**
     * Keeps the activity through a weak reference, so the pending message does not hold it in
     * memory; once it is collected, the loop stops re-posting.
     */
    static class PageHandler extends Handler {
        private final WeakReference<NewsVideoPage> pageRef;

        public PageHandler(NewsVideoPage activity) {
            this.pageRef = new WeakReference<NewsVideoPage>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            NewsVideoPage activity = pageRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        // Removes any duplicate tick before reporting and re-posting, so only one
                        // ten-second loop stays queued.
                        removeMessages(0);
                        activity.reportPlayTime();
                        sendEmptyMessageDelayed(0, 10 * 1000);
                        break;
                }

            }
        }
    }

}
