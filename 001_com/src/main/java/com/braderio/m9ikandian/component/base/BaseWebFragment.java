/*
 * Base for fragments that host a ProgressWebView. It configures the view, watches page loads and
 * overlays either a no-network view or an error/retry view on baseContainer. initView runs
 * initViews, setupWebView and registerNetworkReceiver in that order. Network images are blocked
 * while a page loads and unblocked at 100% progress. The page title is checked on finish to decide
 * whether to show the error overlay. Clicking the overlay calls reloadPage, and the shared
 * reloading flag blocks repeat reloads until a page finishes.
 */
package com.braderio.m9ikandian.component.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.Logger;
import com.braderio.m9ikandian.common.util.StoragePaths;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.uikit.webview.ProgressWebView;

import java.io.IOException;

/**
 * 网页基类
 */
public abstract class BaseWebFragment extends BaseFragment{

    private final String LOG_TAG = "BaseWebFragment";

    private Context mContext;
    /**
     * Written from onPageStateChanged and reset in onPageStarted.
     */
    private boolean isPageLoading;

    /**
     * Non-null only while the receiver is registered; set back to null once it is unregistered.
     */
    private ConnectivityReceiver networkReceiver;

    private View noNetView;
    private View errorView;
    private TextView errorText;
    private TextView retryHint;
    private ImageView errorIcon;
    private ProgressBar pbLoading;

    /**
     * Built with no Looper argument, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private Handler handler = new Handler(); // ui线程的Handler
    private boolean errorPageEnabled = true; //错误页面是否可用
    private boolean retryOnError = true;
    private boolean noNetViewEnabled = true;  //无网络显示提示是否可用，默认为可见;
    /**
     * Set when a retry starts and cleared in onPageFinished, so retry clicks are ignored while a
     * reload is running.
     */
    private boolean reloading; // 是否正在重新加载页面
    protected ProgressWebView webView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    protected void initView() {
        // initViews runs first so that createWebView, called from setupWebView, can return a view
        // built there.
        initViews();
        setupWebView();
        registerNetworkReceiver();
    }

    /**
     * 子类实现初始化页面布局
     */
    protected abstract void initViews();

    /**
     * 根据网络状况注册网络广播接收器
     */
    private void registerNetworkReceiver() {
        // The receiver and the no-network view exist only if the device is offline at this point.
        // If it starts online, a later loss of network shows no overlay.
        boolean isNetConnected = NetworkUtils.isNetworkConnected(getContext());
        if (!isNetConnected) {
            networkReceiver = new ConnectivityReceiver();
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered on the context saved in onAttach; unregisterNetworkReceiver later uses
            // the same context.
            mContext.registerReceiver(networkReceiver, filter);
            createNoNetView();
        }
    }

    /**
     * 子类网络恢复时回调
     */
    protected abstract void onNetworkRestored();


    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView = createWebView();
        // On null, no settings or listeners are applied and onWebViewReady is never called.
        if(webView == null){
            Logger.e(LOG_TAG, "WebView is Null !");
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The path is set only when a cache directory is available; otherwise WebView keeps its
        // default.
        if (StoragePaths.getInstance().getCacheDir() != null) {
            settings.setDatabasePath(StoragePaths.getInstance().getCacheDir().getAbsolutePath());
        }
        webView.requestFocus();
        webView.requestFocusFromTouch();
        settings.setDomStorageEnabled(true);
        webView.setProgressChanged(new ProgressWebView.WebProgressListener() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                onWebProgressChanged(view,newProgress);
                // Completion is signalled only at exactly 100. Image loading is re-enabled here to
                // undo the block set in onPageStarted.
                if (newProgress == 100) {
                    onWebProgressCompleted(view,newProgress);
                    // 加载完后重新设置可加载网络图片
                    view.getSettings().setBlockNetworkImage(false);
                }
            }

            @Override
            public void onPageStateChanged(WebView view, String url, boolean isLoading) {
                isPageLoading = isLoading;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                isPageLoading = false;
                // 页面加载期间先阻止加载网络图片
                webView.getSettings().setBlockNetworkImage(true);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself, leaving it to the
                // subclass.
                return onOverrideUrl(view,url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Clearing the flag here lets the error overlay accept retry clicks again after
                // any page finishes.
                reloading = false;
                String title = view.getTitle();
                if (errorPageEnabled) {
                    // Treats the title as an error page when it contains "error" in any case or
                    // the Chinese "not found" text. For example, "404 Error" becomes "404 error",
                    // matches, and shows the error view if retry is on. An empty title counts as
                    // success.
                    if (!TextUtils.isEmpty(title) && (title.toLowerCase()
                    .contains("error") || title.contains
                    ("找不到"))) {
                        if (retryOnError) {
                            showErrorView();
                        }
                    } else if (errorView != null) {
                        hideErrorViewDelayed();
                    }
                } else {
                    if (noNetView != null) {
                        noNetView.setVisibility(View.GONE);
                    }
                    if (errorView != null) {
                        hideErrorViewDelayed();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                String html = "";
                // With the empty string, this loads javascript:document.body.innerHTML="", which
                // clears the current document's body.
                view.loadUrl("javascript:document.body.innerHTML=\"" + html + "\"");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler means pages with certificate errors are not loaded.
                handler.cancel();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                //shouldInterceptRequest方法享用于4.4及以下
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return super.shouldInterceptRequest(view, url);
                }

                // Matches the file name anywhere in the URL and serves the copy bundled in the
                // app's assets instead of fetching it.
                if (url.contains("jquery-2.1.4.min.js")) {
                    return assetResponse("jquery-2.1.4.min.js");
                }
                if (url.contains("mui.min.js")) {
                    return assetResponse("mui.min.js");
                }
                return super.shouldInterceptRequest(view, url);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl() + "";
                if (url.contains("jquery-2.1.4.min.js")) {
                    return assetResponse("jquery-2.1.4.min.js");
                }
                if (url.contains("mui.min.js")) {
                    return assetResponse("mui.min.js");
                }
                return super.shouldInterceptRequest(view, request);
            }

            private WebResourceResponse assetResponse(String fileName) {
                WebResourceResponse webResourceResponse = null;
                try {
                    // If the asset cannot be opened, null is returned and the WebView loads the
                    // URL over the network as usual.
                    webResourceResponse = new WebResourceResponse("application/x-javascript",
                            "utf-8", hostActivity.getAssets().open(fileName));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return webResourceResponse;
            }
        });
        // Called only after all settings and listeners are in place.
        onWebViewReady(webView);

    }

    /**
     * 创建子类对应的webView
     */
    protected abstract ProgressWebView createWebView();

    protected abstract void onWebViewReady(ProgressWebView webView);

    /**
     * webView进度改变回调
     */
    protected abstract void onWebProgressChanged(WebView webView, int percent);

    /**
     * webView进度完成时（100%）
     */
    protected abstract void onWebProgressCompleted(WebView webView, int percent);

    /**
     * 是否允许WebViewClient拦截
     */
    protected abstract boolean onOverrideUrl(WebView webView,String url);

    /**
     * 页面出错时是否显示错误页面
     * @param retryOnError
     */
    public void setRetryOnError(boolean retryOnError) {
        this.retryOnError = retryOnError;
    }

    public void setErrorPageEnabled(boolean errorPageEnabled) {
        this.errorPageEnabled = errorPageEnabled;
        // Hides the no-network view whatever value is passed.
        if (noNetView != null) {
            noNetView.setVisibility(View.GONE);
        }
    }

    public void showNoNetView() {
        if (noNetView != null) {
            noNetView.setVisibility(View.VISIBLE);
        }
    }

    public void setNoNetViewEnabled(boolean noNetViewEnabled) {
        // Read only when the no-network view is created; changing it later does not affect a view
        // that already exists.
        this.noNetViewEnabled = noNetViewEnabled;
    }

    /**
     * 页面销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterNetworkReceiver();
    }

    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            try {
                // The field is cleared only on success; if unregister throws
                // IllegalArgumentException, networkReceiver stays set.
                mContext.unregisterReceiver(networkReceiver);
                networkReceiver = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    private void createNoNetView() {
        // Inflated without a parent, so its layout comes from the params passed to addView below.
        noNetView = LayoutInflater.from(getContext()).inflate(R.layout.com_no_net, null);
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.addRule(RelativeLayout.CENTER_IN_PARENT);
        baseContainer.addView(noNetView, layout);
        noNetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the no-network overlay opens the system Wi-Fi settings screen.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
        if (!noNetViewEnabled) {
            noNetView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Calls the page's refreshPage function on every start, including the first one.
        webView.loadUrl("javascript: refreshPage()");
    }

    private void showErrorView() {
        // The first call builds the overlay, which is visible once added. Later calls switch an
        // existing overlay from its loading state back to the error state. The message is set in
        // both cases.
        if (errorView == null) {
            createErrorView();
        } else {
            errorIcon.setVisibility(View.VISIBLE);
            pbLoading.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            retryHint.setVisibility(View.VISIBLE);
        }
        errorText.setText(R.string.conn_error_check_net_first);
    }

    /**
     * Reached only from click listeners on the error overlay, so its child views already exist.
     */
    private void showLoadingView() {
        errorIcon.setVisibility(View.GONE);
        pbLoading.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.VISIBLE);
        retryHint.setVisibility(View.GONE);
        errorText.setText("玩命加载中...");
    }

    /**
     * 隐藏错误页面
     */
    private void hideErrorViewDelayed() {
        // Hides the overlay after 500 ms, and only if it is still visible at that point. Callers
        // check that errorView exists before calling.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (errorView.getVisibility() == View.VISIBLE) {
                    errorView.setVisibility(View.GONE);
                }
            }
        }, 500);

    }

    private void createErrorView() {
        errorView = LayoutInflater.from(getContext()).inflate(R.layout.com_web_error, null);
        errorIcon = (ImageView) errorView.findViewById(R.id.iv_error_web_error_com);
        pbLoading = (ProgressBar) errorView.findViewById(R.id.pb_loading_web_error_com);
        errorText = (TextView) errorView.findViewById(R.id.tv_info_web_error_com);
        retryHint = (TextView) errorView.findViewById(R.id.tv_click_web_error_com);
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.addRule(RelativeLayout.CENTER_IN_PARENT);
        baseContainer.addView(errorView, layout);
        // The retry hint and the whole overlay run the same guarded reload; the reloading flag
        // stops a second tap from starting another reload.
        retryHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null && !reloading) {
                    reloading = true;
                    showLoadingView();
                    reloadPage();
                }
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (webView != null && !reloading) {
                    reloading = true;
                    showLoadingView();
                    reloadPage();
                }
            }
        });
    }

    /**
     * 子类实现页面重新加载逻辑，
     */
    protected abstract void reloadPage();

    /**
     * One-shot listener. The first broadcast that finds mobile or Wi-Fi connected hides the
     * no-network view, notifies the subclass and unregisters this receiver.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService
                        (Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if (((mobNetInfo != null && mobNetInfo.isConnected())
                        || (wifiNetInfo != null && wifiNetInfo.isConnected()))) {
                    // noNetView is always created right after registration, so this check passes
                    // whenever the receiver is active.
                    if (noNetView != null) {
                        noNetView.setVisibility(View.GONE);
                        onNetworkRestored();
                        unregisterNetworkReceiver();
                    }
                }
            }
        }

    }
}
