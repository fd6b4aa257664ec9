/*
 * Shows a live video detail page in a web view, reading the URL, title, bar mode and source flag
 * from the launching intent. JavaScript calls arrive through dispatch. "videoInfo" decodes a
 * payload into a MovieInfo and builds the share dialog. Other actions show loading, close the
 * page, open sharing, or replace the collection value. finish() compares that collection value
 * with the MovieInfo's and returns the updated MovieInfo with RESULT_UPDATED when they differ.
 * HTTP callbacks for the play list request set AppConfig.playName. The web view is paused and
 * resumed through reflection and torn down in onDestroy.
 */
package com.braderio.m9ikandian.component.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b.a.d.c_2;
import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.packet.payload.PlayListPacket;
import com.braderio.m9ikandian.common.util.Logger;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.component.base.BaseWebActivity;
import com.braderio.m9ikandian.component.dialog.ShareSelectDialog;
import com.braderio.m9ikandian.common.base.GsonUtil;
import com.braderio.m9ikandian.utils.ActivityStackManager;
import com.braderio.m9ikandian.utils.TextDecoder;
import com.braderio.m9ikandian.utils.core.BytesDecoder;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.entity.MovieInfo;
import com.braderio.m9ikandian.entity.PlayListServer;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.callback.HttpCallback2;
import com.braderio.m9ikandian.network.js.JitvAppClass;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 直播视频详情界面
 */
public class LiveVideoDetailActivity extends BaseWebActivity implements HttpCallback2, JitvAppClass.JavascriptListener{

    /**
     * Intent extra key under which finish() returns the updated MovieInfo.
     */
    public static final String EXTRA_MOVIE_INFO = "extar_movie_info";
    /**
     * Result code set by finish() only when the collection value changed.
     */
    public static final int RESULT_UPDATED = 0x2;
    public static final int REQUEST_CODE_DETAIL = 12;
    private final String LOG_TAG = LiveVideoDetailActivity.class.getSimpleName();
    private String mTitle;
    private RelativeLayout rootLayout, topBarLayout;
    private ShareSelectDialog shareDialog;
    private long startTime;
    /**
     * Milliseconds from pageStartTime to the latest progress callback.
     */
    private long loadDuration;
    private String mBaseUrl;


    private MovieInfo movieInfo;
    /**
     * Read from the "new" extra and defaults to 0. The value 10086 triggers the page's postData
     * call and a MainActivity launch in finish().
     */
    private int sourceFlag;
    /**
     * Starts empty and is set from the MovieInfo and from "collectionResult". finish() compares it
     * with the MovieInfo's collection.
     */
    private String collection = "";

    private long pageStartTime;
    /**
     * Starts at 0, so the first share tap always passes the 350 ms check.
     */
    private long lastShareTime;

    private Handler mHandler = new Handler();
    /**
     * Set only after a pause succeeded, so onResume resumes the web view only when it was really
     * paused.
     */
    private boolean webPaused = false;
    private TextView title;
    private ImageView back,back1;
    private int showBarMode;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        reloadIntentData();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_live_video_detail;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Values are read from getIntent(), not from the intent argument.
        mBaseUrl = getIntent().getStringExtra("url");
        mTitle = getIntent().getStringExtra("title");
        showBarMode = getIntent().getIntExtra("showBar",0);
        Log.i(LOG_TAG, mBaseUrl);
        sourceFlag = getIntent().getIntExtra("new", 0);
        if (!TextUtils.isEmpty(mTitle)) {
            try {
                // The title may arrive URL-encoded, for example "Live+Show" becomes "Live Show".
                // The decoded form replaces it only when it is not empty.
                String title = URLDecoder.decode(mTitle, "UTF-8");
                if (!TextUtils.isEmpty(title)) {
                    mTitle = title;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initContentViews() {
        ActivityStackManager.getInstance().addActivity(this);
        rootLayout = (RelativeLayout) findView(R.id.rl_parent);
        title = (TextView) findView(R.id.tv);
        back = (ImageView) findView(R.id.img_back);
        topBarLayout = (RelativeLayout) findView(R.id.rl_top_bar);
        back1 = (ImageView) findView(R.id.img_backs);
        // Both back icons close the page. back1 is the one made visible when the top bar is
        // hidden.
        back1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected WebView createWebView() {
        return (WebView)findView(R.id.web_re_play_detail_ac);
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    protected void onWebViewCreated(WebView webView) {
        // The activity serves as both constructor arguments. It also receives the HTTP success and
        // failure callbacks, since it implements HttpCallback2.
        JitvAppClass jitvAppClass = new JitvAppClass(this, this);
        jitvAppClass.setLiteHttp(liteHttp);
        jitvAppClass.setJavascriptListener(this);

        mWebView.addJavascriptInterface(jitvAppClass,"JitvAppClass");
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        //不使用缓存
        mWebView.clearCache(true);
        // Together with the cache clear, this makes each load start fresh with no back history.
        mWebView.clearHistory();
        if (NetworkUtils.isNetworkConnected(this)) {
            // Stamped right before every load so that loadDuration measures from this load.
            pageStartTime = System.currentTimeMillis();
            mWebView.loadUrl(mBaseUrl);
        }
    }

    @Override
    protected void initContentData() {
        // In bar mode 1, the top bar appears only with a non-empty title, and back1 is hidden
        // either way.
        if (showBarMode == 1){
            if (!TextUtils.isEmpty(mTitle)) {
                topBarLayout.setVisibility(View.VISIBLE);
                title.setText(mTitle);
            }
            back1.setVisibility(View.GONE);
        }
    }

    @Override
    protected View createTitleBarView() {
        return null;
    }


    @Override
    protected void refresh() {

    }


    @Override
    protected boolean shouldOverrideUrl(WebView view, String url) {
        // Share links are swallowed: the top bar hides, the floating back icon shows, and the URL
        // is not loaded. Returning false lets all other URLs load in this web view.
        if (url.contains("share/live")||url.contains("share_stv/live")){
            if(topBarLayout!=null){
                topBarLayout.setVisibility(View.GONE);
            }
            if(back1!=null){
                back1.setVisibility(View.VISIBLE);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onPageProgress(WebView view, int newProgress) {

    }

    @Override
    protected void onProgressUpdate(WebView view, int newProgress) {
        // Recomputed on each progress step, so it ends as the time to the last progress callback.
        loadDuration = System.currentTimeMillis() - pageStartTime;
    }

    @Override
    protected void onNetworkRestored() {
        pageStartTime = System.currentTimeMillis();
        mWebView.loadUrl(mBaseUrl);
    }

    @Override
    protected void reloadPage() {
        pageStartTime = System.currentTimeMillis();
        mWebView.loadUrl(mBaseUrl);
    }

    @Override
    protected void onLoadComplete(WebView view) {
        // After each page load, a javascript: URL appends a script tag to the document body so the
        // page fetches and runs that script.
        String url = "javascript:"
                + "var script=document.createElement('script');" +
                "script.setAttribute('type', 'text/javascript');script." +
                "setAttribute('src', '" + "https://static.example/webresources/js/discovery/yingkevideo.js" + "');" +
                "document.body.appendChild(script);";
        view.loadUrl(url);
    }

    @Override
    protected void onClick(View v, int id) {
    }

    @Override
    protected void onTitleReceived(String title) {

    }


    @Override
    public Object dispatch(final String action, String data) {
        if ("videoInfo".equals(action)) {
            // loadUrl is posted to the UI thread because dispatch runs on the bridge thread.
            if (sourceFlag == 10086) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript: postData()");
                    }
                });
            }
            String webContent = null;
            try {
                // If the byte decode fails, webContent stays null and parsing is skipped. If only
                // the text decode fails, the intermediate string from the first step is still
                // parsed.
                byte[] bytes = BytesDecoder.decode(data);
                webContent = new String(bytes);
                webContent = TextDecoder.decode(webContent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(webContent)) {
                movieInfo = GsonUtil.fromJson(webContent, MovieInfo.class);
                collection = movieInfo.getCollection();
                AppConfig.playName = movieInfo.getName();
                // The dialog exists only after a "videoInfo" payload was parsed, which the "share"
                // branch relies on.
                shareDialog = ShareSelectDialog.newInstance(AppConfig.playName, movieInfo.getInfo(), mBaseUrl, movieInfo.getImgUrl());
            }

        } else if ("showLoadProgress".equals(action)) {
            // Loading is switched off again only in onSuccess and onFailure.
            toggleLoading(true);
        } else if ("navGoBack".equals(action)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        } else if ("share".equals(action)) {
            long now = System.currentTimeMillis();
            // ignore repeated share taps within 350 ms
            if (now - lastShareTime >= 350) {
                lastShareTime = now;
                // Order of checks: no network gives one toast, no share dialog yet gives another,
                // and otherwise the dialog is shown.
                if (!NetworkUtils.isNetworkConnected(LiveVideoDetailActivity.this)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showShortToast(LiveVideoDetailActivity.this, LiveVideoDetailActivity.this.getString(R.string.plese_conn_network));
                        }
                    });
                } else if (shareDialog == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showShortToast(LiveVideoDetailActivity.this, LiveVideoDetailActivity.this.getString(R.string.unable_to_share));
                        }
                    });

                } else {
                    shareDialog.show(getSupportFragmentManager(), "");
                }
            }

        } else if ("collectionResult".equals(action)) {
            // Replaces the collection value with the raw data string, which finish() later
            // compares.
            collection = data;

        }
        return null;
    }

    @Override
    public void onSuccess(int requestId, String result) {
        toggleLoading(false);
        Logger.i(LOG_TAG, result);
        // Only responses for CONST_ID_1 are parsed, and the first play list entity's name
        // overrides AppConfig.playName.
        if (requestId == ApiUrls.CONST_ID_1) {
            PlayListPacket packet = new PlayListPacket();
            packet.applyPlayListJson(result);
            PlayListServer.PlayListEntity firstEntity = packet.getFirstEntity();
            if (null != firstEntity) {
                AppConfig.playName = firstEntity.playName;
            }

        }
    }

    @Override
    public void onFailure(int what, c_2 error, int errorNo) {
        toggleLoading(false);
        Logger.i(LOG_TAG, "fail " + errorNo);
        if (what == ApiUrls.CONST_ID_1) {
            ToastHelper.showShortToast(this, "请求服务器播放数据失败");
        }
    }

    @Override
    public void finish() {
        // With source flag 10086, MainActivity is started before this page closes.
        if (sourceFlag == 10086) {
            startActivity(new Intent(this, MainActivity.class));
        }
        Intent intent = new Intent();
        // For example, if movieInfo holds collection "0" and the page later sends "1" through
        // "collectionResult", the MovieInfo is updated to "1" and returned with RESULT_UPDATED.
        // Equal values leave the result unset.
        if (movieInfo != null && !movieInfo.getCollection().equals(collection)) {

            movieInfo.setCollection(collection);
            intent.putExtra(EXTRA_MOVIE_INFO, movieInfo);
            setResult(RESULT_UPDATED, intent);
        }
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (mWebView != null) {
                // The web view's onPause is called reflectively. Any exception is printed and
                // ignored, and webPaused is set only if the call returned.
                mWebView.getClass().getMethod("onPause").invoke(mWebView, (Object[]) null);
                webPaused = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        startTime = System.currentTimeMillis();
        try {
            if (webPaused) {
                if (mWebView != null) {
                    mWebView.getClass().getMethod("onResume").invoke(mWebView, (Object[]) null);
                }

                // Cleared even when mWebView is null, so a destroyed view is never resumed later.
                webPaused = false;
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mWebView != null){
            // super.onDestroy runs first. The web view is then hidden, detached from rootLayout,
            // emptied and destroyed. Nulling the field makes the null checks in onPause and
            // onResume skip it.
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.setVisibility(View.GONE);
            rootLayout.removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }

    }
}
