/*
 * Hosts a web page for editing the user's signature and reports back whether it changed.
 * handleIntent prepares the URL, and initWebView exposes a JitvAppClass bridge whose actions
 * arrive in dispatch. finish turns the flag set by a "refreshSign" action into RESULT_SIGN_CHANGED
 * for the caller.
 */
package com.braderio.m9ikandian.component.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.CommonUtils;
import com.braderio.m9ikandian.common.util.Logger;
import com.braderio.m9ikandian.component.base.BaseProgressWebActivity;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.network.js.JitvAppClass;
import com.braderio.m9ikandian.uikit.webview.ProgressWebView;

/**
 * 编辑签名界面
 */
public class EditSignActivity extends BaseProgressWebActivity implements
        JitvAppClass.JavascriptListener {

    private final String LOG_TAG = EditSignActivity.class.getSimpleName();

    public static final int RESULT_SIGN_CHANGED = 1000;
    private String mBaseUrl;
    private boolean signChanged;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_com_web;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // A missing or empty extra is only logged; appendUserParams still runs on it afterwards.
        mBaseUrl = intent.getStringExtra("extra_url");
        if (TextUtils.isEmpty(mBaseUrl)) {
            Logger.e(LOG_TAG, "this url is Null or \"\"");
        }
        mBaseUrl = CommonUtils.appendUserParams(mBaseUrl);
    }

    @Override
    protected void initContentViews() {
    }

    @Override
    protected ProgressWebView createWebView() {
        return (ProgressWebView) findView(R.id.web_com_web_ac);
    }

    @Override
    protected void initWebView(ProgressWebView view) {
        JitvAppClass jac = new JitvAppClass(this, null);
        jac.setLiteHttp(liteHttp);
        jac.setJavascriptListener(this);
        // Page scripts reach the bridge under the name JitvAppClass. The first load happens only
        // when a network is connected; otherwise onNetworkRestored or reloadPage loads the same
        // URL later.
        view.addJavascriptInterface(jac, "JitvAppClass");
        if (NetworkUtils.isNetworkConnected(this)) {
            view.loadUrl(mBaseUrl);
        }
    }

    @Override
    protected void initContentData() {
    }

    @Override
    protected View createTitleBarView() {
        return null;
    }


    @Override
    protected void reloadPage() {
        webView.loadUrl(mBaseUrl);
    }

    @Override
    protected boolean shouldOverrideUrl(WebView view, String url) {
        return false;
    }

    @Override
    protected void onPageProgress(WebView v, int progress) {
    }

    @Override
    protected void onProgressUpdate(WebView v, int progress) {
    }

    @Override
    protected void refresh() {
    }

    @Override
    protected void onNetworkRestored() {
        webView.loadUrl(mBaseUrl);
    }

    @Override
    protected void onClick(View v, int viewId) {
    }

    @Override
    public Object dispatch(String action, String data) {
        if ("navGoBack".equals(action)) {
            // The close goes through runOnUiThread so finish runs on the main thread, whichever
            // thread delivers the action.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        } else if ("refreshSign".equals(action)) {
            // This only marks the change; the result code is applied when the activity finishes.
            signChanged = true;
        }
        return null;
    }

    @Override
    public void finish() {
        // Because finish itself is overridden, the changed-signature result is set on every exit
        // path, including the navGoBack action above.
        if (signChanged) {
            setResult(RESULT_SIGN_CHANGED);
        }
        super.finish();
    }
}
