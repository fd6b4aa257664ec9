/*
 * Shows one home-screen tab as a web page in a WebView and feeds it data from the app side. The
 * tab's HomeTabInfo arrives in the fragment arguments and sets the page URL and whether the tab is
 * the local-channel tab. For other tabs, the recommendation JSON is fetched with conditional
 * headers and stored in the database. It is kept in cachedContent and, each time the page reaches
 * full progress, passed to the page's loadData script. Link clicks inside the page are routed to
 * native activities by URL substrings, and script messages come back through dispatch. Visibility
 * changes drive the search-hint request, the page-record upload and the parent's current tab.
 */
package com.braderio.m9ikandian.component.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.JsonSyntaxException;
import com.b.a.d.c_2;
import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.search.HeaderManager;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.common.util.ActivityUtils;
import com.braderio.m9ikandian.common.util.AppPrefs;
import com.braderio.m9ikandian.common.util.CommonUtils;
import com.braderio.m9ikandian.common.util.RequestHelper;
import com.braderio.m9ikandian.component.listener.tab.TabListener;
import com.braderio.m9ikandian.component.activity.ComWebActivity;
import com.braderio.m9ikandian.component.activity.LookBackActivity;
import com.braderio.m9ikandian.component.activity.MovieDetailActivity;
import com.braderio.m9ikandian.component.activity.NextUrlActivity;
import com.braderio.m9ikandian.component.activity.PlayLiveDetailActivity;
import com.braderio.m9ikandian.component.base.BaseWebFragment;
import com.braderio.m9ikandian.database.AppDBManager;
import com.braderio.m9ikandian.common.base.GsonUtil;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.entity.HomeContentDBInfo;
import com.braderio.m9ikandian.entity.HomeTabInfo;
import com.braderio.m9ikandian.entity.HomeTabModel;
import com.braderio.m9ikandian.entity.PhoneInfo;
import com.braderio.m9ikandian.entity.TabHintInfo;
import com.braderio.m9ikandian.entity.TabHintModel;
import com.braderio.m9ikandian.entity.httpparam.HomeConParam;
import com.braderio.m9ikandian.entity.httpparam.HomeTabHintParam;
import com.braderio.m9ikandian.network.callback.HttpCallback;
import com.braderio.m9ikandian.network.callback.HttpCallback2;
import com.braderio.m9ikandian.network.js.JitvAppClass;
import com.braderio.m9ikandian.uikit.webview.ProgressWebView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeTabFragment extends BaseWebFragment implements HttpCallback, HttpCallback2, JitvAppClass.JavascriptListener {

    /**
     * Bundle key under which newInstance stores the tab and initArguments reads it back.
     */
    private static final String TAB_INFO_KEY = "extra_tab_info";
    /**
     * Request code used when a page link opens the all-channel list; page links that go to the
     * movie or live detail screen use REQUEST_CODE_MOVIE_DETAIL.
     */
    public static final int REQUEST_CODE_ALL_CHANNEL = 121;
    public static final int REQUEST_CODE_MOVIE_DETAIL = 14;

    private final String LOG_TAG = "HomeTabFragment";


    /**
     * Arguments passed to the page script tvSliderToggle: onValue on resume, offValue on pause.
     */
    private final String onValue = "1";
    private final String offValue = "0";


    /**
     * True only for the tab whose name equals the fixed local-channel name. That tab skips the
     * recommendation request and never gets cached JSON pushed into its page.
     */
    private boolean localChannel;
    /**
     * pageHome and tabHome both hold the parent home cast to ReFragmentHome, set in loadData and
     * initArguments respectively.
     */
    private ReFragmentHome pageHome;
    private ReFragmentHome tabHome;
    /**
     * Mirrors getUserVisibleHint(); it gates the page-record upload, the hint request and the hint
     * refresh.
     */
    private boolean visibleToUser;
    /**
     * Set after the first successful hint response, so loadDefaultSearch stops sending the
     * request.
     */
    private boolean hintLoaded;
    private List<TabHintInfo> hintList = new ArrayList<>();
    private Handler mHandler = new Handler();
    private String mBaseUrl;
    private boolean pageReady;
    private HomeTabInfo tabInfo;
    private String mName;
    private String mid;
    private String bid;
    private String dataId;
    /**
     * Default used for the hint request until initArguments replaces it with the tab's own
     * resource id.
     */
    private String resourceId = "-111";
    private TabListener listener;
    private boolean viewCreated;
    /**
     * Last known recommendation JSON for this tab. It is read from the database in loadRecommend
     * and replaced on each 200 response, and onWebProgressChanged injects it into the page.
     */
    private HomeContentDBInfo cachedContent;
    private long lastUpdateTime;
    private boolean cacheEnabled = true;

    /**
     * Puts the tab in the argument bundle rather than a field, so the fragment can read it back
     * from getArguments() in initArguments.
     */
    public static HomeTabFragment newInstance(HomeTabInfo tab) {
        Bundle args = new Bundle();
        args.putSerializable(TAB_INFO_KEY, tab);
        HomeTabFragment fragment = new HomeTabFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onResume() {
        // Tells the page to turn its slider on whenever the fragment resumes; onPause sends the
        // matching off value.
        webView.loadUrl("javascript: tvSliderToggle(" + onValue + ")");
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.loadUrl("javascript: tvSliderToggle(" + offValue + ")");
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_home_tab;
    }

    @Override
    protected void initArguments(Bundle savedInstanceState) {
        Log.d("HomeTabTest", "initGetIntent: ");
        // Builds mBaseUrl as the tab URL with user parameters plus the channel fields, e.g.
        // channel type 2 and number 5 append "&channelType=2&channelNumber=5".
        tabInfo = (HomeTabInfo) getArguments().getSerializable(TAB_INFO_KEY);
        if (tabInfo != null) {
            mBaseUrl = CommonUtils.appendUserParams(tabInfo.getUrl()) + "&channelType=" + PhoneInfo.mChannelType + "&channelNumber=" + PhoneInfo.mChannelNum;
            resourceId = tabInfo.getResourceId();
            tabHome = (ReFragmentHome) getParentHome();
            // Covers the case where the tab became visible before its arguments were read, so the
            // parent still learns which tab is current.
            if (visibleToUser && tabInfo != null) {
                ((ReFragmentHome) getParentHome()).setCurrentTab(tabInfo);
            }
            if (tabInfo.getName().equals("电视台")) {
                localChannel = true;
                // For the local-channel tab with no network, retry on error is switched off.
                if (!NetworkUtils.isNetworkConnected(getHostContext()))
                    setRetryOnError(false);
            } else {
                localChannel = false;
                loadRecommend(tabInfo.getId());
            }
        }
    }


    private void loadRecommend(String indexId) {

        // Reads the stored content before the request is sent. That way onWebViewReady and
        // onWebProgressChanged can already use it while the network response is pending.
        cachedContent = AppDBManager.getInstance(getHostContext()).getHomeContentByIndexId(indexId);
        String url = "https://www.tvhome.example/jitvui/action/tv/selectNewRecommendByPoltId.action";
        LinkedHashMap<String, String> headerMap = HeaderManager.getInstance(getHostContext()).getHomeContentHeaders(indexId);
        // The URL's hashCode is the request id; onSuccess and onFailure compare against the same
        // string's hashCode to tell this response from the others. The headers come from
        // HeaderManager for this index id, which is where the saved Last-Modified value is kept.
        RequestHelper.getWithHeaders(M9iApp.getInstance().getLiteHttp(), url, new HomeConParam(indexId, 0, 5), url.hashCode(), headerMap, this);
    }

    /**
     * Loads the tab's page again: from the cache when useCache, else from the network.
     */
    public void refresh(boolean useCache) {
        if (webView != null) {
            // LOAD_CACHE_ELSE_NETWORK serves cached resources even when expired, while
            // LOAD_DEFAULT follows normal HTTP cache rules.
            webView.getSettings().setCacheMode(useCache ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_DEFAULT);
            webView.loadUrl(mBaseUrl);
        }
    }

    /**
     * Reloads the base URL, preferring the WebView cache; callers that need a network-first reload
     * should use refresh(false).
     */
    public void loadHomeUrl() {
        if (webView != null) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.loadUrl(mBaseUrl);
        }
    }

    private void checkTabCache(String indexId) {
        // Acts only when offline and the tab id is non-empty. A stored record with an index id
        // disables the error page so the cached content can show; no record, or one without an
        // index id, shows the no-network view.
        if (!TextUtils.isEmpty(indexId) && !NetworkUtils.isNetworkConnected(hostActivity)) {
            HomeContentDBInfo contentInfo = AppDBManager.getInstance(getHostContext()).getHomeContentByIndexId(indexId);
            if (contentInfo != null) {
                if (!TextUtils.isEmpty(contentInfo.getIndexId())) {
                    setErrorPageEnabled(false);
                } else {
                    showNoNetView();
                }
            } else {
                showNoNetView();
            }
        }
    }

    @Override
    protected void initViews() {
        setNoNetViewEnabled(false);

    }


    @Override
    protected ProgressWebView createWebView() {
        return (ProgressWebView) findViewById(R.id.web_home_tab_fr);
    }

    @Override
    protected void loadData() {
        // viewCreated and pageReady are set here so the hint request and page-record upload, which
        // check these flags, can now proceed.
        viewCreated = true;
        pageHome = (ReFragmentHome) getParentHome();
        loadDefaultSearch();
        pageReady = true;
        sendRecordingPage();
        // Offline handling differs by tab type: the local-channel tab shows the no-network view
        // directly, while other tabs first check for stored content.
        if (tabInfo.getName().equals("电视台")) {
            if (!NetworkUtils.isNetworkConnected(getHostContext()))
                showNoNetView();
        } else {
            checkTabCache(tabInfo.getId());
        }

    }

    @Override
    protected View createTitleBarView() {
        return null;
    }

    @Override
    protected void onWebProgressChanged(WebView view, int newProgress) {
        // At full progress the cached JSON text is inlined as the argument of the page's loadData
        // script, so the page renders stored content without its own request.
        if (newProgress == 100) {
            if (webView != null && cachedContent != null && !TextUtils.isEmpty(cachedContent.getHomeContentData())) {
                String callJsParam = cachedContent.getHomeContentData();
                Log.i("db_cache", "JS调用:" + callJsParam);
                if (!localChannel && cacheEnabled)
                    webView.loadUrl("javascript: loadData(" + callJsParam + ")");
            }
        }
    }

    @Override
    protected void onWebProgressCompleted(WebView view, int newProgress) {
        if (listener != null) {
            listener.onPageLoaded();
        }
        // Notifies the listener first, then passes the current device's box id to the page's
        // getUrlParam script.
        view.loadUrl("javascript: getUrlParam(" + SearchDeviceManagerAll.currentDevice.getBoxId() + ")");
    }

    @Override
    protected boolean onOverrideUrl(WebView view, String url) {
        Log.i(LOG_TAG, "Home onOverrideUrl url: " + url);
        url = CommonUtils.appendUserParams(url);
        // Home index pages stay inside this WebView (returning false lets it load them). Every
        // other URL is opened natively and consumed by returning true.
        if (url.contains("https://www.tvhome.example/jitvui/index2.html")) {
            return false;
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            // With nextPage=1 the URL goes to a detail screen for result, e.g. a URL also
            // containing selectchannel=zhibotai opens PlayLiveDetailActivity with show=false, and
            // any other one opens MovieDetailActivity.
            if (url.contains("nextPage=1")) {
                Intent intent = new Intent();
                if (url.contains("selectchannel=zhibotai")) {
                    bundle.putBoolean("show", false);
                    bundle.putString("from", "homePlayDetailUrl");
                    intent.setClass(hostActivity, PlayLiveDetailActivity.class);
                } else {
                    intent.setClass(hostActivity, MovieDetailActivity.class);
                }
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_MOVIE_DETAIL);

            } else {
                bundle.putBoolean("show", true);
                bundle.putString("from", "homePlayDetailUrl");
                // Substring checks run in order, so a URL containing both "Columns" and
                // "allchannel1.html" takes the first branch with request code 1.
                if (url.contains("Columns")) {
                    Intent intent = new Intent();
                    intent.setClass(hostActivity, NextUrlActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                    hostActivity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                } else if (url.contains("allchannel1.html")) {
                    Log.e(LOG_TAG, "allchannel1.html");
                    Intent intent = new Intent();
                    intent.setClass(hostActivity, NextUrlActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CODE_ALL_CHANNEL);
                    hostActivity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

                } else if (url.contains("newVideoDetails.html")) {
                    Intent intent = new Intent(hostActivity, MovieDetailActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                } else if (url.contains("review/review.html")) {
                    Intent intent = new Intent(hostActivity, LookBackActivity.class);
                    intent.putExtra("extra_url", url);
                    startActivity(intent);
                } else if (url.contains("program/program")) {
                    Intent intent = new Intent(hostActivity, ComWebActivity.class);
                    intent.putExtra("extra_url", url);
                    intent.putExtra("extra_show_title", false);
                    startActivity(intent);
                } else if (url.contains("undercarriage")) {
                    Intent intent = new Intent(hostActivity, ComWebActivity.class);
                    intent.putExtra("extra_show_title", true);
                    intent.putExtra("extra_title_name", "资源已下架");
                    intent.putExtra("extra_url", url);
                    startActivity(intent);
                } else {
                    // Fallback for any other URL: opens NextUrlActivity with the same bundle, url
                    // plus show=true and from=homePlayDetailUrl.
                    ActivityUtils.startActivityWithBundle(hostActivity, NextUrlActivity.class, bundle, false);

                }
            }
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    @SuppressLint("AddJavascriptInterface")
    protected void onWebViewReady(ProgressWebView view) {
        // Registers the script bridge under the name JitvAppClass, with this fragment as listener,
        // so page calls reach dispatch.
        JitvAppClass jitvAppClass = new JitvAppClass(hostActivity, this);
        jitvAppClass.setLiteHttp(liteHttp);
        jitvAppClass.setJavascriptListener(this);
        webView.addJavascriptInterface(jitvAppClass, "JitvAppClass");
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // getDir with mode 0 creates or opens a private app directory named "database" for WebView
        // storage.
        settings.setDatabasePath(getHostContext().getDir("database", 0).getPath());
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // The local-channel tab loads at once. Other tabs load here only if stored content exists;
        // otherwise the page waits for the recommendation response, whose success handlers load
        // mBaseUrl.
        if (localChannel) {
            webView.loadUrl(mBaseUrl);
        } else {
            if (cachedContent != null && !TextUtils.isEmpty(cachedContent.getHomeContentData())) {
                webView.loadUrl(mBaseUrl);
            }
        }
    }

    @Override
    protected void onNetworkRestored() {
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.loadUrl(mBaseUrl);
    }

    @Override
    public Object dispatch(String method, final String param) {
        if ("onTouchBanner".equals(method)) {
            if ("0".equals(param))
                ((ReFragmentHome) getParentHome()).setTabIntercept(true);
            else
                ((ReFragmentHome) getParentHome()).setTabIntercept(false);
        } else if ("getHomeTab".equals(method) || "getRedianTab".equals(method)) {
            HomeTabModel homeTab = GsonUtil.fromJson(param, HomeTabModel.class);
            mName = homeTab.getName();
            mid = homeTab.getMID();
            bid = homeTab.getBID();
            dataId = homeTab.getDataid();
        } else if ("getRemindState".equals(method)) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(param);
                final String resourceId = obj.optString("resourceId");
                final String type = obj.optString("type");
                final String part = obj.optString("part");
                final String state = AppPrefs.getRemindState(M9iApp.getInstance());
                // The reply goes through runOnUiThread before touching the WebView, which must be
                // called on the UI thread. The stored remind state is sent back with the request's
                // resource id, type and part.
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:returnState(" + jsString(resourceId) + "," + jsString(type) + "," + jsString(state) + ",'Android',''," + jsString(part) + ")");
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if ("gotoTab".equals(method)) {
            // A null tab name is ignored; otherwise the parent opens the tab on the handler's
            // thread.
            if (param == null)
                return null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    HomeTabFragment.this.pageHome.openTab(param);
                }
            });

        }
        // Parses name and url from the JSON param and asks the parent to show them as the last
        // played item; a parent of null or bad JSON skips it.
        if ("recordTips".equals(method)) {
            final ReFragmentHome home = (ReFragmentHome) getParentHome();
            if (home != null) {
                try {
                    JSONObject obj = new JSONObject(param);
                    final String title = obj.optString("name");
                    final String url = obj.optString("url");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            home.showLastPlay(title, url);
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    private static String jsString(String value) {
        return JSONObject.quote(value == null ? "" : value).replace("%", "\\u0025");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = getUserVisibleHint();
        Log.d("HomeTabTest", "setUserVisibleHint: " + visibleToUser);
        // When the tab becomes visible it is marked as the parent's current tab and tab
        // interception is cleared. The three calls after this block each check visibility
        // themselves.
        if (visibleToUser && getParentHome() != null) {
            if (tabInfo != null)
                ((ReFragmentHome) getParentHome()).setCurrentTab(tabInfo);
            ((ReFragmentHome) getParentHome()).setTabIntercept(false);
        }
        sendRecordingPage();
        loadDefaultSearch();
        refreshHintView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void sendRecordingPage() {
        // Needs both visibility and pageReady, so it runs once the later of
        // setUserVisibleHint(true) and loadData has happened. It can send again on each later
        // visible hint. For tab id 7 the recorded pageId is "index2.html?id=7".
        if (visibleToUser && pageReady && tabInfo != null) {
            Log.d("HomeTabTest", "pageId: " + "index2.html?" + tabInfo.getId());
            RequestHelper.uploadFiles(liteHttp, "https://www.tvhome.example/jitvui/action/insertRecordingByPage.action", new String[]{"deviceId", "pageId", "userToken"},
                    new String[]{PhoneInfo.getDeviceId(), "index2.html?id=" + tabInfo.getId(), AppPrefs.getToken(hostActivity)},
                    "https://www.tvhome.example/jitvui/action/insertRecordingByPage.action".hashCode(), this);
        }
    }

    private void refreshHintView() {
        // Pushes the current hints, the empty list until a hint response arrives, to the parent's
        // search box.
        if (visibleToUser && hintList != null && getParentHome() != null) {
            ((ReFragmentHome) getParentHome()).setSearchHints(hintList);
        }
    }

    private void loadDefaultSearch() {
        // Needs the view created and the tab visible, and stops once a response has succeeded; a
        // failed or pending request leaves hintLoaded false so a later call sends again.
        if (!hintLoaded && visibleToUser && viewCreated) {
            RequestHelper.getWithParams(liteHttp, "https://www.tvhome.example/jitvui/action/selectLMDefaultSearch.action", new HomeTabHintParam(resourceId), "https://www.tvhome.example/jitvui/action/selectLMDefaultSearch.action".hashCode(), this);
        }
    }


    @Override
    protected void reloadPage() {
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.loadUrl(mBaseUrl);
    }

    public void scrollToTop(boolean reloadPage) {
        // Optionally runs the page's pageinit script, then animates scrollY to 0 over 200 ms, e.g.
        // from 1200 down to 0.
        if (webView != null) {
            if (reloadPage)
                webView.loadUrl("javascript: pageinit()");
            ObjectAnimator.ofInt(webView, "scrollY", webView.getScrollY(), 0).setDuration(200).start();
        }

    }

    @Override
    public void onSuccess(int requestId, String result) {
        // Hint response: the flag is set before parsing, so even a response that Gson cannot parse
        // stops further hint requests.
        if (requestId == "https://www.tvhome.example/jitvui/action/selectLMDefaultSearch.action".hashCode()) {
            hintLoaded = true;
            try {
                TabHintModel hintModel = GsonUtil.fromJson(result, TabHintModel.class);
                hintList = hintModel.getResult();
                refreshHintView();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        } else if (requestId == "https://www.tvhome.example/jitvui/action/tv/selectNewRecommendByPoltId.action".hashCode()
                && !TextUtils.isEmpty(result) && !TextUtils.isEmpty(tabInfo.getId())) {
            Log.i("db_cache", "Content-original");
            AppDBManager.getInstance(getHostContext()).saveHomeContent(new HomeContentDBInfo(tabInfo.getId(), result));
            if (webView != null) {
                if (cachedContent != null) {
                    cachedContent.setHomeContentData(result);
                } else {
                    cachedContent = new HomeContentDBInfo(tabInfo.getId(), result);
                }
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                webView.loadUrl(mBaseUrl);
            }
        }
    }

    @Override
    public void onFailure(int requestId, c_2 error, int statusCode) {

    }

    @Override
    public void onSuccess(int i, String string, com.b.a.c.f[] httpHeaders, com.b.a.c.d httpStatus) {
        // Success with headers for the recommendation request. It stores Last-Modified per tab id
        // and then acts on the status code.
        if (i == "https://www.tvhome.example/jitvui/action/tv/selectNewRecommendByPoltId.action".hashCode()) {

            // Remember Last-Modified so the next request can be conditional
            if (httpHeaders != null && httpHeaders.length > 0) {
                for (int j = 0; j < httpHeaders.length; j++) {
                    if (!TextUtils.isEmpty(httpHeaders[j].getName()))
                        if (httpHeaders[j].getName().equals("Last-Modified"))
                            HeaderManager.getInstance(getHostContext()).saveHomeContentDate(tabInfo.getId(), httpHeaders[j].getValue());
                }
            }

            if (httpStatus != null)
                if (httpStatus.getCode() == 200) {
                    Log.i("db_cache", "Content:200");
                    // 200: the body is stored and kept in cachedContent, then the page reloads so
                    // the new JSON is injected at full progress.
                    if (!TextUtils.isEmpty(tabInfo.getId())) {
                        AppDBManager.getInstance(getHostContext()).saveHomeContent(new HomeContentDBInfo(tabInfo.getId(), string));
                        if (webView != null) {
                            if (cachedContent != null) {
                                cachedContent.setHomeContentData(string);
                            } else {
                                cachedContent = new HomeContentDBInfo(tabInfo.getId(), string);
                            }
                            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                            webView.loadUrl(mBaseUrl);
                        }
                    }
                } else if (httpStatus.getCode() == 304) {
                    Log.i("db_cache", "Content:304");
                    // 304 means the server kept its copy. If no stored JSON exists, the request is
                    // sent again via getWithParams without the stored headers, so a full body can
                    // come back.
                    if (cachedContent != null) {
                        if (TextUtils.isEmpty(cachedContent.getHomeContentData()))
                            RequestHelper.getWithParams(M9iApp.getInstance().getLiteHttp(), "https://www.tvhome.example/jitvui/action/tv/selectNewRecommendByPoltId.action", new HomeConParam(tabInfo.getId(), 0, 5)
                                    , "https://www.tvhome.example/jitvui/action/tv/selectNewRecommendByPoltId.action".hashCode(), HomeTabFragment.this);
                    } else {
                        RequestHelper.getWithParams(M9iApp.getInstance().getLiteHttp(), "https://www.tvhome.example/jitvui/action/tv/selectNewRecommendByPoltId.action", new HomeConParam(tabInfo.getId(), 0, 5)
                                , "https://www.tvhome.example/jitvui/action/tv/selectNewRecommendByPoltId.action".hashCode(), HomeTabFragment.this);
                    }

                } else {
                    Log.i("db_cache", "Content:other code:" + httpStatus.getCode());
                    // Any other status follows the same rule as 304: request again only when there
                    // is no stored JSON.
                    if (cachedContent != null) {
                        if (TextUtils.isEmpty(cachedContent.getHomeContentData()))
                            RequestHelper.getWithParams(M9iApp.getInstance().getLiteHttp(), "https://www.tvhome.example/jitvui/action/tv/selectNewRecommendByPoltId.action", new HomeConParam(tabInfo.getId(), 0, 5)
                                    , "https://www.tvhome.example/jitvui/action/tv/selectNewRecommendByPoltId.action".hashCode(), HomeTabFragment.this);
                    } else {
                        RequestHelper.getWithParams(M9iApp.getInstance().getLiteHttp(), "https://www.tvhome.example/jitvui/action/tv/selectNewRecommendByPoltId.action", new HomeConParam(tabInfo.getId(), 0, 5)
                                , "https://www.tvhome.example/jitvui/action/tv/selectNewRecommendByPoltId.action".hashCode(), HomeTabFragment.this);
                    }

                }
        }

    }

    @Override
    public void onFailure(int i, c_2 error, int stateCode, com.b.a.c.f[] httpHeaders, com.b.a.c.d httpStatus) {
        // Failure with headers for the recommendation request: Last-Modified is still saved. A 304
        // reported here gets the same refetch-when-empty rule as on success.
        if (i == "https://www.tvhome.example/jitvui/action/tv/selectNewRecommendByPoltId.action".hashCode()) {
            if (httpHeaders != null && httpHeaders.length > 0) {
                for (int j = 0; j < httpHeaders.length; j++) {
                    if (!TextUtils.isEmpty(httpHeaders[j].getName()))
                        if (httpHeaders[j].getName().equals("Last-Modified"))
                            HeaderManager.getInstance(getHostContext()).saveHomeContentDate(tabInfo.getId(), httpHeaders[j].getValue());
                }
            }

            if (httpStatus != null)
                if (httpStatus.getCode() == 200) {
                    Log.i("db_cache", "F-Content:200");

                } else if (httpStatus.getCode() == 304) {
                    Log.i("db_cache", "F-Content:304");
                    if (cachedContent != null) {
                        if (TextUtils.isEmpty(cachedContent.getHomeContentData()))
                            RequestHelper.getWithParams(M9iApp.getInstance().getLiteHttp(), "https://www.tvhome.example/jitvui/action/tv/selectNewRecommendByPoltId.action", new HomeConParam(tabInfo.getId(), 0, 5)
                                    , "https://www.tvhome.example/jitvui/action/tv/selectNewRecommendByPoltId.action".hashCode(), HomeTabFragment.this);
                    } else {
                        RequestHelper.getWithParams(M9iApp.getInstance().getLiteHttp(), "https://www.tvhome.example/jitvui/action/tv/selectNewRecommendByPoltId.action", new HomeConParam(tabInfo.getId(), 0, 5)
                                , "https://www.tvhome.example/jitvui/action/tv/selectNewRecommendByPoltId.action".hashCode(), HomeTabFragment.this);
                    }

                }
        }
    }
}
