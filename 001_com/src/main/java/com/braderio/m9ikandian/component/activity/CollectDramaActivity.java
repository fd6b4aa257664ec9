/*
 * Shows a web page of favourites and reservations in a WebView and gives its scripts a
 * JitvAppClass bridge whose actions come back through dispatch. readArguments reads the url and
 * from extras and builds the bridge, and configureWebView then adds the user token and loads the
 * page. shouldOverrideUrl keeps every clicked link out of this view and opens a matching native
 * screen instead. A detail screen is started for result, and a reply with result code 2 is passed
 * back into the page's script so it can update that item.
 */
package com.braderio.m9ikandian.component.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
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
import com.braderio.m9ikandian.common.packet.payload.PlayListPacket;
import com.braderio.m9ikandian.common.util.CommonUtils;
import com.braderio.m9ikandian.common.util.Logger;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.component.View.titlebar.TitleBar;
import com.braderio.m9ikandian.entity.MovieInfo;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.callback.HttpCallback2;
import com.braderio.m9ikandian.network.js.JitvAppClass;

/**
 * Since readArguments creates jitvAppClass and configureWebView registers it, that order must hold
 * for the bridge to be non-null when it is added.
 */
public class CollectDramaActivity extends BaseWebActivity implements HttpCallback2, JitvAppClass.JavascriptListener {

    private TitleBar titleBar;
    private RelativeLayout networkErrorLayout;
    String url = null;
    String fromPage = "homePlayDetailUrl";
    private JitvAppClass jitvAppClass;
    private String title;
    private TextView cancelView;
    /**
     * Not read or written by any method here.
     */
    private boolean reloadPending = true;

    @Override
    public void readArguments(Bundle savedInstanceState) {
        inflateStub(R.layout.activity_web);
        url = getIntent().getStringExtra("url");
        // The url extra has user parameters appended once here, and the token is appended again in
        // configureWebView, so the loaded URL carries both.
        url = CommonUtils.appendUserParams(url);
        fromPage = getIntent().getStringExtra("from");
        Logger.d("url is CollectDramaActivity = " + url);
        jitvAppClass = new JitvAppClass(this, this);
        jitvAppClass.setLiteHttp(liteHttp);
        jitvAppClass.setJavascriptListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        networkErrorLayout = (RelativeLayout) findViewById(R.id.network_no_access);
        // The error overlay is re-evaluated on every onStart, so returning to the screen after
        // losing connectivity shows it.
        if (NetworkUtils.isNetworkConnected(CollectDramaActivity.this)) {
            networkErrorLayout.setVisibility(View.GONE);

        } else {
            networkErrorLayout.setVisibility(View.VISIBLE);
        }
        Button networkRefreshBtn = (Button) findViewById(R.id.network_refresh);
        networkRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Reload is attempted only while connected, otherwise the overlay stays up and the
                // page is left as is.
                if (NetworkUtils.isNetworkConnected(CollectDramaActivity.this)) {
                    webView.reload();
                    networkErrorLayout.setVisibility(View.GONE);
                } else {
                    networkErrorLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void loadData() {
        // Only favourites pages get a title bar, so for any other url setTitleBar is never called
        // here and title stays null.
        if (url.contains("favorite.html")){
            cancelView = new TextView(this);
            cancelView.setGravity(Gravity.CENTER);
            cancelView.setTextColor(Color.WHITE);
            cancelView.setText("取消");
            cancelView.setVisibility(View.GONE);

            if (url.contains("favorite.html")){
                title = "预约与收藏";
            }
            titleBar = new TitleBar.Builder(this).backgroundRes(R
				.color.titlebar_bg).title(title).build();
            setTitleBar(titleBar);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void configureWebView(WebView webView) {
        this.webView.addJavascriptInterface(jitvAppClass, "JitvAppClass");
        // The token is joined with "&", so it lands as an extra query parameter after those added
        // by appendUserParams.
        url = url+"&userToken="+AppPrefs.getToken(this);
        this.webView.loadUrl(url);
    }

    @Override
    public boolean shouldOverrideUrl(WebView view, String url) {
        // Checks run in order and use substring matching, so a URL containing both
        // VideoDetails.html and undercarriage opens the detail screen. Request code 1 is used, but
        // onActivityResult does not check the request code.
        if (url.contains("VideoDetails.html")){
            Intent intent = new Intent(CollectDramaActivity.this,MovieDetailActivity.class);
            intent.putExtra("url",url);
            startActivityForResult(intent,1);
        }else if (url.contains("undercarriage")){
            Intent intent = new Intent(CollectDramaActivity.this,ComWebActivity.class);
            intent.putExtra(ComWebActivity.EXTRA_SHOW_TITLE, true);
            intent.putExtra(ComWebActivity.EXTRA_TITLE_NAME, "资源已下架");
            intent.putExtra(ComWebActivity.EXTRA_URL,url);
            startActivity(intent);
        }else if (url.contains("selectchannel=zhibotai")){
            Intent intent = new Intent(CollectDramaActivity.this,PlayLiveDetailActivity.class);
            intent.putExtra("url",url);
            startActivity(intent);
        }

        // Returning true for every URL means this WebView never navigates itself, and a URL
        // matching none of the three patterns is simply dropped.
        return true;

    }

    @Override
    public void onWebProgress(WebView webView, int progress) {

    }

    @Override
    public void onTitleLoaded(String title) {
    }
    @Override
    public void onSuccess(int requestId, String result) {
        // Both callbacks hide the loading indicator first, so it clears whether the request
        // succeeds or fails.
        showLoadingDelayed(false);
        if (requestId == ApiUrls.CONST_ID_1) {
            PlayListPacket response = new PlayListPacket();
            response.applyPlayListJson(result);
        }
    }

    @Override
    protected void onResume() {
        // The analytics page start and end calls pair up in onResume and onPause to time how long
        // this screen is visible.
        TCAgent.onPageStart(this,"CollectDramaActivity");
        super.onResume();
    }

    @Override
    protected void onPause() {
        TCAgent.onPageEnd(this,"CollectDramaActivity");
        super.onPause();
    }

    @Override
    public void onFailure(int requestId, c_2 error, int errorCode) {
        showLoadingDelayed(false);
    }

    @Override
    public Object dispatch(String action, final String data) {
        // The result and finish are posted with runOnUiThread, so the caller sees result code 102
        // with the home tab taken from the script's data.
        if ("toHomePage".equals(action)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent();
                    i.putExtra("extra_home_tab", data);
                    setResult(102,i);
                    finish();
                }
            });
        }else if ("navGoBack".equals(action)){
            finish();
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For a MovieInfo with videoId 42 and collection 1, the page runs javascript:
        // returnLaodData('42','1'), letting the list reflect a favourite change made on the detail
        // screen.
        if (resultCode == 2 && data != null){
            MovieInfo movieInfo = (MovieInfo) data.getSerializableExtra("extar_movie_info");
            webView.loadUrl("javascript: returnLaodData('"+movieInfo.getVideoId()+"'"+","+"'"+movieInfo.getCollection()+"')");
        }
    }
}
