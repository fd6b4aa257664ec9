/*
 * Hosts a web page for login, registration or profile editing, loaded from the "url" extra with
 * user parameters and the stored token appended. Script on the page calls back through the
 * JitvAppClass bridge into dispatch. From there the activity finishes on login, clears the stored
 * token on logout, stores and broadcasts a posted token or binds it to an order, or opens the
 * photo picker. A picked or captured photo passes permission checks, is compressed and uploaded,
 * and then a second request sets it as the head image. Network responses are matched in onSuccess
 * and onFailure by a request code equal to the hashCode of the endpoint string, which each request
 * site computes the same way.
 */
package com.braderio.m9ikandian.component.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.b.a.d.c_2;
import com.cantv.remote.assistant.android.R;
import com.tendcloud.tenddata.TCAgent;
import com.test.pay.TestSelectPayActivity;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.BaseWebActivity;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.util.StoragePaths;
import com.braderio.m9ikandian.common.util.ActivityUtils;
import com.braderio.m9ikandian.common.util.AppPrefs;
import com.braderio.m9ikandian.common.util.CommonUtils;
import com.braderio.m9ikandian.common.util.Logger;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.common.util.RequestHelper;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.component.View.titlebar.TitleBar;
import com.braderio.m9ikandian.component.dialog.BottomSelectPhoto;
import com.braderio.m9ikandian.component.dialog.PushImgDialog;
import com.braderio.m9ikandian.helper.UriUtils;
import com.braderio.m9ikandian.entity.BindOrderByUserParam;
import com.braderio.m9ikandian.entity.OrderInfo;
import com.braderio.m9ikandian.network.callback.HttpCallback2;
import com.braderio.m9ikandian.network.js.JitvAppClass;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginActivity extends BaseWebActivity implements HttpCallback2, JitvAppClass.JavascriptListener {

	/**
	 * Request code for the capture activity result; it shares its value with cameraRequestCode,
	 * but that one is only used for the permission request, which arrives through a separate
	 * callback.
	 */
	private static final int REQUEST_CAMERA = 123;
	private static final int REQUEST_STORAGE = 21312;

	public static String EXTRA_TYPE = "extra_type";
	public static String EXTRA_ORDER = "extra_order";

	public final static int TYPE_BIND_ORDER = 1;

	private OrderInfo orderInfo;
	public static final String ACTION_CLEAN_USER_TOKEN = "action_clean_usertokon";
	public static final String ACTION_LOGIN_SUCCESS = "action_login_success";
	public final static String EXTRA_TOKEN = "extra_token";
	/**
	 * Read from EXTRA_IS_LOGOUT; when true, finish broadcasts ACTION_CLEAN_USER_TOKEN.
	 * shouldOverrideUrl sets it on the new instance it starts for the register page.
	 */
	private boolean logoutOnFinish;
	private RelativeLayout networkErrorLayout;
	/**
	 * Stays 0 when the intent has no EXTRA_TYPE, because getIntExtra falls back to the field's
	 * current value; only TYPE_BIND_ORDER changes how dispatch treats loginSuccess and postToken.
	 */
	private int type;
	/**
	 * API接口: token登陆web js接口
	 */
	private JitvAppClass jsInterface;

	/**
	 * Static one-shot flag: the next onStart of any instance clears it and finishes that instance.
	 */
	public static boolean finishOnStart;

	/**
	 * Filled by createCameraImageUri before the camera starts, because the capture result carries
	 * no path and onActivityResult reads it from here.
	 */
	private String cameraImagePath;

	/**
	 * Holds an album result while the storage permission is being requested;
	 * onRequestPermissionsResult consumes and clears it.
	 */
	private Uri pendingPickUri;

	private final int cameraRequestCode = 123;

	private final int REQUEST_PICK_IMAGE = 0;
	private final String EXTRA_IS_LOGOUT = "extra_is_loginout";
	String url = null;
	private final BottomSelectPhoto photoSelector = new BottomSelectPhoto();
	private PushImgDialog uploadDialog = new PushImgDialog();
	/**
	 * 压缩后待上传的头像本地路径
	 */
	private String uploadImagePath;
	private final String LOG_TAG = "LoginActivity";

	@Override
	public void onWebProgress(WebView view, int newProgress) {

	}

	@Override
	public void readArguments(Bundle savedInstanceState) {
		inflateStub(R.layout.activity_web);
		logoutOnFinish = getIntent().getBooleanExtra(EXTRA_IS_LOGOUT, false);
		url = getIntent().getStringExtra("url");
		// Passing the field as the default keeps type at 0 when the extra is missing.
		type = getIntent().getIntExtra(EXTRA_TYPE, type);
		orderInfo = (OrderInfo) getIntent().getSerializableExtra(EXTRA_ORDER);
		// configureWebView later appends the token to this same url, so both additions end up in
		// the loaded address.
		url = CommonUtils.appendUserParams(url);
		Logger.d("url is loginActivity = " + url);
		// Built here so that configureWebView, which runs later, can register it; setting this as
		// listener routes every page call into dispatch.
		jsInterface = new JitvAppClass(this, null);
		jsInterface.setLiteHttp(liteHttp);
		jsInterface.setJavascriptListener(this);
		// The camera option checks the CAMERA permission first, while the album option opens the
		// picker at once and checks storage only after an image comes back.
		photoSelector.setPhotoSelectListener(new BottomSelectPhoto.PhotoSelectListener() {
			@Override
			public void onCameraSelected() {
				if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
					launchCamera();
				} else {
					ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
				}
			}

			@Override
			public void onAlbumSelected() {
				pickImage();
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case cameraRequestCode:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					launchCamera();

				} else {
					ToastHelper.showShortToast(this, "开启相机失败，请在权限设置中打开");
				}
				break;
			case REQUEST_STORAGE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Only acts if an album pick was waiting. The path is resolved as in
					// onActivityResult, with queryPathFromUri as fallback, and the uri is cleared
					// before uploading so a later grant cannot upload it again.
					if (pendingPickUri != null) {
						String path = CommonUtils.getPathFromUri(this, pendingPickUri);
						if (path == null) {
							path = UriUtils.queryPathFromUri(this, pendingPickUri);
						}
						pendingPickUri = null;
						uploadImage(path);
					}
				} else {
					ToastHelper.showShortToast(this, "上传头像需要读取SDCard权限，请在权限设置中打开");
				}
				break;
		}
	}

	public LoginActivity() {
	}

	@Override
	public void finish() {
		if (logoutOnFinish) {
			sendBroadcast(new Intent(ACTION_CLEAN_USER_TOKEN));
		}
		super.finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The flag is reset before finishing so that only one start is affected; the rest of
		// onStart still runs on the finishing instance.
		if (finishOnStart) {
			finishOnStart = false;
			finish();
		}

		// The error overlay is reset on every start from the current connection state.
		networkErrorLayout = (RelativeLayout) findViewById(R.id.network_no_access);
		if (NetworkUtils.isNetworkConnected(this)) {
			networkErrorLayout.setVisibility(View.GONE);
		} else {
			networkErrorLayout.setVisibility(View.VISIBLE);
		}

		Button refresh = (Button) findViewById(R.id.network_refresh);
		if (refresh != null) {
			refresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Reload only happens while connected; otherwise the overlay stays visible.
					if (NetworkUtils.isNetworkConnected(LoginActivity.this)) {
						webView.reload();
						networkErrorLayout.setVisibility(View.GONE);
					} else {
						networkErrorLayout.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	@Override
	public void loadData() {
		// A url matching neither page gets no title bar.
		if (url.contains("register.html")) {
			setTitleBar(buildTitleBar("登录/注册"));
		} else if (url.contains("personalDetail.html")) {
			setTitleBar(buildTitleBar("个人资料"));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


	@SuppressLint("AddJavascriptInterface")
	@Override
	public void configureWebView(WebView view) {

		// The page script reaches the bridge under the name "JitvAppClass".
		webView.addJavascriptInterface(jsInterface, "JitvAppClass");
		// Joined with "&", so a url "a?b=1" becomes "a?b=1&userToken=" followed by the token.
		url = url + "&" + "userToken=" + AppPrefs.getToken(this);
		webView.loadUrl(url);

	}

	@Override
	public boolean shouldOverrideUrl(WebView webView, String url) {
		// Every navigation is taken over here and true is returned, so the WebView never loads a
		// link itself. A register link restarts this activity with the logout flag and closes the
		// current one; any url containing "sign" or "name.html" opens the editor for a result; all
		// others open NextUrlActivity with user parameters and show=false.
		if (url.contains("register.html")) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra(EXTRA_IS_LOGOUT, true);
			intent.putExtra("url", url);
			startActivity(intent);
			finish();
		} else if (url.contains("sign") || url.contains("name.html")) {
			Intent intent = new Intent(this, EditSignActivity.class);
			intent.putExtra("extra_url", url);
			startActivityForResult(intent, 0);
		} else {
			url = CommonUtils.appendUserParams(url);
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putBoolean("show", false);
			ActivityUtils.startActivityWithBundle(this, NextUrlActivity.class, bundle, false);
		}
		return true;
	}

	@Override
	public void onTitleLoaded(String title) {

	}

	private synchronized void showPhotoSelector() {
		photoSelector.show(getSupportFragmentManager(), "");
	}

	private void launchCamera() {
		// The image is written to the file uri rather than returned in the result, so the path is
		// kept in cameraImagePath.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, createCameraImageUri());
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	private Uri createCameraImageUri() {
		cameraImagePath = "";
		Uri uri = null;
		SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timestamp = mDateFormat.format(new Date());
		// Files are named IMG_yyyyMMdd_HHmmss.jpg in the image directory, so two captures in the
		// same second share a name.
		File out = new File(StoragePaths.getImageDir(this) + File.separator + "IMG_" + timestamp + ".jpg");
		cameraImagePath = out.getAbsolutePath();
		uri = Uri.fromFile(out);
		return uri;
	}

	private void pickImage() {
		Intent intent;
		intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An album result needs the storage permission before its uri is turned into a path;
		// without it the uri is parked and the permission is requested, and
		// onRequestPermissionsResult finishes the upload.
		if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {

			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				Uri uri = data.getData();
				if (uri != null) {
					String path = CommonUtils.getPathFromUri(this, uri);
					if (path == null) {
						path = UriUtils.queryPathFromUri(this, uri);
					}
					uploadImage(path);
				}
			} else {
				pendingPickUri = data.getData();
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
			}

		} else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {

			// An empty path means no capture was set up, so nothing is uploaded.
			if (!TextUtils.isEmpty(cameraImagePath)) {
				uploadImage(cameraImagePath);
			}

		} else if (resultCode == 1000) {
			webView.loadUrl("javascript: pageinit()");
		}

	}

	/**
	 * Shows the progress dialog, which stays up until the head update succeeds or either upload
	 * step fails. It then compresses the image with the arguments 150, 150 and 0 and uploads the
	 * copy, using the endpoint's hashCode as the request code for onSuccess and onFailure.
	 */
	private void uploadImage(String originPath) {
		uploadDialog.show(getSupportFragmentManager(), "");
		uploadImagePath = CommonUtils.saveCompressedImage(LoginActivity.this, originPath, 150, 150, 0);
		final String FILE_UPLOAD_URL = "https://www.tv-portal.example/jitvfileserver/action/file/upload/img.action";
		RequestHelper.uploadFile(M9iApp.getInstance().getLiteHttp(), FILE_UPLOAD_URL, uploadImagePath, FILE_UPLOAD_URL.hashCode(), this);
	}

	@Override
	protected void onResume() {
		TCAgent.onPageStart(LoginActivity.this, LOG_TAG);
		super.onResume();
		// Static url queued by other code; it is loaded once on the next resume and then cleared.
		if (pendingUrl != null) {
			webView.loadUrl(pendingUrl);
			pendingUrl = null;
		}
	}

	@Override
	protected void onPause() {
		TCAgent.onPageEnd(LoginActivity.this, LOG_TAG);
		super.onPause();
	}

	/**
	 * loginSuccess
	 * loginOutUser
	 * postToken
	 * takePhoto
	 */
	@Override
	public Object dispatch(String methodName, String json) {
		// On loginSuccess the activity finishes unless it is binding an order; in that case it
		// finishes only after the bind request answers.
		if ("loginSuccess".equals(methodName)) {
			if (type != TYPE_BIND_ORDER) {
				finish();
			}
		} else if ("loginOutUser".equals(methodName)) {
			// The token is cleared in the default preferences under "token", the same key
			// postToken writes.
			PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext).edit().putString("token", "").apply();
			finish();
		} else if ("postToken".equals(methodName)) {
			// 绑定token
			if (type == TYPE_BIND_ORDER) {
				if (orderInfo != null && !TextUtils.isEmpty(json)) {
					final String FILE_UPLOAD_URL = "https://www.tv-portal.example/jitvui/action/order/binkuser.action";
					RequestHelper.getWithParams(M9iApp.getInstance().getLiteHttp(), FILE_UPLOAD_URL, new BindOrderByUserParam(orderInfo.getId(), json), FILE_UPLOAD_URL.hashCode(), this);
				} else {
					// The toast is posted through runOnUiThread so it runs on the main thread
					// whichever thread calls dispatch.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ToastHelper.showShortToast(LoginActivity.this, "绑定订单信息错误");
						}
					});
				}
			} else {
				// Outside order binding, the posted token is stored and then broadcast as
				// ACTION_LOGIN_SUCCESS with EXTRA_TOKEN.
				PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext).edit().putString("token", json).apply();
				Intent intent = new Intent(ACTION_LOGIN_SUCCESS);
				intent.putExtra(EXTRA_TOKEN, json);
				sendBroadcast(intent);
			}
		} else if ("takePhoto".equals(methodName)) {
			showPhotoSelector();
		}
		// Returns null for every method name.
		return null;
	}

	private TitleBar buildTitleBar(String title) {
		return new TitleBar.Builder(this).backgroundRes(R.color.titlebar_bg).title(title).build();
	}

	@Override
	public void onSuccess(int requestCode, String result) {
		// After a successful bind, the pay screen is opened with the order; the activity finishes
		// either way.
		if (("https://www.tv-portal.example/jitvui/action/order/binkuser.action").hashCode() == requestCode) {
			if (orderInfo != null) {
				Intent intent = new Intent(this, TestSelectPayActivity.class);
				intent.putExtra("extra_order_info", orderInfo);
				startActivity(intent);
			} else {
				ToastHelper.showShortToast(this, "绑定订单信息失败");
			}
			finish();
		} else if (("https://www.tv-portal.example/jitvfileserver/action/file/upload/img.action").hashCode() == requestCode) {
			Log.d(LOG_TAG, "success: " + result);
			// The first upload's response becomes the "head" value of the head update, sent
			// together with the stored token. The compressed copy is deleted once this request has
			// been issued.
			final String FILE_UPLOAD_URL = "https://www.tv-portal.example/jitvui/action/updateHead.action";
			RequestHelper.uploadFiles(liteHttp, FILE_UPLOAD_URL, new String[]{"head", "userToken"}, new String[]{result, AppPrefs.getToken(LoginActivity.this)}, FILE_UPLOAD_URL.hashCode(), this);
			new File(uploadImagePath).delete();
		} else if (("https://www.tv-portal.example/jitvui/action/updateHead.action").hashCode() == requestCode) {
			webView.loadUrl("javascript: pageinit()");
			ToastHelper.showShortToast(LoginActivity.this, "上传头像成功");
			uploadDialog.dismiss();
		}
	}

	@Override
	public void onFailure(int requestCode, c_2 httpError, int errorCode) {
		// A bind failure closes the activity, while either upload failure only dismisses the
		// dialog and shows a toast.
		if (("https://www.tv-portal.example/jitvui/action/order/binkuser.action").hashCode() == requestCode) {
			ToastHelper.showShortToast(this, "绑定订单信息失败");
			finish();
		} else if (("https://www.tv-portal.example/jitvfileserver/action/file/upload/img.action").hashCode() == requestCode) {
			uploadDialog.dismiss();
			ToastHelper.showShortToast(this, "上传失败");
		} else if (("https://www.tv-portal.example/jitvui/action/updateHead.action").hashCode() == requestCode) {
			uploadDialog.dismiss();
			ToastHelper.showShortToast(this, "上传失败");
		}
	}


	public static String pendingUrl = null;
}
