/*
 * Base activity around a ProgressWebView supplied by the subclass, with overlays for load errors,
 * a retry spinner, a delayed loading indicator and a no-network notice. initView builds the
 * subclass content and configures the WebView: JavaScript, DOM storage, caching, images blocked
 * until loading ends, and asset copies of two scripts. If the device is offline at that moment, it
 * also registers a connectivity receiver. When a page finishes, its title decides whether the
 * error overlay shows. Clicks on that overlay call reloadPage once per attempt, guarded by
 * retrying until the next onPageFinished.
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
import android.view.ViewGroup;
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

public abstract class BaseProgressWebActivity extends BaseActivity {

    public static final String EXTRA_URL = "extra_url";
    protected ProgressWebView webView;
    private ProgressBar pbLoading;
    private ImageView errorIcon;
    private TextView errorText;
    private TextView clickText;
    private View errorView;
    private View loadingView;
    private boolean isLoading;
    /**
     * Set by a click on the error overlay and cleared in onPageFinished, so repeated taps during
     * one retry cause a single reloadPage.
     */
    private boolean retrying;
    private View noNetView;
    private NetworkReceiver networkReceiver;
    /**
     * mHandler delays toggleLoading by 200 ms and delayHandler delays hiding the error overlay by
     * 500 ms. Both are bound to the looper of the thread that constructs the activity.
     */
    private Handler mHandler = new Handler();
    private Handler delayHandler = new Handler();

    @Override
    protected void initView() {
        // Order matters here. initContentViews runs before createWebView. The no-network overlay is
        // added to baseLayout after both.
        initContentViews();
        initWebView();
        registerNetReceiver();
    }

    private void registerNetReceiver() {
        // Connectivity is checked only once, at init. If the device is online then, no receiver or
        // no-network overlay is created, and later disconnects are not watched.
        if (!NetworkUtils.isNetworkConnected(this)) {
            networkReceiver = new NetworkReceiver();
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(networkReceiver, filter);

            createNoNetView();
        }
    }

    /**
     * 网络连接监听者
     */
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Either a mobile or a Wi-Fi connection counts as restored; other network types
                // are not checked.
                if ((mobNetInfo != null && mobNetInfo.isConnected())
                        || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
                    // noNetView is created together with the receiver registration, so this check
                    // gates onNetworkRestored on the offline-at-start path.
                    if (noNetView != null) {
                        noNetView.setVisibility(View.GONE);
                        onNetworkRestored();
                        // Unregistering makes restore one-shot: onNetworkRestored runs at most
                        // once per registration, and a later disconnect shows no overlay.
                        unregisterNetReceiver();
                    }
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // If the subclass returns null, only an error is logged, and none of the settings, clients
        // or the initWebView(ProgressWebView) hook below run.
        webView = createWebView();
        if (webView == null) {
            Logger.e(LOG_TAG, "WebView is Null !");
        } else {
            WebSettings settings = webView.getSettings();
            settings.setDomStorageEnabled(true);
            settings.setJavaScriptEnabled(true);
            settings.setDefaultTextEncodingName("utf-8");
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setDatabaseEnabled(true);
            // Network images start blocked so text renders first. They are unblocked at progress
            // 100 or when the page finishes, and blocked again on each onPageStarted.
            settings.setBlockNetworkImage(true);
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setAppCacheEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            // The database and app-cache paths are set only when StoragePaths reports a cache
            // directory; otherwise the WebView defaults stay.
            if (StoragePaths.getInstance().getCacheDir() != null) {
                settings.setDatabasePath(StoragePaths.getInstance().getCacheDir()
                        .getAbsolutePath());
                settings.setAppCachePath(StoragePaths.getInstance().getCacheDir()
                        .getAbsolutePath());
            }

            settings.setDomStorageEnabled(true);
            webView.requestFocus();
            // Routes ProgressWebView's own callbacks to the subclass: progress to onPageProgress,
            // and URL and state changes to onUrlChanged.
            webView.setProgressChanged(new ProgressWebView.WebProgressListener() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (newProgress == 100) {
                        view.getSettings().setBlockNetworkImage(false);
                    }
                    onPageProgress(view, newProgress);
                }

                @Override
                public void onPageStateChanged(WebView view, String url, boolean finished) {
                    BaseProgressWebActivity.this.onUrlChanged(url);
                    isLoading = finished;
                }

            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap
                        favicon) {
                    isLoading = false;
                    webView.getSettings().setBlockNetworkImage(true);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Reports a final progress of 100 to the subclass even if the progress
                    // callback never did.
                    onProgressUpdate(view, 100);
                    webView.getSettings().setBlockNetworkImage(false);
                    retrying = false;

                    String title = view.getTitle();

                    // A load succeeds only with a non-empty title that contains neither "error" in
                    // any letter case nor the second marker text. For example, "404 Error" or a
                    // page with no title shows the error overlay, while "Home" hides it.
                    if (!TextUtils.isEmpty(title) && !title.toLowerCase().contains("error")
                            && !title.contains("找不到")) {
                        if (errorView != null) {
                            hideErrorLater();
                        }
                    } else {
                        showError();
                    }
                }


                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // The subclass alone decides; returning true stops the WebView from loading
                    // the URL itself.
                    return BaseProgressWebActivity.this.shouldOverrideUrl(view, url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // On a resource error, the current document's body is emptied through a
                    // javascript: URL.
                    view.loadUrl("javascript:document.body.innerHTML=\"" + "" + "\"");
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Cancelling aborts the load on any SSL certificate error, with no prompt.
                    handler.cancel();
                }

                // Any URL containing either script file name is answered from the app's assets.
                // Matching is by substring, so ".../js/mui.min.js?v=2" also matches.
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                    if (url.contains("jquery-2.1.4.min.js")) {
                        return loadAssetResponse("jquery-2.1.4.min.js");
                    } else if (url.contains("mui.min.js")) {
                        return loadAssetResponse("mui.min.js");
                    }
                    return super.shouldInterceptRequest(webView, url);
                }

                @TargetApi(21)
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    // 用 assets 中的本地脚本替换网络请求
                    String url = "" + request.getUrl();
                    if (url.contains("jquery-2.1.4.min.js")) {
                        return loadAssetResponse("jquery-2.1.4.min.js");
                    } else if (url.contains("mui.min.js")) {
                        return loadAssetResponse("mui.min.js");
                    }
                    return super.shouldInterceptRequest(view, request);
                }

                // Returns null if the asset cannot be opened, and a null response lets the WebView
                // fetch the URL from the network as usual.
                private WebResourceResponse loadAssetResponse(String fileName) {
                    WebResourceResponse response = null;
                    try {
                        response = new WebResourceResponse("application/x-javascript", "utf-8", getAssets().open(fileName));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return response;
                }
            });
            // The subclass hook runs last, so it can override any setting or client configured
            // above.
            initWebView(webView);

        }
    }

    protected void onUrlChanged(String url) {
    }

    /**
     * 设置等待动画是否可见
     */
    private void setLoadingVisible(boolean isVisible) {
        if (loadingView == null) {
            createLoadingView();
        }
        if (isVisible) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 延时切换加载动画是否可见
     */
    public void toggleLoading(final boolean isVisible) {
        // Each call posts its own runnable 200 ms later. Earlier posts are not cancelled, so the
        // last one posted decides the final visibility.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setLoadingVisible(isVisible);
            }
        }, 200);
    }

    private void createLoadingView() {

        loadingView = LayoutInflater.from(this).inflate(R.layout.view_loading, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Added to the window's content after the existing views, so it draws over them.
        getWindow().addContentView(loadingView, params);
    }

    private void createNoNetView() {
        noNetView = LayoutInflater.from(this).inflate(R.layout.com_no_net, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Added to baseLayout after the content and WebView, so it covers them; tapping it opens
        // the Wi-Fi settings screen.
        baseLayout.addView(noNetView, params);
        noNetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifiSettingsIntent);
            }
        });
    }


    private void showError() {
        // The first error inflates the overlay with its layout's default visibilities. Later
        // errors switch the reused overlay from its spinner state back to its error state.
        if (errorView == null) {
            createErrorView();
        } else {
            errorIcon.setVisibility(View.VISIBLE);
            pbLoading.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            clickText.setVisibility(View.VISIBLE);
        }
        // Runs in both branches, so it also replaces the text left by showLoadingPage.
        errorText.setText(R.string.conn_error_check_net_first);
    }

    /**
     * Reuses the error overlay as a retry spinner. It relies on the four views bound in
     * createErrorView, whose click listeners are the only callers.
     */
    private void showLoadingPage() {
        errorIcon.setVisibility(View.GONE);
        pbLoading.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.VISIBLE);
        clickText.setVisibility(View.GONE);
        errorText.setText("玩命加载中...");
    }

    private void hideErrorLater() {
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Visibility is checked when the runnable fires, 500 ms after the page finished.
                if (errorView.getVisibility() == View.VISIBLE) {
                    errorView.setVisibility(View.GONE);
                }
            }
        }, 500);
    }


    private void createErrorView() {
        errorView = LayoutInflater.from(this).inflate(R.layout.com_web_error, null);
        errorIcon = (ImageView) errorView.findViewById(R.id.iv_error_web_error_com);
        pbLoading = (ProgressBar) errorView.findViewById(R.id.pb_loading_web_error_com);
        errorText = (TextView) errorView.findViewById(R.id.tv_info_web_error_com);
        clickText = (TextView) errorView.findViewById(R.id.tv_click_web_error_com);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        baseLayout.addView(errorView, params);
        clickText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link and the overlay run the same guarded retry. retrying stays true until
                // onPageFinished, so a double tap triggers one reloadPage.
                if (webView != null && !retrying) {
                    retrying = true;
                    showLoadingPage();
                    reloadPage();
                }
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null && !retrying) {
                    retrying = true;
                    showLoadingPage();
                    reloadPage();
                }
            }
        });

    }

    protected abstract void onNetworkRestored();

    @Override
    protected void onStart() {
        super.onStart();
        // On every start, calls the page's refreshPage JavaScript function, if the loaded page
        // defines one.
        webView.loadUrl("javascript: refreshPage()");
    }

    private void unregisterNetReceiver() {
        if (networkReceiver != null) {
            // If the receiver is no longer registered, the exception is caught and the field stays
            // set.
            try {
                unregisterReceiver(networkReceiver);
                networkReceiver = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here releases the receiver when the network never came back during the
        // activity's life.
        unregisterNetReceiver();
        super.onDestroy();
    }

    protected abstract ProgressWebView createWebView();

    protected abstract void initContentViews();

    protected abstract void initWebView(ProgressWebView webView);

    protected abstract void reloadPage();

    protected abstract void onPageProgress(WebView view, int newProgress);

    protected abstract void onProgressUpdate(WebView view, int newProgress);

    protected abstract boolean shouldOverrideUrl(WebView view, String url);

}
