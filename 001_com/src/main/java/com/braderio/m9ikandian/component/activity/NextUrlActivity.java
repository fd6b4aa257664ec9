/*
 * Shows a web page inside a WebView and turns clicks on certain page URLs into new activities
 * instead of in-place navigation. The page URL comes from the launching intent and gets user
 * parameters appended unless the screen is in full-screen mode. A JavaScript bridge registered as
 * "JitvAppClass" lets the page call back through dispatch, setUserIdToWeb and loadLoginRedirect.
 * The base class keeps a URL history, which shouldOverrideUrl adds to and back() walks. While
 * started, the activity listens to connection state and shows a tip popup when no box is selected.
 */
package com.braderio.m9ikandian.component.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.tendcloud.tenddata.TCAgent;
import com.braderio.m9ikandian.common.base.BaseWebActivity;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.command.listener.ConnectionManager.ConnectionState;
import com.braderio.m9ikandian.common.command.listener.ConnectionListener;
import com.braderio.m9ikandian.common.packet.payload.PlayListPacket;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.common.util.ActivityUtils;
import com.braderio.m9ikandian.common.util.CommonUtils;
import com.braderio.m9ikandian.common.util.Logger;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.component.View.ControlSearchPop;
import com.braderio.m9ikandian.component.View.titlebar.ClickFilter;
import com.braderio.m9ikandian.component.View.titlebar.TitleBar;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.callback.HttpCallback2;
import com.braderio.m9ikandian.network.callback.IdentifyResponse;
import com.braderio.m9ikandian.network.callback.LoginResponse;
import com.braderio.m9ikandian.network.js.JitvAppClass;

public class NextUrlActivity extends BaseWebActivity implements
		View.OnClickListener, ConnectionListener, ClickFilter, HttpCallback2,
		IdentifyResponse, LoginResponse, JitvAppClass.JavascriptListener {

	public static final int REQUEST_PUBLISH = 200;

	/**
	 * Result code sent to the caller when the page reports its column selection through dispatch.
	 */
	public static final int RESULT_COLUMNS = 2;
	private final String LOG_TAG = NextUrlActivity.class.getSimpleName();
	String url = null;
	String from = "homePlayDetailUrl";
	boolean showFlag = false;
	boolean fullScreen = false;
	private String title;
	private boolean firstLoad = true;
	private JitvAppClass jsBridge;
	private RelativeLayout noNetworkLayout;
	private View popView;
	private ControlSearchPop tipPopup;
	private ViewStub popStub;
	private TextView titleView;

	/**
	 * Runs before loadData and configureWebView use url, so the URL must already be read and, when
	 * not full screen, extended with user parameters here.
	 */
	@Override
	public void readArguments(Bundle savedInstanceState) {
		inflateStub(R.layout.activity_web);
		tipPopup = new ControlSearchPop(this);

		// Full-screen pages keep the raw URL and later get a wide viewport in configureWebView.
		fullScreen = getIntent().getBooleanExtra("screenFix", false);
		url = getIntent().getStringExtra("url");
		if (!fullScreen) {
			url = CommonUtils.appendUserParams(url);
		}
		showFlag = getIntent().getBooleanExtra("show", false);
		from = getIntent().getStringExtra("from");
		Logger.d("url is = " + url);
		// The bridge is built before configureWebView registers it with the WebView, and each
		// setter links a callback back to this activity.
		jsBridge = new JitvAppClass(this, this);
		jsBridge.setLiteHttp(liteHttp);
		jsBridge.setIdentifyResponse(this);
		jsBridge.setLoginResponse(this);
		jsBridge.setJavascriptListener(this);

		popView=findViewById(R.id.view_show_pop_next_url_ac);
		// Pages served from the file server get a visible icon that slides the remote-control
		// screen up over this one.
		if (url.contains("jitvfileserver")) {
			ImageView ivExit = (ImageView) findViewOf(R.id.iv_show_ctrl_next_url_ac);
			ivExit.setVisibility(View.VISIBLE);
			ivExit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NextUrlActivity.this,
							NewControlActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_up_in,
							R.anim.push_static_out);
				}
			});
		}

	}

	@Override
	protected void onStart() {
		// Registered on every start and removed in onStop, so connection callbacks only arrive
		// while the activity is visible.
		ConnectionManager.getInstance().addStateListener(this);
		M9iApp.getInstance().setCurrentActivity(this);
		super.onStart();
		noNetworkLayout = (RelativeLayout) findViewById(R.id.network_no_access);
		if (NetworkUtils.isNetworkConnected(NextUrlActivity.this)) {
			noNetworkLayout.setVisibility(View.GONE);
		} else {
			noNetworkLayout.setVisibility(View.VISIBLE);
		}

		// The refresh button reloads the page only when a network is present; otherwise it just
		// keeps the no-network layout shown.
		final Button refreshBtn = (Button) findViewById(R.id.network_refresh);
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (NetworkUtils.isNetworkConnected(NextUrlActivity.this)) {
					webView.reload();
					noNetworkLayout.setVisibility(View.GONE);
				} else {
					noNetworkLayout.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	@Override
	protected void onStop() {
		ConnectionManager.getInstance().removeStateListener(this);
		super.onStop();
	}

	/**
	 * Picks the title from the first matching URL fragment; a URL matching none keeps the title it
	 * already had, and the avatar page gets a full title bar instead of a plain title.
	 */
	@Override
	public void loadData() {
		if (url.contains("Columns.html")) {
			setTitle("");
		} else if (url.contains("action/img/")) {
			setTitleRes(111);
		} else if (url.contains("ApplicationDetail.html")) {
			setTitle("");
		} else if (url.contains("information.html")) {
			setTitle("资讯");
		} else if (url.contains("BBS/bbs.html")) {
			setTitle("论坛");
		} else if (url.contains("CircleFriends.html")) {
			setTitle("朋友圈");
		} else if (url.contains("allchannel1.html")) {
			setTitle("");
		} else if (url.contains("GameDetails.html")) {
			setTitle("");
		} else if (url.contains("MoreTv.html")) {
			setTitle("");
		} else if (url.contains("Reply.html")) {
			setTitle("");
		} else if (url.contains("rankList2.html")) {
			setTitle("");
		} else if (url.contains("rankList.html")) {
			setTitle("");
		} else if(url.contains("changeHeadImg.html")) {
			setTitleBar(createTitleBar("修改头像"));
		}
	}

	private TitleBar createTitleBar(String title) {
		return new TitleBar.Builder(this).backgroundRes(R.color.titlebar_bg)
				.title(title).build();
	}

	@Override
	public void configureWebView(WebView view) {
		// The bridge name is the object name the page's scripts use to reach jsBridge.
		webView.addJavascriptInterface(jsBridge, "JitvAppClass");
		if(fullScreen) {
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
		}
		Log.i(LOG_TAG, url);
		webView.loadUrl(url);
	}

	/**
	 * The parameter url shadows the field, so adding user parameters here leaves the activity's
	 * own url unchanged. Returning true means the WebView does not load the URL; returning false
	 * lets it load and records it in the history.
	 */
	@Override
	public boolean shouldOverrideUrl(WebView view, String url) {
		if (!fullScreen) {
			url = CommonUtils.appendUserParams(url);
		}
		Logger.e("加载网址=>" + url);
		// Checked before the other rules, so a URL with nextPage=1 goes to a detail screen even if
		// it also names one of the later pages; live-channel URLs open the live detail, all others
		// the movie detail.
		if (url.contains("nextPage=1")) {
			Intent intent = new Intent();
			intent.putExtra("url", url);
			if (url.contains("selectchannel=zhibotai")) {
				intent.putExtra("show", false);
				intent.putExtra("from", "homePlayDetailUrl");
				intent.setClass(NextUrlActivity.this,
						PlayLiveDetailActivity.class);
			} else {
				intent.setClass(NextUrlActivity.this,
						MovieDetailActivity.class);
			}
			startActivity(intent);
			return true;
		} else if (url.contains("allchannel1.html")) {

			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putBoolean("show", true);
			bundle.putString("from", "homePlayDetailUrl");

			Intent intent = new Intent();
			intent.setClass(NextUrlActivity.this, NextUrlActivity.class);
			intent.putExtras(bundle);
			// Opens another instance of this activity for a result with request code 3, with the
			// page's title bar flag set and a left slide transition.
			startActivityForResult(intent, 3);
			overridePendingTransition(R.anim.slide_left_in,
					R.anim.slide_left_out);
			return true;
		} else if (url.contains("Reply.html")) {
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putBoolean("show", false);
			ActivityUtils.startActivityWithBundle(this,
					NextUrlActivity.class, bundle, false);
			return true;
		} else if (url.contains("GameDetails.html")
				|| url.contains("ApplicationDetail.html")) {
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putBoolean("show", false);
			ActivityUtils.startActivityWithBundle(this,
					NextUrlActivity.class, bundle, false);
			return true;
		}
		// Only URLs that stay in this WebView are added to the history that back() walks.
		addPageToHistory(url);
		return false;
	}

	@Override
	public void onWebProgress(WebView view, int progress) {
	}

	@Override
	public void onTitleLoaded(String title) {
	}

	@Override
	public View getTitleView() {
		return null;
	}

	@Override
	protected void onResume() {
		TCAgent.onPageStart(this, "NextUrlActivity");
		super.onResume();
	}

	@Override
	protected void onPause() {
		TCAgent.onPageEnd(this, "NextUrlActivity");
		super.onPause();
	}

	/**
	 * Loading is hidden for any request, but only the play-list request parses its response.
	 */
	@Override
	public void onSuccess(int whatUrl, String response) {
		showLoadingDelayed(false);
		if (whatUrl == ApiUrls.CONST_ID_1) {
			new PlayListPacket().applyPlayListJson(response);
		}
	}

	@Override
	public void onFailure(int requestId, com.b.a.d.c_2 error, int statusCode) {
		showLoadingDelayed(false);
		if (requestId == ApiUrls.CONST_ID_1) {
			ToastHelper.showShortToast(this, "请求服务器数据失败");
		}
	}

	/**
	 * The user id is inserted into the script call as is, without quotes, and the call is posted
	 * to the UI thread because the bridge may call in from another thread.
	 */
	@Override
	public void setUserIdToWeb(String uid) {
		Logger.e(uid);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("javascript:setLocalHostUserIdTwo(" + uid
						+ ")");
			}
		});
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * With an earlier page in history, going back reloads it and drops the current page, except
	 * between two live pages where the activity closes instead; with no earlier page the activity
	 * closes with a right slide.
	 */
	protected void back() {
		String previousPage = getPreviousPage();
		String currentPage = getCurrentPage();
		if (!TextUtils.isEmpty(previousPage)) {
			if (previousPage.contains("/page/tv/live.html")
					&& currentPage.contains("/page/tv/live.html")) {
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
				finish();
			} else {
				webView.loadUrl(previousPage);
				removePageFromHistory(currentPage);
			}
		} else {
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The history is cleared after the base teardown so a later instance starts with an empty
		// list.
		clearHistory();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches on the result code, not the request code: only a result of 200 shows the success
		// message, reloads and records the start URL again; other results are ignored.
		switch (resultCode) {
		case REQUEST_PUBLISH:
			ActivityUtils.showSnackbar(this, "发表成功！");
			webView.reload();
			addPageToHistory(url);
			break;
		}
	}

	@Override
	public void loadLoginRedirect(final String url) {
		// Posting to the main looper keeps the WebView call on the UI thread whatever thread the
		// login callback runs on.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
	}

	@Override
	public void onClick(View v) {
	}



	/**
	 * Called by the page's script: a column selection is returned to the caller with
	 * RESULT_COLUMNS, a break with param "-1" closes the screen, and a head change stores the
	 * param for LoginActivity before closing. Unknown names do nothing, and the return value is
	 * always null.
	 */
	@Override
	public Object dispatch(String funcName, String param) {
		if ("columsReturn".equals(funcName)) {
			Intent colums_data = new Intent();
			colums_data.putExtra("colums_data", param);
			setResult(NextUrlActivity.RESULT_COLUMNS, colums_data);
			finish();
		} else if ("commonBreak".equals(funcName)) {
			if ("-1".equals(param)) {
				finish();
			}
		} else if ("changeHead".equals(funcName)) {
			LoginActivity.pendingUrl = param;
			finish();
		}
		return null;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.e(LOG_TAG, "dispatchKeyEvent: " + event.toString());
		// Only Enter key-down is handled: it hides the soft keyboard if it is showing and runs the
		// page's search script, consuming the event. Key-up falls through to the default case.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_ENTER:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputManager.isActive() && getCurrentFocus() != null) {
					inputManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				webView.loadUrl("javascript:toSearch()");
				return true;
			}
		default:
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public void onStateChanged(ConnectionState state) {
		switch (state) {
		case IDLE:
			// An idle connection shows the tip popup only when no current box has been chosen;
			// other states do nothing.
			if (!SearchDeviceManagerAll.hasCurrentBox())
				tipPopup.showPopup(popView, 0, 0,
						NetworkUtils.isWiFiActive(this));
			break;
		}
	}

	@Override
	public boolean allowClick(int filterCode) {
		switch (filterCode) {
		case 100:
			tipPopup.showPopup(popView, 0, 0,
					NetworkUtils.isWiFiActive(this));
			break;
		}
		return true;
	}

}
