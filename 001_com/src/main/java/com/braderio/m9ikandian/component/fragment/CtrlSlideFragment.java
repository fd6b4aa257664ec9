/*
 * Shows the swipe control pad and keeps its hint text in step with what the TV reports playing.
 * While started, the fragment listens for device messages, and a play-status message updates the
 * shared AppConfig fields for playing state and player mode and then redraws the hint. updateTip
 * picks the hint from those two fields alone, so any screen that changes them sees the same mode.
 */
package com.braderio.m9ikandian.component.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.command.listener.ControlListener;
import com.braderio.m9ikandian.common.command.model.BasePacket;
import com.braderio.m9ikandian.common.command.model.response.PlayStatusMessage;
import com.braderio.m9ikandian.common.util.AppPrefs;
import com.braderio.m9ikandian.component.View.ControlSlide;
import com.braderio.m9ikandian.component.receiver.ScreenReceiver;

public class CtrlSlideFragment extends Fragment implements ControlListener {
    /**
     * Holds only the most recently made fragment; each newInstance call overwrites it.
     */
    private static CtrlSlideFragment instance;
    private View rootView;

    public static final int MODE_NONE = -1;
    public static final int MODE_CHANNEL = 1;
    public static final int MODE_SEEK = 2;

    private TextView tipText;
    private ControlSlide slideView;
    private FragmentActivity activity;

    public static CtrlSlideFragment newInstance() {
        instance = new CtrlSlideFragment();
        return instance;
    }

    public CtrlSlideFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ctrl_slide, container, false);
        activity = getActivity();
        tipText = (TextView) rootView.findViewById(R.id.tv_info_ctrl_slide_fr);
        // Records control type 1 in preferences each time the view is created.
        AppPrefs.setControlType(activity, 1);
        initView();
        return rootView;
    }

    private void initView() {
        slideView = (ControlSlide) rootView.findViewById(R.id.iv_ctrl_ctrl_slide_fr);
    }

    @Override
    public void onStart() {
        // The hint is refreshed before listening starts, so it reflects any play state saved while
        // the fragment was stopped.
        updateTip();
        ConnectionManager.getInstance().addReceiveListener(this);
        super.onStart();
    }

    private void updateTip() {
        String text = "上下左右滑动选择，点击确定";
        // The default hint stays unless the TV is playing in channel or seek mode; playing with
        // MODE_NONE keeps it.
        if(AppConfig.tvPlaying){
            if(MODE_CHANNEL==AppConfig.playerType){
                text = "上下滑动切换频道，点击查看菜单";
            }else if(MODE_SEEK==AppConfig.playerType){
                text = "左右滑动控制快退/快进，点击暂停";
            }
        }
        tipText.setText(text);
    }

    @Override
    public void onStop() {
        ConnectionManager.getInstance().removeReceiveListener(this);
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the slide view's repeat whenever the fragment leaves the foreground.
        slideView.stopRepeat();
    }

    @Override
    public void onMessage(BasePacket packet) {
        switch (packet.getCtrlType()) {
            case 16: {
                // 播放状态 的回调
                PlayStatusMessage message = (PlayStatusMessage) packet;
                AppConfig.tvPlaying = message.isPlaying();
                if (!message.isPlaying()) {
                    ScreenReceiver.isScreenOn = false;
                }
                String id = message.getAppId();
                // An app id of 4 selects channel mode, any other non-empty id selects seek mode,
                // and a null or empty id gives MODE_NONE; stopped playback also clears
                // ScreenReceiver.isScreenOn.
                if (!TextUtils.isEmpty(id)) {
                    if (id.equals("4")) {
                        AppConfig.playerType = MODE_CHANNEL;
                    } else {
                        AppConfig.playerType = MODE_SEEK;
                    }
                } else {
                    AppConfig.playerType = MODE_NONE;
                }
                updateTip();

                break;
            }
            default: {
                break;
            }
        }
    }
}
