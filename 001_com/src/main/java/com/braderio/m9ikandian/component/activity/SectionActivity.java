/*
 * Shows one home tab's web page, using the tab info passed in the intent. It adds a search bar
 * whose hint rotates through values fetched from the server, and a button that opens either
 * reserve or filter. shouldOverrideUrl keeps only index2 pages in the web view and routes every
 * other URL to detail, column or web activities, some started for a result. Page scripts reach
 * dispatch through the JitvAppClass bridge, which stores tab values for later replies or answers a
 * remind-state query with a script call. A background thread feeds hint text to HintHandler, which
 * updates the scrolling text view on the main thread until onDestroy stops the loop.
 */
package com.braderio.m9ikandian.component.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.b.a.d.c_2;
import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.util.ActivityUtils;
import com.braderio.m9ikandian.common.util.AppPrefs;
import com.braderio.m9ikandian.common.util.CommonUtils;
import com.braderio.m9ikandian.common.util.RequestHelper;
import com.braderio.m9ikandian.component.View.titlebar.TitleBar;
import com.braderio.m9ikandian.component.base.BaseProgressWebActivity;
import com.braderio.m9ikandian.common.base.GsonUtil;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.entity.HomeTabInfo;
import com.braderio.m9ikandian.entity.HomeTabModel;
import com.braderio.m9ikandian.entity.TabHintInfo;
import com.braderio.m9ikandian.entity.TabHintModel;
import com.braderio.m9ikandian.entity.httpparam.HomeTabHintParam;
import com.braderio.m9ikandian.network.callback.HttpCallback2;
import com.braderio.m9ikandian.network.js.JitvAppClass;
import com.braderio.m9ikandian.uikit.ScrollVTextView;
import com.braderio.m9ikandian.uikit.webview.ProgressWebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SectionActivity extends BaseProgressWebActivity implements HttpCallback2, JitvAppClass.JavascriptListener {

    public static final String EXTRA_TAB_INFO = "extra_tab_info";
    /**
     * Read in handleIntent and used without a null check in initContentData and onClick, so the
     * intent must carry EXTRA_TAB_INFO.
     */
    private HomeTabInfo tabInfo;
    private RelativeLayout searchLayout;
    private ScrollVTextView hintTextView;
    private TextView reserveText;
    private ImageView filterIcon;
    private final int loadType = 1;
    /**
     * bid, mid, dataId and mName are filled by the getHomeTab or getRedianTab bridge calls and
     * sent back to the page in onActivityResult for request 121.
     */
    private String bid;
    private String mid;
    private String dataId;
    private String mName;
    /**
     * Written by the hint thread and read on the main thread by HintHandler and onClick.
     */
    private String hintText;
    private int hintIndex;
    private final String defaultKey = "1";
    private List<TabHintInfo> hintList = new ArrayList<>();
    /**
     * Volatile so the hint thread sees onDestroy clear it. The loop then ends after its current 5
     * s sleep.
     */
    private volatile boolean hintRunning = true;
    private String mTitle;
    private String mBaseUrl;
    /**
     * Created with the activity, so its messages are handled on the thread that built the
     * activity, where the text view may be touched.
     */
    private Handler mHandler = new HintHandler();

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_section;
    }

    @Override
    protected void handleIntent(Intent intent) {
        tabInfo = (HomeTabInfo) intent.getSerializableExtra(EXTRA_TAB_INFO);
    }

    @Override
    protected void initContentViews() {
        searchLayout = (RelativeLayout) findView(R.id.rl_search_re_section_ac);
        hintTextView = (ScrollVTextView) findView(R.id.tv_search_re_section_ac);
        reserveText = (TextView) findView(R.id.tv_reserve_re_section_ac);
        filterIcon = (ImageView) findView(R.id.iv_filter_re_section_ac);
        hintTextView.setOnClickListener(this);
        findView(R.id.iv_search_re_section_ac).setOnClickListener(this);
        findView(R.id.rl_reserve_re_section_ac).setOnClickListener(this);
    }

    @Override
    protected ProgressWebView createWebView() {
        return (ProgressWebView) findView(R.id.web_section_ac);
    }

    @Override
    protected void initContentData() {
        setPageName("SectionActivity");
        String resourceId = tabInfo.getResourceId();
        // The request id is the hashCode of the URL string, and onSuccess compares against the
        // same expression to recognise the reply.
        RequestHelper.getWithParams(liteHttp, "https://www.tvportal.example/jitvui/action/selectLMDefaultSearch.action",
                new HomeTabHintParam(resourceId),
                "https://www.tvportal.example/jitvui/action/selectLMDefaultSearch.action".hashCode(), this);
        mTitle = tabInfo.getName();
        mBaseUrl = CommonUtils.appendUserParams(tabInfo.getUrl());
        // Without a connection nothing loads here, and onNetworkRestored later loads mBaseUrl.
        if (NetworkUtils.isNetworkConnected(this)) {
            webView.loadUrl(mBaseUrl);
        }
        // Sets the reserve or filter label and icon from the resource id, and hides the search bar
        // for live.
        updateReserveButton(resourceId);
    }

    @Override
    protected View createTitleBarView() {
        // Uses mTitle, which initContentData sets from the tab name.
        return new TitleBar.Builder(this)
                .title(mTitle)
                .build();
    }

    @Override
    protected void initWebView(ProgressWebView webView) {
        JitvAppClass jsBridge = new JitvAppClass(this, this);
        jsBridge.setLiteHttp(liteHttp);
        jsBridge.setJavascriptListener(this);
        // Page scripts reach dispatch through this bridge under the name JitvAppClass.
        webView.addJavascriptInterface(jsBridge, "JitvAppClass");
    }

    @Override
    protected boolean shouldOverrideUrl(WebView view, String url) {
        Log.i(LOG_TAG, "Home onOverrideUrl url: " + url);
        boolean result = false;
        String appendedUrl = CommonUtils.appendUserParams(url);
        // Only URLs starting with the index2 page stay in this web view. Every other URL is blocked
        // here and opened elsewhere.
        if (!appendedUrl.startsWith("https://www.tvportal.example/jitvui/index2.html")) {
            result = true;
            Bundle bundle = new Bundle();
            bundle.putString("url", appendedUrl);
            // nextPage=1 URLs open a detail screen for result code 14. Those that also contain
            // selectchannel=zhibotai open the live detail screen with show false.
            if (appendedUrl.contains("nextPage=1")) {
                Intent intent = new Intent();
                if (appendedUrl.contains("selectchannel=zhibotai")) {
                    bundle.putBoolean("show", false);
                    bundle.putString("from", "homePlayDetailUrl");
                    intent.setClass(this, PlayLiveDetailActivity.class);
                } else {
                    intent.setClass(this, MovieDetailActivity.class);
                }
                intent.putExtras(bundle);
                startActivityForResult(intent, 14);
            } else {
                // The checks run in this order, and the first match wins. For Columns the result
                // code is 1, and for allchannel1.html it is 121, whose return triggers returnSign
                // in onActivityResult. The newVideoDetails and ComWebActivity branches build their
                // own intents and do not use this bundle.
                bundle.putBoolean("show", true);
                bundle.putString("from", "homePlayDetailUrl");
                if (appendedUrl.contains("Columns")) {
                    Intent intent = new Intent();
                    intent.setClass(this, NextUrlActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                } else if (appendedUrl.contains("allchannel1.html")) {
                    Log.e(LOG_TAG, "allchannel1.html");
                    Intent intent = new Intent();
                    intent.setClass(this, NextUrlActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 121);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                } else if (appendedUrl.contains("newVideoDetails.html")) {
                    Intent intent = new Intent(this, MovieDetailActivity.class);
                    intent.putExtra("url", appendedUrl);
                    startActivity(intent);
                } else if (appendedUrl.contains("program/program")) {
                    Intent intent = new Intent(this, ComWebActivity.class);
                    intent.putExtra("extra_url", appendedUrl);
                    intent.putExtra("extra_show_title", false);
                    startActivity(intent);
                } else if (appendedUrl.contains("undercarriage")) {
                    Intent intent = new Intent(this, ComWebActivity.class);
                    intent.putExtra("extra_show_title", true);
                    intent.putExtra("extra_title_name", "资源已下架");
                    intent.putExtra("extra_url", appendedUrl);
                    startActivity(intent);
                } else {
                    ActivityUtils.startActivityWithBundle(this, NextUrlActivity.class, bundle, false);
                }
            }
        }
        // true tells the WebView not to load the URL because another screen took it.
        return result;
    }

    @Override
    protected void onPageProgress(WebView view, int newProgress) {

    }

    @Override
    protected void onProgressUpdate(WebView view, int progress) {

    }

    @Override
    protected void onNetworkRestored() {
        // Reloads the tab's base URL, not whatever page the web view last showed.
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
    protected void onClick(View view, int id) {
        switch (id) {
            case R.id.tv_search_re_section_ac:
            case R.id.iv_search_re_section_ac:
                String tempSearch;
                // The placeholder hint counts as no query. Example: when no hints were fetched,
                // hintText is the placeholder, so SearchActivity gets an empty search text.
                if ("输入影视/演员名称搜索".equals(hintText)) {
                    tempSearch = "";
                } else {
                    tempSearch = hintText;
                }
                Intent intent = new Intent(this, SearchActivity.class);
                // The search flag is true only when the search icon is tapped, not the hint text.
                intent.putExtra(SearchActivity.EXTRA_SEARCH, id == R.id.iv_search_re_section_ac);
                intent.putExtra(SearchActivity.EXTRA_SEARCH_TEXT, tempSearch);
                intent.putExtra("url", "https://www.tvportal.example/jitvui/page/search/search.html");
                intent.putExtra("show", false);
                intent.putExtra("from", "search_data");
                startActivity(intent);
                break;
            case R.id.rl_reserve_re_section_ac:
                // The tab with this fixed id opens ReserveActivity. Any other tab opens
                // FilterActivity with its own tab info.
                if ("81db97c32d9a4cbd97d6fc2cc9883be8".equals(tabInfo.getId())) {
                    startActivity(new Intent(this, ReserveActivity.class));
                } else {
                    Intent intent1 = new Intent(this, FilterActivity.class);
                    intent1.putExtra("extra_type", tabInfo);
                    startActivity(intent1);
                }
                break;
        }
    }

    @Override
    public Object dispatch(String method, String jsonString) {
        if ("getHomeTab".equals(method) || "getRedianTab".equals(method)) {
            // Both methods carry the same JSON shape. The values are only stored here and are used
            // after the allchannel1 screen returns.
            HomeTabModel hometabModel = GsonUtil.fromJson(jsonString, HomeTabModel.class);
            mName = hometabModel.getName();
            mid = hometabModel.getMID();
            bid = hometabModel.getBID();
            dataId = hometabModel.getDataid();
        } else if ("getRemindState".equals(method)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                // optString yields an empty string for a missing key, so a partial JSON still
                // produces a call with six arguments.
                final String resourceId = jsonObject.optString("resourceId");
                final String type = jsonObject.optString("type");
                final String part = jsonObject.optString("part");
                final String state = AppPrefs.getRemindState(M9iApp.getInstance());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This is called on the UI thread because bridge calls arrive on another
                        // thread. Argument order is resourceId, type, stored state, Android, an
                        // empty string, then part.
                        webView.loadUrl("javascript:returnState('" + escapeJs(resourceId) + "','" + escapeJs(type) + "','" + escapeJs(state) + "','Android','','" + escapeJs(part) + "')");
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 121 is handled, and the result code is not checked. The closing '1' is sent
        // with every call.
        if (requestCode == 121) {
            webView.loadUrl("javascript: returnSign(" + "'" + escapeJs(mName) + "'" + "," + "'" + escapeJs(mid) + "'" + "," + "'" + escapeJs(bid) + "'" + "," + "'" + escapeJs(dataId) + "'" + "," + "'1'" + ")");
        }
    }

    @Override
    public void onSuccess(int requestId, String content) {
        // Only the matching request replaces hintList. The rotation thread below starts after any
        // successful response and uses whatever list is held at that point.
        if (requestId == "https://www.tvportal.example/jitvui/action/selectLMDefaultSearch.action".hashCode()) {
            try {
                TabHintModel model = GsonUtil.fromJson(content, TabHintModel.class);
                if (model != null && model.getResult() != null) {
                    hintList = model.getResult();
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The modulo keeps the index in range as hintIndex keeps growing. With 3 hints,
                // indices 0, 1, 2, 0, 1 and so on are shown every 5 s.
                if (hintList.size() > 1) {
                    // The first hint is shown before the loop, and each pass then increments the
                    // index before reading. So index 0 is shown first, then 1, then 2.
                    hintText = hintList.get(hintIndex % hintList.size()).getText();
                    mHandler.sendEmptyMessage(1);
                    SystemClock.sleep(5000);
                    while (hintRunning) {
                        hintIndex += 1;
                        hintText = hintList.get(hintIndex % hintList.size()).getText();
                        mHandler.sendEmptyMessage(1);
                        SystemClock.sleep(5000);
                    }
                } else if (hintList.size() == 1) {
                    // A single hint is shown once, with no repeat and no sleep.
                    hintText = hintList.get(0).getText();
                    mHandler.sendEmptyMessage(1);
                } else {
                    // With no hints, the placeholder is shown, and onClick turns it into an empty
                    // search.
                    hintText = "输入影视/演员名称搜索";
                    mHandler.sendEmptyMessage(1);
                }

            }
        }).start();
    }

    @Override
    public void onFailure(int requestId, c_2 error, int statusCode) {

    }

    private class HintHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is handled. The view scrolls first, then takes the latest hintText.
            if (msg.what == 1) {
                hintTextView.scrollToNext();
                hintTextView.setText(hintText);
            }
        }

    }

    private void updateReserveButton(String resourceId) {
        // Same fixed id as in onClick. That tab gets the reserve label and icon, and every other
        // tab gets filter.
        if ("81db97c32d9a4cbd97d6fc2cc9883be8".equals(resourceId)) {
            reserveText.setText("预约");
            filterIcon.setImageResource(R.mipmap.ic_home_reserve);
        } else {
            reserveText.setText("筛选");
            filterIcon.setImageResource(R.mipmap.ic_filter_home);
        }
        // Only the live resource hides the search bar. The bar is never shown again here.
        if ("live".equals(resourceId)) {
            searchLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so the hint loop sees the stop flag as soon as possible.
        hintRunning = false;
        super.onDestroy();
    }

    // Escapes text for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String text) {
        if (text == null) {
            return null;
        }
        // Backslashes are escaped first so later replacements are not doubled. U+2028 and U+2029
        // are escaped as well, since older JavaScript engines end a string literal at those
        // characters.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }
}
