/*
 * Shows a single web page in a progress WebView, opened from a URL in the intent with user
 * parameters appended. A JavaScript bridge lets the page call dispatch, which can hand off to an
 * external app through a custom URI scheme. The page is loaded once, in initWebView, and only when
 * a network is present; navigation always stays inside the WebView.
 */
package com.braderio.m9ikandian.component.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.CommonUtils;
import com.braderio.m9ikandian.common.util.Logger;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.component.base.BaseProgressWebActivity;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.network.js.JitvAppClass;
import com.braderio.m9ikandian.uikit.webview.ProgressWebView;

public class OnlineServiceActivity extends BaseProgressWebActivity implements
		JitvAppClass.JavascriptListener {

	private String mBaseUrl;

	private static final String AGENT_KEY = "YOUR_QQ_AGENT_KEY";

	@Override
	protected int getContentLayoutId() {
		return (R.layout.activity_com_web);
	}

	@Override
	protected void handleIntent(Intent intent) {
		mBaseUrl = intent.getStringExtra("extra_url");
		// An empty URL is only logged; the method goes on and still appends user parameters to it.
		if (TextUtils.isEmpty(mBaseUrl)) {
			Logger.e(LOG_TAG, "this url is Null or \"\"");
		}
		mBaseUrl = CommonUtils.appendUserParams(mBaseUrl);
	}

	@Override
	protected void initContentViews() {

	}

	@Override
	protected ProgressWebView createWebView() {
		return (ProgressWebView) findView(R.id.web_com_web_ac);
	}
	@Override
	protected void initContentData() {
		setPageName("ComWebActivity");
	}

	@Override
	protected View createTitleBarView() {
		return null;
	}

	@Override
	protected void onPageProgress(WebView webView,int progress) {

	}

	@Override
	protected void onProgressUpdate(WebView webView,int i) {

	}

	@Override
	@SuppressLint("AddJavascriptInterface")
	protected void initWebView(ProgressWebView webView) {
		JitvAppClass jac = new JitvAppClass(this,null);
		jac.setLiteHttp(liteHttp);
		jac.setJavascriptListener(this);
		webView.addJavascriptInterface(jac,"JitvAppClass");
		// With no network the page is not loaded, and onNetworkRestored and reloadPage do nothing,
		// so this class makes no later attempt to load it.
		if (NetworkUtils.isNetworkConnected(this)) {
			webView.loadUrl(mBaseUrl);
		}
	}

	@Override
	protected boolean shouldOverrideUrl(WebView webView, String s) {
		return false;
	}

	@Override
	protected void onNetworkRestored() {

	}

	@Override
	protected void reloadPage() {

	}

	@Override
	protected void refresh() {

	}

	@Override
	protected void onClick(View v, int id) {

	}

	@Override
	public Object dispatch(String funcName, String param) {
		if ("".equals(funcName)) {
			openQqScan(AGENT_KEY);
		}
		return null;
	}

	/**
	 * 通过手Q二维码扫描代理智能接入
	 * @param key 代理KEY
	 * @return true表示能正常调手Q
	 */
	public boolean openQqScan(String key) {
		// The key is appended to the end of the encoded query inside the URI.
		Intent mIntent = new Intent();
		mIntent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		boolean ret = false;
		// startActivity throws when no installed app handles the URI; the catch turns that into a
		// toast and a false result instead of a crash.
		try {
			startActivity(mIntent);
			ret = true;
		} catch (Exception e) {
			ToastHelper.showShortToast(this, "未安装手Q或安装的版本不支持");
		}
		return ret;
	}
}
