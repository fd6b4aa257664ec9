/*
 * Hosts a web page of the user's reservations, loaded from the intent's URL with user parameters
 * appended, and answers calls from the page's script through a JitvAppClass bridge. Certain link
 * URLs are turned into native detail or web screens. Reservation IDs that the page reports as
 * deleted are gathered while the page is open and handed back to the caller as the activity result
 * when it finishes.
 */
package com.braderio.m9ikandian.component.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.CommonUtils;
import com.braderio.m9ikandian.component.base.BaseProgressWebActivity;
import com.braderio.m9ikandian.network.js.JitvAppClass;
import com.braderio.m9ikandian.uikit.webview.ProgressWebView;
import com.braderio.m9ikandian.common.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReserveActivity extends BaseProgressWebActivity implements JitvAppClass.JavascriptListener {
    /**
     * A result code the caller can check to know that EXTRA_DELETE_IDS holds the removed IDs.
     */
    public static final int RESULT_DELETE = 223;
    public static final String EXTRA_DELETE_IDS = "extra_delete_ids";
    private String mBaseUrl;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_com_web;
    }

    @Override
    protected void handleIntent(Intent intent) {
        mBaseUrl = intent.getStringExtra("extra_url");
        mBaseUrl = CommonUtils.appendUserParams(mBaseUrl);
    }

    @Override
    protected void initContentData() {

    }

    @Override
    protected View createTitleBarView() {
        return null;
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void initContentViews() {

    }

    @Override
    protected ProgressWebView createWebView() {
        return (ProgressWebView) findView(R.id.web_com_web_ac);
    }

    @Override
    @SuppressLint("AddJavascriptInterface")
    protected void initWebView(ProgressWebView webView) {
        JitvAppClass jac = new JitvAppClass(this, null);
        jac.setJavascriptListener(this);
        // Exposes the bridge to the page's script under the name JitvAppClass; the script's calls
        // come back through dispatch.
        webView.addJavascriptInterface(jac, "JitvAppClass");
        // When offline, nothing loads here; onNetworkRestored loads the same URL once the network
        // returns.
        if (NetworkUtils.isNetworkConnected(this)) {
            webView.loadUrl(mBaseUrl);
        }
    }

    @Override
    protected boolean shouldOverrideUrl(WebView view, String url) {
        // Checks the URL by substring only. A next-page link opens the live-detail screen when it
        // names the live channel and the movie-detail screen otherwise, and a URL marked as
        // delisted opens a titled web screen.
        if (url.contains("nextPage=1")) {
            Intent intent = new Intent();
            intent.putExtra("url", url);
            if (url.contains("selectchannel=zhibotai")) {
                intent.setClass(this, PlayLiveDetailActivity.class);
            } else {
                intent.setClass(this, MovieDetailActivity.class);
            }
            startActivity(intent);
        } else if (url.contains("undercarriage")) {
            Intent intent = new Intent(this, ComWebActivity.class);
            intent.putExtra("extra_show_title", true);
            intent.putExtra("extra_title_name", "资源已下架");
            intent.putExtra("extra_url", url);
            startActivity(intent);
        }
        // Always returns true, so the WebView never loads a clicked URL itself; links matching
        // none of the cases do nothing.
        return true;
    }

    @Override
    protected void onPageProgress(WebView webView, int progress) {

    }

    @Override
    protected void onProgressUpdate(WebView webView, int progress) {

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
    protected void onClick(View v, int id) {

    }

    private List<String> deleteIds = new ArrayList<>();
    @Override
    public Object dispatch(String methodName, String params) {
        if ("toHotBespeak".equals(methodName)) {
            try {
                JSONObject json = new JSONObject(params);
                // idList is a comma-separated string; for example, "12,34" adds "12" and "34". A
                // missing key gives an empty string, which still adds one empty entry.
                String idList = json.optString("idList");
                String[] split = idList.split(",");
                Collections.addAll(deleteIds, split);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("navGoBack".equals(methodName)) {
            // Goes through the finish override below, so IDs gathered so far are still returned.
            finish();
        }
        return null;
    }

    @Override
    public void finish() {
        // A result is only set when at least one ID was gathered; otherwise the caller gets the
        // default result.
        if (deleteIds.size() > 0) {
            Intent intent = new Intent();
            // The cast holds because the field is created as an ArrayList.
            intent.putStringArrayListExtra(EXTRA_DELETE_IDS, (ArrayList<String>) deleteIds);
            setResult(RESULT_DELETE, intent);
        }
        super.finish();
    }
}
