/*
 * Builds the remote-control screen. It has a title bar with the connected device name and a
 * device-search popup, a child container showing either the traditional panel or the touch-pad
 * panel, and buttons for home, back, menu, volume, app list and standby. loadData registers the
 * fragment with ConnectionManager, IntegerNotifier and IntNotifier, and onDestroy unregisters it
 * from all three. The volume range and level reach volumeSeekBar from two sources: an HTTP
 * getVolumeInfo reply in onSuccess, or a ctrl-type 100 packet in onMessage; both set the max
 * before the progress. Keys go out through sendKey, which opens the device search instead when no
 * box is current. onTouch only adds vibration or sound on press and returns false, so onClick
 * still does the work.
 */
package com.braderio.m9ikandian.component.fragment;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.b.a.d.c_2;
import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.command.listener.ControlListener;
import com.braderio.m9ikandian.common.command.model.BasePacket;
import com.braderio.m9ikandian.common.command.model.ServerInfoPacket;
import com.braderio.m9ikandian.common.command.model.VolumePacket;
import com.braderio.m9ikandian.common.listener.IntNotifier;
import com.braderio.m9ikandian.common.listener.IntObserver;
import com.braderio.m9ikandian.common.listener.IntegerNotifier;
import com.braderio.m9ikandian.common.listener.ObjectObserver;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.common.search.SoundManager;
import com.braderio.m9ikandian.common.search.SpeechManager;
import com.braderio.m9ikandian.common.util.AppPrefs;
import com.braderio.m9ikandian.common.util.RequestHelper;
import com.braderio.m9ikandian.common.util.SettingPrefs;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.component.View.AppListControlPop;
import com.braderio.m9ikandian.component.View.ControlSearchPop;
import com.braderio.m9ikandian.component.View.ControlVolumeMove;
import com.braderio.m9ikandian.component.View.ControlVolumeSlide;
import com.braderio.m9ikandian.component.activity.NewControlActivity;
import com.braderio.m9ikandian.component.base.BaseFragment;
import com.braderio.m9ikandian.component.base.BasePopupWindow;
import com.braderio.m9ikandian.component.dialog.ComDialog;
import com.braderio.m9ikandian.common.base.GsonUtil;
import com.braderio.m9ikandian.common.util.DensityUtil;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.entity.TvVolume;
import com.braderio.m9ikandian.entity.VibratorManager;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.TcpManager;
import com.braderio.m9ikandian.network.callback.HttpCallback2;
import com.braderio.m9ikandian.uikit.VolumeView;

/**
 * 主切换面板fragment
 */
public class MainCtrlFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, ObjectObserver, IntObserver, ControlListener, BasePopupWindow.OnStateChangeListener, HttpCallback2 {
    /**
     * Panel types. loadData compares the stored preference only against CTRL_TYPE_TRADITION, so
     * any other stored value selects the touch-pad panel.
     */
    public static final int CTRL_TYPE_TRADITION = 0;//传统板遥控面板
    public static final int CTRL_TYPE_SLIDE = 1;//触控板遥控面板
    public static int controlType = CTRL_TYPE_TRADITION;//选择遥控类型
    public static boolean isGuideShown = true;
    public static boolean isFirstRun = true;
    public static final String ACTION_OPEN_POP = "com.action.openPopbocast";

    public static final String EXTRA_INIT = "extra_init";
    /**
     * Read by onValue: STATE_CONNECTED shows the box name, STATE_DISCONNECTED shows the
     * no-connection text, and any other value (connecting, waiting or unknown) shows the
     * connecting text.
     */
    public static final int STATE_CONNECTING = 0;
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_DISCONNECTED = 3;
    public static final int STATE_WAITING = 2;
    /**
     * adjustVolume treats only VOLUME_DOWN as a decrease; any other direction value raises the
     * bar.
     */
    public static final int VOLUME_DOWN = 1;
    public static final int VOLUME_UP = 2;

    private SeekBar volumeSeekBar;
    private TextView connNameView;//连接设备名称
    private ImageView connIconView;//连接设备图标
    private VolumeView volumeUpView, volumeDownView;
    private View titleBarLine;
    private ControlSearchPop searchPop;
    private Drawable searchUpDrawable, searchDownDrawable;

    private Fragment traditionFragment, slideFragment;
    private RadioGroup ctrlTypeGroup;
    private RadioButton traditionRadio, slideRadio;
    private FragmentManager fragmentManager;
    private NewControlActivity controlActivity;
    private Handler handler = new Handler();
    private boolean isVibrateEnabled;//判断是否震动
    private boolean isSoundEnabled;//判断是否播放声音
    /**
     * Copied from EXTRA_INIT; while true, showDeviceSearch shows a toast instead of the popup.
     */
    private boolean initFlag;
    /**
     * Starts at 0, so the first standby click always passes the 1000 ms gap check.
     */
    private long lastOffClickTime;//上次点击关机键的时间
    private ComDialog dialog;//关机提示dialog
    /**
     * One packet reused for every drag; its current volume is overwritten just before each send.
     */
    private VolumePacket volumePacket;

    /**
     * isInit is stored under EXTRA_INIT and read back in initArguments.
     */
    public static MainCtrlFragment newInstance(boolean isInit) {
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_INIT, isInit);
        MainCtrlFragment fragment = new MainCtrlFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 调整声音
     *
     * @param direction 1：减，2：加
     */
    public void adjustVolume(int direction) {
        // Moves only the local bar; the caller sends the key itself. SeekBar clamps progress to
        // 0..max, so with max still 0 the bar stays at 0. Example: progress 5 of 15 goes to 6 on
        // up and 4 on down. Because these calls are programmatic, fromUser is false and the
        // seek-bar listener sends no packet.
        if (direction == VOLUME_DOWN) {
            volumeSeekBar.setProgress(volumeSeekBar.getProgress() - 1);
        } else {
            volumeSeekBar.setProgress(volumeSeekBar.getProgress() + 1);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_main_ctrl;
    }

    @Override
    protected void initArguments(Bundle bundle) {
        // The host must be a NewControlActivity, or this cast throws.
        controlActivity = (NewControlActivity) hostActivity;
        // Defaults to false when the flag is absent.
        initFlag = getArguments().getBoolean(EXTRA_INIT, false);
        volumePacket = new VolumePacket();
    }

    @Override
    protected void initView() {
        volumeSeekBar = (SeekBar) findView(R.id.seekbar_volume_up_main_ctrl_fr);
        // Max 0 pins the bar at 0 until onSuccess or onMessage supplies the real range.
        volumeSeekBar.setMax(0);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags send a volume packet, so updates from adjustVolume, onSuccess
                // and onMessage are not echoed back to the TV.
                if (fromUser) {
                    volumePacket.setCurVolume(progress);
                    ConnectionManager.getInstance().sendMessage(volumePacket);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Feedback sound plays once when a drag ends, and only when sound is enabled and a
                // connection exists.
                if (isSoundEnabled && AppConfig.isConnected) {
                    SoundManager.getInstance(controlActivity).playSoundForced(SoundManager.SOUND_CONTROL);
                }
            }
        });
        ctrlTypeGroup = (RadioGroup) findView(R.id.ll_change_ctrl_type_main_ctrl_fr);

        traditionRadio = (RadioButton) findView(R.id.rb_tradition_main_ctrl_fr);
        traditionRadio.setOnClickListener(this);
        slideRadio = (RadioButton) findView(R.id.rb_sild_main_ctrl_fr);
        slideRadio.setOnClickListener(this);
        connNameView = (TextView) findView(R.id.tv_conn_name_main_ctrl_fr);
        findView(R.id.iv_back_main_ctrl_fr).setOnClickListener(this);
        findView(R.id.iv_switch_main_ctrl_fr).setOnClickListener(this);
        connNameView.setOnClickListener(this);
        findView(R.id.iv_pack_up_ctrl_main_fr).setOnClickListener(this);//隐藏控制面板
        ImageView volumeLeftView = (ImageView) findView(R.id.iv_volume_left_ctrl_ac);
        ImageView volumeRightView = (ImageView) findView(R.id.iv_volume_right_ctrl_ac);
        TextView voiceInfoView = (TextView) findView(R.id.tv_voice_info_new_main_ctrl_fr);
        ControlVolumeSlide slide = (ControlVolumeSlide) findView(R.id.view_slide_voice_main_ctrl_fr);
        ControlVolumeMove moveView = (ControlVolumeMove) findView(R.id.view_icon_voice_main_ctrl_fr);
        slide.setMoveView(moveView);
        slide.setOnSlideChangeListener(new ControlVolumeSlide.OnSlideChangeListener() {
            @Override
            public void onSlideChanged(MotionEvent event, int value) {
                // Only ACTION_DOWN and ACTION_UP change the arrow icons and the text colour; move
                // events leave the look as it is.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    volumeLeftView.setImageResource(R.mipmap.icon_new_control_voice_left);
                    volumeRightView.setImageResource(R.mipmap.icon_new_control_voice_righr);
                    voiceInfoView.setTextColor(getResources().getColor(R.color.slide_volume_info_touch));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    volumeLeftView.setImageResource(R.mipmap.ic_volume_left_no_touch);
                    volumeRightView.setImageResource(R.mipmap.ic_volume_right_no_touch);
                    voiceInfoView.setTextColor(getResources().getColor(R.color.slide_volume_info_no_touch));
                }
            }
        });
        ImageView homeView = (ImageView) findView(R.id.iv_control_home_main_ctrl_fr);
        homeView.setOnClickListener(this);
        // Each button gets both listeners: onTouch adds press feedback and returns false, so the
        // click still reaches onClick.
        homeView.setOnTouchListener(this);
        ImageView backView = (ImageView) findView(R.id.iv_control_back_main_ctrl_fr);
        backView.setOnClickListener(this);
        backView.setOnTouchListener(this);
        ImageView menuView = (ImageView) findView(R.id.iv_control_menu_main_ctrl_fr);
        menuView.setOnClickListener(this);
        menuView.setOnTouchListener(this);
        volumeUpView = (VolumeView) findView(R.id.iv_volume_up_main_ctrl_fr);
        volumeUpView.setOnClickListener(this);
        volumeUpView.setOnTouchListener(this);
        volumeDownView = (VolumeView) findView(R.id.iv_volume_down_main_ctrl_fr);
        volumeDownView.setOnClickListener(this);
        volumeDownView.setOnTouchListener(this);
        ImageView showAppListView = (ImageView) findView(R.id.iv_show_app_list_main_ctrl_fr);
        showAppListView.setOnClickListener(this);
        showAppListView.setOnTouchListener(this);
        ImageView offView = (ImageView) findView(R.id.iv_off_main_ctrl_fr);
        offView.setOnClickListener(this);
        offView.setOnTouchListener(this);
        // The two slide areas have only touch listeners; a press on either enables control in the
        // activity, which onResume turns off again.
        findView(R.id.view_slide_left_main_ctrl_fr).setOnTouchListener(this);
        findView(R.id.view_slide_right_main_ctrl_fr).setOnTouchListener(this);

        titleBarLine = findView(R.id.view_titleBar_line);
        searchPop = new ControlSearchPop(controlActivity);
        // onStateChanged compares its tag with searchPop.getTag() to tell that an event comes from
        // this popup.
        searchPop.setStateListener(this, "mSearchPop");
    }

    @Override
    protected void loadData() {
        // The HTTP volume query runs only when the device is bound, connected and at or above the
        // version threshold. Otherwise the range comes only from server-info packets. The request
        // code is the path's hashCode, and onSuccess matches it.
        if (AppConfig.deviceBound && AppConfig.isConnected && AppConfig.tvVersionCode >= BasePacket.versionThreshold) {
            RequestHelper.getWithCallback(M9iApp.getInstance().getLiteHttp(),
                    ApiUrls.pendingUrl + "/getVolumeInfo", "/getVolumeInfo".hashCode(), this);//HTTP获取音量
        }
        // These three registrations are undone in onDestroy, not in onDestroyView.
        ConnectionManager.getInstance().addReceiveListener(this);
        IntegerNotifier.getInstance().register(this);
        IntNotifier.getInstance().register(this);
        // Must run after initView, because it puts the arrow drawable on connNameView.
        initSearchDrawables();
        // Has to be set before switchControlFragment below uses it.
        fragmentManager = getChildFragmentManager();
        // The stored type decides both the checked radio button and the panel shown.
        int ctrlType = AppPrefs.getControlType(controlActivity);
        if (ctrlType == CTRL_TYPE_TRADITION) {
            ctrlTypeGroup.check(R.id.rb_tradition_main_ctrl_fr);
        } else {
            ctrlTypeGroup.check(R.id.rb_sild_main_ctrl_fr);
        }
        switchControlFragment(ctrlType);
        // Built once and reused for every standby click; the right button sends key 9 through
        // sendKey.
        dialog = new ComDialog.Builder(getContext())
                .setLeftText("取消")
                .setRightText("确定")
                .setMessage("待机后，需要用回实体遥控唤醒电视/盒子，确定要待机吗？")
                .setTitle("提示")
                .setTextColor(getResources().getColor(R.color.text_color_light))
                .build();
        dialog.setButtonListener(new ComDialog.OnButtonClickListener() {
            @Override
            public void onLeftClick() {
            }

            @Override
            public void onRightClick() {
                sendKey(9);
            }
        });
    }

    @Override
    protected View createTitleBarView() {
        return null;
    }

    @Override
    public void onResume() {
        // Control is turned off each time the screen resumes, until a slide area is touched.
        controlActivity.setControlEnabled(false);
        isVibrateEnabled = SettingPrefs.isVibrator();
        if (SearchDeviceManagerAll.hasCurrentBox()) {
            connNameView.setText(SearchDeviceManagerAll.currentDevice.getBoxName());
        } else {
            connNameView.setText("未连接设备");
        }
        // Vibration and sound settings are read again on every resume, so changes made on other
        // screens apply when the user comes back.
        isSoundEnabled = AppPrefs.isCtrlClickSound(controlActivity);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        ConnectionManager.getInstance().removeReceiveListener(this);
        IntegerNotifier.getInstance().unregister(this);
        IntNotifier.getInstance().unregister(this);
        // release is also called in onDestroyView, so it can run twice for one fragment.
        SpeechManager.getInstance(getContext()).release();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        SpeechManager.getInstance(getContext()).release();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_main_ctrl_fr:
                closeActivity();
                break;
            case R.id.tv_conn_name_main_ctrl_fr:
                showDeviceSearch();
                break;
            case R.id.rb_tradition_main_ctrl_fr:
                // The panel is switched only when the tapped radio button is now checked.
                if (traditionRadio.isChecked()) {
                    switchControlFragment(CTRL_TYPE_TRADITION);
                }
                break;
            case R.id.rb_sild_main_ctrl_fr:
                if (slideRadio.isChecked()) {
                    switchControlFragment(CTRL_TYPE_SLIDE);
                }
                break;
            case R.id.iv_show_app_list_main_ctrl_fr:
                // The app list opens only with a current box; otherwise the device search is
                // shown.
                if (SearchDeviceManagerAll.hasCurrentBox()) {
                    new AppListControlPop().show(getChildFragmentManager(), "");
                } else {
                    showDeviceSearch();
                }
                break;
            case R.id.iv_off_main_ctrl_fr://关机
                // Standby needs a connection. After that, the dialog opens only if more than 1000
                // ms have passed since the last accepted click. Example: clicks at T, T+600 and
                // T+1200 show the dialog at T and T+1200, because the skipped click does not
                // update lastOffClickTime.
                boolean connState = AppConfig.isConnected;
                if (!connState) {
                    ToastHelper.showShortToast(controlActivity, "您尚未连接电视，无需使用到此功能！");
                    return;
                }
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastOffClickTime > 1000) {
                    lastOffClickTime = currentTime;
                    dialog.show(getChildFragmentManager(), "");
                }
                break;
            case R.id.iv_volume_up_main_ctrl_fr:
                // The local bar moves first. Newer bound TVs then get a VolumePacket with key 7
                // through ConnectionManager; others get raw key 7 through sendKey, which opens the
                // search instead when no box is current.
                adjustVolume(VOLUME_UP);
                if (AppConfig.tvVersionCode >= BasePacket.versionThreshold && AppConfig.deviceBound) {
                    VolumePacket packet = new VolumePacket();
                    packet.setKey(7);
                    ConnectionManager.getInstance().sendMessage(packet);
                } else {
                    sendKey(7);
                }
                volumeUpView.start();
                break;
            case R.id.iv_volume_down_main_ctrl_fr:
                // Same flow as volume up, with key 8.
                adjustVolume(VOLUME_DOWN);
                if (AppConfig.tvVersionCode >= BasePacket.versionThreshold
                        && AppConfig.deviceBound) {
                    VolumePacket packet = new VolumePacket();
                    packet.setKey(8);
                    ConnectionManager.getInstance().sendMessage(packet);
                } else {
                    sendKey(8);
                }
                volumeDownView.start();
                break;
            case R.id.iv_control_home_main_ctrl_fr:
                sendKey(5);
                break;
            case R.id.iv_control_back_main_ctrl_fr:
                sendKey(6);
                break;
            case R.id.iv_control_menu_main_ctrl_fr:
                sendKey(10);
                break;
            case R.id.iv_pack_up_ctrl_main_fr:
                closeActivity();
                break;
            default:
                break;
        }
    }

    private void closeActivity() {
        controlActivity.finish();
    }

    @Override
    public void onValue(Object value) {
        // The value must be an Integer, or the cast throws; the text update is posted to the UI
        // thread because views may only change there.
        final int state = (Integer) value;
        controlActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (state == STATE_CONNECTED) {
                    // Assumes currentDevice is set whenever STATE_CONNECTED arrives.
                    connNameView.setText(SearchDeviceManagerAll.currentDevice.getBoxName());
                } else if (state == STATE_DISCONNECTED) {
                    connNameView.setText(R.string.no_conn_dev);
                } else {
                    connNameView.setText(R.string.conning_dev);
                }
            }
        });
    }

    @Override
    public void onStateChanged(String tag, int state) {
        // State 0 shows the down arrow and any other state shows the up arrow; initSearchDrawables
        // starts it with the up arrow.
        if (tag.equals(searchPop.getTag())) {
            if (state == 0) {
                connNameView.setCompoundDrawables(null, null, searchDownDrawable, null);
            } else {
                connNameView.setCompoundDrawables(null, null, searchUpDrawable, null);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the press reacts; returning false lets the view go on to deliver the click.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.view_slide_left_main_ctrl_fr:
                case R.id.view_slide_right_main_ctrl_fr:
                    controlActivity.setControlEnabled(true);
                    break;
                case R.id.iv_off_main_ctrl_fr:
                case R.id.iv_show_app_list_main_ctrl_fr:
                case R.id.iv_volume_up_main_ctrl_fr:
                case R.id.iv_volume_down_main_ctrl_fr:
                case R.id.iv_control_home_main_ctrl_fr:
                case R.id.iv_control_back_main_ctrl_fr:
                case R.id.iv_control_menu_main_ctrl_fr:
                    if (isVibrateEnabled) {
                        // The vibration is asked for only when the vibrator setting was on at the
                        // last onResume.
                        VibratorManager.getInstace(AppConfig.mContext).vibrate(70);
                    }
                    if (isSoundEnabled && AppConfig.isConnected) {
                        SoundManager.getInstance(controlActivity).playSoundForced(SoundManager.SOUND_CONTROL);
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initSearchDrawables() {
        // The 10 by 6 dp size is turned into pixels for setBounds, which setCompoundDrawables
        // needs before it can draw the drawable.
        int width = DensityUtil.dip2px(controlActivity, 10);
        int hight = DensityUtil.dip2px(controlActivity, 6);

        // The two-argument getDrawable with a theme is used from Lollipop on; older versions use
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            searchUpDrawable = getResources().getDrawable(R.mipmap.icon_control_search_dev_up, null);
            searchDownDrawable = getResources().getDrawable(R.mipmap.icon_control_search_dev_down, null);
        } else {
            searchUpDrawable = getResources().getDrawable(R.mipmap.icon_control_search_dev_up);
            searchDownDrawable = getResources().getDrawable(R.mipmap.icon_control_search_dev_down);
        }
        searchUpDrawable.setBounds(0, 0, width, hight);
        searchDownDrawable.setBounds(0, 0, width, hight);

        connNameView.setCompoundDrawables(null, null, searchUpDrawable, null);
    }

    /**
     * Each panel is created on first use and cached, so switching back reuses the same instance.
     * replace swaps it into the content container. This method changes only the panel shown, not
     * the stored preference.
     */
    private void switchControlFragment(int ctrlType) {
        Fragment target;
        if (ctrlType == CTRL_TYPE_TRADITION) {
            if (traditionFragment == null) {
                traditionFragment = CtrlTraditionFragment.getInstance();
            }
            target = traditionFragment;
        } else {
            if (slideFragment == null) {
                slideFragment = CtrlSlideFragment.newInstance();
            }
            target = slideFragment;
        }
        fragmentManager.beginTransaction().replace(R.id.content_new_main_ctrl_fr, target).commit();
    }

    private void toggleControlType() {
        // Reads the stored type rather than the panel now shown, and shows the other panel.
        int realCtrlType = AppPrefs.getControlType(controlActivity);

        if (realCtrlType == CTRL_TYPE_TRADITION) {
            switchControlFragment(CTRL_TYPE_SLIDE);
        } else {
            switchControlFragment(CTRL_TYPE_TRADITION);
        }
    }

    public void showDeviceSearch() {
        if (initFlag) {
            ToastHelper.showShortToast(controlActivity, "正在初始化应用，暂时无法切换设备");
        } else {
            // The popup is anchored under the title-bar line, and the current Wi-Fi state is
            // passed to it.
            searchPop.showPopup(titleBarLine, 0, 0, NetworkUtils.isWiFiActive(controlActivity));
        }
    }

    public void sendKey(int key) {
        // With no current box, the key is dropped and the device search opens instead.
        if (!SearchDeviceManagerAll.hasCurrentBox()) {
            showDeviceSearch();
        } else {
            TcpManager.getInstance().sendKey(key);
        }
    }

    @Override
    public void onSuccess(int requestCode, String result) {
        // Max is set before progress, so the new level is not clamped to the old range. Example:
        // with max 0 and a reply of max 100, cur 40, setting the progress first would leave the
        // bar at 0.
        if (requestCode == "/getVolumeInfo".hashCode() && result != null) {
            TvVolume tvVolum = GsonUtil.fromJson(result, TvVolume.class);
            volumeSeekBar.setMax(tvVolum.getMaxVolume());
            volumeSeekBar.setProgress(tvVolum.getCurVolume());
        }
    }

    @Override
    public void onFailure(int requestId, c_2 error, int statusCode) {

    }

    @Override
    public void onMessage(BasePacket p) {
        // Ctrl type 100 is treated as a ServerInfoPacket; the null check skips packets that arrive
        // before initView.
        if (p.getCtrlType() == 100) {
            ServerInfoPacket serverInfoPacket = (ServerInfoPacket) p;
            if (volumeSeekBar != null) {
                volumeSeekBar.setMax(serverInfoPacket.maxVolume);
                volumeSeekBar.setProgress(serverInfoPacket.curVolume);
            }
        }
    }

    @Override
    public void onIntValue(int state) {
        // Only state 1 updates the title, and an empty box name falls back to the no-connection
        // text.
        switch (state) {
            case 1:
                String deviceName = TextUtils.isEmpty(SearchDeviceManagerAll.currentDevice.getBoxName()) ? controlActivity.getString(R.string.no_conn_dev) : SearchDeviceManagerAll.currentDevice.getBoxName();
                connNameView.setText(deviceName);
                break;
            default:
                break;
        }
    }
}
