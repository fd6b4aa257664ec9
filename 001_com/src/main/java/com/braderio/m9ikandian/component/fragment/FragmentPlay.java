/*
 * Shows the page at ApiUrls.NEW_GAME_PAGE_URL in a WebView and gives it a JavaScript bridge named
 * JitvAppClass. It also keeps the page supplied with an app-status list fetched from the pending
 * URL's /applist/apps endpoint. onWebViewReady builds the bridge and the UpdateStatusLoader and
 * loads the page; when loading completes, the loader is marked loaded and fetches once. The same
 * fetch repeats from onStart, from the page's getMyAppInfo call and from connection packets
 * received between onStart and onStop. Link clicks, bridge calls and the title bar's search button
 * branch out to other activities.
 */
package com.braderio.m9ikandian.component.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.command.listener.ControlListener;
import com.braderio.m9ikandian.common.command.model.BasePacket;
import com.braderio.m9ikandian.common.command.model.response.AppInfo2;
import com.braderio.m9ikandian.common.search.UpdateStatusLoader;
import com.braderio.m9ikandian.common.util.ActivityUtils;
import com.braderio.m9ikandian.common.util.CommonUtils;
import com.braderio.m9ikandian.common.util.Logger;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.component.View.titlebar.ClickFilter;
import com.braderio.m9ikandian.component.View.titlebar.TitleBar;
import com.braderio.m9ikandian.component.activity.MainActivity;
import com.braderio.m9ikandian.component.activity.NextUrlActivity;
import com.braderio.m9ikandian.component.activity.SearchActivity;
import com.braderio.m9ikandian.component.activity.UninstallActivity;
import com.braderio.m9ikandian.component.activity.UpdateAppListActivity;
import com.braderio.m9ikandian.component.base.WebWithDevFragment;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.js.JitvAppClass;
import com.braderio.m9ikandian.uikit.webview.ProgressWebView;

/**
 * “玩”页面
 */
public class FragmentPlay extends WebWithDevFragment implements ControlListener, ClickFilter, JitvAppClass.JavascriptListener {
    /**
     * Set in onPopupReady; allowClick uses it to start SearchActivity.
     */
    private MainActivity mainActivity;
    private TitleBar titleBar;
    /**
     * Created when the fragment is constructed, so its runnables run on that thread's looper;
     * dispatch and onMessage use it to defer work.
     */
    private Handler mHandler = new Handler();

    /**
     * Assigned only in onWebViewReady, yet onStart, dispatch, onMessage and onWebProgressCompleted
     * all call it, so the web view must be ready before any of them runs.
     */
    private UpdateStatusLoader appListLoader;
    private JitvAppClass jsBridge;

    @Override
    public void onStart() {
        // Registered here and removed in onStop, so onMessage only receives packets while the
        // fragment is started.
        ConnectionManager.getInstance().addReceiveListener(this);
        // Refreshes the status list each time the fragment starts, including on return from an
        // activity it opened.
        appListLoader.load(ApiUrls.pendingUrl + "/applist/apps", ApiUrls.REQUEST_APP_STATUS, webView);
        super.onStart();
    }

    @Override
    public void onStop() {
        ConnectionManager.getInstance().removeReceiveListener(this);
        super.onStop();
    }

    @Override
    public boolean onOverrideUrl(WebView webView, String url) {
        Logger.log("加载网址=>" + url);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // For example, a URL containing MobileGame.html?operation gets from set to
        // play_classification, and any other URL gets normalChange.
        if (url.contains("MobileGame.html?operation")) {
            bundle.putString("from", "play_classification");
        } else {
            bundle.putString("from", "normalChange");
        }
        boolean flag = false;
        // Any URL without newgame.html is handed to NextUrlActivity and the method returns true; a
        // newgame.html URL returns false and nothing is started.
        if (!url.contains("newgame.html")) {
            ActivityUtils.startActivityWithBundle(getHostActivity(), NextUrlActivity.class, bundle, false);
            flag = true;
        }
        return flag;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the base class teardown and clears the web view's cache, history and form
        // data.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
    }

    @Override
    protected void reloadPage() {
    }

    @Override
    public Object dispatch(String method, String params) {
        // Handles calls from the page's bridge by method name. params is never read, unknown names
        // do nothing and every path returns null.
        switch (method) {
            case "getMyAppInfo": //获取我的应用列表
                appListLoader.load(ApiUrls.pendingUrl + "/applist/apps", ApiUrls.REQUEST_APP_STATUS, webView);
                break;

            case "toUpdateTvApplist": { //跳转到应用更新界面

                // The loader's last response is forwarded as extra_post_json with extra_from 1; an
                // empty or null response shows a short failure toast instead of opening
                // UpdateAppListActivity.
                String extra = appListLoader.getLastResponse();
                if (!TextUtils.isEmpty(extra)) {
                    Intent intent = new Intent(getHostActivity(), UpdateAppListActivity.class);
                    intent.putExtra("extra_post_json", extra);
                    intent.putExtra("extra_from", 1);
                    startActivity(intent);
                } else {
                    ToastHelper.showShortToast(getHostActivity(), "电视数据获取失败");
                }
            }
            break;
            case "toSearchActivity": { //跳转到搜索界面
                // showPopup is posted through mHandler rather than called directly, so it runs on
                // the handler's thread instead of the bridge caller's.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showPopup();
                    }
                });
            }
            break;
            case "uninstallapp": {
                Intent uninstallintent = new Intent(getContext(), UninstallActivity.class);
                getContext().startActivity(uninstallintent);
            }
            break;
        }
        return null;
    }

    @Override
    public boolean allowClick(int type) {
        // Only type 53 is acted on, opening SearchActivity on the fixed search page with show
        // false and from search_data. mainActivity comes from onPopupReady, so that must have run
        // first; every type returns false.
        switch (type) {
            case 53:
                Intent intent = new Intent(mainActivity, SearchActivity.class);
                intent.putExtra("url", "https://www.tvapp.example/jitvui/page/search/search.html");
                intent.putExtra("show", false);
                intent.putExtra("from", "search_data");
                mainActivity.startActivity(intent);
                break;
        }
        return false;
    }

    @Override
    public void onMessage(BasePacket basePacket) {
        // Control type 11 is cast to AppInfo2 and triggers a refresh only when status is 1 and
        // type is 23; type 27 refreshes at once; type 100 refreshes 1500 ms later through
        // mHandler; other types are ignored.
        switch (basePacket.getCtrlType()) {
            case 11: {
                AppInfo2 packet = (AppInfo2) basePacket;
                if (packet.status == 1 && packet.type == 23) {
                    appListLoader.load(ApiUrls.pendingUrl + "/applist/apps", ApiUrls.REQUEST_APP_STATUS, webView);
                }
            }
            break;
            case 27:
                appListLoader.load(ApiUrls.pendingUrl + "/applist/apps", ApiUrls.REQUEST_APP_STATUS, webView);
                break;

            case 100:
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        appListLoader.load(ApiUrls.pendingUrl + "/applist/apps", ApiUrls.REQUEST_APP_STATUS, webView);
                    }
                }, 1500);

                break;

        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_web;
    }

    @Override
    protected void onPopupReady() {
        // The cast throws ClassCastException if the host is any other activity class.
        mainActivity = (MainActivity) getHostActivity();
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected View createTitleBarView() {
        // The left image is the search icon; clicks are filtered through this fragment's
        // allowClick.
        titleBar = new TitleBar.Builder(getHostActivity())
                .title("玩")
                .leftImage(R.mipmap.icon_search)
                .clickFilter(this)
                .backgroundRes(R.color.titlebar_bg)
                .build();
        return titleBar;
    }

    @Override
    protected ProgressWebView createWebView() {
        return (ProgressWebView) findView(R.id.web);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onWebViewReady(ProgressWebView webView) {
        // The bridge reports page calls to dispatch; registering it under the name JitvAppClass
        // makes it reachable from page scripts.
        jsBridge = new JitvAppClass(getHostActivity(), null);
        jsBridge.setJavascriptListener(this);
        jsBridge.setLiteHttp(M9iApp.getInstance().getLiteHttp());
        appListLoader = new UpdateStatusLoader(webView, 1);
        webView.addJavascriptInterface(jsBridge, "JitvAppClass");

        // User parameters are appended and written back into the shared static field before
        // loading, so later readers of ApiUrls.NEW_GAME_PAGE_URL see the appended form.
        ApiUrls.NEW_GAME_PAGE_URL = CommonUtils.appendUserParams(ApiUrls.NEW_GAME_PAGE_URL);
        webView.loadUrl(ApiUrls.NEW_GAME_PAGE_URL);
    }

    @Override
    protected void onNetworkRestored() {
    }

    @Override
    protected void onWebProgressChanged(WebView view, int newProgress) {

    }

    @Override
    protected void onWebProgressCompleted(WebView view, int finishProgress) {
        // Marks the loader loaded before its first fetch once the page has finished loading.
        appListLoader.setLoaded(true);
        appListLoader.load(ApiUrls.pendingUrl + "/applist/apps", ApiUrls.REQUEST_APP_STATUS, webView);
    }

}
