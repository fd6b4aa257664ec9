/*
 * Shows the home page in a WebView and turns the page's link clicks into launches of detail or
 * list activities, picking each target from substrings of the URL. The page calls back through a
 * JitvAppClass bridge. Its dispatch calls either record the selected tab (name, MID, BID, dataid)
 * or ask for a remind state. Results from child activities, and calls to changeHomeTab, send tab
 * data back to the page through its returnSign JavaScript function. Once the index page finishes
 * loading, the device id is sent to the page if phone-state permission is granted. A two-page
 * "playing" ViewPager is inflated on start when AppConfig asks for it, and it hides itself when
 * swiped to its first page.
 */
package com.braderio.m9ikandian.component.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;

import com.b.a.d.c_2;
import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.util.ActivityUtils;
import com.braderio.m9ikandian.common.util.AppPrefs;
import com.braderio.m9ikandian.common.util.CommonUtils;
import com.braderio.m9ikandian.common.util.Logger;
import com.braderio.m9ikandian.component.View.titlebar.HomeTitleBar;
import com.braderio.m9ikandian.component.activity.MainActivity;
import com.braderio.m9ikandian.component.activity.MovieDetailActivity;
import com.braderio.m9ikandian.component.activity.NextUrlActivity;
import com.braderio.m9ikandian.component.activity.PlayLiveDetailActivity;
import com.braderio.m9ikandian.component.base.WebWithDevFragment;
import com.braderio.m9ikandian.common.base.GsonUtil;
import com.braderio.m9ikandian.entity.HomeTabModel;
import com.braderio.m9ikandian.entity.PhoneInfo;
import com.braderio.m9ikandian.network.callback.HttpCallback2;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.js.JitvAppClass;
import com.braderio.m9ikandian.uikit.webview.ProgressWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点播首页界面
 */
public class FragmentHome extends WebWithDevFragment implements HttpCallback2, JitvAppClass.JavascriptListener {

    private final String LOG_TAG = "FragmentHome";

    /**
     * Set in initViews and used as the Context for every launched intent and for runOnUiThread, so
     * it is null until initViews has run.
     */
    private MainActivity mainActivity;

    /**
     * The tab the page last reported through dispatch; mName stays null until the first getHomeTab
     * or getRedianTab call, and request code 2 replays all four values to the page.
     */
    private String mName;
    private String mid;
    private String bid;
    private String dataid;

    // 正在播放列表
    private ViewPager playingPager;
    /**
     * Created together with the pager on its first show and reused each time the pager is shown
     * again.
     */
    private FragmentPagerAdapter playingAdapter;

    /**
     * Last argument of returnSign: flagOn after returning from a child activity, flagOff when
     * changeHomeTab switches to a different tab.
     */
    private final String flagOn = "1";
    private final String flagOff = "0";


    public ProgressWebView getWebView() {
        return webView;
    }

    public FragmentHome() {
        super();
    }


    /**
     * Adds 0.5 before truncating so the pixel count rounds to nearest, e.g. 3dp at density 1.5
     * gives 4.5 + 0.5 = 5.0, so 5; 10dp gives 15.5, so 15.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) ((dp * scale) + 0.5f);
    }

    /**
     * Returning false lets the WebView load the link itself, which happens only for the index2
     * page; every other URL returns true and opens an activity instead. Tests run in order, so a
     * URL with both nextPage=1 and Columns goes to a detail screen.
     */
    @Override
    public boolean onOverrideUrl(WebView webView, String url) {
        Log.i(LOG_TAG, "Home onOverrideUrl url: " + url);
        // The rewritten URL is the one checked and the one put in the bundle for the launched
        // activity.
        url = CommonUtils.appendUserParams(url);

        if (url.contains("https://www.tvapp.example/ui/index2.html")) {
            return false;
        }

        Bundle mbundle = new Bundle();
        mbundle.putString("url", url);

        // Request code 14 is not one of the codes onActivityResult handles, so results from these
        // screens are ignored.
        if (url.contains("nextPage=1")) {
            Intent intent = new Intent();
            // Live-channel links go to PlayLiveDetailActivity with show=false; any other nextPage
            // link opens MovieDetailActivity with only the url and from extras.
            if (url.contains("selectchannel=zhibotai")) {
                mbundle.putBoolean("show",false);
                mbundle.putString("from", "homePlayDetailUrl");
                intent.setClass(mainActivity,PlayLiveDetailActivity.class);

            } else {
                intent.setClass(mainActivity, MovieDetailActivity.class);

            }

            intent.putExtras(mbundle);
            startActivityForResult(intent, 14);
        } else {
            // Set for all remaining branches, though the newVideoDetails branch passes only a url
            // extra and not this bundle.
            mbundle.putBoolean("show", true);
            mbundle.putString("from", "homePlayDetailUrl");
            // Request code 1 lets onActivityResult read the chosen column from the result, while
            // allchannel1 uses code 2, which replays the stored tab instead.
            if (url.contains("Columns")) {

                Intent intent = new Intent();
                intent.setClass(mainActivity, NextUrlActivity.class);
                intent.putExtras(mbundle);
                startActivityForResult(intent, 1);
                // Called right after starting the activity so its entry uses the slide-left
                // animation.
                mainActivity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

            } else if (url.contains("allchannel1.html")) {
                Log.e(LOG_TAG, "allchannel1.html");
                Intent intent = new Intent();
                intent.setClass(mainActivity, NextUrlActivity.class);
                intent.putExtras(mbundle);
                startActivityForResult(intent, 2);
                mainActivity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

            } else if (url.contains("newVideoDetails.html")) {
                Intent intent = new Intent(mainActivity, MovieDetailActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            } else {

                // Any other URL opens NextUrlActivity without waiting for a result.
                ActivityUtils.startActivityWithBundle(mainActivity, NextUrlActivity.class, mbundle, false);

            }
        }

        return true;

    }

    @Override
    protected void onWebViewReady(ProgressWebView webView) {
        // This fragment is both the constructor listener and the JavaScript listener, so page
        // calls reach dispatch.
        JitvAppClass jac = new JitvAppClass(mainActivity, this);
        jac.setLiteHttp(liteHttp);
        jac.setJavascriptListener(this);
        webView.addJavascriptInterface(jac, "JitvAppClass");
        // The appended URL is written back to the static field because onWebProgressCompleted
        // identifies this page with url.contains(ApiUrls.INDEX2_PAGE_URL).
        ApiUrls.INDEX2_PAGE_URL = CommonUtils.appendUserParams(ApiUrls.INDEX2_PAGE_URL);

        webView.loadUrl(ApiUrls.INDEX2_PAGE_URL);

    }

    @Override
    protected void onNetworkRestored() {

    }

    @Override
    public void onStart() {
        // 播放列表为空,不显示
        if (!"".equals(AppConfig.playingList)) {
            showPlayingPager();
        }
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();

    }

    @Override
    protected void reloadPage() {

    }

    /**
     * For code 1, only result code 2 is handled: its colums_data JSON becomes a HomeTabModel and
     * is sent with flagOn. Code 2 resends the tab stored by dispatch, and fields still null arrive
     * in the page as the text 'null' through jsString.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1) {
            if (resultCode == 2) {
                HomeTabModel homeTabModel = GsonUtil.fromJson(data.getStringExtra("colums_data"), HomeTabModel.class);
                String name = homeTabModel.getName();
                String mid = homeTabModel.getMID();
                String bid = homeTabModel.getBID();
                String dataid = homeTabModel.getDataid();

                webView.loadUrl("javascript: returnSign(" + jsString(name) + "," + jsString(mid) + "," + jsString(bid) + "," + jsString(dataid) + ",'" + flagOn + "')");
            }
        } else if (requestCode == 2) {
            webView.loadUrl("javascript: returnSign(" + jsString(mName) + "," + jsString(mid) + "," + jsString(bid) + "," + jsString(dataid) + ",'" + flagOn + "')");

        }
    }

    private static String jsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.append('\'').toString();
    }

    private void sendDeviceId() {
        // The id goes to setLocalHostUserId as a JavaScript object literal, not as a quoted
        // string, with userId left empty.
        String id = "{\"id\":\"" + PhoneInfo.getDeviceId() + "\",\"userId\":\"\"}";
        Log.i(LOG_TAG, "indexUrl 加载 json: " + id);
        webView.loadUrl("javascript:setLocalHostUserId(" + id + ")");
    }

    @Override
    public void onSuccess(int requestId, String result) {

    }

    @Override
    public void onFailure(int requestId, c_2 error, int statusCode) {

    }

    /**
     * Entry point for bridge calls from the page; it always returns null. Tab tags only store
     * fields. getRemindState answers asynchronously through returnState. Unknown tags are ignored,
     * and a JSONException from parsing params is caught and printed.
     */
    @Override
    public Object dispatch(String tag, String params) {
        try {
            if ("getHomeTab".equals(tag) || "getRedianTab".equals(tag)) {
                HomeTabModel homeTabModel = GsonUtil.fromJson(params, HomeTabModel.class);
                mName = homeTabModel.getName();
                mid = homeTabModel.getMID();
                bid = homeTabModel.getBID();
                dataid = homeTabModel.getDataid();
            } else if ("getRemindState".equals(tag)) {
                // 提醒状态
                JSONObject obj = new JSONObject(params);
                final String resourceId = obj.optString("resourceId");
                final String type = obj.optString("type");
                final String part = obj.optString("part");
                final String remindState = AppPrefs.getRemindState(M9iApp.getInstance());

                // JavaScript interface calls arrive off the UI thread, and WebView methods must be
                // called on the UI thread, so the reply is posted there.
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // returnState receives resourceId, type, remind state, 'Android', an empty
                        // string and part, in that order.
                        webView.loadUrl("javascript:returnState(" + jsString(resourceId) + "," + jsString(type) + "," + jsString(remindState) + ",'Android',''," + jsString(part) + ")");
                        Logger.i(LOG_TAG, "devuser: javascript:returnState('" + resourceId + "','" + type + "','" + remindState + "')");
                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void showPlayingPager() {

        // 只有标志为 true 时才显示播放列表, 显示后清除标志
        if (AppConfig.showPlayingList == false) {
            return;
        } else {
            AppConfig.showPlayingList = false;
        }

        // A ViewStub can be inflated only once, so later shows reuse the pager, rebind the adapter
        // and jump back to page 1.
        if (playingPager == null) {
            playingPager = (ViewPager) ((ViewStub) findView(R.id.sb_playing)).inflate();
            playingPager.setVisibility(View.VISIBLE);

            playingAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
                @Override
                public int getCount() {
                    // Page 1 is shown first and page 0 is the page whose arrival hides the pager,
                    // so the count must stay at least 2.
                    return 2;
                }

                @Override
                public Fragment getItem(int position) {
                    return PlayingFragment.newInstance(position);
                }
            };

            playingPager.setAdapter(playingAdapter);
            playingPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int pos, float v, int offset) {
                    // Position 0 with a zero pixel offset means page 0 has fully settled on
                    // screen, so the pager is dismissed.
                    if (pos == 0 && offset == 0) {
                        hidePlayingPager();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageSelected(int position) {
                }
            });

            // Starting on page 1 leaves page 0 to the left, so swiping back dismisses the pager.
            playingPager.setCurrentItem(1);

        } else {
            // Views are cleared before the adapter is set again, so the pages are rebuilt for this
            // show.
            playingPager.removeAllViews();
            playingPager.setVisibility(View.VISIBLE);
            playingPager.setAdapter(playingAdapter);
            playingPager.setCurrentItem(1);
        }

    }

    protected void hidePlayingPager() {
        if (playingPager != null) {
            // Emptying the list keeps onStart from reopening the pager until other code fills it
            // again; nothing happens if the pager was never inflated.
            AppConfig.playingList = "";
            playingPager.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_web;
    }

    @Override
    protected void onPopupReady() {
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected View createTitleBarView() {

        return new HomeTitleBar.Builder(mainActivity).build();
    }

    @Override
    protected ProgressWebView createWebView() {
        return (ProgressWebView) findView(R.id.web);
    }

    @Override
    protected void initViews() {

        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException here.
        mainActivity = (MainActivity) getActivity();

    }

    @Override
    protected void onWebProgressChanged(WebView webView, int newProgress) {
    }

    @Override
    protected void onWebProgressCompleted(WebView webView, int newProgress) {
        String url = webView.getUrl();

        // getUrl can return null before any page has loaded, so the check is skipped then.
        if (url != null) {

            // The device id is sent only after the page whose URL contains ApiUrls.INDEX2_PAGE_URL finishes
            // loading. The check for READ_PHONE_STATE must also return 0, the value of
            // PackageManager.PERMISSION_GRANTED.
            if (url.contains(ApiUrls.INDEX2_PAGE_URL)) {

                if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_PHONE_STATE) == 0) {
                    // 有这个权限
                    sendDeviceId();
                }

            }
        }
    }


    /**
     * Takes tab JSON and reuses the parameter for the tab name. Nothing is sent before dispatch
     * has stored a tab, nor when the names match. Example: stored "A" and incoming "B" sends B's
     * fields with flagOff; incoming "A" sends nothing. mName itself is not updated here.
     */
    public void changeHomeTab(String name) {
        HomeTabModel homeTabModel = GsonUtil.fromJson(name, HomeTabModel.class);

        name = homeTabModel.getName();


        if (mName == null) {
            Logger.e(LOG_TAG, "changeHomeTab mName is null");

            return;
        }

        if (!mName.equals(name)) {

            String mid = homeTabModel.getMID();
            String bid = homeTabModel.getBID();
            String dataid = homeTabModel.getDataid();

            webView.loadUrl("javascript: returnSign(" + jsString(name) + "," + jsString(mid) + "," + jsString(bid) + "," + jsString(dataid) + ",'" + flagOff + "')");

        }


    }
}
