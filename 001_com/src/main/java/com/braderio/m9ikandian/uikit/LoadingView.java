/*
 * Stacks a centred spinner and a centred failure text in one frame and switches between three
 * states: loading (spinner only), failed (text only) and hidden (whole view gone). Tapping the
 * failure text goes back to the loading state before the listener is told, so the listener only
 * has to restart the actual load.
 */
package com.braderio.m9ikandian.uikit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading state laid over a page: a spinner while loading, or a "load failed" text whose tap
 * starts loading again and tells the listener.
 */
public class LoadingView extends FrameLayout {

    private final ProgressBar progressBar;
    private final TextView failText;
    private OnLoadFailClickListener loadFailListener;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        failText = new TextView(context);
        failText.setText("加载失败，点击重试");
        // Starts hidden so a fresh view shows just the spinner.
        failText.setVisibility(GONE);
        addView(failText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        failText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoading();
                if (loadFailListener != null) {
                    loadFailListener.onLoadFailClick();
                }
            }
        });
    }

    public void setOnLoadFailClickListener(OnLoadFailClickListener listener) {
        loadFailListener = listener;
    }

    public void startLoading() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        failText.setVisibility(GONE);
    }

    public void hideLoading() {
        // Hides only the container; the children keep their state, and the next startLoading or
        // showLoadFailed sets both of them again.
        setVisibility(GONE);
    }

    public void showLoadFailed() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        failText.setVisibility(VISIBLE);
    }

    public interface OnLoadFailClickListener {
        void onLoadFailClick();
    }
}
