/*
 * Shows a search web page without a title bar and sends the links it opens to native screens.
 * onWebViewReady registers a JitvAppClass bridge and builds mBaseUrl, loading it only when a
 * network is connected; onNetworkRestored and reloadPage load the same URL later. onOverrideUrl
 * appends user parameters to each clicked URL and picks a target activity by substring. dispatch
 * answers the page's network check.
 */
package com.braderio.m9ikandian.component.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.ActivityUtils;
import com.braderio.m9ikandian.common.util.CommonUtils;
import com.braderio.m9ikandian.common.util.Logger;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.component.activity.AppDetailActivity;
import com.braderio.m9ikandian.component.activity.ComWebActivity;
import com.braderio.m9ikandian.component.activity.MovieDetailActivity;
import com.braderio.m9ikandian.component.activity.NextUrlActivity;
import com.braderio.m9ikandian.component.activity.PlayLiveDetailActivity;
import com.braderio.m9ikandian.component.base.WebWithDevFragment;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.network.js.JitvAppClass;
import com.braderio.m9ikandian.uikit.webview.ProgressWebView;

/**
 * 搜索页
 */

public class FragmentSearch extends WebWithDevFragment implements JitvAppClass.JavascriptListener {

    /**
     * Set in onWebViewReady to the fixed search page plus user parameters, then isShowBack=1 and
     * deviceType=Android; onNetworkRestored and reloadPage rely on it being set already.
     */
    private String mBaseUrl;


    @Override
    protected void onPopupReady() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_web;
    }


    @Override
    protected void initViews() {
    }


    @Override
    protected ProgressWebView createWebView() {
        return (ProgressWebView) findView(R.id.web);
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected View createTitleBarView() {
        return null;
    }

    @Override
    protected void onWebProgressChanged(WebView view, int newProgress) {

    }

    @Override
    protected void onWebProgressCompleted(WebView view, int finishProgress) {

    }

    @Override
    protected boolean onOverrideUrl(WebView webView, String url) {
        // Parameters are appended before matching, so every opened activity receives the appended
        // URL.
        url = CommonUtils.appendUserParams(url);
        Logger.log("加载网址=>" + url);
        // Checks run in order and the first match wins, returning true; a URL matching none
        // returns false. For example, a URL holding both nextPage=1 and Reply.html opens a detail
        // screen, not NextUrlActivity.
        if (url.contains("nextPage=1")) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            Intent intent = new Intent();
            // With selectchannel=zhibotai, the live detail screen gets show false and from
            // homePlayDetailUrl; other nextPage=1 URLs go to MovieDetailActivity with only the
            // url.
            if (url.contains("selectchannel=zhibotai")) {
                bundle.putBoolean("show", false);
                bundle.putString("from", "homePlayDetailUrl");
                intent.setClass(hostActivity, PlayLiveDetailActivity.class);
            } else {
                intent.setClass(hostActivity, MovieDetailActivity.class);
            }
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (url.contains("Reply.html")) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("show", false);
            ActivityUtils.startActivityWithBundle(hostActivity, NextUrlActivity.class, bundle, false);
        } else if (url.contains("GameDetails.html") || url.contains("ApplicationDetail.html")) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("show", false);
            ActivityUtils.startActivityWithBundle(hostActivity, NextUrlActivity.class, bundle, false);
        } else if (url.contains("undercarriage")) {
            // Opens ComWebActivity with its title shown and the URL passed as extra_url.
            Intent intent = new Intent(hostActivity, ComWebActivity.class);
            intent.putExtra("extra_show_title", true);
            intent.putExtra("extra_title_name", "资源已下架");
            intent.putExtra("extra_url", url);
            startActivity(intent);
        } else if (url.contains("undercarriage")) {
            Intent intent = new Intent(hostActivity, ComWebActivity.class);
            intent.putExtra("extra_show_title", true);
            intent.putExtra("extra_title_name", "资源已下架");
            intent.putExtra("extra_url", url);
            startActivity(intent);
        } else if (url.contains("ApplicationDetail.html")) {
            Intent intent = new Intent(hostActivity, AppDetailActivity.class);
            intent.putExtra("extra_url", url);
            startActivity(intent);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void onWebViewReady(ProgressWebView webView) {
        JitvAppClass cLient = new JitvAppClass(hostActivity, null);
        cLient.setJavascriptListener(this);
        webView.addJavascriptInterface(cLient, "JitvAppClass");
        mBaseUrl = "https://www.tvapp.example/jitvui/page/search/search.html";
        mBaseUrl = CommonUtils.appendUserParams(mBaseUrl) + "&isShowBack=1&deviceType=Android";
        // Without a connection nothing is loaded here, and the page waits for onNetworkRestored or
        // reloadPage.
        if (NetworkUtils.isNetworkConnected(hostActivity)) {
            webView.loadUrl(mBaseUrl);
        }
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
    public Object dispatch(String method, String params) {
        // Only hasNetwork is handled, and it returns the string "true" or "false" rather than a
        // boolean; any other method name also gets "true".
        if ("hasNetwork".equals(method)) {
            if (NetworkUtils.isNetworkConnected(hostActivity)) {
                return "true";
            } else {
                // The toast is posted through webView.post so it runs on the web view's thread
                // rather than the bridge caller's.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showShortToast(hostActivity, "网络未连接,请先连接网络");
                    }
                });
                return "false";
            }
        }
        return "true";
    }
}
