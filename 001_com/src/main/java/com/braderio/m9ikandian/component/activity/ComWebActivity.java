/*
 * Hosts any web page passed by EXTRA_URL in a progress WebView, with an optional title bar and a
 * JitvAppClass bridge that can close the screen or show loading. Every link the page navigates to
 * is sent to a new activity chosen by substring, so each page gets its own screen and back stack
 * entry. While started, it listens to the singleton ConnectionManager and, when the connection
 * goes idle with no current box, shows a tip popup anchored at the title area. A successful play
 * list request stores the first entry's play name in AppConfig.playName for use elsewhere.
 */
package com.braderio.m9ikandian.component.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.b.a.d.c_2;
import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.command.listener.ConnectionListener;
import com.braderio.m9ikandian.common.command.listener.ConnectionManager.ConnectionState;
import com.braderio.m9ikandian.common.packet.payload.PlayListPacket;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.common.util.CommonUtils;
import com.braderio.m9ikandian.common.util.Logger;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.component.View.ControlSearchPop;
import com.braderio.m9ikandian.component.View.titlebar.TitleBar;
import com.braderio.m9ikandian.component.base.BaseProgressWebActivity;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.entity.PlayListServer;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.callback.HttpCallback2;
import com.braderio.m9ikandian.network.js.JitvAppClass;
import com.braderio.m9ikandian.uikit.webview.ProgressWebView;

public class ComWebActivity extends BaseProgressWebActivity implements ConnectionListener, HttpCallback2, JitvAppClass.JavascriptListener {

    /**
     * Intent extra holding the page URL, also used by other screens to pass URLs into this one.
     */
    public static final String EXTRA_URL = "extra_url";

    /**
     * 标题的名字
     */
    public static final String EXTRA_TITLE_NAME = "extra_title_name";

    /**
     * 是否显示标题
     */
    public static final String EXTRA_SHOW_TITLE = "extra_show_title";
    private TitleBar titleBar;
    private final String LOG_TAG = "ComWebActivity";
    private String mBaseUrl;
    private String titleName = "";
    private boolean showTitle;
    private ControlSearchPop networkTipPopup;

    @Override
    protected int getContentLayoutId()
    {
        return R.layout.activity_com_web
                ;
    }

    @Override
    protected void handleIntent(Intent intent)
    {
        mBaseUrl = intent.getStringExtra(EXTRA_URL);
        // An empty or missing URL is only logged, and processing still continues with
        // appendUserParams.
        if (TextUtils.isEmpty(mBaseUrl)) {
            Logger.e(LOG_TAG, "this url is Null or \"\"");
        }
        mBaseUrl = CommonUtils.appendUserParams(mBaseUrl);
        // Only the connection-help page gets the device type, for example an OS release of 11 adds
        // &deviceType=Android11.
        if (mBaseUrl.contains("https://www.remote-helper.example/webui/page/deviceConnectionUseHelp/useHelp.html")) {
            mBaseUrl = mBaseUrl + "&deviceType=Android" + Build.VERSION.RELEASE;
        }
        titleName = intent.getStringExtra(EXTRA_TITLE_NAME);
        // The title bar is shown unless the caller explicitly passes false.
        showTitle = intent.getBooleanExtra(EXTRA_SHOW_TITLE, true);
    }

    @Override
    protected void initContentViews()
    {
        networkTipPopup = new ControlSearchPop(this);
    }

    @Override
    protected ProgressWebView createWebView()
    {
        return (ProgressWebView) findView(R.id.web_com_web_ac);
    }

    @Override
    protected void initContentData()
    {
        setPageName(LOG_TAG);
    }

    @Override
    protected View createTitleBarView()
    {
        // When this returns null, titleBar stays null, which is why onStateChanged falls back to
        // titleBarStub as the popup anchor.
        if (showTitle) {
            titleBar = new TitleBar.Builder(this).title(titleName).build();
            return titleBar;
        }
        return null;
    }

    @Override
    protected void refresh()
    {

    }

    @Override
    protected void onClick(View v, int id)
    {

    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    protected void initWebView(ProgressWebView webView)
    {
        JitvAppClass jitvAppClass = new JitvAppClass(this, this);
        jitvAppClass.setLiteHttp(liteHttp);
        jitvAppClass.setJavascriptListener(this);
        this.webView.addJavascriptInterface(jitvAppClass, "JitvAppClass");
        // Offline, nothing is loaded here, and mBaseUrl is loaded later by onNetworkRestored or
        // reloadPage instead.
        if (NetworkUtils.isNetworkConnected(this)) {
            this.webView.loadUrl(mBaseUrl);
        }
    }

    @Override
    protected boolean shouldOverrideUrl(WebView view, String url)
    {
        Intent intent;
        // Substring checks run in this order, so a URL containing both myOrder/myOrder and
        // feedback opens the reservation screen.
        if (url.contains("myOrder/myOrder")) {
            intent = new Intent(this, LiveReserveActivity.class);
            intent.putExtra(EXTRA_URL, url);
            startActivity(intent);
        } else if (url.contains("undercarriage")) {
            intent = new Intent(this, ComWebActivity.class);
            intent.putExtra(ComWebActivity.EXTRA_SHOW_TITLE, true);
            intent.putExtra(ComWebActivity.EXTRA_TITLE_NAME, "资源已下架");
            intent.putExtra(ComWebActivity.EXTRA_URL, url);
            startActivity(intent);
        } else if (url.contains("feedback")) {
            intent = new Intent(this, FeedbackActivity.class);
            intent.putExtra(EXTRA_URL, url);
            startActivity(intent);
        } else {

            // The fallback passes only the URL, so the new screen shows a title bar with no name,
            // and onUrlChanged fills it from the page title.
            intent = new Intent(this, ComWebActivity.class);
            intent.putExtra(ComWebActivity.EXTRA_URL, url);
            startActivity(intent);
        }
        // Always true, so this WebView never follows links itself and stays on mBaseUrl.
        return true;
    }

    @Override
    protected void onPageProgress(WebView webView, int newProgress)
    {

    }

    @Override
    protected void onProgressUpdate(WebView webView, int progress)
    {

    }

    @Override
    protected void onNetworkRestored()
    {
        webView.loadUrl(mBaseUrl);
    }

    @Override
    protected void reloadPage()
    {
        webView.loadUrl(mBaseUrl);
    }

    @Override
    public void onSuccess(int requestId, String result)
    {
        toggleLoading(false);
        Logger.i(LOG_TAG, result);
        // Only the play list request is handled, and playName is updated only when the packet has
        // a first entity, so a previous value survives an empty list.
        if (requestId == ApiUrls.CONST_ID_1) {
            PlayListPacket packet = new PlayListPacket();
            packet.applyPlayListJson(result);
            PlayListServer.PlayListEntity entity = packet.getFirstEntity();
            if (entity != null) {
                AppConfig.playName = entity.playName;
            }
        }
    }

    @Override
    public void onFailure(int requestId, c_2 error, int errorCode)
    {
        toggleLoading(false);
        Logger.i(LOG_TAG, "fail " + errorCode);
        if (requestId == ApiUrls.CONST_ID_1) {
            ToastHelper.showShortToast(this, "请求服务器播放数据失败");
        }
    }

    @Override
    protected void onUrlChanged(final String title)
    {
        // A page title is used only when the caller gave no title and a bar exists, and it is
        // posted to the UI thread before touching the view.
        if (TextUtils.isEmpty(titleName) && showTitle) {
            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    titleBar.setTitle(title);
                }
            });
        }
    }

    @Override
    public Object dispatch(String action, String data)
    {
        if ("navGoBack".equals(action)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    finish();
                }
            });
        } else if ("showLoadProgress".equals(action)) {
            // Unlike navGoBack, this is called directly rather than posted with runOnUiThread.
            toggleLoading(true);
        }
        return null;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Paired with removal in onStop, so state changes reach this activity only while it is
        // visible and the singleton does not hold it after it stops.
        ConnectionManager.getInstance().addStateListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        ConnectionManager.getInstance().removeStateListener(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onStateChanged(ConnectionState state)
    {

        switch (state) {
            case IDLE:
                // The tip is shown only for IDLE when no box is selected, and every other state is
                // ignored.
                if (!SearchDeviceManagerAll.hasCurrentBox()) {
                    if (titleBar != null) {
                        networkTipPopup.showPopup(titleBar, 0, 0, NetworkUtils.isWiFiActive(this));
                    } else {
                        networkTipPopup.showPopup(titleBarStub, 0, 0, NetworkUtils.isWiFiActive(this));
                    }
                }

                break;
            default:
                break;
        }
    }
}
