/*
 * Shows a review page in a progress WebView, loading the EXTRA_URL extra with user parameters
 * appended. Every link opens in a new activity: "undercarriage" links go to ComWebActivity with a
 * fixed title, and all others go to NextUrlActivity. A button opens NewControlActivity with a
 * slide-up animation.
 */
package com.braderio.m9ikandian.component.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.CommonUtils;
import com.braderio.m9ikandian.common.util.Logger;
import com.braderio.m9ikandian.component.base.BaseProgressWebActivity;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.uikit.webview.ProgressWebView;
import com.braderio.m9ikandian.component.View.titlebar.TitleBar;

/**
 * 功能: 往期回顾页面
 */
public class LookBackActivity extends BaseProgressWebActivity {
    private String mBaseUrl;

    public static final String EXTRA_URL = "extra_url";
    private final String LOG_TAG = "LookBackActivity";

    @Override
    protected void initContentViews() {
        findView(R.id.iv_show_ctrl_look_back_ac).setOnClickListener(this);
    }

    @Override
    protected ProgressWebView createWebView() {
        return (ProgressWebView) findView(R.id.web_look_back_ac);
    }

    @Override
    protected boolean shouldOverrideUrl(WebView view, String url) {
        // Returning true for both branches keeps this page in place while the link opens
        // elsewhere.
        if (url.contains("undercarriage")) {
            Intent intent = new Intent(this, ComWebActivity.class);
            intent.putExtra("extra_show_title", true);
            intent.putExtra("extra_title_name", "资源已下架");
            intent.putExtra("extra_url", url);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, NextUrlActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
        return true;
    }

    @Override
    protected void onProgressUpdate(WebView view, int newProgress) {
    }

    @Override
    protected void onPageProgress(WebView view, int progress) {
    }

    @Override
    protected void onNetworkRestored() {
        // Both network restore and reload load the base url, not the page last shown.
        webView.loadUrl(mBaseUrl);
    }

    @Override
    protected void initWebView(ProgressWebView webView) {
    }

    @Override
    protected void reloadPage() {
        webView.loadUrl(mBaseUrl);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_look_back;
    }

    @Override
    protected void handleIntent(Intent intent) {
        mBaseUrl = intent.getStringExtra(EXTRA_URL);
        // An empty url is only logged, and it is still passed on to appendUserParams.
        if (TextUtils.isEmpty(mBaseUrl)) {
            Logger.e(LOG_TAG, "this url is Null or \"\"");
        }
        mBaseUrl = CommonUtils.appendUserParams(mBaseUrl);
    }

    @Override
    protected void initContentData() {
        setPageName(LOG_TAG);
        // When offline nothing is loaded here; onNetworkRestored and reloadPage load the same base
        // url later.
        if (NetworkUtils.isNetworkConnected(this)) {
            webView.loadUrl(mBaseUrl);
        }
    }

    @Override
    protected View createTitleBarView() {
        return new TitleBar.Builder(this).title("往期回顾").build();
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void onClick(View v, int viewId) {
        if (viewId == R.id.iv_show_ctrl_look_back_ac) {
            startActivity(new Intent(this, NewControlActivity.class));
            // Called straight after startActivity so that the custom animation applies to this
            // transition.
            overridePendingTransition(R.anim.push_up_in, R.anim.push_static_out);
        }
    }

}
