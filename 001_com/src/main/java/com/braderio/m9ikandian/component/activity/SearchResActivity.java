/*
 * A minimal progress web screen with no title bar: it loads an empty URL and lets every navigation
 * load in place, leaving all refresh, click and network hooks empty.
 */
package com.braderio.m9ikandian.component.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.component.base.BaseProgressWebActivity;
import com.braderio.m9ikandian.uikit.webview.ProgressWebView;

public class SearchResActivity extends BaseProgressWebActivity {
    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_com_web;
    }

    @Override
    protected void handleIntent(Intent intent) {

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
        setPageName("SearchResActivity");
    }

    /**
     * Returning null gives this screen no title bar view.
     */
    @Override
    protected View createTitleBarView() {
        return null;
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void initWebView(ProgressWebView view) {
        // The URL is the empty string, so nothing useful loads until navigation happens another
        // way.
        webView.loadUrl("");
    }

    @Override
    protected boolean shouldOverrideUrl(WebView view, String url) {
        // Returning false for every URL keeps all navigation inside this web view.
        return false;
    }

    @Override
    protected void onPageProgress(WebView view, int newProgress) {

    }

    @Override
    protected void onProgressUpdate(WebView view, int progress) {

    }

    @Override
    protected void onClick(View view, int id) {

    }

    @Override
    protected void onNetworkRestored() {

    }

    @Override
    protected void reloadPage() {

    }
}
