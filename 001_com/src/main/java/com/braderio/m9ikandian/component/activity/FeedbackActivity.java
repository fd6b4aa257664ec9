/*
 * Shows a feedback web page in a progress WebView and sends every link the page opens to a
 * separate screen. User parameters and the OS release are appended to the URL from the intent.
 * Once loading reaches 100, the page receives the app name and version through a script call.
 * While titleText is empty, the title bar shows the current URL, and a "navGoBack" action from the
 * JitvAppClass bridge closes the screen.
 */
package com.braderio.m9ikandian.component.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.CommonUtils;
import com.braderio.m9ikandian.common.util.ActivityUtils;
import com.braderio.m9ikandian.component.View.titlebar.TitleBar;
import com.braderio.m9ikandian.component.base.BaseProgressWebActivity;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.network.js.JitvAppClass;
import com.braderio.m9ikandian.uikit.webview.ProgressWebView;

public class FeedbackActivity extends BaseProgressWebActivity implements
        JitvAppClass.JavascriptListener{
    private String titleText="";
    private String mBaseUrl;
    private TitleBar titleBar;
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_com_web;
    }

    @Override
    protected void handleIntent(Intent intent) {
        mBaseUrl = intent.getStringExtra("extra_url");
        mBaseUrl= CommonUtils.appendUserParams(mBaseUrl);

        // This is appended directly after the user parameters; on release 10 it adds
        // "&deviceType=Android10".
        mBaseUrl += "&deviceType=Android" + Build.VERSION.RELEASE;
    }

    @Override
    protected void initContentViews() {

    }

    @Override
    protected ProgressWebView createWebView() {
        return (ProgressWebView) findView(R.id.web_com_web_ac);
    }


    @Override
    protected void initContentData() {
        // 设置页面名称
        setPageName(FeedbackActivity.class.getSimpleName());
    }

    @Override
    protected View createTitleBarView() {
        // Kept in a field because onUrlChanged later replaces its title.
        titleBar = new TitleBar.Builder(this)
                .title(titleText)
                .build();
        return titleBar;
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void onClick(View view, int resID) {
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    protected void initWebView(ProgressWebView wv) {
        JitvAppClass jac = new JitvAppClass(this, null);
        jac.setLiteHttp(liteHttp);
        jac.setJavascriptListener(this);
        // The bridge is registered on the webView field. The page loads only when connected;
        // onNetworkRestored and reloadPage load the same URL later.
        webView.addJavascriptInterface(jac, "JitvAppClass");
        if (NetworkUtils.isNetworkConnected(this)) {
            webView.loadUrl(mBaseUrl);
        }
    }

    @Override
    protected boolean shouldOverrideUrl(WebView view, String url) {
        // Returns true for every URL, so the WebView itself never navigates. The checks run in
        // order, so a URL containing both "myOrder/myOrder" and "feedback" goes to
        // LiveReserveActivity.
        Intent intent;
        if (url.contains("myOrder/myOrder")) {//预约直播列表
            intent = new Intent(FeedbackActivity.this, LiveReserveActivity.class);
            intent.putExtra("extra_url", url);
            startActivity(intent);
        } else if (url.contains("undercarriage")) { // 资源已下架
            intent = new Intent(FeedbackActivity.this, ComWebActivity.class);
            intent.putExtra("extra_show_title", true);
            intent.putExtra("extra_title_name", "资源已下架");
            intent.putExtra("extra_url", url);
            startActivity(intent);
        } else if (url.contains("feedback")) {
            intent = new Intent(FeedbackActivity.this, ComWebActivity.class);
            intent.putExtra("extra_url", url);
            startActivity(intent);
        } else {
            intent = new Intent(FeedbackActivity.this, ComWebActivity.class);
            intent.putExtra("extra_url", url);
            startActivity(intent);
        }
        return true;
    }

    @Override
    protected void onPageProgress(WebView view, int progress) {
        // At 100 percent the page's getAPPVersion function is called with the app name immediately
        // followed by the version string.
        if (progress == 100) {
            String versionStr = getString(R.string.app_name) + ActivityUtils.getVersion(this);
            webView.loadUrl("javascript: getAPPVersion('" + versionStr + "')");
        }

    }

    @Override
    protected void onProgressUpdate(WebView view, int progress) {

    }

    @Override
    protected void onNetworkRestored() {
        webView.loadUrl(mBaseUrl);
    }


    @Override
    protected void reloadPage() {
        webView.loadUrl(mBaseUrl);
    }

    @Override
    protected void onUrlChanged(final String url) {
        // titleText is never reassigned in this class, so the title follows each changed URL. The
        // update is posted to the main thread because it changes a view.
        if (TextUtils.isEmpty(titleText)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleBar.setTitle(url);
                }
            });
        }
    }

    @Override
    public Object dispatch(String action, String data) {
        if("navGoBack".equals(action)){//返回按钮
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
        return null;
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

}
