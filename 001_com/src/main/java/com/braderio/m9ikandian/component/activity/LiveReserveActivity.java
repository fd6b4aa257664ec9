/*
 * Shows a web page in a progress web view, loading the URL taken from the "extra_url" intent extra
 * after user parameters are appended to it. Every link tap in the page is handed to another
 * activity instead of loading here. A JavaScript bridge calls dispatch. "returnTVDetail" messages
 * add IDs to selectedIds. "navGoBack" and the back key both finish the activity, returning those
 * IDs with result code 226 when at least one was collected.
 */
package com.braderio.m9ikandian.component.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.CommonUtils;
import com.braderio.m9ikandian.component.base.BaseProgressWebActivity;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.network.js.JitvAppClass;
import com.braderio.m9ikandian.uikit.webview.ProgressWebView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveReserveActivity extends BaseProgressWebActivity implements JitvAppClass.JavascriptListener {

    private String mBaseUrl;

    /**
     * Stays null until the first "returnTVDetail" action. Each such action appends one entry,
     * keeping duplicates, and adds an empty string when the JSON has no "idList" key.
     */
    private ArrayList<String> selectedIds;

    /**
     * Lets bridge callbacks, which JavaScript interfaces receive off the main thread, run finish()
     * on the thread that created the activity.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void initContentViews() {

    }

    @Override
    protected ProgressWebView createWebView() {
        return (ProgressWebView) findView(R.id.web_com_web_ac);
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    protected void initWebView(ProgressWebView webView) {
        // The second constructor argument is passed as null here; only the listener is set.
        JitvAppClass jitvAppClass = new JitvAppClass(this, null);
        jitvAppClass.setJavascriptListener(this);
        webView.addJavascriptInterface(jitvAppClass, "JitvAppClass");
    }

    @Override
    protected boolean shouldOverrideUrl(WebView view, String url) {
        // Every navigation is intercepted. URLs containing "undercarriage" open ComWebActivity
        // with the title bar and a fixed title, and all other URLs open PlayLiveDetailActivity.
        // Returning true keeps this page in place.
        if (url.contains("undercarriage")) {
            Intent intent = new Intent(this, ComWebActivity.class);
            intent.putExtra("extra_show_title", true);
            intent.putExtra("extra_title_name", "资源已下架");
            intent.putExtra("extra_url", url);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, PlayLiveDetailActivity.class);
            intent.putExtra("url", url); //存入数据到Intent中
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
        // Loads the stored base URL, not the page the user was on.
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
    protected void handleIntent(Intent intent) {
        mBaseUrl = intent.getStringExtra("extra_url");
        // The stored URL already carries the user parameters, so every later load reuses them
        // without appending again.
        mBaseUrl = CommonUtils.appendUserParams(mBaseUrl);
    }

    @Override
    protected void initContentData() {
        setPageName("LiveReserveActivity");
        // When offline at start nothing is loaded here, and the page first appears through
        // onNetworkRestored.
        if (NetworkUtils.isNetworkConnected(this)) {
            webView.loadUrl(mBaseUrl);
        }
        M9iApp.setCurrentActivity(this);
    }

    @Override
    protected View createTitleBarView() {
        return null;
    }


    @Override
    protected void refresh() {

    }

    @Override
    protected void onClick(View view, int id) {

    }

    @Override
    public Object dispatch(String action, final String data) {


        if ("navGoBack".equals(action)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Result 226 is set only when at least one ID was collected; otherwise the
                    // activity finishes with the default result.
                    if (selectedIds != null && selectedIds.size() > 0) {
                        Intent intent = new Intent();
                        intent.putExtra("idList", selectedIds);
                        LiveReserveActivity.this.setResult(226, intent);
                    }
                    finish();
                }
            });
        }

        if ("returnTVDetail".equals(action)) {
            if (selectedIds == null) {
                selectedIds = new ArrayList<String>();
            }

            try {
                JSONObject jsonObject = new JSONObject(data);
                // A malformed JSON string only prints the stack trace and adds nothing to the
                // list.
                String idList = jsonObject.optString("idList");
                selectedIds.add(idList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    @Override
    public void onBackPressed() {
        // Repeats the "navGoBack" result logic and does not call super.onBackPressed().
        if (selectedIds != null && selectedIds.size() > 0) {
            Intent intent = new Intent();
            intent.putExtra("idList", selectedIds);
            LiveReserveActivity.this.setResult(226, intent);
        }
        this.finish();
    }
}
