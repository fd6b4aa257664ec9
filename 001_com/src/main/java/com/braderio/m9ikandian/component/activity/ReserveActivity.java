/*
 * Loads the reservation page and routes the links the page opens to native screens. The page URL
 * is built from user params plus a token read from default SharedPreferences. The activity
 * registers itself as the "JitvAppClass" JavaScript object, so the page can call navGoBack and
 * reserveResult directly. shouldOverrideUrl matches link substrings in a fixed order and starts
 * detail, list or reservation screens. onActivityResult passes their results back to the page as
 * JavaScript calls.
 */
package com.braderio.m9ikandian.component.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.b.a.d.c_2;
import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.util.ActivityUtils;
import com.braderio.m9ikandian.common.util.CommonUtils;
import com.braderio.m9ikandian.common.util.Logger;
import com.braderio.m9ikandian.common.util.SettingPrefs;
import com.braderio.m9ikandian.component.base.BaseProgressWebActivity;
import com.braderio.m9ikandian.component.dialog.ComDialog;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.common.util.ReserveDialogPrefs;
import com.braderio.m9ikandian.component.dialog.ReserveDialog;
import com.braderio.m9ikandian.entity.MovieInfo;
import com.braderio.m9ikandian.network.callback.HttpCallback2;
import com.braderio.m9ikandian.uikit.webview.ProgressWebView;

import java.util.ArrayList;

public class ReserveActivity extends BaseProgressWebActivity implements ComDialog.OnButtonClickListener,HttpCallback2 {

    /**
     * 基础Url
     */
    private String mBaseUrl;


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_com_web;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void initContentViews() {

    }

    @Override
    protected ProgressWebView createWebView() {
        return (ProgressWebView) findView(R.id.web_com_web_ac);
    }

    @Override
    protected View createTitleBarView() {
        return null;
    }

    @Override
    protected void initContentData() {
        setPageName("ReserveActivity");
    }


    @Override
    @SuppressLint("AddJavascriptInterface")
    protected void initWebView(ProgressWebView webView) {
        //添加JS交互
        webView.addJavascriptInterface(this, "JitvAppClass");
        // The token comes from the default SharedPreferences under the key "token". When it is
        // absent, it falls back to an empty value.
        SharedPreferences userSp = PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext);
        // 加载地址
        mBaseUrl = CommonUtils.appendUserParams("https://www.videohub.example/jitvui/page/order/order_1.html");
        mBaseUrl += "&userToken=" + userSp.getString("token", "");

        // While offline, nothing is loaded. onNetworkRestored and reloadPage load mBaseUrl later.
        if (NetworkUtils.isNetworkConnected(this)) {
            webView.loadUrl(mBaseUrl);
        }
    }

    @Override
    protected boolean shouldOverrideUrl(WebView view, String url) {

        // User params are added before matching, so every launched screen gets the full URL. The
        // checks run in order and the first match wins.
        url = CommonUtils.appendUserParams(url);
        Logger.log("加载网址=>" + url);

        // A nextPage=1 link opens a detail screen with request code 1. A link that also has
        // selectchannel=zhibotai goes to the live-detail screen with show=false and "from", and
        // any other link goes to MovieDetailActivity.
        if (url.contains("nextPage=1")) {
            Intent intent = new Intent();
            intent.putExtra("url", url);

            if (url.contains("selectchannel=zhibotai")) {
                /*直播详情页*/

                intent.putExtra("show", false);
                intent.putExtra("from", "homePlayDetailUrl");
                intent.setClass(this, PlayLiveDetailActivity.class);

            } else {
                /*视频详情页*/
                intent.setClass(this, MovieDetailActivity.class);

            }
            startActivityForResult(intent, 1);

        } else if (url.contains("allchannel1.html")) {

            //全部剧集
            Bundle bundle = new Bundle();
            // An all-episodes list opens NextUrlActivity with request code 3, a slide-in
            // animation, and show=true.
            bundle.putString("url", url);
            bundle.putBoolean("show", true);
            bundle.putString("from", "homePlayDetailUrl");
            Intent intent = new Intent();
            intent.setClass(this, NextUrlActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 3);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } else if (url.contains("Reply.html")) {
            // Reply, game and application detail pages open NextUrlActivity with show=false,
            // without waiting for a result.
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("show", false);
            ActivityUtils.startActivityWithBundle(this, NextUrlActivity.class, bundle, false);
        } else if (url.contains("GameDetails.html") || url.contains("ApplicationDetail.html")) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putBoolean("show", false);
            ActivityUtils.startActivityWithBundle(this, NextUrlActivity.class, bundle, false);
        } else if (url.contains("order/suborder")) {
            // Sub-order pages open MyReserveActivity with requestCode 123. Its result code 223 is
            // handled in onActivityResult.
            Intent intent = new Intent(this, MyReserveActivity.class);
            intent.putExtra("extra_url", url);
            startActivityForResult(intent, requestCode);
        } else if (url.contains("undercarriage")) {
            // 去资源下架页面
            Intent intent = new Intent(this, ComWebActivity.class);
            // Removed resources open ComWebActivity with the fixed title "资源已下架" shown.
            intent.putExtra("extra_show_title", true);
            intent.putExtra("extra_title_name", "资源已下架");
            intent.putExtra("extra_url", url);
            startActivity(intent);
        } else {
            // Any link that no check matches returns false, so the WebView loads it in place.
            return false;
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
    protected void onClick(View v, int id) {

    }

    @Override
    protected void refresh() {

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
    public void onSuccess(int requestId, String responseText) {

    }

    @Override
    public void onFailure(int requestId, c_2 error, int responseCode) {

    }

    /**
     * 返回上个界面
     */
    @JavascriptInterface
    public String navGoBack(String params) {
        // finish is posted to the main thread, and the page gets its own params back unchanged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        return params;
    }

    /**
     * 预约结果
     */
    @android.webkit.JavascriptInterface
    public String reserveResult(String params) {
        // Acts only when params equals resultFlag. The notice setting is read again on each call,
        // and notifyEnabled keeps that value for onRightClick.
        if (resultFlag.equals(params)) {
            notifyEnabled = SettingPrefs.isNewNotice();

            // The prompt is built only once per activity, because dialog stays non-null
            // afterwards. Later calls with notices off show nothing.
            if (!notifyEnabled && dialog == null) {
                dialog = new ComDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("您的通知已关闭，打开通知可第一时间收到更新提醒哦")
                        .setLeftText("取消")
                        .setRightText("打开通知")
                        .build();

                dialog.setButtonListener(this);
                dialog.show(getSupportFragmentManager(), "");
            } else if (notifyEnabled && ReserveDialogPrefs.getInstance(this).isReserveDialogEnabled()) {
                new ReserveDialog().show(getSupportFragmentManager(), "reserve");
            }
        }
        return null;
    }


    /**
     * This is the params value from the page that reserveResult acts on.
     */
    private final String resultFlag = "1";
    private boolean notifyEnabled;

    private ComDialog dialog;

    /**
     * The method parameter in onActivityResult has the same name, so that code reaches this field
     * as this.requestCode.
     */
    private final int requestCode = 123;


    @Override
    public void onLeftClick() {
        dialog.dismiss();
    }

    @Override
    public void onRightClick() {
        // Writes the opposite of the last setting read. When the dialog came from the notices-off
        // branch, this turns notices on.
        SettingPrefs.setNewNotice(!notifyEnabled);
        dialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any request that ends with result code 2 and data hands the movie's video id and
        // collection to the page's returnLaodData as two quoted string arguments.
        if (resultCode == 2 && intent != null) {
            MovieInfo movieInfo = (MovieInfo) intent.getSerializableExtra("extar_movie_info");
            webView.loadUrl("javascript: returnLaodData('" + movieInfo.getVideoId() + "','" + movieInfo.getCollection() + "')");
        }
        // Deleted ids are joined with commas and passed to toHotBespeak. For example,
        // ["a","b","c"] becomes 'a,b,c'. The loop adds a comma only when i is less than size-1, so
        // there is no trailing comma. An empty or missing list makes no call.
        if (requestCode == this.requestCode && resultCode == 223 && intent != null) {  //代表删除了热映中的资源
            ArrayList<String> ids = intent.getStringArrayListExtra("extra_delete_ids");
            if (ids != null && ids.size() > 0) {  //id数组
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < ids.size(); i++) {
                    sb.append(ids.get(i));
                    if (i < ids.size() - 1) {
                        sb.append(",");
                    }
                }
                webView.loadUrl("javascript:toHotBespeak('" + sb.toString() + "')");  //给h5传递删除的数据
            }
        }

    }
}
