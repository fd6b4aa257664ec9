/*
 * Hosts a web page in a WebView and bridges it to native code. handleIntent reads the page url,
 * title, bar mode and a "new" flag; onWebViewCreated registers JitvAppClass as the "JitvAppClass"
 * JavaScript interface and loads the url when a network is available; onLoadComplete injects a
 * remote script into the page. The page then calls dispatch to pass video info, request the
 * loading indicator, go back, share, or report a collection state, and dispatch keeps the movie
 * info and share dialog that sharing and finish rely on. When the activity finishes, a changed
 * collection value is returned to the caller with RESULT_MOVIE_CHANGED.
 */
package com.braderio.m9ikandian.component.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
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
import com.braderio.m9ikandian.common.util.ActivityUtils;
import com.braderio.m9ikandian.common.util.Logger;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.component.base.BaseWebActivity;
import com.braderio.m9ikandian.component.dialog.ShareSelectDialog;
import com.braderio.m9ikandian.entity.MovieInfo;
import com.braderio.m9ikandian.entity.PlayListServer;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.callback.HttpCallback2;
import com.braderio.m9ikandian.network.js.JitvAppClass;
import com.braderio.m9ikandian.utils.ActivityHelper;
import com.braderio.m9ikandian.common.base.GsonUtil;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.utils.TextDecoder;
import com.braderio.m9ikandian.utils.core.BytesDecoder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class LiveHomePagerActivity extends BaseWebActivity implements HttpCallback2,
        JitvAppClass.JavascriptListener {

    /**
     * Key under which finish returns the updated MovieInfo.
     */
    public static final String EXTRA_MOVIE_INFO = "extar_movie_info";
    public static final int MOVIE_TYPE_LIVE = 12;
    private final String LOG_TAG = "LiveVideoDetailActivity";
    private String mBaseUrl;
    private String mTitle;
    /**
     * 1 shows the title bar (only when a title exists) and hides the floating back button; any
     * other value leaves the layout's defaults.
     */
    private int showBar;
    private RelativeLayout rootLayout;
    private RelativeLayout topBar;
    private TextView titleText;
    private ImageView backButton;
    private ImageView backImage;

    private MovieInfo movieInfo;
    /**
     * Collection state last reported by the page; finish compares it with movieInfo's own value to
     * decide whether to return a result.
     */
    private String collection = "";
    private ShareSelectDialog shareDialog;
    /**
     * Created while the activity is constructed on the main thread, so its posts run there;
     * navGoBack uses it to finish outside the bridge call.
     */
    private Handler mHandler = new Handler();
    /**
     * Set after a successful reflective WebView.onPause, so onResume only resumes a WebView that
     * was actually paused.
     */
    private boolean webPaused = false;
    public static final int RESULT_MOVIE_CHANGED = 2;

    /**
     * Start of the current page load; onProgressUpdate keeps loadDuration as the time elapsed
     * since this mark.
     */
    private long loadStartTime;
    private long loadDuration;
    private long startTime;

    /**
     * Read from the "new" extra; the value 10086 makes videoInfo call the page's postData and
     * makes finish open MainActivity.
     */
    private int fromHomeFlag;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Delegates to the base class's reloadIntentData; handleIntent itself reads extras through
        // getIntent(), not its parameter.
        reloadIntentData();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_live_video_detail;
    }

    @Override
    protected void handleIntent(Intent intent) {
        clearCache();
        mBaseUrl = getIntent().getStringExtra("url");
        mTitle = getIntent().getStringExtra("title");
        showBar = getIntent().getIntExtra("showBar", 0);
        Log.i(LOG_TAG, mBaseUrl);

        fromHomeFlag = getIntent().getIntExtra("new", 0);
        if(!TextUtils.isEmpty(mTitle)){
            // Titles may arrive URL-encoded; decoding as UTF-8 replaces mTitle only with a
            // non-empty result, and a malformed escape (IllegalArgumentException) keeps the raw
            // title.
            try {
                String title = URLDecoder.decode(mTitle, "UTF-8");
                if(!TextUtils.isEmpty(title)){
                    mTitle = title;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void initContentViews() {
        ActivityHelper.setIMMStateDefault(this);
        rootLayout = (RelativeLayout) findView(R.id.rl_parent);
        titleText = (TextView) findView(R.id.tv);
        backImage = (ImageView) findView(R.id.img_back);
        topBar = (RelativeLayout) findView(R.id.rl_top_bar);
        backButton = (ImageView) findView(R.id.img_backs);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected WebView createWebView() {
        return (WebView) findView(R.id.web_re_play_detail_ac);
    }

    @Override
    @SuppressLint("AddJavascriptInterface")
    protected void onWebViewCreated(WebView webView) {
        JitvAppClass jac = new JitvAppClass(this, this);
        jac.setLiteHttp(liteHttp);
        jac.setJavascriptListener(this);
        // The page reaches the bridge as window.JitvAppClass, and this activity is registered as
        // the bridge's JavascriptListener.
        mWebView.addJavascriptInterface(jac, "JitvAppClass");
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        mWebView.clearCache(true);
        mWebView.clearHistory();

        // Without a connection nothing loads here; onNetworkRestored loads the same url later and
        // restarts the load timer.
        if (NetworkUtils.isNetworkConnected(this)) {
            loadStartTime = System.currentTimeMillis();
            mWebView.loadUrl(mBaseUrl);
        }
    }

    @Override
    protected void initContentData() {
        if (showBar == 1) {
            if (!TextUtils.isEmpty(mTitle)) {
                topBar.setVisibility(View.VISIBLE);
                titleText.setText(mTitle);
            }
            backButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean shouldOverrideUrl(WebView view, String url) {
        boolean flag = false;
        Log.i("live", url);
        // Any url containing "live" anywhere opens LiveVideoDetailActivity with that url and
        // returns true, so the WebView does not load it; all other urls load in place.
        if (url.contains("live")) {
            Bundle b = new Bundle();
            b.putString("url", url);
            ActivityUtils.startActivityWithBundle(this, LiveVideoDetailActivity.class, b, false);
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onPageProgress(WebView view, int progress) {}

    @Override
    protected void onProgressUpdate(WebView view, int progress) {
        loadDuration = System.currentTimeMillis() - loadStartTime;
    }

    @Override
    protected void onNetworkRestored() {

        loadStartTime = System.currentTimeMillis();
        mWebView.loadUrl(mBaseUrl);
    }

    @Override
    protected void reloadPage() {
        loadStartTime = System.currentTimeMillis();
        mWebView.loadUrl(mBaseUrl);
    }

    @Override
    protected void onLoadComplete(WebView view) {
        // Loading a javascript: url runs the script inside the current page, appending a script
        // element whose src points at a remote file.
        String url = "javascript:";
        String script = "var script=document.createElement('script');"
                + "script.setAttribute('type', 'text/javascript');"
                + "script.setAttribute('src', '"
                + "https://www.tvhelper.example/jitvui/webresources/js/discovery/yingkehomepage.js');"
                + "document.body.appendChild(script);";
        url += script;
        view.loadUrl(url);

    }

    @Override
    public Object dispatch(String methodName, String paramJson) {
        String json = null;
        // Each branch matches one method name sent by the page; every path returns null.
        if ("videoInfo".equals(methodName)) {

            if (fromHomeFlag == 10086) {
                // Runs the page's postData function on the UI thread, since WebView calls must
                // happen there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript: postData()");
                    }
                });

            }

            try {
                // The payload is decoded in two stages, bytes then text, before JSON parsing; if
                // either stage throws, json stays null and the previous movie info is kept.
                byte[] b = BytesDecoder.decode(paramJson);
                json = new String(b);
                json = TextDecoder.decode(json);

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(json)) {
                movieInfo = GsonUtil.fromJson(json, MovieInfo.class);
                collection = movieInfo.getCollection();
                AppConfig.playName = movieInfo.getName();
                // The share dialog is built only here, so a share request before any videoInfo
                // shows the unable-to-share toast.
                shareDialog = ShareSelectDialog.newInstance(AppConfig.playName, movieInfo.getInfo(),
                        mBaseUrl, movieInfo.getImgUrl());
            }
        } else if ("showLoadProgress".equals(methodName)) {
            toggleLoading(true);
        }
        else if ("navGoBack".equals(methodName)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
        else if ("share".equals(methodName)) {
            // ignore repeated share taps within 350 ms
            long currentTime = System.currentTimeMillis();
            // lastShareTime changes only on an accepted tap. Example: taps at 1000, 1200 and 1400
            // ms; 1200 is 200 after 1000 and is dropped, while 1400 is 400 after 1000 and goes
            // through.
            if (currentTime - lastShareTime < 350) {
                return null;
            } else {
                lastShareTime = currentTime;
            }
            if (!NetworkUtils.isNetworkConnected(this)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showShortToast(LiveHomePagerActivity.this,
                                getString(R.string.plese_conn_network));
                    }
                });
            } else {
                if (shareDialog == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showShortToast(LiveHomePagerActivity.this,
                                    getString(R.string.unable_to_share));
                        }
                    });
                } else {
                    shareDialog.show(getSupportFragmentManager(), "");
                }
            }
        }
        else if ("collectionResult".equals(methodName)) {
            // The raw parameter string is stored as the collection value, with no decoding.
            collection = paramJson;
        }
        return null;
    }

    private long lastShareTime;

    @Override
    public void onSuccess(int id, String data) {
        toggleLoading(false);
        Logger.i(LOG_TAG, data);
        // Only the CONST_ID_1 request is handled: its response is parsed as a play list, and the
        // first entry, when present, sets the global play name.
        if (id == ApiUrls.CONST_ID_1) {
            PlayListPacket packet = new PlayListPacket();
            packet.applyPlayListJson(data);
            PlayListServer.PlayListEntity entity = packet.getFirstEntity();
            if (entity != null) {
                AppConfig.playName = entity.playName;
            }
        }
    }

    @Override
    public void onFailure(int id, c_2 error, int reason) {
        toggleLoading(false);

        Logger.i(LOG_TAG, "fail " + reason);
        if (id == ApiUrls.CONST_ID_1) {
            ToastHelper.showShortToast(this, "请求服务器播放数据失败");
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
    public void finish() {
        // Opens MainActivity first when the activity was started with the 10086 flag, then
        // finishes as usual.
        if (fromHomeFlag == 10086) {
            startActivity(new Intent(this, MainActivity.class));
        }

        // Returns a result only when the page reported a collection value different from
        // movieInfo's, writing the new value into movieInfo first.
        if (movieInfo != null && !movieInfo.getCollection().equals(collection)) {
            movieInfo.setCollection(collection);
            Intent intent = new Intent();
            intent.putExtra(EXTRA_MOVIE_INFO, movieInfo);
            setResult(RESULT_MOVIE_CHANGED, intent);
        }
        super.finish();
    }


    @Override
    protected void onClick(View v, int id) {

    }

    @Override
    protected void onTitleReceived(String title) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (mWebView != null) {
                // WebView.onPause and onResume are invoked by reflection, so any failure lands in
                // the catch block instead of propagating.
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
                webPaused = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.setVisibility(View.GONE);
            // Detaches the WebView from rootLayout before destroy() and clears the field so later
            // null checks skip it.
            rootLayout.removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

}
