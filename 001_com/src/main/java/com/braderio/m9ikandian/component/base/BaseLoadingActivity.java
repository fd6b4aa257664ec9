/*
 * Lets subclasses show and hide a LoadingView2 overlay from any thread by posting each change to
 * the UI thread. The first showLoading call creates the view and adds it to baseLayout. Later
 * calls, and hideLoading, toggle that same instance.
 */
package com.braderio.m9ikandian.component.base;

import com.braderio.m9ikandian.component.View.LoadingView2;

public abstract class BaseLoadingActivity extends BaseActivity {

    private LoadingView2 loadingView;

    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No view exists before the first show, so hideLoading does nothing until then.
                if (loadingView == null) {
                    loadingView = new LoadingView2(BaseLoadingActivity.this);
                    baseLayout.addView(loadingView);
                } else {
                    loadingView.showLoading();
                }
            }
        });
    }

    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null) {
                    loadingView.hideLoading();
                }
            }
        });
    }

    public void onContentReady() {
    }

}
