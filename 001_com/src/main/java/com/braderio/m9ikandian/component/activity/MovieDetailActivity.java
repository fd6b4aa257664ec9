/*
 * Shows a movie detail web page in a ProgressWebView and links it to the connected box. The page
 * calls the activity through the JitvAppClass JavaScript interface, and those calls reach dispatch
 * as a type string plus a message. The activity answers by loading "javascript:" URLs such as
 * regulationResource and changeVideoSources. Packets from ConnectionManager reach onMessage and
 * open play or install dialogs, and connection-state changes reach onStateChanged only between
 * onStart and onStop. On finish, the collection state the page reported is compared with the
 * decoded movie info, and a changed copy is returned as the activity result.
 */
package com.braderio.m9ikandian.component.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.b.a.d.c_2;
import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.command.listener.ConnectionListener;
import com.braderio.m9ikandian.common.command.listener.ControlListener;
import com.braderio.m9ikandian.common.command.listener.ConnectionManager.ConnectionState;
import com.braderio.m9ikandian.common.command.model.BasePacket;
import com.braderio.m9ikandian.common.packet.payload.PlayListPacket;
import com.braderio.m9ikandian.common.command.model.response.AppNameResp;
import com.braderio.m9ikandian.common.command.model.response.PlayResult;
import com.braderio.m9ikandian.common.listener.IntegerNotifier;
import com.braderio.m9ikandian.common.listener.ObjectObserver;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.common.util.CommonUtils;
import com.braderio.m9ikandian.common.util.Logger;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.component.View.ControlSearchPop;
import com.braderio.m9ikandian.component.base.BaseProgressWebActivity;
import com.braderio.m9ikandian.component.dialog.IsInstallPlayDialog;
import com.braderio.m9ikandian.component.dialog.ShareSelectDialog;
import com.braderio.m9ikandian.component.dialog.WillPlayDialog;
import com.braderio.m9ikandian.component.receiver.LoginReceiver;
import com.braderio.m9ikandian.utils.ActivityHelper;
import com.braderio.m9ikandian.common.base.GsonUtil;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.utils.TextDecoder;
import com.braderio.m9ikandian.utils.core.BytesDecoder;
import com.braderio.m9ikandian.entity.MovieInfo;
import com.braderio.m9ikandian.entity.PlayListServer;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.callback.HttpCallback2;
import com.braderio.m9ikandian.network.js.JitvAppClass;
import com.braderio.m9ikandian.uikit.webview.ProgressWebView;

import org.json.JSONObject;

public class MovieDetailActivity extends BaseProgressWebActivity implements ObjectObserver, ConnectionListener,
        ControlListener, HttpCallback2, JitvAppClass.JavascriptListener {
    public static final int RETRY_LIMIT = 12;
    /**
     * Result code that finish passes to setResult when the collection state differs from the value
     * decoded from the page.
     */
    public static final int RESULT_MOVIE_CHANGED = 2;
    /**
     * Key under which the updated MovieInfo is put into the result Intent.
     */
    public static final String EXTRA_MOVIE_INFO = "extar_movie_info";
    private final String LOG_TAG = "MovieDetailActivity";

    private ControlSearchPop playHelper;
    private Handler mHandler = new Handler();
    private String mBaseUrl;
    private int sourceType;
    private ShareSelectDialog shareDialog;
    /**
     * Set from the decoded movie info and overwritten by "collectionResult" messages; finish
     * compares it with movieInfo's own value.
     */
    private String collection = "";  //  本片收藏情况
    private ImageView showCtrlView;  //  显示控制按钮
    /**
     * Time in milliseconds of the last accepted "share" message, used to drop repeats that arrive
     * within 350 ms.
     */
    private long lastShareTime;

    private MovieInfo movieInfo;

    private LoginReceiver loginReceiver;

    private IsInstallPlayDialog installPlayDialog;
    /**
     * Last package name reported by the page ("postImgName") or by a play result; a play result
     * carrying a different package makes the page switch video sources.
     */
    private String currentPackageName;
    /**
     * True between onStart and onStop; onMessage shows the install dialog only while this is true.
     */
    private boolean started = true;
    private WillPlayDialog willPlayDialog;


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        reloadIntentData();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_re_play_detail;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // User parameters are appended before the URL is stored, and the result is also published
        // as AppConfig.playUrl; playHelper is only created when a URL is present.
        mBaseUrl = CommonUtils.appendUserParams(getIntent().getStringExtra("url"));
        sourceType = getIntent().getIntExtra("new", 0); // MovieDetailActivity的来源标记
        if (mBaseUrl == null) {
            Log.e("MovieDetailActivity", "this playUrl is Null !");
        } else {
            Logger.log("MovieDetailActivity url is = " + mBaseUrl);
            AppConfig.playUrl = mBaseUrl;
            playHelper = new ControlSearchPop(this);
        }
    }

    @Override
    protected void initContentViews() {
        ActivityHelper.init(this);
        showCtrlView = (ImageView) findView(R.id.iv_show_ctrl_movie_detail_ac);
        showCtrlView.setOnClickListener(this);
    }

    @Override
    protected ProgressWebView createWebView() {
        return (ProgressWebView) findView(R.id.web_re_play_detail_ac);
    }

    @SuppressLint("AddJavascriptInterface")
    @Override
    protected void initWebView(ProgressWebView webView) {
        // The bridge is registered under the name "JitvAppClass", so page scripts reach dispatch
        // through that object. The page is loaded here only if the network is up;
        // onNetworkRestored and reloadPage load the same URL.
        JitvAppClass jitvAppClass = new JitvAppClass(this, this);
        jitvAppClass.setLiteHttp(liteHttp);
        jitvAppClass.setJavascriptListener(this);
        this.webView.addJavascriptInterface(jitvAppClass, "JitvAppClass");
        if (NetworkUtils.isNetworkConnected(this)) {
            this.webView.loadUrl(mBaseUrl);
        }
    }

    @Override
    protected void initContentData() {
        setPageName(LOG_TAG);
        // The receive listener and the IntegerNotifier registration are removed in onDestroy,
        // while the state listener is added and removed in onStart and onStop instead.
        ConnectionManager.getInstance().addReceiveListener(this);
        IntegerNotifier.getInstance().register(this);

        // The null check keeps the login receiver from being registered twice if this runs again;
        // it is unregistered in onDestroy.
        if (loginReceiver == null) {
            loginReceiver = new LoginReceiver(webView);
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_login_success");
            registerReceiver(loginReceiver, filter);
        }
    }

    @Override
    protected View createTitleBarView() {
        return null;
    }

    @Override
    protected void refresh() {
    }

    @Override
    protected void onClick(View view, int viewId) {
        switch (viewId) {
            case R.id.iv_show_ctrl_movie_detail_ac:
                openControlActivity();
                break;
        }
    }

    @Override
    protected boolean shouldOverrideUrl(WebView webView, String url) {
        // Returning true keeps the WebView from loading the URL itself, and false lets it load
        // normally. A URL containing "parentPage=detailPag" is checked first, so a URL matching
        // both patterns opens with the 简介 title and no forced title bar.
        url = CommonUtils.appendUserParams(url);
        boolean handled = true;
        if (url.contains("parentPage=detailPag")) {
            Logger.i(LOG_TAG, "Override url : " + url);
            Intent intent = new Intent(this, ComWebActivity.class);
            intent.putExtra("extra_url", url);
            intent.putExtra("extra_title_name", "简介");
            startActivity(intent);
        } else if (url.contains("undercarriage")) {
            Intent intent = new Intent(this, ComWebActivity.class);
            intent.putExtra("extra_show_title", true);
            intent.putExtra("extra_title_name", "资源已下架");
            intent.putExtra("extra_url", url);
            startActivity(intent);
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    protected void onPageProgress(WebView view, int progress) {
        // When the page reaches 100%, regulationResource receives the current box id and 1 or 0
        // from AppConfig.isConnected, for example regulationResource(id,1) while connected.
        if (progress == 100) {
            webView.loadUrl("javascript: regulationResource(" + SearchDeviceManagerAll.currentDevice.getBoxId()
                    + "," + (AppConfig.isConnected ? 1 : 0) + ")");
        }
    }

    @Override
    protected void onProgressUpdate(WebView view, int progress) {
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
    public Object dispatch(String type, String message) {
        // WebView runs JavaScript-interface calls on a background thread, so the view work below
        // is posted through runOnUiThread or mHandler.
        if ("videoInfo".equals(type)) {
            // When the activity was opened with source type 10086, every videoInfo message also
            // asks the page to run postData.
            if (sourceType == 10086) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript: postData()");
                    }
                });
            }
            String videoInfo = null;
            // The message is byte-decoded, turned into a String with the platform default charset,
            // and then text-decoded. Exceptions from either decoder are printed and not rethrown.
            try {
                byte[] bytes = BytesDecoder.decode(message);
                videoInfo = new String(bytes);
                videoInfo = TextDecoder.decode(videoInfo);

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(videoInfo)) {
                // The parsed info sets the collection state, the global play name and a share
                // dialog built from name, info, page URL and image URL. shareDialog stays null
                // until this happens, and the "share" branch reports that case as unable to share.
                movieInfo = GsonUtil.fromJson(videoInfo, MovieInfo.class);
                collection = movieInfo.getCollection();
                AppConfig.playName = movieInfo.getName();
                shareDialog = ShareSelectDialog.newInstance(AppConfig.playName,
                        movieInfo.getInfo(), mBaseUrl, movieInfo.getImgUrl());
            }
        } else if ("showLoadProgress".equals(type)) {
            toggleLoading(true);
        } else if ("navGoBack".equals(type)) {    // 由H5页关闭页面
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        } else if ("share".equals(type)) {
            // If one share is accepted at 1000 ms, a repeat at 1200 ms is dropped (200 < 350). A
            // dropped call does not move lastShareTime, so a call at 1400 ms is accepted (400 ≥
            // 350).
            long now = System.currentTimeMillis();
            if (now - lastShareTime < 350)
                return null;

            lastShareTime = now;

            // Without a network the share request is answered only with a toast.
            if (!NetworkUtils.isNetworkConnected(this)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showShortToast(MovieDetailActivity.this, getString(R.string.plese_conn_network));
                    }
                });
                return null;
            }

            if (shareDialog == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showShortToast(MovieDetailActivity.this, getString(R.string.unable_to_share));
                    }
                });
            } else {
                shareDialog.show(getSupportFragmentManager(), "");
            }
        } else if ("collectionResult".equals(type)) {  //  返回本片的收藏情况
            // The page's latest collection state; finish compares it against movieInfo.
            collection =message;
        } else if ("hideCtrl".equals(type)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCtrlView.setVisibility(View.GONE);
                }
            });
        } else if ("showCtrl".equals(type)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCtrlView.setVisibility(View.VISIBLE);
                }
            });
        } else if ("postImgName".equals(type)) {
            // Recording the page's package here stops a later play result with the same package
            // from reloading sources.
            currentPackageName = message;
        }
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listening for state only while started keeps onStateChanged from showing the popup for a
        // hidden activity.
        ConnectionManager.getInstance().addStateListener(this);
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
        ConnectionManager.getInstance().removeStateListener(this);
    }


    /**
     * The dialog is shown through the fragment manager of the app's current navigator rather than
     * this activity's.
     */
    private void showWillPlayDialog(PlayResult result) {
        willPlayDialog = new WillPlayDialog();
        willPlayDialog.showWithPlayItem(M9iApp.getInstance().getNavigator().getSupportFragmentManager(), "", result);
    }

    private void dismissWillPlayDialog() {
        if (willPlayDialog != null) {
            willPlayDialog.dismiss();
        }
    }

    @Override
    public void onMessage(BasePacket packetStatus) {
        // Packets with control type 13 are handled as PlayResult. A non-null package that differs
        // from currentPackageName makes the page switch sources, and the dialog is then posted
        // after 1000 ms instead of 0.
        if (packetStatus.getCtrlType() == 13) {
            final PlayResult playResult = (PlayResult) packetStatus;
            String packageName = playResult.getPackageName();
            int delay = 0;
            if (packageName != null && !packageName.equals(currentPackageName)) {
                currentPackageName = packageName;
                webView.loadUrl("javascript: changeVideoSources(" + JSONObject.quote(packageName).replace("%", "\\u0025") + ")");
                delay = 1000;
            }

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showWillPlayDialog(playResult);
                }
            }, delay);
        } else if (packetStatus.getCtrlType() == 39) {
            // Packets with control type 39 are handled as AppNameResp. An existing install dialog
            // is reused only if its name matches the app name; otherwise a new one is built for
            // this response.
            AppNameResp resp = (AppNameResp) packetStatus;
            String appName = resp.getAppName();
            String title = String.format(getString(R.string.install_player), appName);
            if (started) {
                if (installPlayDialog == null || !installPlayDialog.getName().equals(appName)) {
                    installPlayDialog = IsInstallPlayDialog.newInstance(title, "您选择了新的视频源，安装后即可播放",
                            "取消", "现在安装");
                    installPlayDialog.setReply(resp);
                    installPlayDialog.setName(appName);

                }
                synchronized (installPlayDialog) {
                    // The isAdded check keeps an already shown dialog from being added to the
                    // fragment manager again.
                    if (!installPlayDialog.isAdded()) {
                        installPlayDialog.show(getSupportFragmentManager(), appName);
                    }
                }
            }
        }
    }
    @Override
    public void onSuccess(int requestId, String result) {
        toggleLoading(false);
        Logger.i(LOG_TAG, result);
        // Only CONST_ID_1 responses are acted on. While casting, the first playlist entry's name
        // becomes the play name; otherwise the control popup is anchored at titleBarStub.
        if (requestId == ApiUrls.CONST_ID_1) {
            if (AppConfig.isConnected) {  // 是否正在手机投屏
                PlayListPacket playListPacket = new PlayListPacket();
                playListPacket.applyPlayListJson(result);
                PlayListServer.PlayListEntity playListEntity = playListPacket.getFirstEntity();
                if (playListEntity != null) {
                    AppConfig.playName = playListEntity.playName;
                }
            } else {  // 显示遥控器
                playHelper.showPopup(titleBarStub, 0, 0, NetworkUtils.isWiFiActive(this));

            }
        }
    }

    @Override
    public void onFailure(int requestId, c_2 error, int errorCode) {
        toggleLoading(false);
        Logger.i(LOG_TAG, "fail " + errorCode);
        // Failures of other request ids only hide the loading view and log the code.
        if (requestId == ApiUrls.CONST_ID_1) {
            ToastHelper.showShortToast(this, "请求服务器播放数据失败");
        }
    }

    @Override
    public void finish() {
        // With source type 10086, closing this page also starts MainActivity.
        if (sourceType == 10086) {     // 关闭时跳转首页
            startActivity(new Intent(this, MainActivity.class));
        }
        //  收藏情况与之前不一样，返回结果
        if (movieInfo != null) {
            // A result is set only when movie info was decoded and its collection differs from the
            // latest reported value. movieInfo is updated first so that the extra carries the new
            // state, and setResult must run before super.finish for the caller to receive it.
            if (!movieInfo.getCollection().equals(collection)) {
                movieInfo.setCollection(collection);
                Intent data = new Intent();
                data.putExtra(EXTRA_MOVIE_INFO, movieInfo);
                setResult(RESULT_MOVIE_CHANGED, data);
            }
        }
        super.finish();
    }

    /**
     * 打开遥控中控
     */
    private void openControlActivity() {
        // Controls open only when the app's current navigator is a MovieDetailActivity; if another
        // screen is reported as the navigator, the tap does nothing.
        if (M9iApp.getInstance().getNavigator() instanceof MovieDetailActivity) {
            startActivity(new Intent(this, NewControlActivity.class));
            overridePendingTransition(R.anim.push_up_in, R.anim.push_static_out);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in initContentData; the null check covers the case
        // where it was never created.
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
        }
        ConnectionManager.getInstance().removeReceiveListener(this);
        IntegerNotifier.getInstance().unregister(this);

        super.onDestroy();
    }

    @Override
    public void onStateChanged(ConnectionState state) {
        switch (state) {
            case IDLE:
                // When the connection becomes IDLE and no current box is known, the control popup
                // is shown; all other states are ignored.
                if (!SearchDeviceManagerAll.hasCurrentBox()) {
                    playHelper.showPopup(titleBarStub, 0, 0, NetworkUtils.isWiFiActive(this));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onValue(Object value) {
        // The value must be an Integer, and 1 counts as connected. In that case a one-argument
        // regulationResource call runs before the two-argument call, which is made in every case.
        boolean connected = (Integer) value == 1;
        if (connected) {
            if (webView != null) {
                webView.loadUrl("javascript: regulationResource(" + SearchDeviceManagerAll.currentDevice.getBoxId() + ")");
            }
        }
        webView.loadUrl("javascript: regulationResource(" + SearchDeviceManagerAll.currentDevice.getBoxId()
                + "," + (AppConfig.isConnected ? 1 : 0) + ")");
    }
}
