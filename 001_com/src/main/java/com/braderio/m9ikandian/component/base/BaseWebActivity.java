/*
 * Base activity around a plain WebView supplied by the subclass, with overlays for load errors, a
 * retry spinner, a delayed loading indicator and a no-network notice. Titles and completion reach
 * the subclass through a WebChromeClient. initView builds the subclass content, configures the
 * WebView and passes it to onWebViewCreated. It registers a connectivity receiver only if the
 * device is offline at that moment. Link targets load in this same WebView unless
 * disableUrlLoading was called. onPageFinished uses the page title to decide on the error overlay,
 * whose retry clicks call reloadPage once per attempt.
 */
package com.braderio.m9ikandian.component.base;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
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

public abstract class BaseWebActivity extends BaseActivity {

    public static final String EXTRA_URL = "extra_url";
    protected WebView mWebView;
    private ProgressBar pbLoading;
    private ImageView errorIcon;
    private TextView errorText;
    private TextView clickText;
    private View errorView;
    private View loadingView;
    private boolean isLoading;
    /**
     * Set by an error-overlay click and cleared in onPageFinished, so repeated taps during one
     * retry cause a single reloadPage.
     */
    private boolean retrying;
    private View noNetView;
    private NetworkReceiver networkReceiver;
    /**
     * mHandler delays toggleLoading by 200 ms and delayHandler delays hiding the error overlay by
     * 500 ms. Both run on the looper of the thread that built the activity.
     */
    private Handler mHandler = new Handler();
    private Handler delayHandler = new Handler();
    /**
     * Only disableUrlLoading ever sets it and nothing clears it, so once set, link targets are
     * left to shouldOverrideUrl for the rest of the activity's life.
     */
    private boolean redirectDisabled = false;

    public void disableUrlLoading() {
        redirectDisabled = true;
    }

    @Override
    protected void initView() {
        initContentViews();
        initWebView();
        registerNetReceiver();
    }

    private void registerNetReceiver() {
        // Checked once at init: an online device gets no receiver and no overlay, and a later
        // disconnect is not watched.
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
                // Either a mobile or a Wi-Fi connection counts as restored. noNetView exists
                // exactly when the receiver was registered at init.
                if ((mobNetInfo != null && mobNetInfo.isConnected())
                        || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
                    if (noNetView != null) {
                        noNetView.setVisibility(View.GONE);
                        onNetworkRestored();
                        // One-shot: after the first restore, onNetworkRestored does not run again.
                        unregisterNetReceiver();
                    }
                }
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView = createWebView();
        // With a null WebView only an error is logged, and no settings, clients or
        // onWebViewCreated call follow.
        if (mWebView == null) {
            Logger.e(LOG_TAG, "WebView is Null !");
        } else {
            WebSettings settings = mWebView.getSettings();
            settings.setDomStorageEnabled(true);
            settings.setJavaScriptEnabled(true);
            settings.setDefaultTextEncodingName("utf-8");
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setDatabaseEnabled(true);
            // Images are blocked and then unblocked a few lines later, so network images load from
            // the start; onPageFinished sets both image settings again.
            settings.setBlockNetworkImage(true);
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setAppCacheEnabled(true);
            settings.setBlockNetworkImage(false);
            // 自动加载图片
            settings.setLoadsImagesAutomatically(true);

            // The database and app-cache paths are set only when StoragePaths has a cache
            // directory.
            if (StoragePaths.getInstance().getCacheDir() != null) {
                settings.setDatabasePath(StoragePaths.getInstance().getCacheDir()
                        .getAbsolutePath());
                settings.setAppCachePath(StoragePaths.getInstance().getCacheDir()
                        .getAbsolutePath());
            }

            settings.setDomStorageEnabled(true);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap
                        favicon) {
                    isLoading = false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Reports a final progress of 100 even when the chrome client's progress
                    // reached 100 earlier.
                    onProgressUpdate(view, 100);
                    mWebView.getSettings().setBlockNetworkImage(false);
                    mWebView.getSettings().setLoadsImagesAutomatically(true);
                    retrying = false;

                    String title = view.getTitle();

                    // A load succeeds only with a non-empty title that contains neither "error" in
                    // any letter case nor the second marker text. For example, "Server Error" or a
                    // page with no title shows the overlay.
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
                    // Unless disabled, the URL is loaded into this WebView explicitly before the
                    // subclass is asked. The subclass's return value is still handed back to the
                    // WebView.
                    if (!redirectDisabled) {
                        view.loadUrl(url);
                    }
                    return BaseWebActivity.this.shouldOverrideUrl(view, url);
                }
            });

            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    // Only non-empty titles are logged under the tag "test" and forwarded to
                    // onTitleReceived.
                    if (!TextUtils.isEmpty(title)) {
                        Log.i("test", title);
                        onTitleReceived(title);
                    }
                    super.onReceivedTitle(view, title);
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Only a progress of 100 is acted on. It calls onLoadComplete separately from
                    // the onProgressUpdate call in onPageFinished.
                    if (newProgress == 100) {
                        onLoadComplete(view);
                    }
                }
            });
            // Runs after both clients are set, so the subclass can change settings or replace
            // either client.
            onWebViewCreated(mWebView);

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
        // Each call posts its own runnable 200 ms later without cancelling earlier ones, so the
        // last post decides the final visibility.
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
        // Added after the window's existing content, so it draws over it.
        getWindow().addContentView(loadingView, params);
    }

    private void createNoNetView() {
        noNetView = LayoutInflater.from(this).inflate(R.layout.com_no_net, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Placed in baseLayout after the WebView, covering it; a tap opens the Wi-Fi settings
        // screen.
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
        // The first error inflates the overlay with its layout's defaults. Later errors restore
        // the error state after showLoadingPage hid the icon and link.
        if (errorView == null) {
            createErrorView();
        } else {
            errorIcon.setVisibility(View.VISIBLE);
            pbLoading.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            clickText.setVisibility(View.VISIBLE);
        }
        errorText.setText(R.string.conn_error_check_net_first);
    }

    /**
     * Reuses the error overlay as a spinner. Its views are bound in createErrorView, whose click
     * listeners are the only callers.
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
                // Checked when the runnable fires, 500 ms after the page finished.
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
                // The link and the overlay share this guarded retry, so a double tap before
                // onPageFinished triggers one reloadPage.
                if (mWebView != null && !retrying) {
                    retrying = true;
                    showLoadingPage();
                    reloadPage();
                }
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView != null && !retrying) {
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
        // On every start, calls the page's refreshPage JavaScript function, if the page defines
        // one.
        mWebView.loadUrl("javascript: refreshPage()");
    }

    private void unregisterNetReceiver() {
        if (networkReceiver != null) {
            // An already unregistered receiver throws here; the exception is caught and the field
            // stays set.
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
        // Releases the receiver if the network never came back while the activity lived.
        unregisterNetReceiver();
        super.onDestroy();
    }

    protected abstract WebView createWebView();

    protected abstract void initContentViews();

    protected abstract void onWebViewCreated(WebView webView);

    protected abstract void reloadPage();

    protected abstract void onPageProgress(WebView view, int newProgress);

    protected abstract void onLoadComplete(WebView view);

    protected abstract void onProgressUpdate(WebView view, int newProgress);

    protected abstract boolean shouldOverrideUrl(WebView view, String url);

    protected abstract void onTitleReceived(String title);

    /**
     * Drops the WebView's stored page data, so the page is fetched fresh.
     */
    protected void clearCache() {
        // Deletes both named databases from the app's database directory; a missing one makes
        // deleteDatabase return false, and that result is ignored.
        deleteDatabase("webview.db");
        deleteDatabase("webviewCache.db");
    }


}
