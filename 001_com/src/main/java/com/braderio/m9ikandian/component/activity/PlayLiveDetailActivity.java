/*
 * Shows a live-broadcast detail web page and keeps it told whether a TV box is connected by
 * running its getConnectStatus script with 1 or 0. handleIntent builds the page URL from the
 * intent, and initWebView exposes a JitvAppClass bridge and loads the page. The page then calls
 * dispatch with named actions for play, video info, loading, going back and sharing. Connection
 * status is pushed to the page when loading reaches 100, when the search popup reports a result
 * and when IntegerNotifier delivers a value. Some link patterns open other activities, and IDs
 * returned from the reservation screen go to the page as a comma-separated list on the next
 * onStart.
 */
package com.braderio.m9ikandian.component.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.b.a.d.c_2;
import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.command.listener.ConnectionListener;
import com.braderio.m9ikandian.common.command.listener.ConnectionManager.ConnectionState;
import com.braderio.m9ikandian.common.command.listener.ControlListener;
import com.braderio.m9ikandian.common.command.model.BasePacket;
import com.braderio.m9ikandian.common.packet.payload.PlayListPacket;
import com.braderio.m9ikandian.common.listener.IntegerNotifier;
import com.braderio.m9ikandian.common.listener.ObjectObserver;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.common.util.AppPrefs;
import com.braderio.m9ikandian.common.util.CommonUtils;
import com.braderio.m9ikandian.common.util.Logger;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.component.View.ControlSearchPop;
import com.braderio.m9ikandian.component.View.titlebar.ClickFilter;
import com.braderio.m9ikandian.component.base.BaseProgressWebActivity;
import com.braderio.m9ikandian.component.dialog.ShareSelectDialog;
import com.braderio.m9ikandian.entity.MovieInfo;
import com.braderio.m9ikandian.entity.PlayListServer;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.callback.HttpCallback2;
import com.braderio.m9ikandian.network.js.JitvAppClass;
import com.braderio.m9ikandian.uikit.webview.ProgressWebView;
import com.braderio.m9ikandian.utils.ActivityStackManager;
import com.braderio.m9ikandian.common.base.GsonUtil;
import com.braderio.m9ikandian.utils.TextDecoder;
import com.braderio.m9ikandian.utils.core.BytesDecoder;
import com.braderio.m9ikandian.common.util.NetworkUtils;

import java.util.ArrayList;

/**
 * 直播详情界面，网页中显示与电视的连接状态
 */
public class PlayLiveDetailActivity extends BaseProgressWebActivity implements ObjectObserver, ConnectionListener,
        ControlListener, ClickFilter, HttpCallback2, JitvAppClass.JavascriptListener {

    /**
     * Intent extra copied into bigPlayShown; it defaults to true when the extra is absent.
     */
    public static final String SHOW_BIG_PLAY_EXTRA = "showBigPlay";

    // play url params
    private String mBaseUrl;

    //用于记录webview分享的一些数据
    private ShareSelectDialog shareDialog;
    /**
     * Time in milliseconds of the last accepted share action; a share within 350 ms of it is
     * dropped.
     */
    private long lastShareTime;
    /**
     * Drives the answer to the page's appPlay action, and is flipped to true the first time that
     * action finds it false.
     */
    private boolean bigPlayShown;
    /**
     * Value of the "new" int extra; finish() opens MainActivity first when it equals 10086.
     */
    private int sourceType;
    /**
     * Sent with the LiveReserveActivity launch and matched together with RESULT_ID_LIST in
     * onActivityResult.
     */
    public static final int REQUEST_LIVE_RESERVE = 0xE1;   // 直播预约请求码
    public static final int RESULT_ID_LIST = 0xE2;         // 直播预约返回码

    /**
     * IDs returned by the reservation screen; held until onStart passes them to the page, then
     * cleared and set back to null so they are sent once.
     */
    private ArrayList<String> selectedIds = null;
    /**
     * Created in handleIntent; onStateChanged shows it, and its result callback pushes the
     * connection status to the page.
     */
    private ControlSearchPop connectStatusView;

    /**
     * Created with the activity, so it posts to the thread that created this screen; navGoBack
     * uses it to pop the stack and finish there.
     */
    private Handler mHandler = new Handler();

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_re_play_detail;
    }

    @Override
    protected void handleIntent(Intent intent) {
        bigPlayShown = getIntent().getBooleanExtra(SHOW_BIG_PLAY_EXTRA, true);
        mBaseUrl = CommonUtils.appendUserParams(intent.getStringExtra("url"));
        // Adds the device type, an empty device token and the saved user token, joined with '&'
        // onto the query that appendUserParams produced.
        mBaseUrl += String.format("&deviceType=%s&deviceToken=%s&userToken=%s", "Android", "", AppPrefs.getToken(this));
        sourceType = getIntent().getIntExtra("new", 0);
        if (mBaseUrl == null) {
            Log.e(LOG_TAG, "this playUrl is Null !");
        } else {
            Logger.log("PlayLiveDetailActivity url is = " + mBaseUrl);
            // Published in AppConfig.currentUrl so other code can read the page address.
            AppConfig.currentUrl = mBaseUrl;
            // Values arrive in onValue; the registration is removed in onDestroy.
            IntegerNotifier.getInstance().register(this);
            connectStatusView = new ControlSearchPop(this);
            connectStatusView.setResultListener(new ControlSearchPop.SearchResultListener() {
                @Override
                public void onResult(int connectStatus) {
                    // The reported connectStatus is not used; the current state is read again from
                    // SearchDeviceManagerAll.hasCurrentBox().
                    if (webView != null) {
                        if (SearchDeviceManagerAll.hasCurrentBox()) {
                            webView.loadUrl("javascript:getConnectStatus(1)");
                        } else {
                            webView.loadUrl("javascript:getConnectStatus(0)");
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void initContentViews() {
        findView(R.id.iv_show_ctrl_movie_detail_ac).setOnClickListener(this);
    }

    @Override
    protected ProgressWebView createWebView() {
        return (ProgressWebView) findView(R.id.web_re_play_detail_ac);
    }

    @Override
    @SuppressLint("AddJavascriptInterface")
    protected void initWebView(ProgressWebView view) {
        // Page script reaches this activity under the name JitvAppClass; its calls arrive in
        // dispatch through the listener set here.
        JitvAppClass jitv = new JitvAppClass(this, this);
        jitv.setLiteHttp(liteHttp);
        jitv.setJavascriptListener(this);
        webView.addJavascriptInterface(jitv, "JitvAppClass");
        // When offline the page is not loaded here; onNetworkRestored loads mBaseUrl later.
        if (NetworkUtils.isNetworkConnected(this)) {
            webView.loadUrl(mBaseUrl);
        }
    }

    @Override
    protected void initContentData() {
        setPageName("PlayLiveDetailActivity");
        // The casts pick the listener overloads; both registrations are removed again in
        // onDestroy.
        ConnectionManager.getInstance().addReceiveListener((ControlListener) this);
        ConnectionManager.getInstance().addStateListener((ConnectionListener) this);
        ActivityStackManager.getInstance().addActivity(this);
    }

    @Override
    protected View createTitleBarView() {
        // Returning null means no title bar view is created.
        return null;
    }

    @Override
    protected void refresh() {
    }

    @Override
    protected void onClick(View v, int id) {
        switch (id) {
            case R.id.iv_show_ctrl_movie_detail_ac:
                openNewControl();
                break;
        }
    }

    @Override
    protected boolean shouldOverrideUrl(WebView view, String url) {
        // User parameters are added before matching, so every URL passed on to another screen
        // carries them.
        url = CommonUtils.appendUserParams(url);
        // Patterns are checked in order and the first match wins; a match returns true so the
        // WebView does not load it, and any other URL returns false and loads in place.
        if (url.contains("parentPage=detailPag")) {
            Logger.i(LOG_TAG, "Override url : " + url);
            Intent intent = new Intent(PlayLiveDetailActivity.this, ComWebActivity.class);
            intent.putExtra("extra_url", url);
            intent.putExtra("extra_title_name", "简介");
            startActivity(intent);
        } else if (url.contains("myOrder/myOrder.html")) {// 直播预约界面跳转
            Intent intent = new Intent(PlayLiveDetailActivity.this, LiveReserveActivity.class);
            intent.putExtra("extra_url", url);
            // The returned ID list is handled in onActivityResult.
            startActivityForResult(intent, REQUEST_LIVE_RESERVE);
        } else if (url.contains("undercarriage")) {
            Intent intent = new Intent(PlayLiveDetailActivity.this, ComWebActivity.class);
            intent.putExtra("extra_show_title", true);
            intent.putExtra("extra_title_name", "资源已下架");
            intent.putExtra("extra_url", url);
            startActivity(intent);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void onPageProgress(WebView view, int newProgress) {
        // Only at 100, when the page has finished loading, is its getConnectStatus script called.
        if (newProgress == 100) {
            if (webView != null) {
                if (SearchDeviceManagerAll.hasCurrentBox()) {
                    Log.i("PLDY", "1");
                    webView.loadUrl("javascript:getConnectStatus(1)");
                } else {
                    Log.i("PLDY", "0");
                    webView.loadUrl("javascript:getConnectStatus(0)");
                }
            }
        }
    }

    @Override
    protected void onProgressUpdate(WebView view, int newProgress) {
        Logger.d(LOG_TAG, "url: " + view.getUrl());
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
    public Object dispatch(String action, String param) {
        // With the extra false, the first appPlay flips the flag and returns false and every later
        // call returns true; with it true, every call returns true.
        if ("appPlay".equals(action)) {
            if (!bigPlayShown) {
                bigPlayShown = true;
                return false;
            } else {
                return true;
            }
        } else if ("videoInfo".equals(action)) {
            // param is decoded in two steps; if the first throws, originStr stays null, and a null
            // or empty result returns without changing the share dialog.
            String originStr = null;
            try {
                byte[] apps = BytesDecoder.decode(param);
                originStr = new String(apps);
                originStr = TextDecoder.decode(originStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(originStr)) {
                return null;
            }
            // The parsed name also goes to AppConfig.playName, and the dialog built here is the
            // one the share action shows.
            final MovieInfo info = GsonUtil.fromJson(originStr, MovieInfo.class);
            AppConfig.playName = info.getName();
            shareDialog = ShareSelectDialog.newInstance(AppConfig.playName, info.getInfo(), mBaseUrl, info.getImgUrl());
        } else if ("showLoadProgress".equals(action)){
            toggleLoading(true);
        } else if ("navGoBack".equals(action)) {
            // Posted through mHandler so popping the stack and finishing run on the thread that
            // created the activity.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ActivityStackManager.getInstance().popActivity();
                    PlayLiveDetailActivity.this.finish();
                }
            });
        } else if ("share".equals(action)) {
            //防止短时间内多次点击分享
            long clickTime = System.currentTimeMillis();
            // Example: shares at 1000 and 1200 ms give 200 < 350, so the second is dropped; one at
            // 1400 gives 400 and is accepted, because only accepted shares move lastShareTime.
            if (clickTime - lastShareTime < 350) {
                return null;
            }
            lastShareTime = clickTime;
            // Toasts are posted with runOnUiThread; the offline and missing-dialog cases return
            // before showing anything.
            if (!NetworkUtils.isNetworkConnected(this)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showShortToast(PlayLiveDetailActivity.this, getString(R.string.plese_conn_network));
                    }
                });
                return null;
            }
            // Stays null until the page has sent a videoInfo action that decodes to non-empty
            // text.
            if (shareDialog == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showShortToast(PlayLiveDetailActivity.this, getString(R.string.unable_to_share));
                    }
                });
                return null;
            }
            shareDialog.show(getSupportFragmentManager(), "");
        }
        // Every action other than appPlay returns null to the page.
        return null;
    }

    @Override
    public void onMessage(BasePacket response) {
    }

    @Override
    public void onSuccess(int requestId, String json) {
        // Hides any loading indicator the page turned on through showLoadProgress.
        toggleLoading(false);
        Logger.i(LOG_TAG, json);
        // Only CONST_ID_1 responses are parsed, and playName changes only when the play list has a
        // first entry.
        if (requestId == ApiUrls.CONST_ID_1) {
            PlayListPacket playListPacket = new PlayListPacket();
            playListPacket.applyPlayListJson(json);
            PlayListServer.PlayListEntity entity = playListPacket.getFirstEntity();
            if (entity != null) {
                AppConfig.playName = entity.playName;
            }
        }
    }

    @Override
    public void onFailure(int requestId, c_2 error, int responseCode) {
        toggleLoading(false);
        if (requestId == ApiUrls.CONST_ID_1) {
            ToastHelper.showShortToast(this, "请求服务器播放数据失败");
        }
    }


    @Override
    public void finish() {
        if (sourceType == 10086){
            Intent homepage = new Intent(this,MainActivity.class);
            startActivity(homepage);
        }
        // Result code 2 is set on every close, including back, navGoBack and allowClick.
        setResult(2);
        super.finish();
    }

    private void openNewControl() {
        startActivity(new Intent(PlayLiveDetailActivity.this, NewControlActivity.class));
        overridePendingTransition(R.anim.push_up_in, R.anim.push_static_out);
    }

    @Override
    protected void onDestroy() {
        // Paired with the registrations in initContentData and handleIntent.
        ConnectionManager.getInstance().removeReceiveListener((ControlListener) this);
        ConnectionManager.getInstance().removeStateListener((ConnectionListener) this);
        IntegerNotifier.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onStateChanged(ConnectionState state) {
        // Only IDLE is handled: with no current box, the popup opens anchored to titleBarStub at
        // offset 0,0 and is told whether Wi-Fi is active.
        switch (state) {
            case IDLE: {
                if (!SearchDeviceManagerAll.hasCurrentBox()) {
                    connectStatusView.showPopup(titleBarStub, 0, 0, NetworkUtils.isWiFiActive(PlayLiveDetailActivity.this));
                }
                break;
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Pops this activity from ActivityStackManager before finishing, as navGoBack and
        // allowClick do.
        ActivityStackManager.getInstance().popActivity();
        PlayLiveDetailActivity.this.finish();
    }

    @Override
    public boolean allowClick(int viewId) {
        // Any filtered click closes the page, and returning false reports the click as not
        // allowed.
        ActivityStackManager.getInstance().popActivity();
        PlayLiveDetailActivity.this.finish();
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the reservation request with RESULT_ID_LIST stores IDs; the page gets them in the
        // following onStart.
        if (requestCode == REQUEST_LIVE_RESERVE && resultCode == RESULT_ID_LIST) {
            // 获取返回的要删除的id列表
            selectedIds = (ArrayList<String>) data.getSerializableExtra("idList");
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Example: IDs ["a","b","c"] are joined to "a,b,c" and sent as returnDeleteId('a,b,c'),
        // with no comma after the last.
        if (selectedIds != null && selectedIds.size() > 0) {
            // 将id列表拼接成逗号分隔的字符串
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < selectedIds.size(); i++) {
                sb.append(selectedIds.get(i));
                if (i < selectedIds.size() - 1) {
                    sb.append(",");
                }
            }

            webView.loadUrl("javascript:returnDeleteId('" + sb.toString() + "')");
            selectedIds.clear();
            selectedIds = null;
        }
    }

    @Override
    public void onValue(Object val) {
        // The value must be an Integer or the unboxing cast throws; 1 reports connected, and any
        // other value reports not connected.
        int value = (int) val;
        if (value == 1) {
            webView.loadUrl("javascript:getConnectStatus(1)");
        } else {
            webView.loadUrl("javascript:getConnectStatus(0)");
        }
    }
}
