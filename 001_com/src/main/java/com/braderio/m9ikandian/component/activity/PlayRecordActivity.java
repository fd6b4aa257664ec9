/*
 * Hosts a play-record web page with a JitvAppClass bridge and turns the page's link clicks and
 * bridge calls into navigation. readArguments reads the URL and source page from the intent, adds
 * user parameters, builds the bridge and registers a receiver that runs the page's hiddenLogin
 * script on "action_login_success". configureWebView then appends the user token and loads the
 * page. Every link is intercepted: nextPage=1 links open PlayLiveDetailActivity or
 * MovieDetailActivity, and the WebView never navigates itself. Bridge actions can publish an
 * IntDispatcher value, return a home tab to the caller or close the screen.
 */
package com.braderio.m9ikandian.component.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b.a.d.c_2;
import com.cantv.remote.assistant.android.R;
import com.tendcloud.tenddata.TCAgent;
import com.braderio.m9ikandian.common.util.AppPrefs;
import com.braderio.m9ikandian.common.base.BaseWebActivity;
import com.braderio.m9ikandian.common.packet.payload.PlayListPacket;
import com.braderio.m9ikandian.common.listener.IntDispatcher;
import com.braderio.m9ikandian.common.util.CommonUtils;
import com.braderio.m9ikandian.common.util.Logger;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.component.View.titlebar.TitleBar;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.callback.HttpCallback2;
import com.braderio.m9ikandian.network.js.JitvAppClass;

public class PlayRecordActivity extends BaseWebActivity implements HttpCallback2,JitvAppClass.JavascriptListener{

    private TextView titleView;
    private ImageView backImage;
    private TitleBar titleBar;
    private RelativeLayout networkErrorLayout;
    private String title;
    private JitvAppClass jsBridge;

    /**
     * Comes from the "url" extra with user parameters added; configureWebView appends the user
     * token just before loading it.
     */
    String url = null;
    /**
     * Replaced in readArguments by the "from" extra, which leaves null when that extra is absent.
     */
    String fromPage = "homePlayDetailUrl";
    /**
     * Registered in readArguments and unregistered in onDestroy.
     */
    private LoginSuccessReceiver loginReceiver; //用于监听是登录成功的广播

    @Override
    public void readArguments(Bundle savedInstanceState) {
        inflateStub(R.layout.activity_web);
        url = getIntent().getStringExtra("url");
        url =  CommonUtils.appendUserParams(url);
        fromPage = getIntent().getStringExtra("from");
        Logger.d("url is loginPlayRecordActivity = " + url);
        jsBridge = new JitvAppClass(this,this);
        jsBridge.setLiteHttp(liteHttp);
        jsBridge.setJavascriptListener(this);
        //接受一个广播，登录成功之后通知网页隐藏登录提示
        if (loginReceiver == null) {
            loginReceiver = new LoginSuccessReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_login_success");
            registerReceiver(loginReceiver,filter);
        }
    }

    @Override
    protected void onDestroy() {
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so the offline banner matches the current network state each time
        // the screen becomes visible.
        networkErrorLayout = (RelativeLayout) findViewById(R.id.network_no_access);
        if (NetworkUtils.isNetworkConnected(this)) {
            networkErrorLayout.setVisibility(View.GONE);
        } else {
            networkErrorLayout.setVisibility(View.VISIBLE);
        }
        Button refreshButton = (Button) findViewById(R.id.network_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads and hides the banner only when connected; otherwise the banner stays
                // visible.
                if(NetworkUtils.isNetworkConnected(PlayRecordActivity.this)){
                    webView.reload();
                    networkErrorLayout.setVisibility(View.GONE);
                }else{
                    networkErrorLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void loadData() {
        // The page draws its own header, so the native title bar is hidden.
        hideTitleBar();
        setTitleEnabled(false);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void configureWebView(WebView view) {
        webView.addJavascriptInterface(jsBridge, "JitvAppClass");
        // Joined with '&', so it relies on the URL already having a query; the token is read at
        // load time.
        url += "&userToken=" + AppPrefs.getToken(this);
        webView.loadUrl(url);
    }

    @Override
    public boolean shouldOverrideUrl(WebView webView, String url) {

        // The raw URL is passed on without user parameters; PlayLiveDetailActivity adds its own in
        // handleIntent.
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // Only nextPage=1 links start a screen, but true is returned for every URL, so any other
        // link does nothing.
        if (url.contains("nextPage=1")) {
            Intent intent = new Intent();
            // Links with selectchannel=zhibotai open the live detail screen with show false and
            // from set; all other nextPage=1 links open MovieDetailActivity.
            if (url.contains("selectchannel=zhibotai")) {
                bundle.putBoolean("show", false);
                bundle.putString("from", "homePlayDetailUrl");
                intent.setClass(this,PlayLiveDetailActivity.class);
            }else{
                intent.setClass(this,MovieDetailActivity.class);
            }
            intent.putExtras(bundle);
            startActivity(intent);
        }
        return true;
    }

    @Override
    public void onWebProgress(WebView webView, int newProgress) {
    }

    @Override
    public void onTitleLoaded(String title) {
    }

    @Override
    public void onSuccess(int requestId, String json) {
        showLoadingDelayed(false);
        // Only CONST_ID_1 responses are parsed into a PlayListPacket.
        if(requestId == ApiUrls.CONST_ID_1){
            PlayListPacket playListPacket = new PlayListPacket();
            playListPacket.applyPlayListJson(json);
        }
    }

    @Override
    protected void onResume() {
        // Page-view start here is paired with the end call in onPause.
        TCAgent.onPageStart(this,"PlayRecordActivity");
        super.onResume();
    }


    @Override
    protected void onPause() {
        TCAgent.onPageEnd(this,"PlayRecordActivity");
        super.onPause();
    }

    @Override
    public void onFailure(int requestId, c_2 error, int responseCode) {
        showLoadingDelayed(false);
        if(requestId == ApiUrls.CONST_ID_1){
            ToastHelper.showShortToast(this, "请求服务器数据失败");
        }
    }

    @Override
    public Object dispatch(String method, final String param) {
        if ("deleteRecordResult".equals(method)){
            // Publishes 1 through IntDispatcher so registered listeners learn that a record was
            // deleted.
            IntDispatcher.getInstance().notifyInt(1);
        } else if("whetherData".equals(method)){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

        } else if ("toHomePage".equals(method)) {
            // Returns the page's param as extra_home_tab with result code 102 and closes, running
            // on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.putExtra("extra_home_tab",param);
                    PlayRecordActivity.this.setResult(102,intent);
                    PlayRecordActivity.this.finish();
                }
            });
        } else if ("navGoBack".equals(method)) {
            // Closes directly on the calling thread without popping any activity stack.
            PlayRecordActivity.this.finish();
            return null;
        }
        return null;
    }

    private class LoginSuccessReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Tells the page to hide its login prompt once the login-success broadcast arrives.
            webView.loadUrl("javascript: hiddenLogin()");
        }
    }
}
