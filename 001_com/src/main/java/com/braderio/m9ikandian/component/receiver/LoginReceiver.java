package com.braderio.m9ikandian.component.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

/**
 * Tells a page's web view that the user has logged in (broadcast "action_login_success"), so the
 * page hides its login prompt.
 */
public class LoginReceiver extends BroadcastReceiver {

    private final WebView webView;

    public LoginReceiver(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        webView.loadUrl("javascript: hiddenLogin()");
    }
}
