/*
 * Shows an app's detail web page and reports app install and uninstall events from the connected
 * device to that page. The URL comes from "extra_url" with user parameters added. The title comes
 * from "extra_title_name", or from the page title when that extra is empty. The activity registers
 * with ConnectionManager in initContentData and unregisters in onDestroy. Between those calls,
 * onMessage forwards packets of control type 11 with status 1, and packets of type 27, to the
 * page's returnPackageName script function. Link clicks are routed to other activities by URL
 * substring, and a "navGoBack" bridge call closes the screen.
 */
package com.braderio.m9ikandian.component.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.command.listener.ControlListener;
import com.braderio.m9ikandian.common.command.model.BasePacket;
import com.braderio.m9ikandian.common.command.model.response.AppInfo2;
import com.braderio.m9ikandian.common.command.model.response.AppUninstallMessage;
import com.braderio.m9ikandian.common.util.CommonUtils;
import com.braderio.m9ikandian.common.util.Logger;
import com.braderio.m9ikandian.component.View.titlebar.TitleBar;
import com.braderio.m9ikandian.component.base.BaseProgressWebActivity;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.network.js.JitvAppClass;
import com.braderio.m9ikandian.uikit.webview.ProgressWebView;

public class AppDetailActivity extends BaseProgressWebActivity implements ControlListener, JitvAppClass.JavascriptListener {

    private TitleBar titleBar;
    private String mBaseUrl;
    /**
     * Empty by default so that, without a title extra, onUrlChanged fills the title bar from the
     * page.
     */
    private String titleName = "";

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_com_web;
    }

    @Override
    protected void handleIntent(Intent intent) {
        mBaseUrl = intent.getStringExtra("extra_url");
        // An empty URL is only logged; titleName then stays empty and nothing meaningful is
        // loaded.
        if (TextUtils.isEmpty(mBaseUrl)) {
            Logger.e(LOG_TAG, "this url is Null or \"\"");
        } else {
            mBaseUrl = CommonUtils.appendUserParams(mBaseUrl);
            titleName = intent.getStringExtra("extra_title_name");
        }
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
        // Paired with removeReceiveListener in onDestroy; keep the two together if either is
        // moved.
        ConnectionManager.getInstance().addReceiveListener(this);
        setPageName("AppDetailActivity");
    }

    @Override
    protected View createTitleBarView() {
        titleBar = new TitleBar.Builder(this).title(titleName).build();
        return titleBar;
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void onClick(View v, int id) {

    }

    @Override
    @SuppressLint("AddJavascriptInterface")
    protected void initWebView(ProgressWebView view) {
        JitvAppClass jac = new JitvAppClass(this, null);
        jac.setLiteHttp(liteHttp);
        jac.setJavascriptListener(this);
        webView.addJavascriptInterface(jac, "JitvAppClass");
        if (NetworkUtils.isNetworkConnected(this))
            webView.loadUrl(mBaseUrl);
    }

    @Override
    protected boolean shouldOverrideUrl(WebView view, String url) {
        // Order matters: a URL containing both "myOrder/myOrder" and "undercarriage" goes to
        // LiveReserveActivity. Every branch returns true, so this WebView never follows links
        // itself.
        if (url.contains("myOrder/myOrder")) {
            Intent intent = new Intent(this, LiveReserveActivity.class);
            intent.putExtra("extra_url", url);
            startActivity(intent);
        } else if (url.contains("undercarriage")) {
            Intent intent = new Intent(this, ComWebActivity.class);
            // Removed-resource pages open with a visible title bar and a fixed "resource removed"
            // title.
            intent.putExtra("extra_show_title", true);
            intent.putExtra("extra_title_name", "资源已下架");
            intent.putExtra("extra_url", url);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ComWebActivity.class);
            intent.putExtra("extra_url", url);
            startActivity(intent);
        }
        return true;
    }

    @Override
    protected void onPageProgress(WebView view, int newProgress) {

    }

    @Override
    protected void onProgressUpdate(WebView view, int newProgress) {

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
    protected void onUrlChanged(final String title) {
        // Only used when no title was passed in. The update is posted to the UI thread because it
        // touches the title bar view.
        if (TextUtils.isEmpty(titleName))
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleBar.setTitle(title);
                }
            });
    }

    @Override
    public Object dispatch(String functionName, String jsonParam) {
        if ("navGoBack".equals(functionName)) {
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
    public void onMessage(BasePacket basePacket) {
        // Type 11 with status 1 reports the package as installed (flag 1). Type 27 reports it as
        // uninstalled (flag 0). Other types and statuses are ignored. The casts assume each type
        // number always arrives as that packet class.
        switch (basePacket.getCtrlType()) {
            case 11:
                AppInfo2 info = (AppInfo2) basePacket;
                if (info.status == 1) {
                    final String packageName = info.packageName;
                    // The package name is escaped before going inside single quotes: "a'b" becomes
                    // 'a\'b'. A null name is concatenated as the text null.
                    webView.loadUrl("javascript: returnPackageName('" + escapeJsString(packageName) + "',1)");
                }
                break;
            case 27:
                AppUninstallMessage packet = (AppUninstallMessage) basePacket;
                final String packageName = packet.getPackageName();
                webView.loadUrl("javascript: returnPackageName('" + escapeJsString(packageName) + "',0)");
                break;
        }
    }

    // 转义后放入单引号括起的JS字符串
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added before quotes are not doubled
        // again. For example, a\'b becomes a\\\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    @Override
    public void onDestroy() {
        ConnectionManager.getInstance().removeReceiveListener(this);
        super.onDestroy();
    }
}
