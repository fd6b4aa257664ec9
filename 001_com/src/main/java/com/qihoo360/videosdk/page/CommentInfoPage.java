/*
 * Shows a scrolling list of comments for one piece of content in one of two modes: top-level
 * comments, where page 1 also gets a hot-comments section, or replies to one parent comment, which
 * is shown as a list header. launch packs the mode, URLs and parent comment into a Bundle, and
 * onCreate builds the views before loadIntentData reads those values and starts loadComments. Each
 * load runs an AsyncTask that fetches one page, sends hot comments through progress updates and
 * merges the first result with a cached list. The results feed one adapter that mixes comment
 * objects with marker strings. pageIndex, hotLoaded, parsedComments, requestUrl and needSaveList
 * are shared between that task and onDestroy, which writes the merged list back to the cache.
 */
package com.qihoo360.videosdk.page;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.videosdk.VideoSDK;
import com.qihoo360.videosdk.VideoSdkResources;
import com.qihoo360.videosdk.comment.ADialog;
import com.qihoo360.videosdk.comment.CommentListView;
import com.qihoo360.videosdk.comment.InfoCommentItemView;
import com.qihoo360.videosdk.comment.ListParse;
import com.qihoo360.videosdk.comment.model.JSONP;
import com.qihoo360.videosdk.comment.model.JSONP2;
import com.qihoo360.videosdk.control.PlaybackRules;
import com.qihoo360.videosdk.export.support.SceneCommData;
import com.qihoo360.videosdk.format.DisplayUtils;
import com.qihoo360.videosdk.format.NetworkUtils;
import com.qihoo360.videosdk.ui.layout.SlideBackLayout;
import com.qihoo360.videosdk.ui.common.EmptyCommentView;
import com.qihoo360.videosdk.ui.common.NetErrorView;
import com.qihoo360.videosdk.ui.common.NewsTitleBar;
import com.qihoo360.videosdk.video.widget.BaseCommentAdapter;
import com.qihoo360.videosdk.view.action.NewsItemActions;
import com.qihoo360.videosdk.view.action.SceneIntentHelper;
import com.qihoo360.videosdk.storage.cache.CommentCountCache;
import com.qihoo360.videosdk.video.net.CommentApi;
import com.qihoo360.videosdk.video.util.DebugConfig;

import java.util.List;

import org.json.JSONObject;

/**
 * 资讯评论列表页面
 */
public class CommentInfoPage extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, CommentListView.OnInterceptScrollListener,
        CommentListView.OnLoadNextPageListener, CommentListView.OnRefreshListener {
    // 当前页码
    private int pageIndex = 1;
    /**
     * Used both as the request page size and as the cap on hot comments shown on page 1; together
     * with pageIndex it also decides whether another page exists.
     */
    private final int pageSize = 5;
    /**
     * Holds JSONP2 comments mixed with marker strings (the two titles, the error text and the
     * empty text). It is created lazily by addHeaderComment, setEmptyState or onPostExecute,
     * whichever runs first.
     */
    private CommentAdapter adapter;
    private SlideBackLayout slideLayout;
    private CommentListView listView;
    /**
     * loadIntentData and the adapter test for 0, while loadData tests for 1 to pick the top-level
     * list with hot comments.
     */
    private int loadType;// 0 回复列表
    /**
     * Used both as a row and as a marker: getItemViewType matches it with equals, so the reply
     * mode's replacement value must stay distinct from the other marker strings.
     */
    private String sortTitle = "最新评论";
    private String hotTitle = "热门评论";
    /**
     * Passed to every fetch and bind, and used as the key for CommentCountCache in top-level mode.
     */
    private String rawUrl;
    /**
     * Acts as a guard: loadComments starts a new task only when none exists or the last one has
     * FINISHED, so next-page requests made during a load are dropped.
     */
    private AsyncTask<String, JSONP, Object> loadTask;
    private String rptId;
    private TextView inputHint;
    private TextView zanButton;
    private TextView typeTip;
    /**
     * Adapter position of the last title row copied into typeTip; scrolling back to or above it
     * hides the tip.
     */
    private int lastTipPosition;
    /**
     * Marker row text: getItemViewType maps it to type 2, and the retry handler removes it by
     * equal value.
     */
    private final String networkErrorText = "网络不给力";
    /**
     * Marker row text mapped to type 3; setEmptyState adds or removes it by equal value.
     */
    private final String emptyText = "暂无评论";
    private SceneCommData sceneData;
    private JSONP2 selectedComment; // 准备回复的评论item

    /**
     * In reply mode loadData reads its url; if it is null, the exception is swallowed and the task
     * returns null, which shows the empty state.
     */
    private JSONP2 commentData;// 父评论信息
    private InfoCommentItemView headerItemView;
    /**
     * Set true the first time loadData gets past the fetch, so the cache is read and merged at
     * most once for each page instance.
     */
    private boolean hotLoaded; // 缓存评论是否已读取
    private List<JSONP2> parsedComments; // 缓存的评论list
    private String requestUrl; // 请求Api地址(是评论url还是回复url)
    /**
     * Set only when the merge changed the size of the cached list; onDestroy then saves it under
     * requestUrl.
     */
    private boolean needSaveList; // 是否需要缓存list

    /**
     * The parent comment is carried as a JSON string so it fits in the Bundle. With a null parent
     * no comment key is written, and the opened page shows no header.
     */
    public static void launch(Activity context, int loadType, JSONP2 parent, String rawUrl, String rptId,
            boolean isOpenInput) {
        Bundle mBundle = new Bundle();
        mBundle.putInt("comment_info_page_loadtype", loadType);
        mBundle.putString("comment_info_page_rawurl", rawUrl);
        mBundle.putString("comment_info_page_rptid", rptId);
        if (parent != null) {
            mBundle.putString("comment_info_page_comment_data", parent.toJson().toString());
        }
        mBundle.putBoolean("comment_info_page_input_outtype", isOpenInput);
        NewsItemActions.launchCommentPage(context, mBundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scene data may be null, in which case both window adjustments below are skipped.
        sceneData = SceneIntentHelper.getSceneCommData(getIntent());
        // The flags are OR-ed into the live window attributes, so they add to any flags already
        // set rather than replacing them.
        if (sceneData != null && PlaybackRules.isForceShowOnTop(sceneData.scene, sceneData.subscene)) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            lp.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        if (sceneData != null && PlaybackRules.isForceShowFullscreen(sceneData.scene, sceneData.subscene)) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        // Failures here are ignored; when they succeed the keyboard starts hidden and the window
        // does not resize when it opens.
        try {
            getWindow().setFormat(PixelFormat.TRANSPARENT);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        } catch (Exception e) {
        }

        View view = View.inflate(this, VideoSdkResources.layout.videosdk_activity_commentlist, null);
        // Wrapping the inflated layout in SlideBackLayout adds swipe-to-close; its listener
        // finishes the activity only when the slide reports isFinish.
        slideLayout = new SlideBackLayout(this);
        slideLayout.addView(view);
        slideLayout.setPortraitMode(true, false);
        slideLayout.setChangeListener(new SlideBackLayout.ChangeListener() {
            @Override
            public void onChange(boolean isFinish) {
                if (isFinish) {
                    finish();
                }
            }
        });
        setContentView(slideLayout);
        // Must run before loadIntentData, which uses listView, typeTip and zanButton as looked up
        // here and in initBottomBar.
        initTitleBar();
        loadIntentData();
        AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(this,
                VideoSdkResources.anim.videosdk_activity_right_in);
        // Fill before and after keeps the start and end transforms applied outside the animation's
        // run time.
        animationSet.setFillAfter(true);
        animationSet.setFillBefore(true);
        slideLayout.startAnimation(animationSet);
    }

    @Override
    protected void onResume() {
        // Redraws the bound rows each time the page returns to the front.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // requestUrl is the same key the list was read under in loadData, so the save replaces
        // that cache entry.
        if (needSaveList) {
            ListParse.saveCached(this, requestUrl, parsedComments);
        }
        super.onDestroy();
    }

    private void initTitleBar() {
        // Besides the title, this looks up the list and tip views and routes the list's refresh,
        // next-page, click, long-click and scroll callbacks to this activity.
        NewsTitleBar newsTitleBar = (NewsTitleBar) findViewById(VideoSdkResources.id.commentlist_title_bar);
        newsTitleBar.setBackgroundColor(Color.WHITE);
        newsTitleBar.setLeftImage(getResources().getDrawable(VideoSdkResources.drawable.videosdk_back_button_image_detail), true);
        newsTitleBar.setLeftClickListener(this);
        newsTitleBar.getTitleView().setTextColor(Color.parseColor("#474747"));
        newsTitleBar.getTitleView().setTextSize(17);
        newsTitleBar.setTitle(getResources().getString(VideoSdkResources.string.comment_info), true);
        newsTitleBar.setRightImage((Drawable) null, false);
        initBottomBar();
        listView = (CommentListView) findViewById(VideoSdkResources.id.commentlist_refreshlist);
        listView.setOnRefreshListener(this);
        listView.setOnLoadNextPageListener(this);
        listView.setFooterDividersEnabled(false);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnInterceptScrollListener(this);
        typeTip = (TextView) findViewById(VideoSdkResources.id.commentlist_typetip);
    }

    private void initBottomBar() {
        inputHint = (TextView) findViewById(VideoSdkResources.id.commentlist_inputhinttext);
        inputHint.setHintTextColor(getResources().getColor(VideoSdkResources.color.news_comment_inputhint));
        inputHint.setOnClickListener(this);

        zanButton = (TextView) findViewById(VideoSdkResources.id.commentlist_zanbtn);
        zanButton.setOnClickListener(this);
        // Without login support the whole bottom bar, including the input hint and zan button, is
        // hidden.
        if (!VideoSDK.isSupportLogin()) {
            View bottomBar = findViewById(VideoSdkResources.id.commentlist_bottombar);
            bottomBar.setVisibility(View.GONE);
        }
    }

    private void loadIntentData() {
        try {
            // If there are no extras, loadType stays 0 and commentData null, so the page takes the
            // reply branch with no header.
            Bundle bundle = SceneIntentHelper.getExtras(getIntent());
            if (bundle != null) {
                loadType = bundle.getInt("comment_info_page_loadtype", 0);
                rawUrl = bundle.getString("comment_info_page_rawurl");
                rptId = bundle.getString("comment_info_page_rptid");
                String parse = bundle.getString("comment_info_page_comment_data");
                if (!TextUtils.isEmpty(parse)) {
                    commentData = JSONP2.fromJson(new JSONObject(parse));
                }
            }
            NewsTitleBar newsTitleBar = (NewsTitleBar) findViewById(VideoSdkResources.id.commentlist_title_bar);
            // Reply mode: the parent becomes the list header, pull-to-refresh is disabled and the
            // sorted section title changes before any row uses it.
            if (loadType == 0) {
                addHeaderComment(commentData);
                listView.setPullRefreshEnable(false);
                zanButton.setVisibility(View.VISIBLE);
                listView.setBackgroundResource(VideoSdkResources.color.news_comment_bg_gray);
                typeTip.setBackgroundResource(VideoSdkResources.color.news_comment_bg_gray);
                sortTitle = "全部评论";
                newsTitleBar.setTitle(getResources().getString(VideoSdkResources.string.comment_info), true);
            } else {
                // Top-level mode: pull-to-refresh is enabled, which onRefresh uses to close the
                // page rather than reload.
                zanButton.setVisibility(View.GONE);
                listView.setPullRefreshEnable(true);
                newsTitleBar.setTitle("", true);// 不显示标题
                listView.setBackgroundResource(VideoSdkResources.color.news_comment_bg);
                typeTip.setBackgroundResource(VideoSdkResources.color.news_comment_bg);
                sortTitle = "最新评论";
            }
            // Any exception in this block, including a JSON parse failure for the parent, returns
            // early, and then no comments are loaded.
            boolean isOpenInput = getIntent().getExtras().getBoolean("comment_info_page_input_outtype");
            if (isOpenInput) {
                // openInput is posted to run 100 ms later on the main thread rather than called
                // directly.
                inputHint.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        openInput();
                    }
                }, 100);
            }
        } catch (Exception e) {
            return;
        }
        loadComments();
    }

    private void openInput() {
    }

    /**
     * Builds a vertical header holding the parent comment and a 1 px divider. The header is added
     * before setAdapter, which older Android ListView versions require.
     */
    private void addHeaderComment(JSONP2 commentData) {
        if (commentData != null) {
            LinearLayout v = new LinearLayout(CommentInfoPage.this);
            v.setBackgroundResource(VideoSdkResources.color.white);
            v.setOrientation(LinearLayout.VERTICAL);

            headerItemView = InfoCommentItemView.inflate(this);
            headerItemView.setContentMaxline(200);
            headerItemView.setVisibility(View.VISIBLE);
            // Parent mode with up to 200 content lines, matching the reply rows drawn by the
            // adapter in this mode.
            headerItemView.setIsParentMode(true);
            headerItemView.bind(rawUrl, rptId, commentData);
            // 点赞
            headerItemView.setZanListener(new InfoCommentItemView.ZanListener() {

                @Override
                public void onZan() {
                    zanButton.setSelected(true);
                }
            });
            zanButton.setSelected(headerItemView.isZanned());
            v.addView(headerItemView);
            View line = new View(CommentInfoPage.this);
            line.setBackgroundColor(Color.parseColor("#e7e7e7"));
            line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            v.addView(line);
            listView.addHeaderView(v);
            adapter = new CommentAdapter();
            listView.setAdapter(adapter);
        }
    }

    private void loadComments() {
        // A task still PENDING or RUNNING blocks a new one, so pageIndex cannot advance twice for
        // one page.
        if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadTask = new AsyncTask<String, JSONP, Object>() {

                @Override
                protected Object doInBackground(String... params) {
                    return loadData(params);
                }

                @Override
                protected void onProgressUpdate(JSONP[] values) {
                    showProgress(values);
                };

                // Runs off the main thread. On page 1 of the top-level list, hot comments are
                // fetched first and pushed to the UI with publishProgress before the sorted page
                // is fetched.
                protected Object loadData(String... params) {
                    JSONP o = null;
                    try {
                        if (loadType == 1) {
                            if (pageIndex == 1) {// 加载热门评论
                                publishProgress(CommentApi.fetchHotComments(CommentInfoPage.this, rawUrl, rptId));
                            }
                            o = CommentApi.fetchComments(CommentInfoPage.this, 1, null, rawUrl, rptId, pageIndex, pageSize);
                            // requestUrl records which URL the list came from and becomes the key
                            // for the cache read below and the save in onDestroy.
                            requestUrl = rawUrl;
                        } else {
                            // 回复列表 取评论url
                            o = CommentApi.fetchComments(CommentInfoPage.this, 2, commentData.url, rawUrl, rptId, pageIndex,
                                    pageSize);
                            requestUrl = commentData.url;
                        }
                        if (!hotLoaded) {
                            hotLoaded = true;
                            parsedComments = ListParse.loadCached(CommentInfoPage.this, requestUrl);
                            if (parsedComments != null && parsedComments.size() > 0) {
                                // The size is read before the merge, so any change mergeLists
                                // makes to parsedComments marks the list for saving.
                                int cahcedSize = parsedComments.size();
                                o.comments = ListParse.mergeLists(o.comments, parsedComments);
                                if (cahcedSize != parsedComments.size()) {
                                    needSaveList = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    // After an exception, o holds whatever the fetch returned, possibly null;
                    // onPostExecute treats null as a failed load.
                    return o;
                }

                @Override
                protected void onPreExecute() {
                    // Removes any empty marker before each load, so a retry after an empty result
                    // does not leave a stale row.
                    setEmptyState(false);
                    if (pageIndex == 1) {
                        showLoading();
                    }
                    super.onPreExecute();
                }

                // Runs on the UI thread with the hot-comments response. It adds hotTitle and then
                // at most pageSize comments; for example, 8 hot comments give the title plus the
                // first 5.
                protected void showProgress(final JSONP... params) {
                    try {
                        if (params != null && params.length > 0) {
                            JSONP o = params[0];
                            if (o != null && o.comments != null && o.comments.size() > 0) {
                                adapter.addItem(hotTitle);
                                if (o.comments.size() > pageSize) {
                                    adapter.addItems(o.comments.subList(0, pageSize));
                                } else {
                                    adapter.addItems(o.comments);
                                }
                                // Passes the row count after the hot section; setHeaderPosition
                                // stores that count plus one.
                                adapter.setHeaderPosition(adapter.getCount());
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                    }
                    super.onProgressUpdate(params);
                };

                @Override
                protected void onPostExecute(Object result) {
                    try {
                        hideLoading();
                        if (result != null) {
                            JSONP o = (JSONP) result;
                            if (o.comments != null && o.comments.size() > 0) {
                                setEmptyState(false);
                                if (adapter == null) {
                                    adapter = new CommentAdapter();
                                    listView.setAdapter(adapter);
                                }
                                // The sorted title is added only on the first page, so it sits
                                // once between the hot section and the sorted comments.
                                if (pageIndex == 1) {
                                    adapter.addItem(sortTitle);
                                }
                                adapter.addItems(o.comments);
                                adapter.notifyDataSetChanged();
                                // pageIndex advances only after a non-empty page, so a failed or
                                // empty page is requested again with the same index.
                                pageIndex++;
                                // Only loaded pages of the sorted list are counted, not title rows
                                // or hot comments; with total 12 and one page of five, 5 < 12
                                // keeps loading enabled.
                                if (o.total < pageSize || o.total <= (pageIndex - 1) * pageSize) {
                                    listView.setPullLoadEnable(false);
                                } else {
                                    listView.setPullLoadEnable(true);
                                }

                                // Stores the larger of the new total and the cached count; for
                                // example, cached 20 and total 18 keep 20, so this response never
                                // lowers the stored count.
                                if (loadType == 1) {
                                    int lastTotal = CommentCountCache.getCount(rawUrl);
                                    int maxTotal = Math.max(o.total, lastTotal);
                                    CommentCountCache.putCount(rawUrl, maxTotal);
                                }
                                // Completion code 1 is reported after a non-empty page, and code 2
                                // after an empty or failed one.
                                listView.onLoadComplete(1);
                            } else {
                                listView.setPullLoadEnable(false);
                                listView.onLoadComplete(2);
                                // On page 1 the empty row is shown; on later pages an error row is
                                // appended, and its retry button removes it again.
                                if (pageIndex == 1) {
                                    setEmptyState(true);
                                } else {
                                    adapter.addItem(networkErrorText);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            listView.setPullLoadEnable(false);
                            listView.onLoadComplete(2);
                            if (pageIndex == 1) {
                                setEmptyState(true);
                            } else {
                                adapter.addItem(networkErrorText);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                    }
                    super.onPostExecute(result);
                }

            };
            loadTask.execute("");
        }
    }

    /**
     * Creates the adapter if needed, so the list has one before any data arrives, then adds or
     * removes the emptyText marker.
     */
    private void setEmptyState(boolean isEmpty) {
        if (adapter == null) {
            adapter = new CommentAdapter();
            listView.setAdapter(adapter);
        }
        if (isEmpty) {
            adapter.addItem(emptyText);
        } else {
            adapter.removeItem(emptyText);
        }
        adapter.notifyDataSetChanged();
    }

    private void showLoading() {
        findViewById(VideoSdkResources.id.commentlist_loading).setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        findViewById(VideoSdkResources.id.commentlist_loading).setVisibility(View.GONE);
    }

    // 下拉时以动画关闭页面
    @Override
    public void onRefresh() {
        // Plays the bottom-out animation and finishes in onAnimationEnd, so a pull gesture closes
        // the page only after the animation ends.
        AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(this,
                VideoSdkResources.anim.videosdk_activity_bottom_out);
        animationSet.setFillAfter(true);
        animationSet.setFillBefore(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                CommentInfoPage.this.finish();
            }
        });
        slideLayout.startAnimation(animationSet);
    }

    @Override
    public void onLoadNextPage() {
        // pageIndex already points at the next page after a successful load; the loadTask guard
        // ignores this call while a load runs.
        loadComments();
    }

    /**
     * Items are JSONP2 comments or marker strings. getItemViewType maps them to 0 for a comment, 1
     * for a section title, 2 for the network error and 3 for empty, and hands any other item to
     * the base class; getViewTypeCount reserves 5 types.
     */
    private class CommentAdapter extends BaseCommentAdapter<Object> {
        private int headerPosition = -1;
        private boolean bindEnabled = true;

        @Override
        public int getViewTypeCount() {
            return 5;
        }

        @Override
        public int getItemViewType(int position) {
            Object o = getItem(position);
            // Type starts at 1, so the sortTitle branch also yields 1 and is drawn as a title;
            // matching it also sets headerPosition to the next position as a side effect.
            int type = 1;
            if (o instanceof JSONP2) {
                type = 0;
            } else if (sortTitle.equals(o)) {
                headerPosition = position + 1;
            } else if (hotTitle.equals(o)) {
                type = 1;
            } else if (networkErrorText.equals(o)) {
                type = 2;
            } else if (emptyText.equals(o)) {
                type = 3;
            } else {
                type = super.getItemViewType(position);
            }
            return type;
        }

        public void setHeaderPosition(int headerPosition) {
            this.headerPosition = headerPosition + 1;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            try {
                if (bindEnabled) {
                    final int type = getItemViewType(position);
                    switch (type) {
                    case 0:
                        InfoCommentItemView commentItemView = null;
                        // Casting a recycled view relies on ListView passing back only views of
                        // the same view type.
                        if (v == null) {
                            commentItemView = InfoCommentItemView.inflate(CommentInfoPage.this);
                            commentItemView.setBackgroundColor(getResources().getColor(VideoSdkResources.color.transparent));
                            // Reply mode shows comments at up to 200 lines and the top-level list
                            // at up to 8.
                            if (loadType == 0) {
                                commentItemView.setContentMaxline(200);
                            } else {
                                commentItemView.setContentMaxline(8);
                            }
                            v = commentItemView;
                        } else {
                            commentItemView = (InfoCommentItemView) v;
                        }
                        commentItemView.hideScoreAnimation();
                        commentItemView.bind(rawUrl, rptId, (JSONP2) getItem(position));
                        break;
                    case 1:
                        TextView title = null;
                        if (v == null) {
                            title = new TextView(CommentInfoPage.this);
                            title.setGravity(Gravity.CENTER_VERTICAL);
                            title.setPadding(DisplayUtils.dpToPx(CommentInfoPage.this, 15),
                                    DisplayUtils.dpToPx(CommentInfoPage.this, 5), 0, 0);
                            if (loadType == 0) {
                                title.setBackgroundResource(VideoSdkResources.color.news_comment_bg_gray);
                            } else {
                                title.setBackgroundResource(VideoSdkResources.color.news_comment_bg);
                            }
                            title.setTextColor(getResources().getColor(VideoSdkResources.color.comment_commontext));
                            title.setTextSize(16);
                            v = title;
                        } else {
                            title = (TextView) v;
                        }
                        title.setText(getItem(position).toString());
                        break;
                    case 2:
                        // Built only when no recycled view is supplied. Retry shows a toast when
                        // offline; otherwise it re-enables loading, removes the error row and
                        // scrolls to the bottom.
                        if (v == null) {//网络不给力
                            NetErrorView netErrorView = new NetErrorView(CommentInfoPage.this);
                            netErrorView.setContainerGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
                            netErrorView.setRetryClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (!NetworkUtils.isConnected(CommentInfoPage.this)) {
                                        Toast.makeText(
                                                CommentInfoPage.this,
                                                getResources().getString(VideoSdkResources.string.net_no_connect_tips),
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        listView.setPullLoadEnable(true);
                                        adapter.removeItem(networkErrorText);
                                        adapter.notifyDataSetChanged();
                                        listView.scrollToBottom();
                                    }
                                }
                            });
                            v = netErrorView;
                        }
                        break;
                    case 3://没有评论
                        if (v == null) {
                            EmptyCommentView emptyCommentView = new EmptyCommentView(CommentInfoPage.this);
                            emptyCommentView.setContainerGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
                            emptyCommentView.setOnEmptyClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (VideoSDK.isSupportLogin()) {
                                            openInput();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            // Uses half the list's current height, which is 0 if the list has not
                            // been laid out yet.
                            emptyCommentView.setMinimumHeight(listView.getHeight() / 2);
                            v = emptyCommentView;
                        }
                        break;
                    default:
                        break;
                    }
                }
            } catch (Exception e) {
            }
            // After an exception, or when bindEnabled is false, the incoming view, possibly null,
            // is returned unchanged.
            return v;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == VideoSdkResources.id.title_leftimage) {
                finish();
            } else if (v.getId() == VideoSdkResources.id.commentlist_zanbtn) {
                // A zan counts only once: a selected button shows a toast, and otherwise the
                // button is selected and the header comment gets the zan.
                if (zanButton.isSelected()) {
                    Toast.makeText(this, getResources().getString(VideoSdkResources.string.comment_zanguo), Toast.LENGTH_SHORT).show();
                } else {
                    zanButton.setSelected(true);
                    if (headerItemView != null) {
                        headerItemView.addZan();
                    }
                }
            } else if (v.getId() == VideoSdkResources.id.commentlist_inputhinttext) {
                openInput();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            int headerCount = listView.getHeaderViewsCount();
            // The list's positions include header rows, so the header count is subtracted; with
            // the parent header present, a tap at position 3 reads adapter item 2.
            int location = position - headerCount;
            Object o = adapter.getItem(location);
            // Reply mode picks the comment as the reply target. The top-level list opens a reply
            // page for it and opens the input directly when it has no replies.
            if (loadType == 0 && o != null && o instanceof JSONP2) {
                selectedComment = (JSONP2) o;
                openInput();
            } else if (o != null && o instanceof JSONP2) {
                JSONP2 currentComment = (JSONP2) o;
                if (currentComment.replyCount == 0) {
                    CommentInfoPage.launch(this, 0, currentComment, rawUrl, rptId, true);
                } else {
                    CommentInfoPage.launch(this, 0, currentComment, rawUrl, rptId, false);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Uses the same header offset as onItemClick to find the tapped adapter item.
            int headerCount = listView.getHeaderViewsCount();
            int location = position - headerCount;
            Object o = adapter.getItem(location);
            if (o != null && o instanceof JSONP2) {
                JSONP2 currentComment = (JSONP2) o;
                ADialog menu = new ADialog(this);
                menu.setCommentItem(currentComment);
                menu.show();
            }
        } catch (Exception e) {
        }
        // Always returns true, consuming the long press so onItemClick does not also fire.
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Keeps typeTip as a floating section label taken from the title row that most recently
        // reached the top of the list.
        if (adapter != null) {
            DebugConfig.log("onScroll firstVisibleItem ==" + firstVisibleItem);
            int dataLocation = firstVisibleItem - listView.getHeaderViewsCount();
            // While a header row is at the top there is no section, so the tip is hidden.
            if (dataLocation < 0) {
                typeTip.setVisibility(View.GONE);
            } else {
                // Scrolling back to or above the last title hides the tip; the check below shows
                // it again if the top row is itself a title.
                if (dataLocation <= lastTipPosition) {
                    typeTip.setVisibility(View.GONE);
                }
                // Only hotTitle and sortTitle rows have type 1, so the tip shows only section
                // titles.
                if (adapter.getItemViewType(dataLocation) == 1) {
                    Object tip = adapter.getItem(dataLocation);
                    if (tip != null) {
                        typeTip.setVisibility(View.VISIBLE);
                        typeTip.setText(tip.toString());
                        lastTipPosition = dataLocation;
                    }
                }
            }
        }
    }

}
