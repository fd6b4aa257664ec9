/*
 * Shows the launch screen while it gathers runtime permissions, device identifiers and startup
 * data, then after a fixed delay forwards to the main screen, the guide or a detail screen.
 * onCreate reads the launch intent, starts a background MAC scan and a service, checks three
 * permissions and sends several HTTP requests. Each request is tagged with the hashCode of its URL
 * string, and the shared onSuccess/onFailure callbacks route responses by comparing that id. The
 * home-tab payload lives in tabInfos: it is filled first from the local database, replaced by a
 * fresh 200 response, and passed to whichever screen opens next. Startup loading and the 2-second
 * navigation timer begin only once permissions are settled, and onDestroy sets a flag that stops a
 * pending navigation.
 */
package com.braderio.m9ikandian.component.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.b.a.d.c_2;
import com.b.a.j.b.e;
import com.cantv.remote.assistant.android.R;
import com.qihoo360.videosdk.ui.common.ScrollTitle;
import com.qihoo360.videosdk.view.impl.ContainerNews21;
import com.tendcloud.tenddata.TCAgent;
import com.braderio.m9ikandian.common.base.AppInfoUploader;
import com.braderio.m9ikandian.common.base.BaseNetActivity;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.box.BoxInfo;
import com.braderio.m9ikandian.common.box.MacAddressScanner;
import com.braderio.m9ikandian.common.search.HeaderManager;
import com.braderio.m9ikandian.common.search.SoundManager;
import com.braderio.m9ikandian.common.util.StoragePaths;
import com.braderio.m9ikandian.common.util.ActivityUtils;
import com.braderio.m9ikandian.common.util.AppPrefs;
import com.braderio.m9ikandian.common.util.Logger;
import com.braderio.m9ikandian.common.util.RequestHelper;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.common.util.render.GlRenderer;
import com.braderio.m9ikandian.common.util.render.GlRenderer.RenderListener;
import com.braderio.m9ikandian.component.base.BaseActivity;
import com.braderio.m9ikandian.component.dialog.ComDialog;
import com.braderio.m9ikandian.component.service.JIService;
import com.braderio.m9ikandian.database.AppDBManager;
import com.braderio.m9ikandian.entity.BottomTabInfo;
import com.braderio.m9ikandian.entity.DeviceInfo;
import com.braderio.m9ikandian.entity.GetBottomTabModel;
import com.braderio.m9ikandian.entity.HomeTabDBInfo;
import com.braderio.m9ikandian.entity.MarketBoxIdModel;
import com.braderio.m9ikandian.entity.PhoneInfo;
import com.braderio.m9ikandian.entity.httpparam.AddChannelParam;
import com.braderio.m9ikandian.entity.httpparam.HomeTabParam;
import com.braderio.m9ikandian.network.callback.HttpCallback;
import com.braderio.m9ikandian.network.callback.HttpCallback2;
import com.braderio.m9ikandian.tools.DownloadUtils;
import com.braderio.m9ikandian.common.base.GsonUtil;
import com.braderio.m9ikandian.utils.TextDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Implements three callbacks: RenderListener reports the OpenGL probe result, HttpCallback
 * receives plain responses, and HttpCallback2 receives the tag request together with its response
 * headers and status.
 */
public class SplashActivity extends BaseNetActivity implements RenderListener,HttpCallback,HttpCallback2 {

    private final String LOG_TAG = "SplashActivity";
    private ImageView splashImage;
    private SharedPreferences prefs;
    /**
     * Home-tab JSON handed to the next screen. It is set from the database in initData and
     * overwritten by selectTag responses, and stays null if neither source has data.
     */
    private String tabInfos;
    /**
     * Push type and URL from the launch intent; together with the intent's data URI they decide
     * the route taken in navigateAfterDelay.
     */
    private String pushType;
    private String pushUrl;
    private boolean showAd;
    private RelativeLayout rootLayout;
    private GLSurfaceView glView;
    private final int settingsRequestCode = 12432;
    private GlRenderer renderer = new GlRenderer();
    private ComDialog permissionDialog;
    /**
     * Permissions not yet granted. requestPermissions rebuilds this list and
     * onRequestPermissionsResult shrinks it; an empty list means startup can proceed.
     */
    private List<String> pendingPermissions;
    private final int codeOne = 1;
    private final int codeThree = 3;
    private final int requestCodePermission = 4;//动态请求权限码
    private Handler mHandler = new Handler();
    /**
     * Holds the body of the selectNewRecommend response; onSuccess only stores it.
     */
    private String lastResponse;
    /**
     * Set in onDestroy. The delayed navigation runnable checks it, so no screen is started after
     * this activity is gone.
     */
    private boolean finished;
    /**
     * handleIntent already checks permissions during onCreate, so the first onStart skips that
     * check. Later onStart calls, such as returning from the system settings page, check again.
     */
    private boolean firstStart = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // If all permissions are already granted, handleIntent reaches loadStartupData and starts
        // the 2-second timer before initView and initData run.
        handleIntent(getIntent());
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        if (!firstStart) {
            requestPermissions();
        }
        firstStart = false;
        super.onStart();
    }


    /**
     * Rebuilds the pending list from scratch on every call and drops each permission already
     * granted. When none remain it loads startup data directly; otherwise it asks the system for
     * the rest and onRequestPermissionsResult continues. Example: with only location granted, the
     * request holds phone state and storage.
     */
    private void requestPermissions() {
        pendingPermissions = new ArrayList<>();
        pendingPermissions.add(Manifest.permission.READ_PHONE_STATE);
        pendingPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pendingPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
            pendingPermissions.remove(Manifest.permission.READ_PHONE_STATE);
        if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            pendingPermissions.remove(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            pendingPermissions.remove(Manifest.permission.ACCESS_FINE_LOCATION);
        if (pendingPermissions.size() == 0) {
            loadStartupData();
        } else {
            // The list is copied into an array because ActivityCompat.requestPermissions takes a
            // String[].
            String[] items = new String[pendingPermissions.size()];
            for (int i = 0; i < pendingPermissions.size(); i++) {
                items[i] = pendingPermissions.get(i);
            }
            ActivityCompat.requestPermissions(SplashActivity.this, items, requestCodePermission);
        }
    }

    /**
     * Initialises phone and device info so mDeviceId is set, copies that ID and a reporting
     * endpoint into static fields of the news SDK, sends the tag and device-list requests, then
     * starts the navigation timer.
     */
    private void loadStartupData() {
        PhoneInfo.init(this);
        DeviceInfo.init(this);
        ContainerNews21.deviceId = PhoneInfo.mDeviceId;
        ScrollTitle.POST_BEHAVIOR = "https://www.tvapp.example/jitvui/action/insertRecordingByPage.action";
        LinkedHashMap<String, String> headers = HeaderManager.getInstance(SplashActivity.this).getHomeTabHeaders();
        // Headers come from HeaderManager, the same object that saveHomeTabDate fills with
        // Last-Modified values in both HttpCallback2 methods below. This request is the one
        // answered through those header-aware overloads.
        RequestHelper.getWithHeaders(M9iApp.getInstance().getLiteHttp(), "https://www.tvapp.example/jitvui/action/selectTag.action", new HomeTabParam(PhoneInfo.mDeviceId, null), "https://www.tvapp.example/jitvui/action/selectTag.action".hashCode(), headers, this);
        // Sent with no parameter object. The reply is handled in the getDevice branch of
        // onSuccess, which refreshes the box ID list.
        RequestHelper.getWithParams(M9iApp.getInstance().getLiteHttp(), "https://www.tvapp.example/jitvui/action/device/getDevice.action", (e) null, "https://www.tvapp.example/jitvui/action/device/getDevice.action".hashCode(), (HttpCallback2) this);
        // The timer starts whether or not any response has arrived; after 2 s it uses whatever
        // tabInfos holds at that moment.
        navigateAfterDelay();
    }

    /**
     * Runs 10 s after an OpenGL failure and calls restartLocation on a new AppInfoUploader.
     */
    private void showFailureDialog() {
        new AppInfoUploader(this).restartLocation();
    }

    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    /**
     * The permission dialog is built before requestPermissions so that it exists by the time the
     * permission result handler may show it. The MAC scan runs on its own thread and JIService is
     * started on every launch.
     */
    protected void handleIntent(Intent intent) {
        M9iApp.getInstance().getLiteHttp();
        prepareDeviceInfo();
        showPermissionDialog();
        requestPermissions();
        pushType = intent.getStringExtra("extra_push_type");
        pushUrl = intent.getStringExtra("url");
        // Defaults to false when the extra is absent; it is forwarded to detail screens for system
        // pushes.
        showAd = intent.getBooleanExtra("show", false);
        Intent serviceIntent = new Intent(SplashActivity.this, JIService.class);
        startService(serviceIntent);
    }

    /**
     * Shown only when storage permission is denied. The left button closes the dialog and finishes
     * this activity, ending the launch. The right button opens this app's system settings page,
     * and coming back triggers onStart, which checks again.
     */
    private void showPermissionDialog() {

        permissionDialog = new ComDialog.Builder(SplashActivity.this).setLeftText("取消").setRightText("设置").setTitle("提示").setMessage(getString(R.string.this_is_must_permission)).build();
        permissionDialog.setButtonListener(new ComDialog.OnButtonClickListener() {
            @Override
            public void onLeftClick() {
                permissionDialog.dismiss();
                SplashActivity.this.finish();
            }

            @Override
            public void onRightClick() {
                Intent intent = createAppSettingsIntent();
                SplashActivity.this.startActivity(intent);
            }

        });
    }

    /**
     * Runs the scan on a new thread so onCreate is not blocked; nothing waits for its result.
     */
    private void prepareDeviceInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MacAddressScanner scanner = new MacAddressScanner();
                scanner.scanMacAddresses(SplashActivity.this);
            }
        }).start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying settingsRequestCode lead to a fresh permission check; other
        // request codes are ignored.
        if (requestCode == settingsRequestCode) {
            requestPermissions();
        }
    }

    /**
     * On API 9 and above this opens the app-details settings action with a package: URI. Older
     * releases open the legacy InstalledAppDetails screen with the package name as an extra.
     * NEW_TASK lets the intent start a separate task.
     */
    private Intent createAppSettingsIntent() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The else-if covers every value below 9, so exactly one branch always applies.
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        return intent;
    }

    protected void initView() {
        rootLayout = (RelativeLayout) findViewOf(R.id.layout);
        splashImage = (ImageView) findViewOf(R.id.iv_ad_splash_ac);
    }

    protected void initData() {
        // Reading the database first gives tabInfos a value even when the network requests fail.
        loadTabsFromDb();
        prefs = getSharedPreferences("frist", MODE_PRIVATE);
        // While the permission prompt holds loadStartupData back, the device ID that the requests
        // below send is read here.
        if (PhoneInfo.mDeviceId == null) {
            PhoneInfo.init(this);
        }
        // isAdd reads 0 when absent, so the add-channel request is sent. onSuccess writes 1 so
        // later launches skip it, while a failure leaves 0 and the request is retried on the next
        // launch.
        if (prefs.getInt("isAdd", 0) == 0) {
            RequestHelper.getWithParams(M9iApp.getInstance().getLiteHttp(), "https://www.tvapp.example/jitvui/action/collect/addchanneltocollect.action", new AddChannelParam(PhoneInfo.mDeviceId), "https://www.tvapp.example/jitvui/action/collect/addchanneltocollect.action".hashCode(), this);
        }
        // Resets the app-wide static install counter on every launch.
        M9iApp.installCount = 0;
        initGlSurface();//检测opengl环境
        SoundManager.getInstance(SplashActivity.this).refreshSoundEnabled();
        BaseActivity.refreshVolumeKeyState();
        refreshRemoteState();
        // The device ID is concatenated into the query string; the response is only logged, in
        // onSuccess or onFailure.
        RequestHelper.getWithCallback(M9iApp.getInstance().getLiteHttp(),
                "https://www.tvapp.example/jitvui/action/DeviceRegister/addOrUpDeviceRegisterByDeviceId.action" + "?deviceId=" + PhoneInfo.mDeviceId + "&deviceType=android", "https://www.tvapp.example/jitvui/action/DeviceRegister/addOrUpDeviceRegisterByDeviceId.action".hashCode(), this);
        // The menu response is handled in onSuccess, which caches it and downloads the tab icons.
        RequestHelper.getWithCallback(M9iApp.getInstance().getLiteHttp(),
                "https://www.tvapp.example/jitvui/dic/menu/get.action" + "?sizeType=1&systemType=IOS", "https://www.tvapp.example/jitvui/dic/menu/get.action".hashCode(), this);
    }

    protected void refresh() {
    }

    protected View createTitleView() {
        return null;
    }

    /**
     * The listener is set before the renderer is attached so GlRenderer can report a failure
     * through onFailure(String). Adding the view to the layout is what makes the surface and
     * renderer start. setEGLConfigChooser(false) asks for a config without a depth buffer.
     */
    private void initGlSurface() {
        renderer.setListener(this);
        glView = new GLSurfaceView(this);
        glView.setEGLConfigChooser(false);
        glView.setRenderer(renderer);
        rootLayout.addView(glView);
    }

    protected void onClick(View v, int id) {
    }


    /**
     * 获取权限的回调结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only requestPermissionsCode is handled. If grantResults is empty, for example because
        // the request was interrupted, nothing happens and the activity waits for the next
        // onStart.
        switch (requestCode) {
            case requestCodePermission:
                if (grantResults.length > 0) {
                    // temp stays true unless storage was denied; other denials only produce a
                    // toast.
                    boolean temp = true;
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            pendingPermissions.remove(permissions[i]);
                        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                            temp = false;
                        }
                    }
                    // Example: phone state denied while storage and location are granted leaves
                    // one pending entry with temp true, so startup loads and a toast warns. If
                    // storage is denied instead, the dialog appears.
                    if (pendingPermissions.size() == 0) {
                        loadStartupData();
                    } else {
                        if (temp) {
                            loadStartupData();
                            ToastHelper.showShortToast(this, "有部分权限未开启，可能导致部分功能无法正常使用，请在设置中打开");
                        } else {
                            // On this path startup data is not loaded, so no navigation timer runs
                            // until permissions are checked again.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    permissionDialog.show(getSupportFragmentManager(), "");
                                }
                            }, 500);
                        }
                    }

                }
                break;
        }
    }

    @Override
    public void onSuccess(int requestId, String result) {
        if (requestId == "https://www.tvapp.example/jitvui/action/DeviceRegister/addOrUpDeviceRegisterByDeviceId.action".hashCode()) {
            Logger.d(LOG_TAG, "上传push设备信息： " + result);
        } else if ("https://www.tvapp.example/jitvui/action/recommend/returnPicture.action".hashCode() == requestId) {
            // nothing to handle for this response
        } else if ("https://www.tvapp.example/jitvui/action/selectNewRecommend.action".hashCode() == requestId) {
            lastResponse = result;
        }else if (requestId=="https://www.tvapp.example/jitvui/action/collect/addchanneltocollect.action".hashCode()) {
            // Records that the add-channel request succeeded so initData skips it on later
            // launches.
            prefs.edit().putInt("isAdd", 1).apply();
        } else if (requestId == "https://www.tvapp.example/jitvui/action/selectTag.action".hashCode()) {
            // A tag response arriving here replaces tabInfos but is not written to the database.
            tabInfos = result;
        }else if (requestId == "https://www.tvapp.example/jitvui/dic/menu/get.action".hashCode()) {
            // An empty body means nothing is cached and no icon is downloaded.
            if (!TextUtils.isEmpty(result)) {
                String s = AppPrefs.getTab(SplashActivity.this);
                // Both branches write the result, so the net effect is that it is stored whenever
                // the stored value is empty or differs; an identical value is left alone.
                if ("".equals(s)) {
                    AppPrefs.setTab(SplashActivity.this, result);
                } else if (!result.equals(s)) {
                    AppPrefs.setTab(SplashActivity.this, result);
                }
                GetBottomTabModel bottomTabModel = GsonUtil.fromJson(result, GetBottomTabModel.class);
                List<BottomTabInfo> list = bottomTabModel.getList();
                // A null list means no downloads.
                if (list != null) {
                    // Starts one thread per tab. Each thread checks whether the files exist first,
                    // so icons already on disk are not fetched again.
                    for (final BottomTabInfo tab : list) {
                        final String savePath = StoragePaths.getImageDir(SplashActivity.this);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String unClickedImg = tab.getUnClickedImg();
                                String clickedImg = tab.getClickedImg();
                                // Both image URLs must be non-empty; a tab with only one image
                                // gets neither downloaded.
                                if (!TextUtils.isEmpty(unClickedImg) && !TextUtils.isEmpty(clickedImg)) {
                                    // The file name is the text after the last "/" passed through
                                    // TextDecoder.decode, with ".png" appended. Example:
                                    // "a/b/icon" becomes decode("icon") + ".png"; with no "/",
                                    // lastIndexOf gives -1 and the whole string is used.
                                    String name1 = TextDecoder.decode(unClickedImg.substring(unClickedImg.lastIndexOf("/") + 1)) + ".png";
                                    String name2 = TextDecoder.decode(clickedImg.substring(clickedImg.lastIndexOf("/") + 1)) + ".png";
                                    File file1 = new File(StoragePaths.getImageDir(SplashActivity.this), name1);
                                    File file2 = new File(StoragePaths.getImageDir(SplashActivity.this), name2);
                                    //防止重复加载
                                    if (!file1.exists()) {
                                        DownloadUtils.downloadFile(unClickedImg, new File(savePath, name1));
                                    }
                                    if (!file2.exists()) {
                                        DownloadUtils.downloadFile(clickedImg, new File(savePath, name2));
                                    }
                                }
                            }
                        }).start();
                    }
                }
            }
        }else if (requestId == "https://www.tvapp.example/jitvui/action/device/getDevice.action".hashCode()) {
            MarketBoxIdModel marketBoxIdModel = GsonUtil.fromJson(result, MarketBoxIdModel.class);
            List<BoxInfo> list = marketBoxIdModel.getList();
            // The box ID list is replaced only when the response holds a list; a null list keeps
            // the previous IDs.
            if (list != null) {
                PhoneInfo.mListMarketBoxId.clear();
                for (BoxInfo boxInfo : list) {
                    PhoneInfo.mListMarketBoxId.add(boxInfo.getBoxId());
                }
            }
        }
    }

    @Override
    public void onFailure(int requestId, c_2 error, final int statusCode) {
        // Only the registration failure is logged; every other failure is ignored, so, for
        // example, a failed add-channel request leaves isAdd at 0.
        if (requestId == "https://www.tvapp.example/jitvui/action/DeviceRegister/addOrUpDeviceRegisterByDeviceId.action".hashCode()) {
            Logger.i(LOG_TAG, "上传push设备信息失败");
        }
    }

    /**
     * Passes tabInfos to the guide and finishes, so pressing Back does not return to the splash
     * screen.
     */
    private void openGuideActivity() {
        Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
        intent.putExtra("extra_tabinfos", tabInfos);
        startActivity(intent);
        finish();
    }

    private void navigateAfterDelay() {
        // Runs 2000 ms later unless the activity has been destroyed. Routes are tried in this
        // order: a data URI on the launch intent, a system push with a URL, a feedback push, then
        // the guide or the main screen. MainActivity is started before any detail screen.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!finished) {
                    Bundle bundle = new Bundle();
                    Uri sciQuan = getIntent().getData();
                    if (sciQuan != null) {
                        String sciQuanDetailUrl = sciQuan.toString();
                        // Removes the literal prefix. A URI that does not contain it is passed on
                        // unchanged.
                        sciQuanDetailUrl = sciQuanDetailUrl.replace("jikandian://?url=", "");
                        startMainActivity(bundle);
                        if (sciQuanDetailUrl != null) {
                            Intent intent = new Intent();
                            intent.putExtra("url", sciQuanDetailUrl);
                            // A URL containing this marker opens the live detail screen with show
                            // false; any other URL opens the movie detail screen.
                            if (sciQuanDetailUrl.contains("selectchannel=zhibotai")) {
                                intent.putExtra("show", false);
                                intent.putExtra("from", "homePlayDetailUrl");
                                intent.setClass(SplashActivity.this, PlayLiveDetailActivity.class);
                            } else {
                                intent.setClass(SplashActivity.this, MovieDetailActivity.class);
                            }
                            startActivity(intent);
                        }
                    } else if ("system".equals(pushType) && pushUrl != null) {
                        bundle.putString("url", pushUrl);
                        bundle.putBoolean("show", showAd);

                        if (pushUrl.contains("selectchannel=zhibotai")) {
                            startMainActivity(bundle);
                            ActivityUtils.startActivityWithBundle(SplashActivity.this, PlayLiveDetailActivity.class, bundle, true);
                        } else {
                            startMainActivity(bundle);
                            ActivityUtils.startActivityWithBundle(SplashActivity.this, MovieDetailActivity.class, bundle, true);
                        }
                    } else if ("feedback".equals(pushType)) {
                        // url is added to the same bundle after startMainActivity has already put
                        // tabInfos into it.
                        startMainActivity(bundle);
                        bundle.putString("url", pushUrl);
                        ActivityUtils.startActivityWithBundle(SplashActivity.this, PushMessageActivity.class, bundle, true);
                    } else {
                        // A stored guide version below 1, such as 0 on a fresh install, shows the
                        // guide first.
                        if (AppPrefs.getGuideVersion(SplashActivity.this) < 1) {
                            openGuideActivity();
                        } else {
                            startMainActivity(bundle);
                        }
                    }
                }
            }
        }, 2000);

    }

    private void startMainActivity(Bundle bundle) {
        // tabInfos may be null here if neither the database nor a response supplied it.
        bundle.putString("extra_tabinfos", tabInfos);
        ActivityUtils.startActivityWithBundle(SplashActivity.this, MainActivity.class, bundle, true);
    }


    @Override
    public void onFailure(final String message) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rootLayout.removeView(glView);
                    AppInfoUploader.setGpuInfo(message);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showFailureDialog();
                        }
                    }, 10000);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Page tracking is reported only once the analytics agent has been initialised.
        if (M9iApp.tcAgentInitialized) {
            TCAgent.onPageStart(this, "SplashActivity");
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (M9iApp.tcAgentInitialized) {
            TCAgent.onPageEnd(this, "SplashActivity");
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so a pending navigation runnable sees it and does nothing.
        finished = true;
        super.onDestroy();
    }

    @Override
    public void onSuccess(int requestId, String tabInfos, com.b.a.c.f[] headers, com.b.a.c.d status) {
        if (requestId == "https://www.tvapp.example/jitvui/action/selectTag.action".hashCode()) {
            if (headers != null && headers.length > 0) {
                for (int i = 0; i < headers.length; i++) {
                    if (!TextUtils.isEmpty(headers[i].getName())) {
                        // The header name is matched with a case-sensitive equals.
                        if (headers[i].getName().equals("Last-Modified")) {
                            Log.i("db_cache", "name:" + headers[i].getName() + " value:" + headers[i].getValue());
                            HeaderManager.getInstance(SplashActivity.this).saveHomeTabDate(headers[i].getValue());
                        }
                    }
                }
            }
            if (status != null) {
                // On 200 the body replaces tabInfos and is saved as the database row with id 1. On
                // 304 only a log line is written, and tabInfos keeps the value loaded from the
                // database in initData.
                if (status.getCode() == 200) {
                    this.tabInfos = tabInfos;
                    AppDBManager.getInstance(SplashActivity.this).saveHomeTab(new HomeTabDBInfo(1l, tabInfos));
                    Log.i("db_cache", "存数据库:" + tabInfos);
                } else if (status.getCode() == 304) {
                    Log.i("db_cache", "304");
                }
            }
        }
    }


    @Override
    public void onFailure(int requestId, c_2 error, int statusCode, com.b.a.c.f[] headers, com.b.a.c.d status) {
        Log.i("db_cache", "RequestFailure");
        if (requestId == "https://www.tvapp.example/jitvui/action/selectTag.action".hashCode()) {
            if (headers != null && headers.length > 0) {
                for (com.b.a.c.f header : headers) {
                    if (!TextUtils.isEmpty(header.getName())) {
                        if (header.getName().equals("Last-Modified")) {
                            Log.i("db_cache", "name:" + header.getName() + " value:" + header.getValue());
                            HeaderManager.getInstance(SplashActivity.this).saveHomeTabDate(header.getValue());
                        }
                    }
                }
            }
            if (status != null) {
                if (status.getCode() == 200) {
                    Log.i("db_cache", "F:200");
                } else if (status.getCode() == 304) {
                    Log.i("db_cache", "F:304");
                    loadTabsFromDb();
                }
            }
        }
    }

    /**
     * Uses the first row only. A null or empty result leaves tabInfos as it was.
     */
    private void loadTabsFromDb() {
        List<HomeTabDBInfo> infos = AppDBManager.getInstance(SplashActivity.this).getHomeTabList();
        if (infos != null && infos.size() > 0) {
            tabInfos = infos.get(0).getHometabData();
            Log.i("db_cache", "SplashActivity拿数据库:" + tabInfos);
        }
    }
}
