package com.braderio.m9ikandian.uikit.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * WebView with a thin progress bar along its top edge. A WebProgressListener hears every progress
 * step, and each change between loading and loaded together with the page URL.
 */
public class ProgressWebView extends WebView {

    private final ProgressBar progressBar;
    private WebProgressListener progressListener;
    private boolean loading;

    public ProgressWebView(Context context) {
        this(context, null);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 6, 0, 0));
        progressBar.setVisibility(GONE);
        addView(progressBar);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar shows while a page loads and hides once it reaches 100.
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress < 100 ? VISIBLE : GONE);
                boolean nowLoading = newProgress < 100;
                if (progressListener != null) {
                    progressListener.onProgressChanged(view, newProgress);
                    if (nowLoading != loading) {
                        progressListener.onPageStateChanged(view, view.getUrl(), nowLoading);
                    }
                }
                loading = nowLoading;
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    public void setProgressChanged(WebProgressListener listener) {
        progressListener = listener;
    }

    public interface WebProgressListener {
        void onProgressChanged(WebView view, int newProgress);

        /**
         * Called when the page starts loading (isLoading true) and when it has loaded (false).
         */
        void onPageStateChanged(WebView view, String url, boolean isLoading);
    }
}
