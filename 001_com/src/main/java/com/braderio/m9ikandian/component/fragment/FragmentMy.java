/*
 * Shows the "my" account page in a WebView, loading it when the WebView is ready, when the network
 * returns, on reload and on a logout broadcast. Page links are routed by URL substring to the
 * record, favorite, push, about, settings, login or detail activities. Other code steers the page
 * through the static pendingUrl and needReload fields, which onResume reads. EventNotifier events
 * carry a URL that is loaded only while the fragment is resumed, as are loadLoginRedirect calls.
 * An IntDispatcher value of 1 triggers refreshRecord in the page. Registrations come in pairs: the
 * receiver in onAttach/onDetach, EventNotifier in onCreate/onDestroyView, and IntDispatcher in
 * onCreate/onDestroy.
 */
package com.braderio.m9ikandian.component.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.cantv.remote.assistant.android.R;
import com.test.pay.TestPayActivity;
import com.braderio.m9ikandian.common.listener.IntListener;
import com.braderio.m9ikandian.common.listener.IntDispatcher;
import com.braderio.m9ikandian.common.util.ActivityUtils;
import com.braderio.m9ikandian.common.util.CommonUtils;
import com.braderio.m9ikandian.common.util.Logger;
import com.braderio.m9ikandian.component.activity.AboutActivity;
import com.braderio.m9ikandian.component.activity.CollectDramaActivity;
import com.braderio.m9ikandian.component.activity.ComWebActivity;
import com.braderio.m9ikandian.component.activity.LoginActivity;
import com.braderio.m9ikandian.component.activity.MainActivity;
import com.braderio.m9ikandian.component.activity.MovieDetailActivity;
import com.braderio.m9ikandian.component.activity.NextUrlActivity;
import com.braderio.m9ikandian.component.activity.PlayLiveDetailActivity;
import com.braderio.m9ikandian.component.activity.PlayRecordActivity;
import com.braderio.m9ikandian.component.activity.PushMessageActivity;
import com.braderio.m9ikandian.component.activity.RecruitmentActivity;
import com.braderio.m9ikandian.component.activity.SetActivity;
import com.braderio.m9ikandian.component.base.WebWithDevFragment;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.helper.EventNotifier;
import com.braderio.m9ikandian.helper.EventObserver;
import com.braderio.m9ikandian.network.callback.LoginResponse;
import com.braderio.m9ikandian.network.js.JitvAppClass;
import com.braderio.m9ikandian.uikit.webview.ProgressWebView;

/**
 * 我页面
 */
public class FragmentMy extends WebWithDevFragment implements IntListener, EventObserver ,LoginResponse{

    /**
     * Built in initViews with a null listener and this fragment as its LoginResponse;
     * onWebViewReady adds it to the page, so initViews must run first.
     */
    private JitvAppClass jsClient;
    private MainActivity mainActivity;
    private Context mContext;
    private String mBaseUrl;

    /**
     * Used for both the record and the favorite screens; since these are started from
     * mainActivity, their results go to the activity, not to this fragment.
     */
    public final static int REQUEST_CODE_RECORD = 101;
    public final static int REQUEST_CODE_LOGIN = 11;

    private final String LOG_TAG = "FragmentMy";

    public static boolean needsRefresh = false;

    private TokenClearReceiver logoutReceiver;


    /**
     * The attach context is stored so onDetach can unregister the receiver from the same context
     * it was registered with.
     */
    @Override
    public void onAttach(Context context) {
        this.mContext = context;
        logoutReceiver = new TokenClearReceiver();
        context.registerReceiver(logoutReceiver, new IntentFilter("action_clean_usertokon"));
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        mContext.unregisterReceiver(logoutReceiver);
        super.onDetach();
    }

    private class TokenClearReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_clean_usertokon".equals(intent.getAction())) {
                // A logout broadcast that arrives before the WebView exists is dropped, and the
                // page is not reloaded later on its account.
                if (webView == null) return;
                webView.loadUrl(CommonUtils.appendUserParams("https://www.tvapp.example/ui/page/my/my.html?count=1"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventNotifier.getInstance().register(this);
        IntDispatcher.getInstance().register(this);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventNotifier.getInstance().unregister(this);
    }

    /**
     * Every URL is consumed, returning true: my.html and logout.html load in this WebView, and all
     * other links open activities. The first matching substring wins, so a my.html URL that also
     * has nextPage=1 stays in the WebView.
     */
    @Override
    public boolean onOverrideUrl(WebView webView, String url) {
        url = CommonUtils.appendUserParams(url);
        Logger.i(LOG_TAG, "加载网址=>" + url);
        Bundle mbundle = new Bundle();
        mbundle.putString("url", url);
        mbundle.putString("from", "normalChange");
        if (url.contains("my.html")) {
            this.webView.loadUrl(url);
        } else if (url.contains("logout.html")) {
            this.webView.loadUrl(url);
        } else if (url.contains("record.html")) {
            Intent intent = new Intent(mainActivity, PlayRecordActivity.class);

            intent.putExtras(mbundle);
            mainActivity.startActivityForResult(intent, REQUEST_CODE_RECORD);
        } else if (url.contains("favorite.html")) {
            Intent intent = new Intent(mainActivity, CollectDramaActivity.class);

            intent.putExtras(mbundle);
            mainActivity.startActivityForResult(intent, REQUEST_CODE_RECORD);
        } else if (url.contains("push.html")) {
            ActivityUtils.startActivityWithBundle(getActivity(), PushMessageActivity.class, mbundle, false);
        } else if (url.contains("about.html")) {
            ActivityUtils.startActivityWithBundle(getActivity(), AboutActivity.class, mbundle, false);
        } else if (url.contains("recruitment.html")) {
            ActivityUtils.startActivityWithBundle(getActivity(), RecruitmentActivity.class, mbundle, false);
        } else if (url.contains("set.html")) {
            Intent intent = new Intent(getContext(),
                    SetActivity.class);
            startActivity(intent);
        } else if (url.contains("personalDetail.html")) {
            // The login screen gets the url extra and code 11, but onActivityResult here ignores
            // every result.
            Intent intent = new Intent(getContext(), LoginActivity.class);
            intent.putExtra("url", url);
            startActivityForResult(intent, REQUEST_CODE_LOGIN);
        }
        else if (url.contains("nextPage=1")) {
            Intent intent = new Intent();
            // Same routing as the home page: live-channel links go to PlayLiveDetailActivity, and
            // other nextPage links go to MovieDetailActivity.
            if (url.contains("selectchannel=zhibotai")){
                mbundle.putBoolean("show",false);
                mbundle.putString("from", "homePlayDetailUrl");
                intent.setClass(mainActivity,PlayLiveDetailActivity.class);

            }else {
                intent.setClass(mainActivity, MovieDetailActivity.class);

            }

            intent.putExtras(mbundle);
            startActivityForResult(intent, 14);
        } else if (url.contains("paytest.html")) {
            mainActivity.startActivity(new Intent(mainActivity, TestPayActivity.class));
        } else if (url.contains("undercarriage")) {
            // Opens the generic web activity with a title bar showing the fixed text 资源已下架 and the
            // URL as its extra_url.
            Intent intent = new Intent(mainActivity, ComWebActivity.class);
            intent.putExtra("extra_show_title", true);
            intent.putExtra("extra_title_name", "资源已下架");
            intent.putExtra("extra_url", url);
            startActivity(intent);

        }else {
            ActivityUtils.startActivityWithBundle(getActivity(), NextUrlActivity.class, mbundle, false);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    // WebView 初始化完成后开始加载网页
    protected void onWebViewReady(ProgressWebView webView) {
        // Nothing loads while offline; onNetworkRestored loads the same URL once the connection
        // returns.
        String url = CommonUtils.appendUserParams("https://www.tvapp.example/ui/page/my/my.html?count=1");

        // Runs again whenever needReload triggers onWebViewReady from onResume, adding the same
        // bridge object under the same name.
        webView.addJavascriptInterface(jsClient, "JitvAppClass");
        if (NetworkUtils.isNetworkConnected(mainActivity)){
            webView.loadUrl(url);
        }

    }

    @Override
    protected void onNetworkRestored() {

        String url = CommonUtils.appendUserParams("https://www.tvapp.example/ui/page/my/my.html?count=1");
        webView.loadUrl(url);
    }

    /**
     * Set by other code; onResume reruns onWebViewReady once and then clears the flag.
     */
    public static boolean needReload = false;

    /**
     * Steps run in this order: a pending URL is loaded once and cleared, then an optional full
     * reload, then pageinit in the page. isResumed gates onEvent.
     */
    @Override
    public void onResume() {
        super.onResume();

        isResumed = true;

        if (!pendingUrl.equals("")) {
            String url = CommonUtils.appendUserParams(pendingUrl);
            webView.loadUrl(url);
            pendingUrl = "";
        }

        if (needReload){
            onWebViewReady(webView);
            needReload = false;
        }
        webView.loadUrl("javascript: pageinit()");
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    public static String cachedToken = null;

    private boolean isResumed = false;
    /**
     * Set by other code; the empty string means nothing is pending.
     */
    public static String pendingUrl = "";

    /**
     * Events are dropped while not resumed, and the object must be a String or the cast throws.
     */
    @Override
    public void onEvent(EventNotifier eventNotifier, Object obj) {
        if (isResumed) {
            loadLoginRedirect((String) obj);
        }
    }

    /**
     * Posted to the main looper because callers may be on another thread; the URL is loaded as
     * given, without user parameters appended.
     */
    @Override
    public void loadLoginRedirect(final String url) {
        Logger.log("登陆跳转网址=>" + url);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IntDispatcher.getInstance().unregister(this);
    }

    @Override
    protected void reloadPage() {

        webView.loadUrl(CommonUtils.appendUserParams("https://www.tvapp.example/ui/page/my/my.html?count=1"));
    }

    @Override
    public void onStart() {
        // Runs before super.onStart; refreshSum skips the call while the WebView is still null.
        refreshSum();
        super.onStart();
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

        return null;
    }

    @Override
    protected ProgressWebView createWebView() {
        return (ProgressWebView) findView(R.id.web);
    }

    @Override
    protected void initViews() {
        jsClient = new JitvAppClass(getContext(), null);
        jsClient.setLoginResponse(this);
        jsClient.setLiteHttp(liteHttp);
        // Needs the host context to be MainActivity, or the cast throws.
        mainActivity = (MainActivity) getContext();
    }

    @Override
    protected void onWebProgressChanged(WebView webView, int newProgress) {
    }

    @Override
    protected void onWebProgressCompleted(WebView webView, int newProgress) {
    }


    public void refreshSum() {
        if (webView!=null)
        webView.loadUrl("javascript: flashSum()");
    }


    /**
     * Only the value 1 is acted on, and refreshRecord is posted through mHandler instead of being
     * called directly.
     */
    @Override
    public void onIntValue(int i) {
        if (i == 1) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript: refreshRecord()");
                }
            });
        }
    }


    /**
     * A no-argument Handler binds to the Looper of the thread that constructs this fragment.
     */
    private Handler mHandler = new Handler();
}
