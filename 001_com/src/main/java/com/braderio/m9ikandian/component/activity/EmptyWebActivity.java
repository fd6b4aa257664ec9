/*
 * Implements each overridden hook of BaseProgressWebActivity with a fixed, empty answer: layout id
 * 0, a null title bar and a null web view, false for URL overriding, and no-op bodies for intent
 * handling, data and view setup, refresh, clicks, progress, network restore and reload.
 */
package com.braderio.m9ikandian.component.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.braderio.m9ikandian.component.base.BaseProgressWebActivity;
import com.braderio.m9ikandian.uikit.webview.ProgressWebView;

public class EmptyWebActivity extends BaseProgressWebActivity {
    @Override
    protected int getContentLayoutId() {
        // Zero stands for no layout resource id here; the base class decides what to inflate with
        // it.
        return 0;
    }

    @Override
    protected View createTitleBarView() {
        return null;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void initContentData() {

    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void onClick(View v, int id) {

    }

    @Override
    protected void initContentViews() {

    }

    @Override
    protected ProgressWebView createWebView() {
        return null;
    }

    @Override
    protected void initWebView(ProgressWebView webView) {

    }

    @Override
    protected boolean shouldOverrideUrl(WebView view, String url) {
        // Returns false for each URL, so this class claims no URL for its own handling.
        return false;
    }

    @Override
    protected void onPageProgress(WebView view, int newProgress) {

    }

    @Override
    protected void onProgressUpdate(WebView view, int percent) {

    }

    @Override
    protected void onNetworkRestored() {

    }

    @Override
    protected void reloadPage() {

    }

}
