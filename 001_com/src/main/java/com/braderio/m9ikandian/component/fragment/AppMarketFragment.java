/*
 * Hosts the app market web page in a WebView and bridges it to the connected TV. Once the web view
 * is ready it exposes a JitvAppClass bridge, whose dispatch callbacks open the photo, video or
 * music screens, and it loads the base URL with user parameters appended. Each time a page load
 * reaches 100%, the device's app list URL is passed into the page; link taps open in separate
 * activities, and app detail and uninstall messages from the device report a package name back
 * through JavaScript. Every value placed into those JavaScript calls goes through escapeJsString.
 */
package com.braderio.m9ikandian.component.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.command.listener.ControlListener;
import com.braderio.m9ikandian.common.command.model.BasePacket;
import com.braderio.m9ikandian.common.command.model.response.AppInfo2;
import com.braderio.m9ikandian.common.command.model.response.AppUninstallMessage;
import com.braderio.m9ikandian.common.search.FeatureFlags;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.common.util.CommonUtils;
import com.braderio.m9ikandian.component.activity.AppDetailActivity;
import com.braderio.m9ikandian.component.activity.ComWebActivity;
import com.braderio.m9ikandian.component.activity.UPNPTypeActivity;
import com.braderio.m9ikandian.component.base.BaseWebFragment;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.js.JitvAppClass;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.uikit.webview.ProgressWebView;

/**
 * 应用市场
 *
 **/
public class AppMarketFragment extends BaseWebFragment implements ControlListener, JitvAppClass.JavascriptListener {

    /**
     * initArguments appends the user parameters to this URL, and the initial load, network restore
     * and reload all use the result.
     */
    private String mBaseUrl = "https://www.tvportal.example/jitvui/page/Coll/coll.html";
    public static final int TYPE_PHOTO = 0;
    public static final int TYPE_VIDEO = 1;

    @Override
    protected ProgressWebView createWebView() {
        return (ProgressWebView) findView(R.id.web_com_web_ac);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onWebProgressChanged(WebView view, int newProgress) {
        // This fires on every load that completes, so the page receives the app list URL again
        // after each reload.
        if (newProgress == 100) {
            loadAppList();
        }
    }

    public void loadAppList() {
        if (webView != null) {
            String url = ApiUrls.pendingUrl + "/applist/apps";
            // When the pending URL does not hold the current device's IP, the address is rebuilt
            // from that IP with FeatureFlags.codeClose as the port; currentDevice must be set when
            // this runs.
            if (!url.contains(SearchDeviceManagerAll.currentDevice.getIp())) {
                url = "http://" + SearchDeviceManagerAll.currentDevice.getIp() + ":" + FeatureFlags.codeClose + "/applist/apps";
            }
            webView.loadUrl("javascript: getMyApplicationUrl('" + escapeJsString(url) + "')");
        }
    }

    @Override
    protected void onWebProgressCompleted(WebView view, int newProgress) {

    }

    /**
     * 返回true，表示自己处理， 返回false，表示使用系统
     */
    @Override
    protected boolean onOverrideUrl(WebView view, String url) {
        // Returning true for every URL means the WebView never navigates by itself; a URL
        // containing undercarriage opens the titled general web screen, and any other URL opens
        // the app detail screen.
        if (url.contains("undercarriage")) {
            // 资源已下架
            Intent intent = new Intent(hostActivity, ComWebActivity.class);
            intent.putExtra("extra_show_title", true);
            intent.putExtra("extra_title_name", "资源已下架");
            intent.putExtra("extra_url", url);
            startActivity(intent);
        } else {
            Intent intent = new Intent(hostActivity, AppDetailActivity.class);
            intent.putExtra("extra_url", url);
            startActivity(intent);
        }
        return true;
    }

    @Override
    protected void onWebViewReady(ProgressWebView view) {

        JitvAppClass jac = new JitvAppClass(hostActivity, null);
        jac.setLiteHttp(liteHttp);
        jac.setJavascriptListener(this);
        webView.addJavascriptInterface(jac, "JitvAppClass");

        // Without a connection the page is not loaded here; onNetworkRestored loads it later.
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
    protected int getContentLayoutId() {
        return R.layout.activity_com_web;
    }

    @Override
    protected void initArguments(Bundle arguments) {
        mBaseUrl = CommonUtils.appendUserParams(mBaseUrl);
    }

    @Override
    protected void loadData() {
        // The receive listener added here is removed in onDestroy.
        ConnectionManager.getInstance().addReceiveListener(this);
    }

    @Override
    protected View createTitleBarView() {
        return null;
    }

    private void openUpnpType(int type) {
        Intent intent = new Intent(hostActivity, UPNPTypeActivity.class);
        intent.putExtra("extra_upnp_type", type);
        startActivity(intent);
    }

    @Override
    public Object dispatch(String methodName, String param) {
        Object object = null;
        // The three method names map to UPNP types 0, 1 and 2; other names do nothing, and null is
        // returned to the page in every case.
        if ("photoScreen".equals(methodName)) {
            openUpnpType(TYPE_PHOTO);
        } else if ("videoScreen".equals(methodName)) {
            openUpnpType(TYPE_VIDEO);
        } else if ("musicScreen".equals(methodName)) {
            openUpnpType(2);
        }
        return object;
    }

    @Override
    public void onDestroy() {
        ConnectionManager.getInstance().removeReceiveListener(this);
        super.onDestroy();
    }

    /**
     * 收到控制消息时回调，向页面返回包名
     */
    @Override
    public void onMessage(BasePacket msg) {
        switch (msg.getCtrlType()) {
            case 11: {
                // 应用详细信息的回调
                AppInfo2 appMessage = (AppInfo2) msg;
                // Only a status of 1 is reported; the trailing argument is 1 here and 0 in the
                // uninstall case.
                if (appMessage.status == 1) {
                    String pkgName = appMessage.packageName;
                    webView.loadUrl("javascript: returnPackageName('" + escapeJsString(pkgName) + "',1)");
                }
                break;
            }
            case 27: {
                // 应用卸载的回调
                AppUninstallMessage appMessage = (AppUninstallMessage) msg;
                String pkgName = appMessage.getPackageName();
                webView.loadUrl("javascript: returnPackageName('" + escapeJsString(pkgName) + "',0)");
                break;
            }
            default: {
                break;
            }
        }
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>' || c < 0x20
                    || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
