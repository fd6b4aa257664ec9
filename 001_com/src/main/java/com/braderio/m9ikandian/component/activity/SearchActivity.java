/*
 * Hosts a search web page in a WebView and connects it to native code. readArguments builds the
 * page URL from intent extras, and configureWebView adds the stored token and search flag before
 * loading it. shouldOverrideUrl sends detail, reply and app pages to other activities and lets
 * other URLs load in place. Page scripts call dispatch through the JitvAppClass bridge, which
 * checks the network, closes the screen, pushes the intent's search text into the page, or starts
 * speech recognition after permission checks. Recognised text goes back to the page through its
 * speechBack or changeSearch functions as escaped string literals.
 */
package com.braderio.m9ikandian.component.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.b.a.d.c_2;
import com.cantv.remote.assistant.android.R;
import com.tendcloud.tenddata.TCAgent;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.BaseWebActivity;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.packet.payload.PlayListPacket;
import com.braderio.m9ikandian.common.search.SpeechManager;
import com.braderio.m9ikandian.common.util.ActivityUtils;
import com.braderio.m9ikandian.common.util.CommonUtils;
import com.braderio.m9ikandian.common.util.Logger;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.component.View.ControlSearchPop;
import com.braderio.m9ikandian.component.View.titlebar.TitleBar;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.callback.HttpCallback2;
import com.braderio.m9ikandian.network.js.JitvAppClass;

public class SearchActivity extends BaseWebActivity implements HttpCallback2, JitvAppClass.JavascriptListener {

    /**
     * Static, so one flag is shared by every instance. dispatch clears it for 1000 ms after each
     * accepted speech start, so repeat start requests inside that window are ignored.
     */
    public static boolean speechReady = true;

    private JitvAppClass jitvAppClient;
    private RelativeLayout networkErrorView;
    private TitleBar titleView;
    private ControlSearchPop popupHelper;
    private View popNextUrlView;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the activity. dispatch uses it to run WebView calls there instead of on the bridge thread.
     */
    private Handler mHandler = new Handler();
    public static final String EXTRA_SEARCH = "extra_search";
    public static final String EXTRA_SEARCH_TEXT = "extra_search_text";
    public static final String SPEECH_SEARCH = "speech_search";
    /**
     * Starts as the intent's url extra. readArguments then appends user params and deviceType, and
     * configureWebView appends the token and the search flag, in that order.
     */
    String pageUrl = null;
    private String searchText;
    /**
     * readArguments overwrites this with the intent's from extra, so the default lasts only until
     * then and becomes null when that extra is absent.
     */
    String fromSource = "homePlayDetailUrl";
    private boolean isToSearch;
    /**
     * When set, onWebProgress sends searchText to the page's speechBack once a load reaches 100
     * percent.
     */
    private boolean speechSearch = false;

    @Override
    public void readArguments(Bundle savedInstanceState) {
        inflateStub(R.layout.activity_web);
        popupHelper = new ControlSearchPop(this);
        pageUrl = getIntent().getStringExtra("url");
        isToSearch = getIntent().getBooleanExtra(EXTRA_SEARCH, false);
        speechSearch = getIntent().getBooleanExtra(SPEECH_SEARCH,false);
        // Example: a url extra of page.html?a=1 gets the user params and then &deviceType=Android,
        // before configureWebView adds anything.
        pageUrl = CommonUtils.appendUserParams(pageUrl);
        pageUrl += "&deviceType=Android";
        fromSource = getIntent().getStringExtra("from");
        searchText = getIntent().getStringExtra(EXTRA_SEARCH_TEXT);
        // The bridge shares this activity's HTTP client and reports page calls to dispatch below.
        jitvAppClient = new JitvAppClass(this, this);
        jitvAppClient.setLiteHttp(liteHttp);
        jitvAppClient.setJavascriptListener(this);
        popNextUrlView = findViewById(R.id.view_show_pop_next_url_ac);
        // The hot-word request goes out before any page loads, and onDestroy releases the same
        // SpeechManager singleton.
        SpeechManager.getInstance(this).requestHotWords();
    }

    @Override
    public void loadData() {
        hideTitleBar();
    }

    @Override
    protected void onStart() {
        super.onStart();
        M9iApp.getInstance().setCurrentActivity(this);
        networkErrorView = (RelativeLayout) findViewById(R.id.network_no_access);
        // The error overlay reflects connectivity only when onStart runs. The refresh button
        // checks again and reloads the web view when a connection exists.
        if (NetworkUtils.isNetworkConnected(this)) {
            networkErrorView.setVisibility(View.GONE);
        } else {
            networkErrorView.setVisibility(View.VISIBLE);
        }
        Button refresh = (Button) findViewById(R.id.network_refresh);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkConnected(SearchActivity.this)) {
                    webView.reload();
                    networkErrorView.setVisibility(View.GONE);
                } else {
                    networkErrorView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Page timing starts here and ends in onPause, so each visible period is counted once.
        TCAgent.onPageStart(this, "SearchActivity");
        super.onResume();
    }

    @Override
    protected void onPause() {
        TCAgent.onPageEnd(this, "SearchActivity");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SpeechManager.getInstance(this).release();
    }

    @Override
    public void configureWebView(WebView view) {
        // The bridge is registered before loadUrl, so scripts on the first page can already call
        // it.
        webView.addJavascriptInterface(jitvAppClient, "JitvAppClass");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext);
        // The token is read at load time. With no stored token, the userToken parameter is
        // left out.
        String token = sharedPreferences.getString("token", null);
        // Example: with token abc and isToSearch true, the loaded URL ends in
        // &deviceType=Android&userToken=abc&isToSearch=1.
        if (token != null) {
            pageUrl += "&userToken=" + token;
        }
        if (isToSearch) {
            pageUrl += "&isToSearch=1";
        }
        webView.loadUrl(pageUrl);
    }

    @Override
    public void onTitleLoaded(String res) {

    }

    @Override
    public boolean shouldOverrideUrl(WebView webView, String newUrl) {
        newUrl = CommonUtils.appendUserParams(newUrl);
        Logger.e("加载网址=>" + newUrl);
        // The checks run in order, so a URL containing both nextPage=1 and Reply.html opens a
        // detail screen, not the reply page.
        if (newUrl.contains("nextPage=1")) {
            //弹出一个新的页面
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("url", newUrl);
            if (newUrl.contains("selectchannel=zhibotai")) {
                bundle.putBoolean("show", false);

                bundle.putString("from", "homePlayDetailUrl");
                intent.setClass(this, PlayLiveDetailActivity.class);
            } else {
                intent.setClass(this, MovieDetailActivity.class);
            }
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } else if (newUrl.contains("Reply.html")) {
            Bundle bundle = new Bundle();
            bundle.putString("url", newUrl);
            bundle.putBoolean("show", false);
            ActivityUtils.startActivityWithBundle(this, NextUrlActivity.class, bundle, false);
        } else if (newUrl.contains("GameDetails.html") || newUrl.contains("ApplicationDetail.html")) {
            Bundle bundle = new Bundle();
            bundle.putString("url", newUrl);
            bundle.putBoolean("show", false);
            ActivityUtils.startActivityWithBundle(this, NextUrlActivity.class, bundle, false);
        } else {
            // Returning false lets the WebView load the URL itself. The history records the URL
            // with user params appended.
            addPageToHistory(newUrl);
            return false;
        }
        return true;
    }

    @Override
    public boolean allowClick(int keyCode) {
        // Key code 53 closes the screen and 100 shows the popup. The method returns false for
        // every key.
        switch (keyCode) {
            case 53:
                finish();
                break;
            case 100:
                showPopup(titleView);
                break;
        }
        return false;
    }

    @Override
    public Object dispatch(String method, String param) {
        if ("askedToChange".equals(method)) {
            // WebView calls must run on its UI thread, while bridge calls arrive on another
            // thread, so the script call is posted.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("changeSearch", "changeSearch: " + searchText);
                    webView.loadUrl("javascript: changeSearch(" + "'" + escapeJs(searchText) + "'" + ")");
                }
            });
        } else if ("commonBreak".equals(method)) {//返回
            finish();
        } else if ("hasNetwork".equals(method)) {
            // The page gets the string "true" or "false", not a boolean. The toast is posted
            // because this runs on the bridge thread.
            if (NetworkUtils.isNetworkConnected(this)) {
                return "true";
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showShortToast(SearchActivity.this,"网络未连接,请先连接网络");
                    }
                });
                return "false";
            }
        } else if ("speechStrat".equals(method)) {
            // This is a debounce: the first call runs and schedules the reset 1000 ms later, and
            // calls before the reset do nothing.
            if (speechReady) {
                speechReady = false;
                speechHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        speechReady = true;
                    }
                }, 1000);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only one permission is requested per call, audio first. With neither
                        // granted, one call asks for audio, and a later call asks for storage.
                        // Recognition starts only once both are granted.
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(SearchActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= 23) {
                                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                                        1);
                                Toast.makeText(SearchActivity.this, "请打开录音权限", Toast.LENGTH_SHORT).show();
                            }
                        } else if (android.support.v4.content.ContextCompat.checkSelfPermission(SearchActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (Build.VERSION.SDK_INT >= 23) {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        1);
                            }
                            Toast.makeText(SearchActivity.this, "请打开sd卡读写权限", Toast.LENGTH_SHORT).show();
                        } else {
                            startSpeechRecognition();
                        }
                    }
                });


            }

        }
        return null;
    }

    private void startSpeechRecognition() {
        // init must come before startSession. The listener then pushes recognised or chosen text
        // into the page.
        SpeechManager.getInstance(SearchActivity.this).init(SearchActivity.this, 1);
        SpeechManager.getInstance(SearchActivity.this).startSession(SearchActivity.this, new SpeechManager.ResultListener() {
            @Override
            public void onTextRecognized(String result) {
                // Empty recognition results are dropped. onSearchSelected forwards its text
                // without that check.
                if (!TextUtils.isEmpty(result)) {
                    webView.loadUrl("javascript: speechBack(" + "'" + escapeJs(result) + "')");
                }
            }

            @Override
            public void onSearchSelected(String text) {
                webView.loadUrl("javascript: speechBack(" + "'" + escapeJs(text) + "')");
            }
        });
    }

    private Handler speechHandler = new Handler();

    @Override
    public void onWebProgress(WebView view, int newProgress) {
        // This runs on every load that reaches 100 percent, so a reload sends the search text
        // again.
        if (newProgress == 100 && speechSearch ) {
            if (!TextUtils.isEmpty(searchText)) {
                Log.i("SpeechManager", "res:" + searchText);
                webView.loadUrl("javascript: speechBack('" + escapeJs(searchText) + "')");
            }
        }
    }

    @Override
    public void onSuccess(int requestId, String content) {
        // The loading indicator is hidden on success and on failure alike. Only requests with
        // CONST_ID_1 are handled further.
        showLoadingDelayed(false);
        if (requestId == ApiUrls.CONST_ID_1) {
            PlayListPacket packet = new PlayListPacket();
            packet.applyPlayListJson(content);
        }
    }

    @Override
    public void onFailure(int requestId, c_2 error, int statusCode) {
        showLoadingDelayed(false);
        if (requestId == ApiUrls.CONST_ID_1) {
            ToastHelper.showShortToast(this, "请求服务器数据失败");
        }
    }

    protected void showPopup(View anchorView) {
        if (popupHelper != null) {
            if (anchorView != null) {
                // The popup is shown at offset 0,0 and is told whether Wi-Fi is active at the
                // moment it opens.
                popupHelper.showPopup(anchorView, 0, 0, NetworkUtils.isWiFiActive(this));
            } else {
                // With a null anchor, the popup anchors on the view found in readArguments
                // instead.
                popupHelper.showPopup(popNextUrlView, 0, 0, NetworkUtils.isWiFiActive(this));
            }
        }
    }

    // Escapes text for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String text) {
        if (text == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added by later replacements are not
        // doubled again. Example: it's becomes it\'s.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
