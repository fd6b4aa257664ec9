/*
 * Shows an "about" page in a progress web view and lets that page ask the app to check for
 * updates. handleIntent builds mBaseUrl from the "url" extra, then adds user parameters and the
 * stored token. initWebView, onNetworkRestored and reloadPage all load that URL, so handleIntent
 * must run before them. The page calls dispatch through the JitvAppClass bridge. "checkUpdate"
 * shows a status dialog, then either reopens the progress of a running download or asks the
 * version endpoint. The endpoint's version code is compared with the installed one to choose the
 * next message. A network error view is shown or hidden by connectivity at start and on its
 * refresh button.
 */
package com.braderio.m9ikandian.component.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.b.a.d.c_2;
import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.AppPrefs;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.util.ActivityUtils;
import com.braderio.m9ikandian.common.base.GsonUtil;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.base.UpdateManager;
import com.braderio.m9ikandian.common.packet.payload.PlayListPacket;
import com.braderio.m9ikandian.common.util.CommonUtils;
import com.braderio.m9ikandian.common.util.Logger;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.common.util.RequestHelper;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.component.View.titlebar.TitleBar;
import com.braderio.m9ikandian.component.base.BaseProgressWebActivity;
import com.braderio.m9ikandian.component.dialog.DialogSeting;
import com.braderio.m9ikandian.entity.UpdateModel;
import com.braderio.m9ikandian.entity.httpparam.UpdateParam;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.callback.HttpCallback2;
import com.braderio.m9ikandian.network.js.JitvAppClass;
import com.braderio.m9ikandian.uikit.webview.ProgressWebView;

public class AboutActivity extends BaseProgressWebActivity implements HttpCallback2, JitvAppClass.JavascriptListener {
    private final String LOG_TAG = "AboutActivity";
    /**
     * Full page URL including the user token; stays null until handleIntent runs.
     */
    private String mBaseUrl = null;
    /**
     * Created lazily the first time the server reports a newer version. Its state 1 is the case in
     * which the code shows the "downloading, please wait" toast instead of starting a new check.
     */
    private UpdateManager updater;
    private RelativeLayout networkErrorView;
    /**
     * Status dialog shared by every update message; created lazily by showUpdateMessage and reused
     * afterwards.
     */
    private DialogSeting settingDialog;

    @Override
    protected void onStart() {
        super.onStart();
        // Checked each time the activity becomes visible, so the error view matches connectivity
        // after returning from another screen.
        if (NetworkUtils.isNetworkConnected(this)) {
            networkErrorView.setVisibility(View.GONE);
        } else {
            networkErrorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Every "about.html" in the extra is swapped, so "…/about.html?a=1" becomes
        // "…/kangshangAbout.html?a=1".
        mBaseUrl = getIntent().getStringExtra("url").replace("about.html","kangshangAbout.html");
        mBaseUrl = CommonUtils.appendUserParams(mBaseUrl);
        // 将app的token传给h5
        String urlWithoutToken = mBaseUrl;
        // The token is added as one more "&" query parameter after the user parameters.
        mBaseUrl += "&userToken=" + AppPrefs.getToken(this);
        Logger.i(LOG_TAG, "url is AboutActivity = " + urlWithoutToken);
    }

    @Override
    protected void initContentViews() {
        networkErrorView = (RelativeLayout) findViewById(R.id.network_no_access);
        Button refreshBtn = (Button) findView(R.id.network_refresh);
        refreshBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Reloads only when connected; otherwise the error view stays visible so the user
                // can retry.
                if (NetworkUtils.isNetworkConnected(AboutActivity.this)) {
                    webView.reload();
                    networkErrorView.setVisibility(View.GONE);
                } else {
                    networkErrorView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected ProgressWebView createWebView() {
        return (ProgressWebView) findView(R.id.web);
    }

    @Override
    protected void initContentData() {
        setPageName("AboutActivity");
    }

    @Override
    public View createTitleBarView() {
        return new TitleBar.Builder(this).title("\u5173\u4e8e\u6211\u4eec").build();
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void onClick(View v, int id) {

    }

    @Override
    public void onSuccess(int id, String result) {
        // The loading indicator is hidden for every request id, but only results for CONST_ID_1
        // are parsed as a play list.
        toggleLoading(false);
        if (id == ApiUrls.CONST_ID_1) {
            PlayListPacket playListPacket = new PlayListPacket();
            playListPacket.applyPlayListJson(result);
        }
    }

    @Override
    public void onFailure(int id, c_2 e, int statusCode) {
        toggleLoading(false);
        // Failures for other request ids only hide the loading indicator.
        if (id == ApiUrls.CONST_ID_1) {
            ToastHelper.showShortToast(this, "请求服务器数据失败");
        }
    }

    @Override
    protected void initWebView(ProgressWebView webView) {
        JitvAppClass jac = new JitvAppClass(this, this);
        jac.setJavascriptListener(this);
        // Page scripts reach dispatch through the name "JitvAppClass". When offline nothing loads
        // here, and onNetworkRestored loads the URL later.
        webView.addJavascriptInterface(jac, "JitvAppClass");
        if (NetworkUtils.isNetworkConnected(this))
            webView.loadUrl(mBaseUrl);
    }

    @Override
    protected boolean shouldOverrideUrl(WebView view, String url) {
        // Every navigation inside the page opens in a separate ComWebActivity; returning true
        // keeps this WebView on the about page.
        Intent intent = new Intent(this, ComWebActivity.class);
        intent.putExtra("extra_url", url);
        startActivity(intent);
        return true;
    }

    @Override
    protected void onPageProgress(WebView view, int newProgress) {

    }

    @Override
    protected void onProgressUpdate(WebView view, int newProgress) {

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
    public Object dispatch(String functionName, String jsonParam) {
        if ("checkUpdate".equals(functionName)) {
            // Showing the checking message first also creates settingDialog, so reading
            // updateRequested on the next line cannot hit a null dialog.
            showUpdateMessage("正在检查新版本..");
            if (!settingDialog.updateRequested) {
                if ((updater != null) && (updater.getState() == 1)) {
                    // The toast and dialog are posted with runOnUiThread, so they run on the UI
                    // thread whichever thread calls dispatch.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ToastHelper.showShortToast(AboutActivity.this, "正在下载更新包，请稍后");
                            updater.showProgressDialog();
                        }

                    });
                } else {
                    checkForUpdate();
                }
            }
        }
        // Returns null for every function name, including unknown ones.
        return null;
    }


    public void showUpdateMessage(String message) {
        if (settingDialog == null) {
            settingDialog = new DialogSeting();
        }
        settingDialog.setText(message);
        // show is called on each message, reusing the same dialog instance with an empty tag.
        settingDialog.show(getSupportFragmentManager(), "");
    }

    private void checkForUpdate() {
        // Sends the installed version code plus the install resource type and number as query
        // parameters, with request id 1. Results go to the inner callback, not to this activity's
        // onSuccess.
        RequestHelper.getWithParams(M9iApp.getInstance().getLiteHttp(), "https://updates.example/app/version/channel/latestversion.action",
                new UpdateParam("" + ActivityUtils.getVersionCode(AppConfig.mContext),
                        M9iApp.installResourceType, M9iApp.installResourceNumber), 1, new HttpCallback2() {

                    @Override
                    public void onSuccess(int id, String result) {
                        UpdateModel info = GsonUtil.fromJson(result, UpdateModel.class);
                        if ((info != null) && (info.getInfo() != null)) {
                            info.getInfo().getVersionName();
                            int versionCode = info.getInfo().getVersionCode();
                            // The checking dialog is dismissed before any result message or
                            // download starts.
                            settingDialog.dismiss();
                            // Example: a server code of 12 with 12 installed shows "already
                            // latest"; a server code of 13 goes on to the update manager.
                            if (versionCode <= ActivityUtils.getVersionCode(AppConfig.mContext)) {
                                showUpdateMessage("已经是最新版本");
                            } else {
                                if (updater == null) updater = new UpdateManager(AboutActivity.this);
                                // A second newer-version reply during a download only shows the
                                // toast, so no second download is started.
                                if (updater.getState() == 1) {
                                    ToastHelper.showShortToast(AboutActivity.this, "正在下载更新包，请稍后");
                                } else
                                    updater.handleUpdateInfo(info.getInfo(), 0);
                            }
                        } else {
                            settingDialog.dismiss();
                            showUpdateMessage("检查更新失败,请稍后重试");
                        }

                    }

                    @Override
                    public void onFailure(int id, c_2 e, int statusCode) {
                        // A request failure shows the same retry message as a reply with no
                        // version info.
                        settingDialog.dismiss();
                        showUpdateMessage("检查更新失败,请稍后重试");
                    }
                });
    }

}
