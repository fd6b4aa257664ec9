/*
 * Shows one video news item in a feed list (cover image, title, duration, play count and source
 * bar) and either plays it inline or opens its detail page when tapped. updateView binds a
 * NewsTemplate, and onClick decides between the inline and detail paths. Inline play goes through
 * prepareVideoPlayer and, when the cache has no play address, loadVideoAsync, which fetches the
 * video info off the UI thread and caches it. The player is a single static instance held in
 * ContainerNews9.VIDEOPLAYER and shared by every list item, so binding, clicks, lifecycle
 * callbacks and tab or focus changes all check its unique id and release it when it belongs to
 * another item. Share taps build a ShareData for the share dialog, and clicks are also reported to
 * statistics endpoints.
 */
package com.qihoo360.videosdk.view.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.videosdk.VideoSDK;
import com.qihoo360.videosdk.VideoSdkResources.LayoutResources;
import com.qihoo360.videosdk.VideoSdkResources.StringResources;
import com.qihoo360.videosdk.VideoSdkResources.id;
import com.qihoo360.videosdk.VideoSdkResources.styleable;
import com.qihoo360.videosdk.scene.ActionReporter;
import com.qihoo360.videosdk.data.share.extra.ShareExtras;
import com.qihoo360.videosdk.template.BaseTemplate;
import com.qihoo360.videosdk.template.parser.NewsTemplate;
import com.qihoo360.videosdk.format.DeviceUtils;
import com.qihoo360.videosdk.format.NetworkUtils;
import com.qihoo360.videosdk.format.TimeFormatter;
import com.qihoo360.videosdk.page.scene.ChannelDataListener;
import com.qihoo360.videosdk.page.scene.PageEventHub;
import com.qihoo360.videosdk.page.scene.PageLifecycleDispatcher;
import com.qihoo360.videosdk.share.ShareData;
import com.qihoo360.videosdk.share.ShareDialog;
import com.qihoo360.videosdk.share.ShareUtils;
import com.qihoo360.videosdk.net.callback.SuccessCallback;
import com.qihoo360.videosdk.net.example.HttpClient;
import com.qihoo360.videosdk.ui.common.ScrollTitle;
import com.qihoo360.videosdk.video.model.VideoInfo;
import com.qihoo360.videosdk.video.data.VideoInfoCache;
import com.qihoo360.videosdk.video.util.DebugConfig;
import com.qihoo360.videosdk.video.util.TaskRunner;
import com.qihoo360.videosdk.video.net.VideoApi;
import com.qihoo360.videosdk.video.widget.ScreenVideoPlayer;
import com.qihoo360.videosdk.view.BaseView;
import com.qihoo360.videosdk.view.action.NewsItemActions;
import com.qihoo360.videosdk.view.newsitem.NewsItemViews;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 资讯列表展示容器
 */
public class ContainerNews21 extends BaseView implements View.OnClickListener,
		ChannelDataListener {

	/**
	 * Read once when the class loads; it only gates the debug log in reportRecReport.
	 */
	private final static boolean DEBUG = VideoSDK.isDebug();
	/**
	 * The item currently bound by updateView; an identical instance makes updateView return early,
	 * and its uniqueId ties the shared player to this view.
	 */
	private NewsTemplate template;

	private ImageView coverImage;
	protected TextView durationView;

	protected TextView screenSwitchButton;

	private View displayView;

	private LinearLayout displayContainer;
	/**
	 * These four flags are recomputed on every bind from the template's display JSON and passed to
	 * NewsItemViews.bindNewsItem.
	 */
	private boolean showFromIconEnable;
	private boolean showFromEnable;
	private boolean showTimeEnable;
	private boolean showCommentEnable;
	private RelativeLayout videoContainer;
	private ImageView fromIcon;
	private TextView sourceView;
	private TextView titleView;

	protected ImageView playButton;
	protected SeekBar progressBar;
	protected TextView replayView;

	/**
	 * The latest VideoInfo for this item, taken from VideoInfoCache on click or from a finished
	 * background load.
	 */
	private VideoInfo playData;

	/**
	 * Allocated empty in initView and handed to ScreenVideoPlayer.createForAnchor along with
	 * videoContainer.
	 */
	private Rect videoRect;
	/**
	 * At most one load runs per view: loadVideoAsync cancels this task before starting another.
	 */
	private AsyncTask<String, Integer, VideoInfo> loadTask;

	protected TextView timesWatchedView;
	private TextView commentNumView;
	protected ImageView commentButton;
	protected ImageView shareButton;
	protected LinearLayout shareContainer;
	private long lastClickTime;
	/**
	 * Debounce window in milliseconds used by isFastClick.
	 */
	private long clickIntervalMs = 500;

	public ContainerNews21(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ContainerNews21(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContainerNews21(Context context, BaseTemplate template) {
		super(context, template);
	}

	@Override
	public void initView(BaseTemplate template) {
		// Inflates the layout into this view, so every findViewById below depends on this call
		// coming first.
		inflate(getContext(), LayoutResources.videosdk_container_news_21, this);
		titleView = (TextView) findViewById(id.news_title_21);
		// Alpha runs from 0 to 255, so 210 leaves the title background slightly see-through over
		// the cover image.
		titleView.getBackground().setAlpha(210);
		coverImage = (ImageView) findViewById(id.news_image_21A);
		durationView = (TextView) findViewById(id.news_video_duration_21);
		playButton = (ImageView) findViewById(id.news_video_playbtn_21);
		replayView = (TextView) findViewById(id.news_video_replay_21);
		screenSwitchButton = (TextView) findViewById(id.news_video_screenswitch_21);
		progressBar = (SeekBar) findViewById(id.news_video_progressbar_21);

		displayContainer = (LinearLayout) findViewById(id.news_display_21);
		fromIcon = (ImageView) findViewById(id.news_fromicon_21);
		sourceView = (TextView) findViewById(id.news_source_21);
		timesWatchedView = (TextView) findViewById(id.news_times_watched_21);
		commentNumView = (TextView) findViewById(id.news_commentNum_21);
		commentButton = (ImageView) findViewById(id.news_commentBtn_21);
		shareButton = (ImageView) findViewById(id.newssdk_shareImageBtn_21);
		shareContainer = (LinearLayout) findViewById(id.newssdk_share_21);

		videoContainer = (RelativeLayout) findViewById(id.news_videocontainer_21);
		// onClick tells these targets apart by view id; the player also calls back here for its
		// reshare button once setOnShareClick(this) has run.
		videoContainer.setOnClickListener(this);
		playButton.setOnClickListener(this);
		displayContainer.setOnClickListener(this);
		shareContainer.setOnClickListener(this);
		videoRect = new Rect();
	}

	@Override
	public void updateView(BaseTemplate template) {
		// A null or non-news template leaves the previously bound content on screen.
		if (template == null || !(template instanceof NewsTemplate)) {
			return;
		}

		// Rebinding the same instance is skipped, so the thumbnail is not loaded again and the
		// display views are not rebuilt.
		if (this.template == template) {
			return;
		}

		// When a recycled view switches to another item, the shared player is released if it has
		// no owner or still belongs to the item this view showed before, so that video does not
		// keep playing over a different item.
		if (this.template != null
				&& !TextUtils
						.equals(this.template.uniqueId, template.uniqueId)
				&& ContainerNews9.VIDEOPLAYER != null) {
			if (TextUtils.isEmpty(ContainerNews9.VIDEOPLAYER.getUniqueId())
					|| ContainerNews9.VIDEOPLAYER
							.isSameUniqueId(this.template.uniqueId)) {
				ContainerNews9.VIDEOPLAYER.release();
			}
		}

		setVisibility(View.VISIBLE);
		this.template = (NewsTemplate) template;

		// A flag is on only when its key holds exactly "1"; a missing key gives an empty optString
		// and so false. With no display object at all, every flag is on.
		if (this.template.display != null) {
			String fromicon = this.template.display.optString("fromicon");
			if (!TextUtils.isEmpty(fromicon) && fromicon.equals("1")) {
				showFromIconEnable = true;
			} else {
				showFromIconEnable = false;
			}

			String from = this.template.display.optString("from");
			if (!TextUtils.isEmpty(from) && from.equals("1")) {
				showFromEnable = true;
			} else {
				showFromEnable = false;
			}

			String time = this.template.display.optString("time");
			if (!TextUtils.isEmpty(time) && time.equals("1")) {
				showTimeEnable = true;
			} else {
				showTimeEnable = false;
			}

			String cmt = this.template.display.optString("cmt");
			if (!TextUtils.isEmpty(cmt) && cmt.equals("1")) {
				showCommentEnable = true;
			} else {
				showCommentEnable = false;
			}
		} else {
			showFromIconEnable = true;
			showFromEnable = true;
			showTimeEnable = true;
			showCommentEnable = true;
		}

		NewsItemViews.loadThumbnail(this.template, getContext(), coverImage);
		applyTheme(theme);

		// The view returned here is passed back on the next bind, so bindNewsItem can reuse it.
		displayView = NewsItemViews.bindNewsItem(this.template, getContext(),
				displayContainer, fromIcon, sourceView, null, commentNumView,
				showFromIconEnable, showFromEnable, showTimeEnable,
				showCommentEnable, displayView, theme);

		if (titleView != null) {
			Log.i("VideoData", "title:"+this.template.title);
			titleView.setText(this.template.title);
		}

		// Duration comes from the totalTimeStr field of the exData JSON; the view is hidden when
		// exData is empty, the field is empty, or parsing throws.
		if (durationView != null) {
			if (this.template != null
					&& !TextUtils.isEmpty(this.template.getExData())) {
				try {
					JSONObject json = new JSONObject(this.template.getExData());
					if (json != null) {
						String timeStr = json.optString("totalTimeStr");
						if (!TextUtils.isEmpty(timeStr)) {
							durationView.setText(timeStr);
							durationView.setVisibility(View.VISIBLE);
						} else {
							durationView.setVisibility(View.GONE);
						}
					}
				} catch (Throwable e) {
					durationView.setVisibility(View.GONE);
				}
			} else {
				durationView.setVisibility(View.GONE);
			}
		}

		// Play counts longer than four digits are shown in units of ten thousand with one
		// truncated decimal: "123456" becomes "12.3" and "120000" becomes "12" (a zero decimal is
		// dropped), each followed by the news_wan string. Counts of four or fewer digits, such as
		// "9876", are shown unchanged.
		if (timesWatchedView != null) {
			if (this.template != null
					&& !TextUtils.isEmpty(this.template.getExData())) {
				try {
					JSONObject json = new JSONObject(this.template.getExData());
					if (json != null) {
						String timesWatchedStr = json.optString("playCnt");
						if (!TextUtils.isEmpty(timesWatchedStr)) {
							if (timesWatchedStr.length() > 4) {
								if (timesWatchedStr.charAt(timesWatchedStr
										.length() - 4) != '0') {
									timesWatchedStr = timesWatchedStr
											.substring(
													0,
													timesWatchedStr.length() - 4)
											+ "."
											+ timesWatchedStr
													.charAt(timesWatchedStr
															.length() - 4);
								} else {
									timesWatchedStr = timesWatchedStr
											.substring(0,
													timesWatchedStr.length() - 4);
								}
								timesWatchedStr += getContext().getString(
										StringResources.news_wan);
							}
							timesWatchedView.setText(getContext().getString(
									StringResources.video_timeswatched,
									timesWatchedStr));
							timesWatchedView.setVisibility(View.VISIBLE);
						} else {
							timesWatchedView.setVisibility(View.GONE);
						}
					}
				} catch (Throwable e) {
					timesWatchedView.setVisibility(View.GONE);
				}
			} else {
				timesWatchedView.setVisibility(View.GONE);
			}
		}
		NewsItemViews.applySecondaryTextColor(getContext(), timesWatchedView,
				theme);
	}

	/**
	 * Returns false only when a new player cannot be created. A player bound to another item is
	 * released and discarded, a player already bound to this item is re-anchored through
	 * updatePosition, and otherwise a new one is created over videoContainer.
	 */
	private boolean prepareVideoPlayer() {
		if (ContainerNews9.VIDEOPLAYER != null
				&& !ContainerNews9.VIDEOPLAYER
						.isSameUniqueId(getTemplate().uniqueId)) {
			ContainerNews9.VIDEOPLAYER.release();
			ContainerNews9.VIDEOPLAYER = null;
		}

		if (ContainerNews9.VIDEOPLAYER != null) {
			ContainerNews9.VIDEOPLAYER.updatePosition();
		} else {
			ContainerNews9.VIDEOPLAYER = ScreenVideoPlayer.createForAnchor(
					getContext(), videoContainer, videoRect);
			if (ContainerNews9.VIDEOPLAYER != null) {
				ContainerNews9.VIDEOPLAYER.setPlayerPlace("v_list");
                ContainerNews9.VIDEOPLAYER.setAutoOrientationEnable(VideoSDK.isSupportAutoOrientation());
				ContainerNews9.VIDEOPLAYER.setShowTitleEnable(true);
				ContainerNews9.VIDEOPLAYER.setSupportChangeFeture(true);
				ContainerNews9.VIDEOPLAYER.setUniqueId(getTemplate().uniqueId);
				ContainerNews9.VIDEOPLAYER.setOnShareClick(this);
				// The lifecycle and page-event listeners are registered only when a player is
				// created, keyed by this item's scene and subscene.
				PageLifecycleDispatcher.register(template.scene,
						template.subscene,
						ScreenVideoPlayer.class.getSimpleName(), this);
				PageEventHub
						.register(template.scene, template.subscene, template.uniqueId,
								this);
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * The template is captured when the load starts, so onPostExecute can tell whether this view
	 * was rebound to another item while the request ran.
	 */
	private void loadVideoAsync(final String vid) {
		TaskRunner.cancel(true, loadTask);
		final NewsTemplate loadTemplate = template;
		// onPreExecute calls the shared player without a null check, so callers must have run
		// prepareVideoPlayer successfully first, as onClick does.
		loadTask = new AsyncTask<String, Integer, VideoInfo>() {

			@Override
			protected VideoInfo doInBackground(String... params) {
				VideoInfo tmp = null;
				try {
					// A second request resolves the real play address only when the info comes
					// back with code 0; any exception here is swallowed and yields null.
					tmp = VideoApi.getVideoInfo(vid);
					if (tmp != null && tmp.code == 0) {
						playData = tmp;
						// If the play address cannot be resolved, playUri stays unset but the info
						// is still returned with errno 0. It is then cached, the failure toast is
						// shown, and a later click loads it again.
						try {
                            // A literal '|' is percent-encoded as %7C before the request; the
                            // address is then read from data.url in the JSON response.
                            String url = playData.playInfoUrl.replace("|", "%7C");
							String realUrlstr = com.qihoo360.videosdk.video.net.HttpClient.get(url, false);
							JSONObject data = new JSONObject(realUrlstr);
							data = data.optJSONObject("data");
							String urlStr = data.optString("url");
							if (!TextUtils.isEmpty(urlStr)) {
								tmp.playUri = Uri.parse(urlStr);
							}
						} catch (Exception e) {
							if (DebugConfig.DEBUG) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
				}

				return tmp;
			}

			@Override
			protected void onPostExecute(final VideoInfo data) {
				// The result, null included, is cached under the id of the item that started the
				// load, not the item bound now.
				VideoInfoCache.getInstance().put(
						loadTemplate.uniqueId, data);
				try {
					if (data != null && data.code == 0) {
						playData = data;
					}
					if (data != null && data.code == 0 && data.playUri != null) {
						// Playback starts only if this view still shows the same item; otherwise
						// the data stays in the cache for a later click.
						if (TextUtils.equals(template.uniqueId, loadTemplate.uniqueId)) {
							ScreenVideoPlayer.VideoData vd = new ScreenVideoPlayer.VideoData();
							vd.uri = playData.playUri;
							// Duration is stored in seconds, so it is multiplied by 1000 before
							// formatting.
							vd.duration = TimeFormatter
									.formatDuration(playData.duration * 1000);
							vd.title = playData.title;
							vd.data = template;
							ContainerNews9.VIDEOPLAYER.setVideoPlayData(vd);
							ContainerNews9.VIDEOPLAYER
									.setTempleteInfoData(playData);
							ContainerNews9.VIDEOPLAYER.requestPlay();
						}
					} else {
						// A null result, a non-zero code or a missing playUri all end here: the
						// loading tip is hidden and the failure toast is shown.
						if (ContainerNews9.VIDEOPLAYER != null) {
							ContainerNews9.VIDEOPLAYER.hideLoadingTip();
						}
						Toast.makeText(getContext(), "视频播放失败", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
				}
				super.onPostExecute(data);
			}

			@Override
			protected void onPreExecute() {
				ContainerNews9.VIDEOPLAYER.showLoading();
				super.onPreExecute();
			}
		};
		// The argument is ignored; doInBackground uses the captured vid instead.
		loadTask.execute("");
	}

	@Override
	public void onClick(View v) {
		Log.i("ClickID", "" + v.getId());
		// Taps within 500 ms of the last accepted tap are dropped before any view id is checked.
		if (isFastClick()) {
			return;
		}
		if (v.getId() == id.news_video_playbtn_21 || v.getId() == id.news_videocontainer_21) {
			try {
				BaseTemplate template = getTemplate();
				// Inline play needs all four conditions: the item is not forced to the detail
				// page, the SDK supports focus, the channel is "video", and the container is
				// attached to a window. Otherwise the detail page opens.
				if (!this.template.forceJumpVideoDetail
						&& VideoSDK.isSupportFocus() && "video".equals(template.channel) 
						&& ScreenVideoPlayer.hasWindow(videoContainer)) {

					if (prepareVideoPlayer()) {
						playData = VideoInfoCache.getInstance().get(
								template.uniqueId);
						// Cache hit: the saved play position becomes the seek position. A
						// container tap always toggles the controls; the play button toggles the
						// controls while playing and starts or pauses playback otherwise.
						if (playData != null && playData.playUri != null) {
							ScreenVideoPlayer.VideoData vd = new ScreenVideoPlayer.VideoData();
							vd.uri = playData.playUri;
							vd.duration = TimeFormatter
									.formatDuration(playData.duration * 1000);
							vd.clickUrl = this.template.url;
							vd.seekPosition = playData.playPosition;
							vd.title = playData.title;
							vd.data = this.template;
							ContainerNews9.VIDEOPLAYER.setVideoPlayData(vd);
							ContainerNews9.VIDEOPLAYER
									.setTempleteInfoData(playData);
							if (v.getId() == id.news_videocontainer_21) {
								ContainerNews9.VIDEOPLAYER.toggleControls();
							} else {
								if (ContainerNews9.VIDEOPLAYER
										.isPlaying()) {
									ContainerNews9.VIDEOPLAYER.toggleControls();
								} else {
									ContainerNews9.VIDEOPLAYER.togglePlay();
								}
							}
						} else {
							// Cache miss: the item's videoUrl is used as the id for
							// VideoApi.getVideoInfo.
							loadVideoAsync(((NewsTemplate) template).videoUrl);
						}
					}
					reportRecReport();

				} else {
					// The detail page resumes at the inline player's position, or at 0 when the
					// player belongs to another item or has finished playing; the player is
					// released either way before launch.
					int position = 0;
					if (ContainerNews9.VIDEOPLAYER != null
							&& ContainerNews9.VIDEOPLAYER
									.isSameUniqueId(getTemplate().uniqueId)) {
						if (!ContainerNews9.VIDEOPLAYER.isCompleted()) {
							position = ContainerNews9.VIDEOPLAYER.getCurrentPosition();
						}
						ContainerNews9.VIDEOPLAYER.release();
					}
					NewsItemActions.launchNewsPage(getContext(), this.template, position);
					reportRecReport();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v.getId() == id.news_title_21
				|| v.getId() == id.news_display_21  || v.getId() == id.news_commentBtn_21) {
			// This path passes the current position even when playback has finished, then posts a
			// click statistic and reports the click.
			int position = 0;
			if (ContainerNews9.VIDEOPLAYER != null
					&& ContainerNews9.VIDEOPLAYER.isSameUniqueId(getTemplate().uniqueId)) {
				position = ContainerNews9.VIDEOPLAYER.getCurrentPosition();
				ContainerNews9.VIDEOPLAYER.release();
			}
			
			NewsItemActions.launchNewsPage(getContext(), template, position);
			// The statistic id depends on the title of the currently selected tab; see
			// getStatisticId.
			String id = getStatisticId(ScrollTitle.currentIdString);
           	reportClickStatistic(getContext(), id, isWiFiActive(getContext()), 0, 0, "");
			ActionReporter.report(getContext(), this.template, "", "http://openapi.feed.example/srv/c", "&where=v_list");
		} else if (v.getId() == id.newssdk_share_21) {
			// Both share buttons lead to the same dialog and differ only in the place tag: the
			// list's more button or the player's reshare button after playback ends.
			reportShare(v, "list_more_video");
		} else if (v.getId() == id.vp_reshare) {
			reportShare(v, "list_finishplayer_video");
		}
	}

	@Override
	public void onPause() {
		if (ContainerNews9.VIDEOPLAYER != null) {
			ContainerNews9.VIDEOPLAYER.onPausePlayer();
		}
	}

	@Override
	public void onResume() {
		if (ContainerNews9.VIDEOPLAYER != null) {
			ContainerNews9.VIDEOPLAYER.onResumePlayer();
		}
	}

	/**
	 * The player is static, so destroying, unfocusing or switching tabs releases it whichever item
	 * it is currently playing.
	 */
	@Override
	public void onDestroy() {
		if (ContainerNews9.VIDEOPLAYER != null) {
			ContainerNews9.VIDEOPLAYER.release();
		}
	}

	@Override
	public boolean onBackPressed() {
		return ContainerNews9.VIDEOPLAYER != null
				&& ContainerNews9.VIDEOPLAYER.handleBack();
	}

	@Override
	public void onTimer() {

	}

	@Override
	public BaseTemplate getTemplate() {
		return template;
	}

	@Override
	public void onFocus(boolean focus) {
		if (!focus) {
			if (ContainerNews9.VIDEOPLAYER != null) {
				ContainerNews9.VIDEOPLAYER.release();
			}
		}
	}

	@Override
	public void onTabSelected(int position, String selected) {
		if (ContainerNews9.VIDEOPLAYER != null) {
			ContainerNews9.VIDEOPLAYER.release();
		}
	}

	@Override
	public void onThemeChanged() {
		NewsItemViews.applySecondaryTextColor(getContext(), sourceView, theme);
		NewsItemViews.applySecondaryTextColor(getContext(), commentNumView, theme);
		NewsItemViews.applySecondaryTextColor(getContext(), timesWatchedView, theme);
		applyTheme(theme);
	}

	/**
	 * themeId names a typed array of theme attributes; if it cannot be obtained, the comment icon,
	 * share icon and comment count color stay as they were.
	 */
	private void applyTheme(int themeId) {
		TypedArray ta = null;
		try {
			ta = getContext().getResources().obtainTypedArray(themeId);
		} catch (Exception e) {
		}

		if (ta != null) {
			Drawable commentDrawable = ta
					.getDrawable(styleable.NewsSDKTheme_newssdk_icon_comment_white);
			Drawable shareDrawable = ta
					.getDrawable(styleable.NewsSDKTheme_newssdk_icon_videoshare_white);
			int commentColor = ta.getColor(
					styleable.NewsSDKTheme_newssdk_common_font_color_second_level,
					0x979797);
			// Recycled only after every value has been read.
			ta.recycle();

			commentButton.setImageDrawable(commentDrawable);
			shareButton.setImageDrawable(shareDrawable);
			commentNumView.setTextColor(commentColor);
		}
	}

	private void reportShare(View v, String where) {
		// The query is joined with '&' when the URL already has a '?', otherwise with '?', so
		// "a?x=1" becomes "a?x=1&sign=…".
		String shareUrl = template.url + (template.url.contains("?") ? "&" : "?") + "sign="
				+ VideoSDK.getSign() + "&sid=" + VideoSDK.getPkgName()
				+ "&wid=" + DeviceUtils.getDeviceId(getContext())
				+ "&version=" + VideoSDK.getVersion()
				+ "&video_sdk_version=" + VideoSDK.getNewsSdkVersion()
				+ "&market=" + VideoSDK.getMarket();

		ShareData shareData = new ShareData();
		shareData.link = shareUrl;
		shareData.title = template.title;
		shareData.type = "v_sj";
		shareData.imageUrl = ShareUtils
				.buildImageUrl(template.imageUrl);
		shareData.shareUrl = shareData.link;
		
		// The report URL embeds videoUrl as is, while the extras below carry a URL-encoded copy.
		shareData.reportUrl = "http://v.share.example/report/detail?url="
				+ template.videoUrl + "&sign=" + VideoSDK.getSign() + "&uid=" + DeviceUtils.getDeviceId(getContext())
				+ "&device=0&net=" + NetworkUtils.getNetworkType(getContext()) + "&version=" + VideoSDK.getVersion();

		shareData.extras = ShareExtras.from(template);
		try {
			// If encoding throws, extras keep whatever videoUrl ShareExtras.from set.
			shareData.extras.videoUrl = URLEncoder.encode(template.videoUrl);
		} catch (Throwable e) {
		}
		shareData.place = where;

		ShareDialog.create(getContext(), v, true).show(shareData);
	}

	private void reportRecReport() {
		if (DEBUG) {
			Log.d("ContainerNews21", "checkRecReport");
		}

		// The exposureReported flag on the template limits this report to once per item, however often
		// it is clicked.
		if (!this.template.exposureReported) {
			//执行上报一次
			ActionReporter.report(getContext(), this.template, "", "http://openapi.feed.example/srv/c", "&where=v_list");
		
			this.template.exposureReported = true;
		}
	}

	@Override
	public void onImageEnableChange(boolean enable) {
		NewsItemViews.loadThumbnail(this.template, getContext(), coverImage);
	}

	/**
	 * lastClickTime moves only on accepted taps, so with taps at 0, 300 and 600 ms the second is
	 * dropped and the third is accepted, because 600 is not below the 500 ms window.
	 */
	private boolean isFastClick() {
        long time = SystemClock.uptimeMillis();
        boolean intervalTimeEnough = Math.abs(time - lastClickTime) < clickIntervalMs;
        if (intervalTimeEnough) {
            return true;
        } else {
            lastClickTime = time;
            return false;
        }
    }
	
	/**
	 * Public and mutable; whatever value it holds at call time is posted as the deviceId field.
	 */
	public static String deviceId = "";
	/**
	 * Posts one behavior record to ScrollTitle.POST_BEHAVIOR with pageType "find", loadTime 0,
	 * continued "0" and the current wall-clock time as clickTime. Both callbacks ignore the
	 * response.
	 */
	private void reportClickStatistic(Context context, String pageId,boolean isWifi,long lastClickTime , long clickTime, String jumpId){
		String url = ScrollTitle.POST_BEHAVIOR;//请求服务器url地址 
		String postWifi = isWifi?"1":"0";
		long post_loadTime = 0;
		String post_continued = "0" ;
		long post_clickTime = System.currentTimeMillis();
		String post_jumpId = jumpId; //跳转事件id
		
		Map<String, String> data = new HashMap<String, String>();
		data.put("deviceId", deviceId);
		data.put("pageId", pageId);
		data.put("pageType", "find");
		data.put("isWifi", postWifi);
		data.put("loadTime", post_loadTime + "");
		data.put("continued", post_continued);
		data.put("clickTime", post_clickTime + "");
		data.put("jumpId", post_jumpId);
		HttpClient.getInstance().post(context, url, data,  new SuccessCallback() {
			
			@Override
			public void onSuccess(int statusCode, String jsonStr) {
				
			}
			
			@Override
			public void onFailure(int statusCode, String strResult) {
				
			}
		});
	}
	
	/**
	 * Scans every network the ConnectivityManager reports for one whose type name is "WIFI" and
	 * that is connected; returns false when the service or the list is null.
	 */
	public static boolean isWiFiActive(Context inContext) {
		Context context = inContext.getApplicationContext();
		ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Maps a tab title to a statistic id. The ten recognised titles map to even ids from 10024 to
	 * 10042 in steps of 2, and an empty or unrecognised title falls back to 10024, the same id as
	 * the first title.
	 */
	public static String getStatisticId(String pageId){
		String id= "10024";
		if(!TextUtils.isEmpty(pageId)){
			if(pageId.equals("\u63a8\u8350")){
				id = "10024";
			}else if (pageId.equals("\u641e\u7b11")) {
				id = "10026";
			}else if (pageId.equals("\u793e\u4f1a")) {
				id = "10028";
			}else if (pageId.equals("\u5a31\u4e50")) {
				id = "10030";
			}else if (pageId.equals("\u751f\u6d3b")) {
				id = "10032";
			}else if (pageId.equals("\u5f71\u89c6")) {
				id = "10034";
			}else if (pageId.equals("\u97f3\u4e50")) {
				id = "10036";
			}else if (pageId.equals("\u79d1\u6280")) {
				id = "10038";
			}else if (pageId.equals("\u519b\u4e8b")) {
				id = "10040";
			}else if (pageId.equals("\u670b\u53cb\u5708")) {
				id = "10042";
			}
		}
		
		return id;
	}
}
