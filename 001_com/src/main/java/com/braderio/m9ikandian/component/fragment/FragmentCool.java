/*
 * Shows a collection web page in a WebView and passes its script calls to native actions.
 * JitvAppClass is registered under the name "JitvAppClass", and the page's calls reach dispatch as
 * a method name plus params. Those calls cover cleanup, pushing, uninstall, screenshots, the
 * update list and search. The TV app status is fetched again by appListLoader at several points:
 * when the page finishes loading, on each resume, on request from the page, and after some control
 * messages received between onStart and onStop. initViews must run before onWebViewReady and
 * createTitleBarView, because they use jsInterface and mainActivity.
 */
package com.braderio.m9ikandian.component.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.command.listener.ControlListener;
import com.braderio.m9ikandian.common.command.model.BasePacket;
import com.braderio.m9ikandian.common.command.model.response.AppInfo2;
import com.braderio.m9ikandian.common.push.PushStrategyFactory;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.common.search.UpdateStatusLoader;
import com.braderio.m9ikandian.common.util.ActivityUtils;
import com.braderio.m9ikandian.common.util.CommonUtils;
import com.braderio.m9ikandian.common.util.Logger;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.component.View.titlebar.ClickFilter;
import com.braderio.m9ikandian.component.View.titlebar.HomeTitleBar;
import com.braderio.m9ikandian.component.activity.DiskCleanupActivity;
import com.braderio.m9ikandian.component.activity.MainActivity;
import com.braderio.m9ikandian.component.activity.NextUrlActivity;
import com.braderio.m9ikandian.component.activity.SearchActivity;
import com.braderio.m9ikandian.component.activity.UninstallActivity;
import com.braderio.m9ikandian.component.activity.UpdateAppListActivity;
import com.braderio.m9ikandian.component.activity.capture.ScreenCaptureActivity;
import com.braderio.m9ikandian.component.base.WebWithDevFragment;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.js.JitvAppClass;
import com.braderio.m9ikandian.uikit.webview.ProgressWebView;

public class FragmentCool extends WebWithDevFragment implements ControlListener, ClickFilter
        , JitvAppClass.JavascriptListener {
    private JitvAppClass jsInterface;
    private MainActivity mainActivity;
    private HomeTitleBar toolbarView;
    private UpdateStatusLoader appListLoader;
    /**
     * Time of the last cleanup in epoch milliseconds, as reported by DiskCleanupActivity. It
     * starts at 0, so the first clearup call always passes the 30 s check.
     */
    public long lastCleanupTime;
    /**
     * Matched in onActivityResult to recognise the cleanup result.
     */
    public static int REQUEST_CODE_CLEANUP = 123;

    @Override
    public boolean onOverrideUrl(WebView view, String url) {
        // Returns true only when a separate activity was opened. A URL containing newcoll.html
        // stays in this WebView. Any other URL opens NextUrlActivity with from set to
        // "normalChange".
        boolean shouldOverride = false;
        Logger.e("加载网址=>" + url);
        Bundle bd = new Bundle();
        bd.putString("url", url);
        bd.putString("from", "normalChange");
        if (!url.contains("newcoll.html")) {
            ActivityUtils.startActivityWithBundle(getActivity(), NextUrlActivity.class, bd, false);
            shouldOverride = true;
        }
        return shouldOverride;
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    protected void onWebViewReady(ProgressWebView web) {
        // The loader keeps this WebView, so the later load calls can return status to the page.
        appListLoader = new UpdateStatusLoader(web, 2);
        // The result is written back to the static field, so every later reader of
        // NEW_COLL_PAGE_URL gets the URL with the user params appended.
        ApiUrls.NEW_COLL_PAGE_URL = CommonUtils.appendUserParams(ApiUrls.NEW_COLL_PAGE_URL);
        web.addJavascriptInterface(jsInterface, "JitvAppClass");
        web.loadUrl(ApiUrls.NEW_COLL_PAGE_URL);
    }

    @Override
    protected void onNetworkRestored() {

    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_web;
    }

    @Override
    protected View createTitleBarView() {
        // Uses mainActivity, which is null until initViews has run.
        toolbarView = new HomeTitleBar.Builder(mainActivity).build();
        return toolbarView;
    }

    @Override
    protected ProgressWebView createWebView() {
        return (ProgressWebView) findView(R.id.web);
    }

    @Override
    protected void initViews() {
        mainActivity = (MainActivity) getActivity();
        // From here on the page's script calls arrive at this fragment's dispatch.
        jsInterface = new JitvAppClass(getActivity(), null);
        jsInterface.setLiteHttp(M9iApp.getInstance().getLiteHttp());
        jsInterface.setJavascriptListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onWebProgressChanged(WebView view, int progress) {

    }

    @Override
    protected void onWebProgressCompleted(WebView view, int progress) {
        // Once the page has loaded, the loader is marked loaded and fetches the TV app status.
        appListLoader.setLoaded(true);
        appListLoader.load(ApiUrls.pendingUrl + "/applist/apps", ApiUrls.REQUEST_APP_STATUS, webView);
    }

    @Override
    protected void reloadPage() {

    }

    @Override
    protected void onPopupReady() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView's cache, history and form data are cleared after the base teardown.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        Logger.e("FragmentCircles Destroy.");
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. The toast, popup and delayed
     * refresh are posted through it, so they run on that thread whatever thread calls dispatch or
     * onMessage.
     */
    private Handler mHandler = new Handler();

    private void showToast(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastHelper.showShortToast(getActivity(), msg);
            }
        });
    }

    @Override
    public Object dispatch(String method, String params) {
        // An unknown method name does nothing, and every branch returns null to the page.
        switch (method) {
            case "clearup":
                if (AppConfig.isConnected) {
                    // Cooldown of 30 s. For example, with the last cleanup at 1,000,000 ms, a call
                    // at 1,020,000 gives 20,000, so the toast is shown; a call at 1,031,000 gives
                    // 31,000, so the cleanup activity opens.
                    if (System.currentTimeMillis() - lastCleanupTime < 30000) {
                        showToast("您刚清理过内存，内存环境良好，请稍后再试！");
                    } else {
                        Intent intent = new Intent(getContext(), DiskCleanupActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_CLEANUP);
                    }
                } else {
                    // The TV app is not connected. Without a current box the device popup is
                    // shown; with one, the push gets the TV app connected.
                    if (!SearchDeviceManagerAll.hasCurrentBox()) {
                        // With no box to connect to, the title bar's device popup is opened.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                toolbarView.showPopup();
                            }
                        });
                    } else {
                        PushStrategyFactory.create(SearchDeviceManagerAll.currentDevice.getBoxId(),
                                SearchDeviceManagerAll.currentDevice.getIp()).pushThrottled(true);
                    }
                }
                break;
            case "pushtv":
                Intent pushtv = new Intent(getContext(), FragmentUpnpPhone.class);
                getContext().startActivity(pushtv);

                break;
            case "uninstallapp":
                Intent uninstallapp = new Intent(getContext(), UninstallActivity.class);
                getContext().startActivity(uninstallapp);
                break;
            case "screenshot":
                Intent intent2 = new Intent(getContext(), ScreenCaptureActivity.class);
                getContext().startActivity(intent2);

                break;
            case "getMyAppInfo":
                appListLoader.load(ApiUrls.pendingUrl + "/applist/apps", ApiUrls.REQUEST_APP_STATUS, webView);
                break;
            case "toUpdateTvApplist":
                // Uses whatever response the loader last stored. If it is null or empty, a failure
                // toast is shown instead of opening the list.
                String responseJson = appListLoader.getLastResponse();
                if (!TextUtils.isEmpty(responseJson)) {
                    Intent intent = new Intent(getActivity(), UpdateAppListActivity.class);
                    intent.putExtra("extra_post_json", responseJson);
                    // Passes the response JSON and a source value of 2 to UpdateAppListActivity.
                    intent.putExtra("extra_from", 2);
                    startActivity(intent);
                } else {
                    showToast("电视数据获取失败");
                }
                break;
            case "toSearchActivity":
                // showPopup is posted through mHandler rather than called directly.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showPopup();
                    }
                });
                break;
        }
        return null;
    }

    @Override
    public void onStart() {
        // The listener is registered only between onStart and onStop, so control messages that
        // arrive while stopped never reach onMessage.
        ConnectionManager.getInstance().addReceiveListener(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        ConnectionManager.getInstance().removeReceiveListener(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the app status each time the fragment resumes, so changes made while it was
        // hidden show up.
        appListLoader.load(ApiUrls.pendingUrl + "/applist/apps", ApiUrls.REQUEST_APP_STATUS, webView);
    }

    @Override
    public boolean allowClick(int viewId) {
        switch (viewId) {
            case 53:
                Intent intent = new Intent(mainActivity, SearchActivity.class); // 开启资源搜索列表
                intent.putExtra("url", "https://www.tvhelper.example/ui/page/search/search.html");
                intent.putExtra("show", false);
                intent.putExtra("from", "search_data");
                mainActivity.startActivity(intent);
                break;
            case 100:
                toolbarView.showPopup();
                break;
        }
        return false;
    }

    @Override
    public void onMessage(BasePacket command) {
        // Type 11 is cast to AppInfo2 and refreshes only when status is 1 and type is 23. Type 27
        // refreshes at once. Type 100 refreshes after a delay. Other types are ignored.
        switch (command.getCtrlType()) {
            case 11:
                AppInfo2 packet = (AppInfo2) command;
                if (packet.status == 1 && packet.type == 23) {
                    appListLoader.load(ApiUrls.pendingUrl + "/applist/apps", ApiUrls.REQUEST_APP_STATUS, webView);
                }
                break;
            case 27:
                appListLoader.load(ApiUrls.pendingUrl + "/applist/apps", ApiUrls.REQUEST_APP_STATUS, webView);
                break;
            case 100:
                // The refresh runs 15000 ms later. Removing the listener in onStop does not cancel
                // a refresh already posted here.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        appListLoader.load(ApiUrls.pendingUrl + "/applist/apps", ApiUrls.REQUEST_APP_STATUS, webView);
                    }
                }, 15000);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cleanup result that carries DiskCleanupActivity.RESULT_CODE is recorded.
        if (requestCode == REQUEST_CODE_CLEANUP && resultCode == DiskCleanupActivity.RESULT_CODE) {
            // The "time" extra falls back to now. Either way, a clearup call within the next 30 s
            // shows the toast.
            lastCleanupTime = data.getLongExtra("time", System.currentTimeMillis());
        }
    }
}
