/*
 * Base for web-page screens built on BaseNetActivity. onCreate runs readArguments, then loadData,
 * then looks up and configures the ProgressWebView, so loadData runs before webView is assigned.
 * Subclasses get hooks for progress, the title of the first full load, URL overrides and final
 * WebView settings. Network images are blocked while a page loads and unblocked when it finishes.
 * A list of visited URLs with no duplicates lets subclasses find the current and previous page.
 * Each onStart calls the page's refreshPage JavaScript function.
 */
package com.braderio.m9ikandian.common.base;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.StoragePaths;
import com.braderio.m9ikandian.uikit.webview.ProgressWebView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseWebActivity extends BaseNetActivity {

    protected ProgressWebView webView;


    /**
     * Kept in visit order without duplicates; the last entry is treated as the current page.
     */
    protected List<String> pageHistory = new ArrayList<String>();

    /**
     * Makes onTitleLoaded fire only once per activity, the first time progress reaches 100.
     */
    private boolean isFirstLoad = true;


    public ProgressWebView getWebView() {
        return webView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(savedInstanceState);
        initData();
        initWebView();
    }

    private void initData() {
        loadData();
    }


    @SuppressLint( { "JavascriptInterface", "SetJavaScriptEnabled" })
    private void initWebView() {
        webView = (ProgressWebView) findViewById(R.id.web);
        webView.requestFocus();

        if(Build.VERSION.SDK_INT >= 19){
            // From API 19 on, the view is drawn with a software layer instead of hardware
            // acceleration.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }


        webView.setProgressChanged(new ProgressWebView.WebProgressListener() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                onWebProgress(view, progress);
                Log.d("Load", "Load=====" + progress);

                if (progress == 100 && isFirstLoad) {
                    isFirstLoad = false;
                    Log.d("Load", "Load=1" + view.getUrl());

                    onTitleLoaded(view.getTitle());
                }
            }

            @Override
            public void onPageStateChanged(WebView view, String url, boolean isLoading) {

            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Images stay blocked from page start until onPageFinished, so text renders before
                // network images load.
                webView.getSettings().setBlockNetworkImage(true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                return shouldOverrideUrl(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Pages whose URL contains any of these three names keep the current title; every
                // other finished page sets the title bar to the page title.
                if (!url.contains("VideoDetails.html") && !url.contains("zhibotaitest.html") && !url.contains("search.html")) {
                    BaseWebActivity.this.setTitle(webView.getTitle());
                }
                webView.getSettings().setBlockNetworkImage(false);
            }

        });
        WebSettings ws = webView.getSettings();
        ws.setDomStorageEnabled(true);
        ws.setJavaScriptEnabled(true);
        ws.setDefaultTextEncodingName("utf-8");
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setDatabaseEnabled(true);
        ws.setBlockNetworkImage(true);
        ws.setPluginState(WebSettings.PluginState.ON);
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setAppCacheEnabled(true);
        if (StoragePaths.getInstance().getCacheDir() != null) {
            ws.setDatabasePath(StoragePaths.getInstance().getCacheDir().getAbsolutePath());
            ws.setAppCachePath(StoragePaths.getInstance().getCacheDir().getAbsolutePath());
        }
        // Called last, so a subclass can override any setting made above.
        configureWebView(webView);
    }

    protected void addPageToHistory(String url) {
        // An existing URL is not moved to the end: with [a, b], adding a leaves [a, b], and the
        // current page stays b.
        if (!pageHistory.contains(url)) {
            pageHistory.add(url);
        }
    }

    protected void removePageFromHistory(String url){
        if (url == null) {
            return;
        }

        // Only the first occurrence is removed; duplicates cannot exist because addPageToHistory
        // rejects them.
        if (pageHistory.contains(url)) {
            pageHistory.remove(url);
        }
    }

    protected String getPreviousPage() {
        // Needs at least two entries: with [a, b, c] it returns b, and with one or none it returns
        // null.
        if (pageHistory.isEmpty() || pageHistory.size() < 2) {
            return null;
        }

        return pageHistory.get(pageHistory.size() - 2);
    }

    public String getCurrentPage() {
        // Returns the last entry, or null when the list is empty.
        if (pageHistory.isEmpty() || pageHistory.size() <= 0) {
            return null;
        }

        return pageHistory.get(pageHistory.size() - 1);
    }

    public void clearHistory(){
        if (!pageHistory.isEmpty()) {
            pageHistory.clear();
        }
    }

    public abstract void readArguments(Bundle savedInstanceState);

    public abstract void configureWebView(WebView webView);

    public abstract void onWebProgress(WebView view, int progress);

    public abstract boolean shouldOverrideUrl(WebView view, String url);

    public abstract void onTitleLoaded(String title);

    public abstract void loadData();

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from other screens; webView is set in onCreate,
        // which always precedes onStart.
        webView.loadUrl("javascript: refreshPage()");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
