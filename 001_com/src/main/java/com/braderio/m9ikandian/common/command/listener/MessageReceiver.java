/*
 * Handles each packet the TV sends by branching on its control type, casting it to the matching
 * packet class and acting on it. Depending on the type, it updates shared AppConfig and device
 * fields, shows toasts, opens the control, game or download screens through the app's current
 * navigator activity, and reports install, launch, uninstall and play events with
 * RequestHelper.uploadFiles. Before each behavior report it sets CoolStartPoint.packName and
 * appName, then builds the keys and params from CoolStartPoint. It also serves as the HTTP
 * callback for the play record upload and recognises that reply by an id equal to the upload URL's
 * hash code. Unknown control types and null packets are ignored.
 */
package com.braderio.m9ikandian.common.command.listener;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.b.a.d.c_2;
import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.DownloadTipManager;
import com.braderio.m9ikandian.common.StatisticsHelper;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.command.model.AppLaunchMessage;
import com.braderio.m9ikandian.common.command.model.BasePacket;
import com.braderio.m9ikandian.common.command.model.KeyPacket;
import com.braderio.m9ikandian.common.command.model.PositionPacket;
import com.braderio.m9ikandian.common.command.model.ServerInfoPacket;
import com.braderio.m9ikandian.common.command.model.response.AppInfo2;
import com.braderio.m9ikandian.common.command.model.response.AppProgressInfo;
import com.braderio.m9ikandian.common.command.model.response.AppUninstallMessage;
import com.braderio.m9ikandian.common.command.model.response.PlayResult;
import com.braderio.m9ikandian.common.command.model.response.PlayStatusMessage;
import com.braderio.m9ikandian.common.command.model.response.TvVoice;
import com.braderio.m9ikandian.common.packet.payload.PlayListPacket;
import com.braderio.m9ikandian.common.listener.IntDispatcher;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.common.search.UpnpPlayer;
import com.braderio.m9ikandian.common.util.AppPrefs;
import com.braderio.m9ikandian.common.util.RequestHelper;
import com.braderio.m9ikandian.common.util.SettingPrefs;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.component.activity.GameControlActivity;
import com.braderio.m9ikandian.component.activity.MovieDetailActivity;
import com.braderio.m9ikandian.component.activity.NewControlActivity;
import com.braderio.m9ikandian.component.activity.PlayLiveDetailActivity;
import com.braderio.m9ikandian.component.activity.universal.LockScreenActivity;
import com.braderio.m9ikandian.component.dialog.DownloadNotification;
import com.braderio.m9ikandian.component.dialog.DownloadTipDialog;
import com.braderio.m9ikandian.component.receiver.ScreenReceiver;
import com.braderio.m9ikandian.entity.CoolStartPoint;
import com.braderio.m9ikandian.entity.LastPlayLiveParam;
import com.braderio.m9ikandian.entity.MyAppInfo;
import com.braderio.m9ikandian.entity.PhoneInfo;
import com.braderio.m9ikandian.entity.PlayListServer;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.callback.HttpCallback2;

public class MessageReceiver implements ControlListener, HttpCallback2 {
    private final String TAG = "SuperRecvListener";

    private Handler mHandler = new Handler();
    /**
     * Created the first time it is needed and then reused. It is shown for older TVs on a detail
     * page and dismissed when the control screen opens for a downloaded app.
     */
    private DownloadTipDialog downloadTipDialog;

    @Override
    public void onMessage(BasePacket basePacket) {
        if (basePacket != null) {
            Log.i(TAG, basePacket.toString());
            // Each case casts to the class expected for its type, so a packet whose class does not
            // match its control type throws ClassCastException here.
            switch (basePacket.getCtrlType()) {
                case 100:
                    // This is the same packet class that sendInit sends. The reply records TV
                    // state used later, and its httpPort is joined with the current device IP into
                    // ApiUrls.pendingUrl, which the game pane address in case 26 builds on.
                    ServerInfoPacket serverInfo = (ServerInfoPacket) basePacket;
                    AppConfig.tvPlaying = serverInfo.isPlayActivity;
                    PhoneInfo.mTvDeviceId = serverInfo.tvDeviceId;
                    // The control type is stored on the current device; case 42 updates the same
                    // field.
                    SearchDeviceManagerAll.currentDevice.setCtrlType(serverInfo.ctrlType);
                    AppConfig.isConnected = true;

                    // The TV's version code recorded here decides, in case 15, which download
                    // dialogs appear.
                    AppConfig.tvVersionCode = serverInfo.versionCode;
                    AppConfig.tvChannelType = serverInfo.channelType;
                    AppConfig.tvChannelNumber = serverInfo.channelNumber;
                    //安装01
                    if (serverInfo.isFirstInstall) {
                        StatisticsHelper statisticsHelper = new StatisticsHelper();
                        statisticsHelper.reportTvBehavior(serverInfo.tvDeviceId, 1);
                    }
                    // Unlike the first-install report above, the system info report is sent for
                    // every server info reply.
                    StatisticsHelper statisticsHelper = new StatisticsHelper();
                    statisticsHelper.reportSystemInfo(PhoneInfo.getDeviceId(), serverInfo.tvDeviceId);
                    //获取电视端端口信息
                    ApiUrls.pendingUrl = "http://" +
                            SearchDeviceManagerAll.currentDevice.getIp() + ":" +
                            serverInfo.httpPort;
                    // The last-play request runs only when the TV runs the default TV-side
                    // package.
                    if ("com.braderio.t9ikandian".equals(serverInfo.packageName)) {
                        requestLastPlay();
                    }
                    break;
                case 11:
                    AppInfo2 appInfoMessage = (AppInfo2) basePacket;
                    // Status 0 sends a "downloaded" report and status 1 sends "installed" followed
                    // by "run". Any other status does nothing.
                    if (appInfoMessage.status == 0) {
                        // Box id 100, or a packet of type 32, skips both the report and the screen
                        // change.
                        if (SearchDeviceManagerAll.currentDevice.getBoxId() != 100 && appInfoMessage.type != 32) {
                            CoolStartPoint.packName = appInfoMessage.packageName;
                            CoolStartPoint.appName = appInfoMessage.appName;
                            // The upload is wrapped in a try block, so an exception from it does
                            // not stop the control screen from opening below.
                            try {
                                RequestHelper.uploadFiles(
                                        M9iApp.getInstance().getLiteHttp(),
                                        "https://www.tvportal.example/jitvui/action/behavior/installApp.action",
                                        CoolStartPoint.getKeys(),
                                        CoolStartPoint.getParams("downloaded"),
                                        ApiUrls.CONST_ID_11,
                                        CoolStartPoint.httpResponseListener
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Opens the control screen only when it is not already the navigator
                            // and the auto-show setting is on. The push dialog and the tip dialog
                            // are closed along with it.
                            if (!(M9iApp.getInstance().getNavigator() instanceof NewControlActivity) &&
                                    SettingPrefs.isAutoShowControl()) {
                                M9iApp.getInstance().getNavigator().startActivity(new Intent(M9iApp.getInstance(), NewControlActivity.class));
                                M9iApp.getInstance().getNavigator().overridePendingTransition(R.anim.push_up_in, R.anim.push_static_out);
                                ToastHelper.showShortToast(M9iApp.getInstance(), "请用手机遥控电视");
                                DownloadTipManager.getInstance().dismissPushServer();
                                if (downloadTipDialog != null) downloadTipDialog.dismiss();
                            }

                        }
                    } else if (appInfoMessage.status == 1) {
                        // Only type 1 gets the initialization toast; both reports go out for any
                        // type.
                        if (appInfoMessage.type == 1) {
                            ToastHelper.showShortToast(M9iApp.getInstance(), "初始化完成，精彩节目马上播放");
                        }
                        CoolStartPoint.packName = appInfoMessage.packageName;
                        CoolStartPoint.appName = appInfoMessage.appName;
                        RequestHelper.uploadFiles(
                                M9iApp.getInstance().getLiteHttp(),
                                "https://www.tvportal.example/jitvui/action/behavior/installApp.action",
                                CoolStartPoint.getKeys(),
                                CoolStartPoint.getParams("installed"),
                                ApiUrls.CONST_ID_11,
                                CoolStartPoint.httpResponseListener
                        );
                        // packName and appName are set again before the second report, the "run"
                        // one.
                        CoolStartPoint.packName = appInfoMessage.packageName;
                        CoolStartPoint.appName = appInfoMessage.appName;
                        RequestHelper.uploadFiles(
                                M9iApp.getInstance().getLiteHttp(),
                                "https://www.tvportal.example/jitvui/action/behavior/installApp.action",
                                CoolStartPoint.getKeys(),
                                CoolStartPoint.getParams("run"),
                                ApiUrls.CONST_ID_11,
                                CoolStartPoint.httpResponseListener
                        );
                    }

                    break;
                case 27:
                    AppUninstallMessage appUninstallMessage = (AppUninstallMessage) basePacket;
                    // Uninstall uses the same behavior endpoint and request id as installs, with
                    // the "uninstall" step.
                    CoolStartPoint.packName = appUninstallMessage.getPackageName();
                    CoolStartPoint.appName = appUninstallMessage.getAppName();
                    RequestHelper.uploadFiles(
                            M9iApp.getInstance().getLiteHttp(),
                            "https://www.tvportal.example/jitvui/action/behavior/installApp.action",
                            CoolStartPoint.getKeys(),
                            CoolStartPoint.getParams("uninstall"),
                            ApiUrls.CONST_ID_11,
                            CoolStartPoint.httpResponseListener
                    );
                    break;
                case 42:
                    KeyPacket keyPacket = (KeyPacket) basePacket;
                    // Only records the control type the TV reports on the current device.
                    SearchDeviceManagerAll.currentDevice.setCtrlType(keyPacket.getControlType());
                    break;
                case 16:
                    PlayStatusMessage playStatusMessage = (PlayStatusMessage) basePacket;
                    AppConfig.tvPlaying = playStatusMessage.isPlaying();

                    // Sets playerType from appId: "4" gives 1, any other non-empty id (e.g. "7")
                    // gives 2, and a null or empty id gives -1.
                    String appId = playStatusMessage.getAppId();
                    if (!TextUtils.isEmpty(appId)) {
                        if (appId.equals("4")) {
                            AppConfig.playerType = 1;
                        } else {
                            AppConfig.playerType = 2;
                        }
                    } else {
                        AppConfig.playerType = -1;
                    }

                    break;
                case 26:
                    AppLaunchMessage appLaunchMessage = (AppLaunchMessage) basePacket;
                    // Any result code other than 1 is ignored: no toast, screen change or report.
                    if (appLaunchMessage.resultCode == 1) {
                        if (!TextUtils.isEmpty(appLaunchMessage.appName)) {
                            ToastHelper.showShortToast(
                                    M9iApp.getInstance(),
                                    String.format(
                                            M9iApp.getInstance().getString(R.string.start_up_tv_app),
                                            appLaunchMessage.appName
                                    )
                            );
                        }

                        // pageType is dereferenced, so it must be non-null. The control screen
                        // opens only outside the game page, when neither the control screen nor
                        // the lock screen is the navigator, the lock screen is not in the
                        // foreground, and auto-show is on.
                        if (!AppConfig.pageType.equals("gametype") && !(M9iApp.getInstance().getNavigator() instanceof NewControlActivity)
                                && !(M9iApp.getInstance().getNavigator() instanceof LockScreenActivity)
                                && !(M9iApp.getInstance().getNavigator() instanceof NewControlActivity) &&
                                !LockScreenActivity.isForeground &&
                                SettingPrefs.isAutoShowControl()) {
                            M9iApp.getInstance().getNavigator().startActivity(new Intent(M9iApp.getInstance().getNavigator(), NewControlActivity.class));
                            M9iApp.getInstance().getNavigator().overridePendingTransition(R.anim.push_up_in, R.anim.push_static_out);
                        }
                        // A game launched from the game page gets its game pad, whose pane the TV serves.
                        if (AppConfig.pageType.equals("gametype")) {
                            AppConfig.currentGame = appLaunchMessage.packageName;
                            // Builds on pendingUrl, so the pane address points at the host and
                            // port taken from the last server info reply.
                            AppConfig.gamePaneUrl = ApiUrls.pendingUrl + "/gamepane";
                            M9iApp.getInstance().getNavigator().startActivity(new Intent(M9iApp.getInstance().getNavigator(), GameControlActivity.class));
                        }


                        CoolStartPoint.packName = appLaunchMessage.packageName;
                        CoolStartPoint.appName = appLaunchMessage.appName;
                        // As in the other reports, the keys and params are built after packName
                        // and appName are set.
                        String[] keys = CoolStartPoint.getKeys();
                        String[] params = CoolStartPoint.getParams("run");
                        RequestHelper.uploadFiles(
                                M9iApp.getInstance().getLiteHttp(),
                                "https://www.tvportal.example/jitvui/action/behavior/installApp.action",
                                keys,
                                params,
                                ApiUrls.CONST_ID_11,
                                CoolStartPoint.httpResponseListener
                        );

                    }
                    break;
                case 15:
                    AppProgressInfo appProgressInfo = (AppProgressInfo) basePacket;

                    // Status 2 passes the package to onAppInstalled on newer TVs, 0 shows the
                    // start toast and a dialog, 1 updates the push dialog's progress, 3 opens the
                    // failure dialog and 4 moves the notification to the background. Other
                    // statuses do nothing.
                    if (appProgressInfo.status == 2) {
                        // TVs below secondVersionThreshold get nothing on status 2.
                        if (AppConfig.tvVersionCode >= BasePacket.secondVersionThreshold) {
                            DownloadTipManager.getInstance().onAppInstalled(appProgressInfo.packageName);
                        }
                    } else if (appProgressInfo.status == 0) {
                        String msg = String.format(M9iApp.getInstance().getString(R.string.start_download), appProgressInfo.appName);
                        ToastHelper.showShortToast(M9iApp.getInstance(), msg);
                        FragmentActivity navigator = M9iApp.getInstance().getNavigator();
                        // TVs below secondVersionThreshold get the plain tip dialog, only for type 1 on
                        // a detail page; newer TVs get the push dialog only for the package
                        // DownloadTipManager is waiting on.
                        if (AppConfig.tvVersionCode < BasePacket.secondVersionThreshold) {
                            if (appProgressInfo.type == 1 && (navigator instanceof MovieDetailActivity || navigator instanceof PlayLiveDetailActivity)) {
                                if (downloadTipDialog == null) downloadTipDialog = new DownloadTipDialog();
                                // The dialog is shown with an empty tag through the navigator's
                                // fragment manager, and the same instance is reused for later
                                // downloads.
                                downloadTipDialog.show(navigator.getSupportFragmentManager(), "");
                            }
                        } else {
                            DownloadTipManager.PendingApp pendingApp = DownloadTipManager.getInstance().getPendingApp();
                            if (pendingApp != null && appProgressInfo.packageName != null && appProgressInfo.packageName.equals(pendingApp.getPackageName())) {
                                // The filter set here is what status 4 later compares against.
                                DownloadTipManager.getInstance().setPackageFilter(appProgressInfo.packageName);
                                DownloadTipManager.getInstance().showPushServerDialog(navigator, 0, appProgressInfo.packageName);
                            }
                        }
                    } else if (appProgressInfo.status == 1) {
                        DownloadTipManager.getInstance().updatePushServerProgress(appProgressInfo.progress, appProgressInfo.packageName);
                    } else if (appProgressInfo.status == 3) {
                        DownloadTipManager.getInstance().showPushFailDialog(M9iApp.getInstance().getNavigator(), appProgressInfo.packageName, 0);
                    } else if (appProgressInfo.status == 4) {
                        // packageName is dereferenced here, so status 4 needs a non-null name. It
                        // acts only when that name matches the filter set on status 0.
                        if (appProgressInfo.packageName.equals(DownloadTipManager.getInstance().getPackageFilter())) {
                            DownloadNotification.getInstance(0).sendToBackground();
                        }
                    }
                    break;
                case 401:
                    TvVoice voiceAux = (TvVoice) basePacket;
                    // Mute only produces a toast; an unmuted packet changes nothing.
                    if (voiceAux.isMute()) {
                        ToastHelper.getInstance().showShortMessage("开大音量才能听到电视声音哦");
                    }

                    break;
                case 13:
                    PlayResult playResult = (PlayResult) basePacket;
                    ScreenReceiver.isScreenOn = true;
                    // The ready-to-play toast is skipped for app ids that MyAppInfo.isLowPlayer
                    // accepts. The mute toast below does not depend on that check.
                    if (!MyAppInfo.isLowPlayer(playResult.getAppId())) {
                        ToastHelper.showShortToast(M9iApp.getInstance(), "准备播放，请观看电视");
                    }

                    if (playResult.isMute()) {
                        ToastHelper.showShortToast(M9iApp.getInstance(), "开大音量才能听到电视声音哦");
                    }
                    String vType;
                    // vType is "0" when the video type is non-empty and is not the literal text
                    // "null". A null, empty or "null" type gives "1" and sets emptyVideoType.
                    if (!TextUtils.isEmpty(playResult.getVideoType()) && !"null".equals(playResult.getVideoType())) {
                        AppConfig.emptyVideoType = false;
                        vType = "0";
                    } else {
                        AppConfig.emptyVideoType = true;
                        vType = "1";
                    }

                    // Preferences are read through AppConfig.mContext, which must be set by the
                    // time a play result arrives; a missing token is sent as an empty string.
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext);
                    String deviceId = PhoneInfo.mDeviceId;
                    String token = preferences.getString("token", "");
                    String id = playResult.getId();
                    // The URL's hash code is used as the request id and this object as the
                    // callback, so onSuccess can pick out this reply.
                    RequestHelper.uploadFiles(M9iApp.getInstance().getLiteHttp(), "https://www.tvportal.example/jitvui/action/mobile/play/addplay.action", new String[]{"deviceId", "userToken", "id", "vType"},
                            new String[]{deviceId, token, id, vType}, "https://www.tvportal.example/jitvui/action/mobile/play/addplay.action".hashCode(), this);

                    // As in case 11, this report is wrapped in a try block so a failing upload
                    // cannot skip the flag set below.
                    try {
                        CoolStartPoint.packName = playResult.getPackageName();
                        CoolStartPoint.appName = playResult.getAppName();
                        RequestHelper.uploadFiles(
                                M9iApp.getInstance().getLiteHttp(),
                                "https://www.tvportal.example/jitvui/action/behavior/installApp.action",
                                CoolStartPoint.getKeys(),
                                CoolStartPoint.getParams("run"),
                                ApiUrls.CONST_ID_11,
                                CoolStartPoint.httpResponseListener
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Set at the end of the case, after both uploads have been started.
                    AppConfig.playResultReceived = true;

                    break;

                case 50:
                    PositionPacket positionPacket = (PositionPacket) basePacket;
                    // Forwards the reported position to UpnpPlayer's play status.
                    UpnpPlayer.getInstance().setPlayStatus(positionPacket.getPosition());
                    break;
                case 46:
                    Activity nav = M9iApp.getInstance().getNavigator();
                    // Unlike cases 11 and 26, this opens the control screen without checking the
                    // auto-show setting, and it needs a current navigator activity.
                    if (!(nav instanceof NewControlActivity)) {
                        nav.startActivity(new Intent(nav, NewControlActivity.class));
                        nav.overridePendingTransition(R.anim.push_up_in, R.anim.push_static_out);
                    }
                    break;
            }
        }
    }

    private void requestLastPlay() {
        // Runs only with auto-play-live enabled and no packet held by ConnectionManager for
        // resending.
        if (SettingPrefs.isAutoPlayLive(M9iApp.getInstance())
                && ConnectionManager.getInstance().getMessage() == null) {
            String token = AppPrefs.getToken(M9iApp.getInstance());
            // An empty token is sent as the text "null", and the box id as a decimal string; the
            // request id is 2.
            RequestHelper.getWithParams(M9iApp.getInstance().getLiteHttp(), "https://www.tvportal.example/jitvui/mobile/playrecord/lastplay.action",
                    new LastPlayLiveParam("".equals(token) ? "null" : token,
                            "" + SearchDeviceManagerAll.currentDevice.getBoxId(), PhoneInfo.mDeviceId),
                    2, new HttpCallback2() {
                        @Override
                        public void onSuccess(int id, String result) {
                            Log.d(TAG, "result: " + result);
                            PlayListPacket lastPlayPacket = new PlayListPacket();
                            // Action 1 is set before parsing. Only the first entity's playName is
                            // kept, and a reply without entities leaves AppConfig.playName
                            // unchanged.
                            lastPlayPacket.setAction(1);
                            lastPlayPacket.applyPlayListJson(result);
                            PlayListServer.PlayListEntity firstPlayEntity = lastPlayPacket.getFirstEntity();
                            if (firstPlayEntity != null) {
                                AppConfig.playName = firstPlayEntity.playName;
                            }
                        }

                        // A failed last-play request is ignored.
                        @Override
                        public void onFailure(int id, c_2 error, int responseCode) {
                        }
                    });
        }
    }

    @Override
    public void onSuccess(int id, String result) {
        // Only the play record upload's reply, matched by the URL's hash code, notifies
        // IntDispatcher with 1; other ids are ignored.
        if (id == "https://www.tvportal.example/jitvui/action/mobile/play/addplay.action".hashCode()) {
            IntDispatcher.getInstance().notifyInt(1);
        }
    }

    @Override
    public void onFailure(int id, c_2 error, int responseCode) {
        if (id == "https://www.tvportal.example/jitvui/action/mobile/play/addplay.action".hashCode()) {
        }
    }
}
