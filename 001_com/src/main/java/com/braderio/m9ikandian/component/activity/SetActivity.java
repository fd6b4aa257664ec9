/*
 * Settings screen that shows on/off toggles and writes each tap back to preferences. Most switches
 * live in the default SharedPreferences under the public KEY_ constants, and the rest go through
 * the SettingPrefs and AppPrefs helpers. onResume redraws every toggle from storage, so the screen
 * also picks up changes made on other screens. onClick flips one setting per tap and may also call
 * a server, change the window's keep-screen-on flag or show the control notification. The screen
 * also sends a page-visit record, can clear the cache and can ask the server for the latest
 * version, reporting each result in a DialogSeting message dialog.
 */
package com.braderio.m9ikandian.component.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.util.ActivityUtils;
import com.braderio.m9ikandian.common.base.GsonUtil;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.search.ControlNotification;
import com.braderio.m9ikandian.common.util.AppPrefs;
import com.braderio.m9ikandian.common.util.RequestHelper;
import com.braderio.m9ikandian.common.util.SettingPrefs;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.component.View.titlebar.TitleBar;
import com.braderio.m9ikandian.component.base.BaseActivity;
import com.braderio.m9ikandian.component.dialog.DialogSeting;
import com.braderio.m9ikandian.utils.cache.CacheUtils;
import com.braderio.m9ikandian.entity.PhoneInfo;
import com.braderio.m9ikandian.entity.UpdateModel;
import com.braderio.m9ikandian.entity.VibratorManager;
import com.braderio.m9ikandian.entity.httpparam.UpdateParam;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.callback.HttpCallback2;

/**
 * 设置
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shows the version string; it is clickable but is not one of the ids handled in onClick.
     */
    private TextView versionText;
    private TextView cacheText;

    /**
     * Keys in the default SharedPreferences. readBooleanPref reads every one of them with a
     * default of true, so a setting that was never saved shows as on.
     */
    public static final String KEY_NEW_NOTICE = "NEWNOTICE";// 新消息
    public static final String KEY_LOCK_SCREEN = "LOCKSCREEN";// 锁屏显示
    public static final String KEY_VOICE_REMIND = "VOICEREMIND";// 语音提醒
    public static final String KEY_VIBRATOR = "VIBRATOR";// 震动
    public static final String KEY_VOICE = "VOICE";// 声音
    public static final String KEY_SHAKE = "SHAKE";// 摇一摇
    public static final String KEY_CONNECT = "CONNECT";// 自动连接
    public static final String KEY_CONTROL_TV_VOICE = "CONTROLTVVOICE";// 手机遥控电视时有声音

    /**
     * Title views kept as fields; initView assigns only some of them and no shown code reads them.
     */
    private TextView newNoticeTitle, voiceRemindTitle, lockScreenTitle, cacheTitle, shakeTitle, voiceTitle, vibratorTitle, autoConnectText;
    private TextView versionTitle;
    private ImageView newNoticeToggle, voiceRemindToggle, lockScreenToggle, vibratorToggle, voiceToggle, shakeToggle, autoConnectToggle,ctrlToggle;

    private RelativeLayout shakeLayout, voiceLayout, cleanCacheLayout,versionLayout;

    /**
     * Cached toggle states. For settings stored under a KEY_ constant, onClick re-reads the
     * preference before flipping, so these fields then hold the value from before the tap.
     */
    private boolean newNoticeOn, lockScreenOn, voiceRemindOn, vibratorOn, voiceOn, shakeOn, connectOn;
    /**
     * Always the dialog most recently created by showMessageDialog; each call replaces it, so
     * older dialogs are no longer reachable here.
     */
    private DialogSeting dialog;

    /**
     * A separate preferences file, used only for the marker icon next to the keep-screen-on row.
     */
    private final String prefName = "sp_name_set_point";
    private final String keepLightKey = "sp_key_keep_light";
    private ImageView keepLightIcon;
    /**
     * Read once in initContentData with a default of true, so the marker shows until the
     * keep-screen-on toggle is first tapped.
     */
    private boolean keepLightOn;
    private SharedPreferences prefs;
    public static final String KEY_AUTO_SHOW_CONTROL = "AUTOSHOWCONTROL";
    private TextView phoneControlVoiceTitle;
    private ImageView phoneControlVoiceToggle;
    /**
     * Unlike the KEY_ fields, these states are flipped in onClick only after their helper's setter
     * returns true, so each one tracks what was last saved.
     */
    private boolean phoneControlVoiceOn;
    private boolean showControlAutoOn;
    private TextView showControlAutoTitle;
    private ImageView showControlAutoToggle;
    private ImageView autoPlayLiveToggle;
    private boolean autoPlayLiveOn;
    private ImageView keepScreenLightToggle;
    private boolean keepScreenLightOn;
    private ImageView notifyControlToggle;
    private boolean notifyControlOn;
    private TextView livePlayerText;
    private ImageView clickSoundToggle;
    private boolean clickSoundOn;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_set;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void initView() {
        cacheText = (TextView) findViewById(R.id.tv_cache);
        cacheTitle = (TextView) findViewById(R.id.tv_cache_title);
        versionText = (TextView) findViewById(R.id.tv_version);
        versionTitle = (TextView) findViewById(R.id.tv_version_title);

        lockScreenTitle = (TextView) findViewById(R.id.tv_lockScreen_title);
        lockScreenToggle = (ImageView) findViewById(R.id.iv_lockScreen_tooggen);
        voiceRemindTitle = (TextView) findViewById(R.id.tv_voiceRemind_title);
        voiceRemindToggle = (ImageView) findViewById(R.id.iv_voiceRemind_tooggen);
        voiceTitle = (TextView) findViewById(R.id.tv_voice_title);
        voiceToggle = (ImageView) findViewById(R.id.iv_voice_tooggen);
        vibratorTitle = (TextView) findViewById(R.id.tv_vibrator_title);
        vibratorToggle = (ImageView) findViewById(R.id.iv_vibrator_tooggen);
        shakeTitle = (TextView) findViewById(R.id.tv_shake_title);
        shakeToggle = (ImageView) findViewById(R.id.iv_shake_tooggen);
        newNoticeToggle = (ImageView) findViewById(R.id.iv_newNotice_tooggen);
        newNoticeTitle = (TextView) findViewById(R.id.tv_newNotice_title);
        autoConnectToggle = (ImageView) findViewById(R.id.iv_auto_connect_toggen);
        autoConnectText = (TextView) findViewById(R.id.tv_auto_connect);
        phoneControlVoiceToggle = (ImageView) findViewById(R.id.iv_phone_control_tv_voice_tooggen);
        phoneControlVoiceTitle = (TextView) findViewById(R.id.tv_phone_control_tv_voice_tiltle);
        showControlAutoToggle = (ImageView) findViewById(R.id.iv_show_control_auto_tooggen);
        showControlAutoTitle = (TextView) findViewById(R.id.tv_show_control_auto_tiltle);
        autoPlayLiveToggle = (ImageView) findViewById(R.id.iv_auto_playlive_set_ac);
        keepScreenLightToggle = (ImageView) findViewById(R.id.iv_keep_screen_light_toggen_set_ac);
        notifyControlToggle = (ImageView) findViewById(R.id.iv_notifycation_ctrl_toggen);
        TextView clickSoundTitle = (TextView) findViewById(R.id.tv_click_sound_title_set_ac);
        clickSoundToggle = (ImageView) findViewById(R.id.iv_click_sound_set_ac);

        shakeLayout = (RelativeLayout) findViewById(R.id.rlt_shake);
        voiceLayout = (RelativeLayout) findViewById(R.id.rlt_voice);
        cleanCacheLayout = (RelativeLayout) findViewById(R.id.rlt_set_cleanCache);
        versionLayout = (RelativeLayout) findViewById(R.id.rlt_set_version);
        ctrlToggle = (ImageView) findViewById(R.id.iv_ctrl_toggen);
        keepLightIcon = (ImageView) findView(R.id.iv_point_keep_screen_light_set_ac);
        livePlayerText = (TextView) findView(R.id.tv_live_player_set_ac);

        // The version row and the cache row are registered as whole layouts; all other settings
        // react only to taps on their toggle image.
        autoConnectToggle.setOnClickListener(this);
        shakeToggle.setOnClickListener(this);
        voiceToggle.setOnClickListener(this);
        newNoticeToggle.setOnClickListener(this);
        vibratorToggle.setOnClickListener(this);
        voiceRemindToggle.setOnClickListener(this);
        lockScreenToggle.setOnClickListener(this);
        versionText.setOnClickListener(this);
        cleanCacheLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        ctrlToggle.setOnClickListener(this);
        phoneControlVoiceToggle.setOnClickListener(this);
        showControlAutoToggle.setOnClickListener(this);
        autoPlayLiveToggle.setOnClickListener(this);
        keepScreenLightToggle.setOnClickListener(this);
        notifyControlToggle.setOnClickListener(this);
        clickSoundToggle.setOnClickListener(this);
        findView(R.id.rl_select_live_player_set_ac).setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        newNoticeOn = readBooleanPref(KEY_NEW_NOTICE);
        setToggleImage(newNoticeToggle, newNoticeOn);

        // The shake and sound rows are shown only while new-message notification is on; onClick
        // toggles the same rows when that setting changes.
        if (newNoticeOn) {
            shakeLayout.setVisibility(View.VISIBLE);
            voiceLayout.setVisibility(View.VISIBLE);
        } else {
            shakeLayout.setVisibility(View.GONE);
            voiceLayout.setVisibility(View.GONE);
        }

        lockScreenOn = readBooleanPref(KEY_LOCK_SCREEN);
        setToggleImage(lockScreenToggle, lockScreenOn);

        vibratorOn = readBooleanPref(KEY_VIBRATOR);
        setToggleImage(vibratorToggle, vibratorOn);

        voiceRemindOn = readBooleanPref(KEY_VOICE_REMIND);
        setToggleImage(voiceRemindToggle, voiceRemindOn);

        shakeOn = readBooleanPref(KEY_SHAKE);
        setToggleImage(shakeToggle, shakeOn);

        voiceOn = readBooleanPref(KEY_VOICE);
        setToggleImage(voiceToggle, voiceOn);

        connectOn = readBooleanPref(KEY_CONNECT);
        setToggleImage(autoConnectToggle, connectOn);

        phoneControlVoiceOn = readBooleanPref(KEY_CONTROL_TV_VOICE);
        setToggleImage(phoneControlVoiceToggle, phoneControlVoiceOn);

        showControlAutoOn = readBooleanPref(KEY_AUTO_SHOW_CONTROL);
        setToggleImage(showControlAutoToggle, showControlAutoOn);

        autoPlayLiveOn = SettingPrefs.isAutoPlayLive(this);
        setToggleImage(autoPlayLiveToggle, autoPlayLiveOn);

        keepScreenLightOn = SettingPrefs.getScreenLight(this);
        setToggleImage(keepScreenLightToggle, keepScreenLightOn);

        notifyControlOn = SettingPrefs.isNotifyCtrl(this);
        setToggleImage(notifyControlToggle, notifyControlOn);

        // Slide mode is stored as an int: 0 shows the toggle as on, and any other value shows it
        // as off.
        setToggleImage(ctrlToggle, AppPrefs.getCtrlSlide(this) == 0);

        // Shows the chosen live player's appName inside a tap-to-switch hint.
        livePlayerText.setText(String.format("当前使用%s，点击切换", SettingPrefs.getLivePlayer(this).appName));
        clickSoundOn = AppPrefs.isCtrlClickSound(this);
        setToggleImage(clickSoundToggle, clickSoundOn);
    }

    @Override
    protected View createTitleBarView() {
        return new TitleBar.Builder(this)
                .title("设置")
                .backgroundRes(R.color.titlebar_bg)
                .build();
    }

    @Override
    protected void initContentData() {
        prefs = getSharedPreferences(prefName, MODE_PRIVATE);
        keepLightOn = prefs.getBoolean(keepLightKey, true);
        if (keepLightOn) {
            keepLightIcon.setVisibility(View.VISIBLE);
        } else {
            keepLightIcon.setVisibility(View.GONE);
        }
        setPageName("SetActivity");
        // 内网地址时在版本号前加 N
        String web = "https://www.tvremote.example".contains("10.17.174.") ? "N" : "";
        versionText.setText(web + getString(R.string.version_text));

        // Reading the cache size can throw; on failure the stack trace is printed and the cache
        // label keeps its layout text.
        try {
            cacheText.setText(CacheUtils.getCacheSize(getCacheDir()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sends the device id, the page name "set.html" and the user token to the page-record
        // endpoint, using the URL's hashCode as the request id.
        RequestHelper.uploadFiles(liteHttp, "https://www.tvremote.example/jitvui/action/insertRecordingByPage.action"
                , new String[]{"deviceId", "pageId", "userToken"}
                , new String[]{PhoneInfo.mDeviceId, "set.html", AppPrefs.getToken(this)}
                , "https://www.tvremote.example/jitvui/action/insertRecordingByPage.action".hashCode(), null);
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void onClick(View v, int id) {
        switch (id) {
            case R.id.iv_newNotice_tooggen://新消息通知推送

                newNoticeOn = readBooleanPref(KEY_NEW_NOTICE);
                PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext);
                // The server is told the new state, not the current one: when the setting is on,
                // it sends "noPush" and hides the sub-rows before saving false.
                if (newNoticeOn) {
                    RequestHelper.uploadFiles(liteHttp, "https://www.tvremote.example/jitvui/action/updateStatus.action"
                            , new String[]{"deviceId", "status", "userId", "phoneType"}
                            , new String[]{PhoneInfo.mDeviceId, "noPush", AppPrefs.getToken(this), "Android"}, ApiUrls.CONST_ID_12, null);
                    shakeLayout.setVisibility(View.GONE);
                    voiceLayout.setVisibility(View.GONE);
                } else {
                    RequestHelper.uploadFiles(liteHttp, "https://www.tvremote.example/jitvui/action/updateStatus.action"
                            , new String[]{"deviceId", "status", "userId", "phoneType"}
                            , new String[]{PhoneInfo.mDeviceId, "Push", AppPrefs.getToken(this), "Android"}, ApiUrls.CONST_ID_12, null);

                    shakeLayout.setVisibility(View.VISIBLE);
                    voiceLayout.setVisibility(View.VISIBLE);
                }
                saveBooleanPref(KEY_NEW_NOTICE, !newNoticeOn);
                setToggleImage(newNoticeToggle, !newNoticeOn);
                break;
            case R.id.iv_lockScreen_tooggen://锁屏显示

                lockScreenOn = readBooleanPref(KEY_LOCK_SCREEN);
                if (lockScreenOn) {

                }
                saveBooleanPref(KEY_LOCK_SCREEN, !lockScreenOn);
                setToggleImage(lockScreenToggle, !lockScreenOn);
                break;
            case R.id.iv_voiceRemind_tooggen://语音提醒

                // This flag in SettingPrefs is set on every tap, before the stored value flips.
                SettingPrefs.voiceRemindPending = true;
                voiceRemindOn = readBooleanPref(KEY_VOICE_REMIND);
                if (voiceRemindOn) {

                }
                saveBooleanPref(KEY_VOICE_REMIND, !voiceRemindOn);
                setToggleImage(voiceRemindToggle, !voiceRemindOn);
                break;
            case R.id.iv_vibrator_tooggen://震动

                vibratorOn = readBooleanPref(KEY_VIBRATOR);
                // A vibration plays only when the setting is being turned on (the stored value is
                // false).
                if (vibratorOn) {

                } else {
                    VibratorManager.getInstace(AppConfig.mContext).vibrate(70);
                }
                saveBooleanPref(KEY_VIBRATOR, !vibratorOn);
                setToggleImage(vibratorToggle, !vibratorOn);
                break;
            case R.id.iv_click_sound_set_ac://按键声音

                // The field and the icon change only when the helper reports the new value was
                // saved; on failure nothing on screen changes.
                if (AppPrefs.setCtrlClickSound(this, !clickSoundOn)) {
                    clickSoundOn = !clickSoundOn;
                    setToggleImage(clickSoundToggle, clickSoundOn);
                }
                break;
            case R.id.iv_voice_tooggen://声音

                voiceOn = readBooleanPref(KEY_VOICE);
                saveBooleanPref(KEY_VOICE, !voiceOn);
                setToggleImage(voiceToggle, !voiceOn);
                break;
            case R.id.iv_shake_tooggen://摇一摇

                shakeOn = readBooleanPref(KEY_SHAKE);
                // As with the vibration setting, a vibration plays only when turning shake on.
                if (!shakeOn) {
                    VibratorManager.getInstace(AppConfig.mContext).vibrate(70);
                }
                saveBooleanPref(KEY_SHAKE, !shakeOn);
                setToggleImage(shakeToggle, !shakeOn);

                break;
            case R.id.rlt_set_version:
                // showMessageDialog runs first and replaces dialog, so the updateRequested check
                // reads the new dialog's flag and dialog is never null here.
                showMessageDialog("正在检查新版本..");
                if (!dialog.updateRequested) {
                    checkUpdate();
                }
                break;

            case R.id.rlt_set_cleanCache:

                // A result of 0 is PackageManager.PERMISSION_GRANTED; without read-storage
                // permission nothing is cleared and a toast explains how to grant it.
                int leavePermission = ContextCompat.checkSelfPermission(AppConfig.mContext, android.Manifest.permission.READ_EXTERNAL_STORAGE);
                if (leavePermission == 0) {
                    CacheUtils.clearAllCache(AppConfig.mContext);
                    showMessageDialog("成功清理缓存！");
                    try {

                        // Refreshes the size label after clearing; any error is printed and the
                        // old label stays.
                        cacheText.setText(CacheUtils.getCacheSize(getCacheDir()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastHelper.showShortToast(AppConfig.mContext, "权限不足，请到手机设置-权限管理-允许读写存储");
                }
                break;
            case R.id.iv_ctrl_toggen:
                // Flips between 0 and 1: 0 becomes 1, and 1 or any other value becomes 0. The
                // toggle is then redrawn from the value read back.
                AppPrefs.setCtrlSlide(this, AppPrefs.getCtrlSlide(this) == 0 ? 1 : 0);
                setToggleImage(ctrlToggle, AppPrefs.getCtrlSlide(this) == 0);
                break;
            case R.id.iv_keep_screen_light_toggen_set_ac://保持屏幕常亮
                // The first tap on this toggle hides the marker icon for good by saving false in
                // the separate preferences file.
                if (keepLightOn) {
                    keepLightIcon.setVisibility(View.GONE);
                    keepLightOn = false;
                    prefs.edit().putBoolean(keepLightKey, false).apply();
                }
                // Changes this window's FLAG_KEEP_SCREEN_ON right away, but only if the setting
                // was saved.
                if (SettingPrefs.setScreenLight(this, !keepScreenLightOn)) {
                    keepScreenLightOn = !keepScreenLightOn;
                    if (keepScreenLightOn) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    setToggleImage(keepScreenLightToggle, keepScreenLightOn);
                }
                break;
            case R.id.iv_phone_control_tv_voice_tooggen://手机遥控电视时有声音
                SettingPrefs.controlTvVoicePending = true;
                phoneControlVoiceOn = readBooleanPref(KEY_CONTROL_TV_VOICE);
                saveBooleanPref(KEY_CONTROL_TV_VOICE, !phoneControlVoiceOn);
                setToggleImage(phoneControlVoiceToggle, !phoneControlVoiceOn);
                break;
            case R.id.iv_show_control_auto_tooggen://遥控是否自动显示
                showControlAutoOn = readBooleanPref(KEY_AUTO_SHOW_CONTROL);
                saveBooleanPref(KEY_AUTO_SHOW_CONTROL, !showControlAutoOn);
                setToggleImage(showControlAutoToggle, !showControlAutoOn);
                break;
            case R.id.iv_auto_playlive_set_ac://自动播放直播
                if (SettingPrefs.setAutoPlayLive(this, !autoPlayLiveOn)) {
                    autoPlayLiveOn = !autoPlayLiveOn;
                    setToggleImage(autoPlayLiveToggle, autoPlayLiveOn);
                }
                break;
            case R.id.iv_notifycation_ctrl_toggen://是否显示通知栏控制
                if (SettingPrefs.setNotifyCtrl(SetActivity.this, !notifyControlOn)) {
                    notifyControlOn = !notifyControlOn;
                    setToggleImage(notifyControlToggle, notifyControlOn);
                }
                // Runs even when saving failed, so the notification is shown or cancelled to match
                // the state that is still current.
                if (notifyControlOn) {
                    ControlNotification.getInstance(SetActivity.this).show();
                } else {
                    ControlNotification.getInstance(SetActivity.this).cancel();
                }
                break;
            case R.id.rl_select_live_player_set_ac://选择直播插件
                startActivity(new Intent(this, LivePlayerSelectActivity.class));
                break;
            case R.id.iv_auto_connect_toggen://自动连接电视

                connectOn = readBooleanPref(KEY_CONNECT);
                saveBooleanPref(KEY_CONNECT, !connectOn);
                setToggleImage(autoConnectToggle, !connectOn);
                break;
        }
    }


    /**
     * Sends the installed version code as a string, plus the install source fields, to the
     * latest-version endpoint with request id 1. It only reports the result and does not download
     * anything.
     */
    private void checkUpdate() {
        RequestHelper.getWithParams(M9iApp.getInstance().getLiteHttp()
                , "https://www.tvremote.example/jitvui/version/channel/latestversion.action"
                , new UpdateParam("" + ActivityUtils.getVersionCode(AppConfig.mContext) + "", M9iApp.installResourceType, M9iApp.installResourceNumber)
                , 1, new HttpCallback2() {
                    @Override
                    public void onSuccess(int requestCode, String json) {

                        // Uses getInfo() from the parsed model to read the server's version name
                        // and code.
                        UpdateModel updateModel = GsonUtil.fromJson(json, UpdateModel.class);
                        String name = updateModel.getInfo().getVersionName();
                        int newCode = updateModel.getInfo().getVersionCode();

                        // Dismisses whatever dialog holds when the reply arrives: the "checking"
                        // dialog, unless another message dialog was opened in the meantime.
                        dialog.dismiss();
                        // A server code equal to or below the installed one counts as current. For
                        // example, installed 35 and server 35 gives "已经是最新版本", while server 36
                        // gives the found-version message with the name.
                        if (newCode <= ActivityUtils.getVersionCode(AppConfig.mContext)) {
                            showMessageDialog("已经是最新版本");
                        } else {
                            showMessageDialog("检查到最新版本" + name);
                        }
                    }

                    @Override
                    public void onFailure(int requestCode, com.b.a.d.c_2 error, int responseCode) {
                        dialog.dismiss();
                        showMessageDialog("检查更新失败,请稍后重试");
                    }
                });
    }

    /**
     * true draws the open icon and false draws the closed one; the image is the only visual state
     * a toggle has.
     */
    private void setToggleImage(ImageView image, boolean downOrup) {
        if (downOrup) {
            image.setImageResource(R.mipmap.icon_seting_open);
        } else {
            image.setImageResource(R.mipmap.icon_seting_close);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Creates a new dialog on each call and stores it in dialog, which is what the later dismiss
     * calls act on.
     */
    public void showMessageDialog(String msg) {
        dialog = new DialogSeting();
        dialog.setText(msg);
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Reads from the default preferences of the application context in AppConfig.mContext, with
     * true for any missing key.
     */
    private boolean readBooleanPref(String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext);
        return pref.getBoolean(key, true);
    }

    /**
     * apply() writes in the background, so a read right after this call in the same process
     * already sees the new value.
     */
    private void saveBooleanPref(String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
}
