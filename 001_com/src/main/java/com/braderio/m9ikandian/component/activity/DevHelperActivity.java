/*
 * Shows a fixed connection-help web page under a title bar taken from a string resource. Every
 * link on the page opens in a new ComWebActivity with its title bar shown, so this view stays on
 * the help page. Closing the screen in any way reports RESULT_OK with an empty intent to the
 * caller.
 */
package com.braderio.m9ikandian.component.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.CommonUtils;
import com.braderio.m9ikandian.component.View.titlebar.TitleBar;
import com.braderio.m9ikandian.component.base.BaseProgressWebActivity;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.uikit.webview.ProgressWebView;

/**
 * 设备连接提示.
 */
public class DevHelperActivity extends BaseProgressWebActivity {

    /**
     * Starts as a constant URL and has user parameters appended in handleIntent, and the loads in
     * this class use the updated value.
     */
    private String mBaseUrl = "https://www.remote-helper.example/webui/page/deviceConnectionUseHelp/searchF.html";

    @Override
    protected void initContentViews()
    {

    }

    @Override
    protected ProgressWebView createWebView()
    {
        return (ProgressWebView) findView(R.id.web_dev_helper_ac);
    }

    @Override
    protected void initWebView(ProgressWebView webView)
    {

    }

    @Override
    protected boolean shouldOverrideUrl(WebView view, String url)
    {
        // No title name is passed, so the opened screen uses the page title once it loads.
        Intent intent = new Intent(this, ComWebActivity.class);
        intent.putExtra(ComWebActivity.EXTRA_URL, url);
        intent.putExtra(ComWebActivity.EXTRA_SHOW_TITLE, true);
        startActivity(intent);
        return true;
    }

    @Override
    protected void onPageProgress(WebView webView, int newProgress)
    {

    }

    @Override
    protected void onProgressUpdate(WebView webView, int progress)
    {

    }

    @Override
    protected void onNetworkRestored()
    {
        webView.loadUrl(mBaseUrl);
    }

    @Override
    protected void reloadPage()
    {

        webView.loadUrl(mBaseUrl);
    }

    @Override
    protected int getContentLayoutId()
    {
        return R.layout.activity_dev_helper
                ;
    }

    @Override
    protected void handleIntent(Intent intent)
    {

        // The intent is ignored, and only the fixed URL is extended with user parameters.
        mBaseUrl = CommonUtils.appendUserParams(mBaseUrl);
    }

    @Override
    protected void initContentData()
    {
        setPageName("DevHelperActivity");
        // Offline, no load happens here, and onNetworkRestored or reloadPage loads the page later.
        if (NetworkUtils.isNetworkConnected(this)) {
            webView.loadUrl(mBaseUrl);
        }
    }

    @Override
    protected View createTitleBarView()
    {
        return new TitleBar.Builder(this).title(getString(R.string.conn_help)).build();
    }

    @Override
    protected void refresh()
    {

    }

    @Override
    protected void onClick(View v, int id)
    {

    }

    @Override
    public void finish()
    {
        // The result is set before super.finish, so the caller gets RESULT_OK even when the user
        // leaves by the back key.
        setResult(Activity.RESULT_OK, new Intent());
        super.finish();
    }
}
