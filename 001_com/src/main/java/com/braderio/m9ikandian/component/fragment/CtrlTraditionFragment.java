/*
 * Turns touches on a five-button pad into remote key codes. A touch down on one of the four
 * direction views starts a loop that sends its code through TcpManager at once and then every 150
 * ms while isPressing stays true. The ok view sends one code. Touch up or cancel clears
 * isPressing, which ends the loop and restores the idle background. onStart reads the vibration
 * and click-sound settings that onTouch uses for feedback.
 */
package com.braderio.m9ikandian.component.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.common.search.SoundManager;
import com.braderio.m9ikandian.common.util.AppPrefs;
import com.braderio.m9ikandian.common.util.SettingPrefs;
import com.braderio.m9ikandian.component.activity.NewControlActivity;
import com.braderio.m9ikandian.entity.VibratorManager;
import com.braderio.m9ikandian.network.TcpManager;

public class CtrlTraditionFragment extends Fragment implements View.OnClickListener,View.OnTouchListener{
    private FragmentActivity hostActivity;
    private View rootView;
    private boolean isSoundEnabled;
    private RelativeLayout backgroundLayout;
    /**
     * Holds the fragment made by the most recent getInstance call.
     */
    private static CtrlTraditionFragment sInstance;
    private boolean isVibrateEnabled;
    private boolean isPressing;

    public CtrlTraditionFragment() {
    }

    /**
     * Builds a new fragment on every call and never reuses the stored one.
     */
    public static CtrlTraditionFragment getInstance() {
        sInstance = new CtrlTraditionFragment();
        return sInstance;
    }

    @Override
    public void onStart() {
        // These are read again at each start, so a setting changed while the fragment was stopped
        // applies when it comes back.
        isVibrateEnabled = SettingPrefs.isVibrator();
        isSoundEnabled = AppPrefs.isCtrlClickSound(hostActivity);
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ctrl_tradition,container,false);
        // Kept for the AppPrefs read in onStart and for the SoundManager lookup in onTouch.
        hostActivity = getActivity();
        AppPrefs.setControlType(hostActivity, 0);
        initView();
        return rootView;
    }

    private void initView() {
        TextView upButton = (TextView)rootView.findViewById(R.id.tv_control_up_play_detail);
        upButton.setOnTouchListener(this);
        TextView downButton = (TextView)rootView.findViewById(R.id.tv_control_down_play_detail);
        downButton.setOnTouchListener(this);
        TextView liftButton = (TextView)rootView.findViewById(R.id.tv_control_lift_play_detail);
        liftButton.setOnTouchListener(this);
        TextView rightButton = (TextView)rootView.findViewById(R.id.tv_control_right_play_detail);
        rightButton.setOnTouchListener(this);
        View ok = rootView.findViewById(R.id.iv_ok_play_detail_control);
        ok.setOnTouchListener(this);
        // A single background view whose image swaps to show which button is held.
        backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.rl_bg_play_detail_control);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Feedback and the box refresh run on every down event, before the isPressing check, so a
        // second down while a button is held still vibrates but sends nothing.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            if (isVibrateEnabled) {
                VibratorManager.getInstace(AppConfig.mContext).vibrate(70);
            }
            // The click sound plays only while AppConfig reports a connection.
            if (isSoundEnabled && AppConfig.isConnected) {
                SoundManager.getInstance(hostActivity).playSoundForced(SoundManager.SOUND_CONTROL);
            }

            // 如果没找到盒子，就刷新盒子状态
            if (!SearchDeviceManagerAll.hasCurrentBox() && M9iApp.getInstance().getNavigator() instanceof NewControlActivity){
                ((NewControlActivity) M9iApp.getInstance().getNavigator()).refreshMainCtrl();
            }
            // Allows only one repeat loop at a time; without this guard a second down would post a
            // second Runnable and each key would be sent twice per 150 ms.
            if(isPressing){
                return true;
            }
            isPressing = true;
            // Codes sent: up 0, down 1, lift 2, right 3 (all repeating) and ok 4 (sent once).
            switch (v.getId()) {
                case R.id.tv_control_up_play_detail:
                    startRepeatKey(0);
                    backgroundLayout.setBackgroundResource(R.mipmap.play_detail_control_view_up_press1);
                    break;
                case R.id.tv_control_down_play_detail:
                    startRepeatKey(1);
                    backgroundLayout.setBackgroundResource(R.mipmap.play_detail_control_view_down_press1);
                    break;
                case R.id.tv_control_lift_play_detail:
                    startRepeatKey(2);
                    backgroundLayout.setBackgroundResource(R.mipmap.play_detail_control_view_left_press1);
                    break;
                case R.id.tv_control_right_play_detail:
                    startRepeatKey(3);
                    backgroundLayout.setBackgroundResource(R.mipmap.play_detail_control_view_right_press1);
                    break;
                case R.id.iv_ok_play_detail_control:
                    sendKey(4);
                    backgroundLayout.setBackgroundResource(R.mipmap.play_detail_control_view_ok_press1);
                    break;
            }
        }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            // The loop sees this flag on its next run and stops before sending.
            isPressing = false;
            backgroundLayout.setBackgroundResource(R.mipmap.play_detail_control_bg);
        }
        // Returning true for every event keeps the view receiving the rest of the gesture,
        // including the up or cancel that ends the loop.
        return true;
    }
    
    private void sendKey(int keyCode) {
        // With no current box the key is dropped.
        if (SearchDeviceManagerAll.hasCurrentBox()){
            TcpManager.getInstance().sendKey(keyCode);
        }
    }

    // Sends the key repeatedly every 150 ms while the button stays pressed
    private void startRepeatKey(final int keyCode){
        // Without a current box at press time no loop starts, even if a box appears while the
        // button is held. The first send is immediate; a 500 ms hold sends at 0, 150, 300 and 450
        // ms, so four keys in total.
        if (SearchDeviceManagerAll.hasCurrentBox()){
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (isPressing){
                        sendKey(keyCode);
                        // Reposts the same Runnable, so only one is pending per press.
                        rootView.postDelayed(this,150);
                    }
                }
            });
        }
    }
}
