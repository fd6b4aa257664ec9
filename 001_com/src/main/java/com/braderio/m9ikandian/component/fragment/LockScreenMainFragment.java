/*
 * Presents the lock-screen remote control: the app-list, volume, home, back and menu buttons send
 * key codes to the box through TcpManager, and a content area shows either a traditional or a
 * slide control panel chosen from AppPrefs. Setup runs in initView, which wires the listeners, the
 * volume slider and the unlock animation, and in loadData, which picks the child panel. Touch
 * handling works with LockScreenActivity: a press on the unlock area turns off the activity's
 * scrolling, and onStart turns it back on. Home, back and menu presses also vibrate when the
 * vibration setting, read at onStart, allows it.
 */
package com.braderio.m9ikandian.component.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.common.util.AppPrefs;
import com.braderio.m9ikandian.common.util.SettingPrefs;
import com.braderio.m9ikandian.component.View.AppListControlPop;
import com.braderio.m9ikandian.component.View.ControlSearchPop;
import com.braderio.m9ikandian.component.View.ControlVolumeMove;
import com.braderio.m9ikandian.component.View.ControlVolumeSlide;
import com.braderio.m9ikandian.component.activity.universal.LockScreenActivity;
import com.braderio.m9ikandian.component.base.BaseFragment;
import com.braderio.m9ikandian.component.base.BasePopupWindow;
import com.braderio.m9ikandian.entity.VibratorManager;
import com.braderio.m9ikandian.network.TcpManager;
import com.braderio.m9ikandian.uikit.VolumeView;

public class LockScreenMainFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, BasePopupWindow.OnStateChangeListener {
    /**
     * These are the control-type values stored in AppPrefs; showFragment treats any value other
     * than TYPE_TRADITION as slide.
     */
    public static final int TYPE_TRADITION = 0;
    public static final int TYPE_SLIDE = 1;
    private LockScreenActivity lockScreenActivity;
    private ControlSearchPop searchPop;
    /**
     * Each child fragment is created on first use and then kept, so switching back reuses the same
     * instance.
     */
    private android.support.v4.app.Fragment traditionFragment, slideFragment;
    private android.support.v4.app.FragmentManager fragmentManager;
    private android.widget.RelativeLayout contentLayout;
    private View titleBarLine;
    private VolumeView volumeUpView, volumeDownView;
    private RelativeLayout slideVoiceLayout;
    /**
     * Holds the value of SettingPrefs.isVibrator() taken in onStart, so a change to the setting is
     * only seen after the next start.
     */
    private boolean vibrateEnabled;

    @Override
    public void onStart() {
        // Restores the scrolling that a touch on the unlock area switched off. lockScreenActivity
        // is assigned in initView, so initView must have run before this.
        lockScreenActivity.setScrollEnabled(true);
        vibrateEnabled = SettingPrefs.isVibrator();
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.lock_screen_main_fr;
    }

    @Override
    protected void initArguments(Bundle arguments) {

    }

    @Override
    protected void initView() {
        // The navigator is cast to LockScreenActivity, so this fragment only works inside that
        // activity.
        lockScreenActivity = (LockScreenActivity) getNavigator();
        M9iApp.installCount = 1;
        slideVoiceLayout = (RelativeLayout) findViewById(R.id.rl_slide_voice_control_ac);
        findViewById(R.id.iv_switch_control_ac).setOnClickListener(this);
        findViewById(R.id.iv_show_app_list_control_ac).setOnClickListener(this);
        volumeUpView = (VolumeView) findViewById(R.id.iv_volume_up_control_ac);
        volumeUpView.setOnClickListener(this);
        volumeDownView = (VolumeView) findViewById(R.id.iv_volume_down_control_ac);
        volumeDownView.setOnClickListener(this);

        final ImageView volumeLeftIcon = (ImageView) findViewById(R.id.iv_volume_left_ctrl_ac);
        final ImageView volumeRightIcon = (ImageView) findViewById(R.id.iv_volume_right_ctrl_ac);
        final TextView voiceInfoText = (TextView) findViewById(R.id.tv_voice_info_new_control_ac);
        ControlVolumeSlide slide = (ControlVolumeSlide) findViewById(R.id.view_slide_voice_control_ac);
        slide.setMoveView((ControlVolumeMove) findViewById(R.id.view_icon_voice_control_ac));
        // Only press and release change the look. ACTION_DOWN switches the icons and info text to
        // the touched style, ACTION_UP switches them back, and move or cancel events leave the
        // current style as it is.
        slide.setOnSlideChangeListener(new ControlVolumeSlide.OnSlideChangeListener() {
            @Override
            public void onSlideChanged(MotionEvent motionEvent, int slideType) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    volumeLeftIcon.setImageResource(R.mipmap.icon_new_control_voice_left);
                    volumeRightIcon.setImageResource(R.mipmap.icon_new_control_voice_righr);
                    voiceInfoText.setTextColor(getResources().getColor(R.color.slide_volume_info_touch));
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    volumeLeftIcon.setImageResource(R.mipmap.ic_volume_left_no_touch);
                    volumeRightIcon.setImageResource(R.mipmap.ic_volume_right_no_touch);
                    voiceInfoText.setTextColor(getResources().getColor(R.color.slide_volume_info_no_touch));
                }
            }
        });
        ImageView homeView = (ImageView) findViewById(R.id.iv_control_home_control_ac);
        homeView.setOnClickListener(this);
        // Home, back and menu each get both listeners: onTouch gives vibration feedback on press,
        // and onClick sends the key.
        homeView.setOnTouchListener(this);
        ImageView backView = (ImageView) findViewById(R.id.iv_control_back_control_ac);
        backView.setOnClickListener(this);
        backView.setOnTouchListener(this);
        ImageView menuView = (ImageView) findViewById(R.id.iv_control_menu_control_ac);
        menuView.setOnClickListener(this);
        menuView.setOnTouchListener(this);
        titleBarLine = findViewById(R.id.view_titleBar_line);
        searchPop = new ControlSearchPop(getNavigator());
        searchPop.setStateListener(this, "mSearchPop");
        // A touch on the unlock area goes through onTouch, which disables the activity's scrolling
        // on press.
        findViewById(R.id.rl_unlock_lock_screen_main_fr).setOnTouchListener(this);
        ImageView iv_unlock_screen = (ImageView) findViewById(R.id.iv_unlock_screen_fr);
        // The cast requires the image's background in the layout to be an AnimationDrawable;
        // start() runs its frames.
        AnimationDrawable background = (AnimationDrawable) iv_unlock_screen.getBackground();
        background.start();
    }

    @Override
    protected void loadData() {
        // Child fragments use the child manager so that they live inside this fragment's view.
        fragmentManager = getChildFragmentManager();
        showFragment(AppPrefs.getControlType(getNavigator()));
    }

    @Override
    protected View createTitleBarView() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_show_app_list_control_ac:

                // When there is no current box, the app-list button does nothing.
                if (SearchDeviceManagerAll.hasCurrentBox()) {
                    new AppListControlPop().show(getChildFragmentManager(), "");
                }
                break;
            case R.id.iv_volume_up_control_ac:
                // Each button maps to a fixed key code sent over TcpManager; the two volume
                // buttons also start their VolumeView animation.
                sendKeyCode(7);
                volumeUpView.start();
                break;
            case R.id.iv_volume_down_control_ac:
                sendKeyCode(8);
                volumeDownView.start();
                break;
            case R.id.iv_control_home_control_ac:
                sendKeyCode(5);
                break;
            case R.id.iv_control_back_control_ac:
                sendKeyCode(6);
                break;
            case R.id.iv_control_menu_control_ac:
                sendKeyCode(10);
                break;
            case R.id.iv_switch_control_ac:
                toggleControlMode();
                break;
            default:
                break;
        }
    }

    private void showFragment(int mode) {
        android.support.v4.app.Fragment fragment;
        if (mode == TYPE_TRADITION) {
            if (traditionFragment == null) {
                traditionFragment = CtrlTraditionFragment.getInstance();
            }
            fragment = traditionFragment;
        } else {
            if (slideFragment == null) {
                slideFragment = CtrlSlideFragment.newInstance();
            }
            fragment = slideFragment;
        }
        // replace removes whatever panel is in content_new_control_ac and adds the chosen one, so
        // only one panel is shown at a time.
        fragmentManager.beginTransaction().replace(R.id.content_new_control_ac, fragment).commit();
    }

    private void toggleControlMode() {
        int controlType = AppPrefs.getControlType(getNavigator());
        // The target is the opposite of the stored type: a stored 0 (traditional) gives 1, and a
        // stored 1 gives 0. Any other stored value also gives 0.
        int targetType = controlType == TYPE_TRADITION ? TYPE_SLIDE : TYPE_TRADITION;
        showFragment(targetType);
    }

    private void sendKeyCode(int keyCode) {
        TcpManager.getInstance().sendKey(keyCode);
    }

    @Override
    public void onStateChanged(String tag, int state) {

    }

    @Override
    public boolean onTouch(View v, final MotionEvent event) {

        switch (v.getId()) {
            case R.id.rl_unlock_lock_screen_main_fr:
                // Only the press disables scrolling; scrolling is switched back on in onStart.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lockScreenActivity.setScrollEnabled(false);
                }
                break;
            case R.id.iv_control_home_control_ac:
            case R.id.iv_control_back_control_ac:
            case R.id.iv_control_menu_control_ac:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (vibrateEnabled) {
                        // A 70 ms vibration fires on press, before the click is delivered.
                        VibratorManager.getInstace(AppConfig.mContext).vibrate(70L);
                    }
                }
                break;
        }

        // Returning false leaves the event unconsumed, so the views' click listeners still receive
        // the taps.
        return false;
    }
}
