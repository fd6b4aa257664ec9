/*
 * Shows a recruitment web page and opens each link on the same host in a new instance of itself.
 * readArguments reads the "url" and "from" extras, adds user params and creates the JitvAppClass
 * bridge. configureWebView then attaches the bridge, appends the user token and loads the page.
 * That means the bridge and url must exist before configureWebView runs. Each onStart also checks
 * the network and shows a no-network panel, whose refresh button reloads the page once a
 * connection exists.
 */
package com.braderio.m9ikandian.component.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b.a.d.c_2;
import com.cantv.remote.assistant.android.R;
import com.tendcloud.tenddata.TCAgent;
import com.braderio.m9ikandian.common.util.AppPrefs;
import com.braderio.m9ikandian.common.base.BaseWebActivity;
import com.braderio.m9ikandian.common.util.ActivityUtils;
import com.braderio.m9ikandian.common.util.CommonUtils;
import com.braderio.m9ikandian.common.util.Logger;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.common.packet.payload.PlayListPacket;
import com.braderio.m9ikandian.component.View.titlebar.TitleBar;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.callback.HttpCallback2;
import com.braderio.m9ikandian.network.js.JitvAppClass;

public class RecruitmentActivity extends BaseWebActivity implements HttpCallback2, JitvAppClass.JavascriptListener {

    private TextView titleText;

    private String title;

    private final String LOG_TAG = RecruitmentActivity.class.getSimpleName();


    private RelativeLayout noNetworkView;

    String url = null;
    /**
     * readArguments overwrites this default with the "from" extra, which is null when the intent
     * does not carry one.
     */
    String fromPage = "homePlayDetailUrl";

    private JitvAppClass jsBridge;

    private boolean deleteResult = true;

    @Override
    public void readArguments(Bundle savedInstanceState) {
        // Runs before configureWebView. It inflates the layout, builds url and creates the bridge
        // that configureWebView registers.
        inflateStub(R.layout.activity_web);
        //初始化数据
        url = getIntent().getStringExtra("url");
        url = CommonUtils.appendUserParams(url);
        fromPage = getIntent().getStringExtra("from");
        Logger.d("url is RecruitmentActivity = " + url);
        jsBridge = new JitvAppClass(this, this);
        jsBridge.setLiteHttp(liteHttp);
        jsBridge.setJavascriptListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The network check is repeated each time the activity becomes visible, and the refresh
        // listener is attached again each time.
        noNetworkView = (RelativeLayout) findViewById(R.id.network_no_access);
        if (NetworkUtils.isNetworkConnected(this)) {
            noNetworkView.setVisibility(View.GONE);
        } else {
            noNetworkView.setVisibility(View.VISIBLE);
        }
        Button refreshBtn = (Button) findViewById(R.id.network_refresh);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkConnected(RecruitmentActivity.this)) {
                    // The page reloads only when a connection exists. Otherwise the no-network
                    // panel stays shown.
                    webView.reload();
                    noNetworkView.setVisibility(View.GONE);
                } else {
                    noNetworkView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void loadData() {
        // The "招贤纳士" title bar is set only for recruitment.html and WorkDetails.html pages, and
        // this check needs url to be non-null.
        if (url.contains("recruitment.html") || url.contains("WorkDetails.html")) {
            TitleBar titleBar = createTitleBar("招贤纳士");
            setTitleBar(titleBar);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void configureWebView(WebView view) {
        webView.addJavascriptInterface(jsBridge, "JitvAppClass");
        // The token is joined with '&' after the user params added in readArguments. Because the
        // field itself is changed, later host comparisons in shouldOverrideUrl use this full url,
        // whose host stays the same.
        url = url + "&userToken=" + AppPrefs.getToken(this);
        webView.loadUrl(url);
    }


    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        // A link to another site loads in place, so the user's params and token stay on this one.
        if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(this.url).getHost())) {
            return false;
        }
        // A link on the same host opens a fresh RecruitmentActivity with user params and
        // show=false. Returning true keeps the current page where it is.
        url = CommonUtils.appendUserParams(url);
        Bundle bundle = new Bundle();
        bundle.putString("url",url);
        bundle.putBoolean("show", false);
        ActivityUtils.startActivityWithBundle(this,RecruitmentActivity.class,bundle,false);
        return true;
    }

    @Override
    public void onWebProgress(WebView view, int newProgress) {

    }

    @Override
    public void onSuccess(int requestId, String responseText) {
        // The delayed loading indicator is turned off for every response, and only CONST_ID_1
        // responses are parsed.
        showLoadingDelayed(false);
        if (requestId == ApiUrls.CONST_ID_1) {
            PlayListPacket packetJson = new PlayListPacket();
            packetJson.applyPlayListJson(responseText);
        }
    }

    @Override
    protected void onResume() {
        // The TCAgent page start and end calls are paired across onResume and onPause under the
        // same page name.
        TCAgent.onPageStart(this, "RecruitmentActivity");
        super.onResume();
    }

    @Override
    protected void onPause() {
        TCAgent.onPageEnd(this, "RecruitmentActivity");
        super.onPause();
    }

    @Override
    public void onFailure(int requestId, c_2 error, int responseCode) {
        showLoadingDelayed(false);
        if (requestId == ApiUrls.CONST_ID_1) {
            ToastHelper.showShortToast(this, "请求服务器数据失败");
        }
    }

    @Override
    public void onTitleLoaded(String title) {

    }

    @Override
    public Object dispatch(String body, String params) {
        // No page message is handled, and every call returns null.
        return null;
    }

    private TitleBar createTitleBar(String title) {
        return new TitleBar.Builder(this)
                .backgroundRes(R.color.titlebar_bg)
                .title(title)
                .build();
    }
}
