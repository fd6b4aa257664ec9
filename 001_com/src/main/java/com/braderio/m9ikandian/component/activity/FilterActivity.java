/*
 * Shows the filter web page for one home tab and routes the links it opens to native screens. The
 * tab comes from the EXTRA_TYPE intent extra, and initWebView builds the page URL from the tab's
 * resource id plus user parameters. shouldOverrideUrl matches each link against known page markers
 * and starts the matching activity, leaving unmatched links to the WebView. Through dispatch, the
 * JitvAppClass bridge can open search or close the screen.
 */
package com.braderio.m9ikandian.component.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.b.a.d.c_2;
import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.ActivityUtils;
import com.braderio.m9ikandian.common.util.CommonUtils;
import com.braderio.m9ikandian.common.util.Logger;
import com.braderio.m9ikandian.component.base.BaseProgressWebActivity;
import com.braderio.m9ikandian.entity.HomeTabInfo;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.network.callback.HttpCallback2;
import com.braderio.m9ikandian.network.js.JitvAppClass;
import com.braderio.m9ikandian.uikit.webview.ProgressWebView;

/**
 * 筛选页的Activity
 */
public class FilterActivity extends BaseProgressWebActivity implements HttpCallback2, JitvAppClass.JavascriptListener {

    /**
     * handleIntent replaces this default with the EXTRA_TYPE extra, which is null if the intent
     * lacks that extra.
     */
    private HomeTabInfo tabInfo = new HomeTabInfo();
    public static final String EXTRA_TYPE = "extra_type";
    private String mBaseUrl;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_com_web;
    }

    @Override
    protected void handleIntent(Intent intent) {
        tabInfo = (HomeTabInfo) intent.getSerializableExtra(EXTRA_TYPE);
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
        setPageName(FilterActivity.class.getSimpleName());
    }

    @Override
    protected View createTitleBarView() {
        return null;
    }


    @SuppressLint("AddJavascriptInterface")
    @Override
    protected void initWebView(ProgressWebView view) {
        // The activity is passed as the bridge's second constructor argument and is also set as
        // its JavaScript listener; its HttpCallback2 methods here are empty.
        JitvAppClass jac = new JitvAppClass(this, this);
        jac.setLiteHttp(liteHttp);
        jac.setJavascriptListener(this);
        webView.addJavascriptInterface(jac, "JitvAppClass");
        // The tab's resource id goes in as videoType before user parameters are appended. The
        // result is kept in mBaseUrl so onNetworkRestored and reloadPage load the same page.
        mBaseUrl = CommonUtils.appendUserParams("https://www.tvapp.example/jitvui/siftings/index.html?videoType=" + tabInfo.getResourceId());
        if (NetworkUtils.isNetworkConnected(this)) {
            webView.loadUrl(mBaseUrl);
        }
    }

    @Override
    protected boolean shouldOverrideUrl(WebView webView, String url) {
        // User parameters are added before matching, so every forwarded URL carries them. The
        // order of the checks decides which screen wins when a URL matches more than one marker.
        url = CommonUtils.appendUserParams(url);
        Logger.e("加载网址=>" + url);
        // Links with nextPage=1 are detail pages. Those also marked with the live-channel selector
        // open PlayLiveDetailActivity with show set to false; all others open MovieDetailActivity.
        if (url.contains("nextPage=1")) {            //调转详情页
            Intent intent = new Intent();
            intent.putExtra("url", url);
            if (url.contains("selectchannel=zhibotai")) { //直播台跳转
                intent.putExtra("show", false);
                intent.putExtra("from", "homePlayDetailUrl");
                intent.setClass(FilterActivity.this, PlayLiveDetailActivity.class);
            } else {
                intent.setClass(FilterActivity.this, MovieDetailActivity.class);
            }
            startActivity(intent);
        } else if (url.contains("allchannel1.html")) {//所有视频
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("show", true);
            bundle.putString("from", "homePlayDetailUrl");
            Intent intent = new Intent();
            intent.setClass(this, NextUrlActivity.class);
            intent.putExtras(bundle);
            // This branch opens its screen for a result with request code 3 and a slide-in
            // transition; the other branches start without waiting for a result.
            startActivityForResult(intent, 3);// 启动一个activity,等待返回结果
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } else if (url.contains("Reply.html")) {//回复页跳转详情页
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("show", false);
            ActivityUtils.startActivityWithBundle(FilterActivity.this, NextUrlActivity.class, bundle, false);
        } else if (url.contains("GameDetails.html") || //游戏详情
                url.contains("ApplicationDetail.html")) {//应用详情
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("show", false);
            ActivityUtils.startActivityWithBundle(FilterActivity.this, NextUrlActivity.class, bundle, false);
        } else if (url.contains("undercarriage")) { //跳转资源下架页面
            Intent intent = new Intent(FilterActivity.this, ComWebActivity.class);
            intent.putExtra("extra_show_title", true);
            intent.putExtra("extra_title_name", "资源已下架");
            intent.putExtra("extra_url", url);
            startActivity(intent);
        } else {
            // Unmatched links return false so the WebView loads them in place; every matched
            // branch falls through to return true.
            return false;
        }
        return true;

    }

    @Override
    protected void onPageProgress(WebView view, int progress) {

    }

    @Override
    protected void onProgressUpdate(WebView view, int progress) {
        return;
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
    protected void refresh() {

    }

    @Override
    protected void onClick(View view, int resID) {

    }

    @Override
    public void onSuccess(int requestId, String response) {

    }

    @Override
    public void onFailure(int requestId, c_2 error, int responseCode) {

    }

    @Override
    public Object dispatch(String action, String data) {

        // Opens the search screen with an empty query and returns the incoming data to the bridge
        // caller. Any other action, including navGoBack, returns null.
        if ("toSearchPage".equals(action)) { // 打开搜索界面
            Intent intents = new Intent(this, SearchActivity.class);
            intents.putExtra("extra_search", false);
            intents.putExtra("extra_search_text", "");
            intents.putExtra("url", "https://www.tvapp.example/jitvui/page/search/search.html");
            intents.putExtra("show", false);
            intents.putExtra("from", "search_data");
            startActivity(intents);
            return data;
        } else if ("navGoBack".equals(action)) {
            finish();
        }
        return null;
    }

}
