/*
 * Shows a waiting dialog with an animated image and a tip that changes every three seconds until
 * the dialog is destroyed. initView shows the first tip and the wait image. bindData starts the
 * animation and schedules a Runnable on a Handler that re-posts itself. When the current device's
 * box id is 2, every other tick swaps in a static image and an install hint instead of a tip.
 */
package com.braderio.m9ikandian.component.dialog;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;

public class DownloadTipDialog extends BaseDialog implements View.OnClickListener {
    private ImageView waitImage;
    private ImageView yunosImage;
    private TextView tipText;

    private Handler mHandler = new Handler();
    private String[] tips = new String[]{
            "播放准备中，稍后请在电视上观看哦~",
            "再等等，还差一点就能在电视上观看"
    };
    private int tipIndex = 0;
    /**
     * Delay in milliseconds before the first change and between each later change.
     */
    private final int intervalMs = 3000;
    private boolean yunosBox;
    /**
     * Cleared in onDestroy. The Runnable checks it after each update and stops rescheduling once
     * it is false.
     */
    private boolean running;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_download_tip;
    }

    @Override
    protected void initView() {
        findView(R.id.tv_ok_download_tip_dialog).setOnClickListener(this);
        waitImage = (ImageView) findView(R.id.iv_wait_download_tip_dialog);
        yunosImage = (ImageView) findView(R.id.iv_yunos_download_tip_dialog);
        waitImage.setVisibility(View.VISIBLE);
        yunosImage.setVisibility(View.GONE);
        tipText = (TextView) findView(R.id.tv_info_download_tip_dialog);
        tipText.setText(tips[0]);
    }

    @Override
    protected void bindData() {
        // Box id 2 selects the alternating install-hint mode below.
        yunosBox = (SearchDeviceManagerAll.currentDevice.getBoxId() == 2);
        ((AnimationDrawable) waitImage.getBackground()).start();
        final int tipCount = tips.length;
        running = true;
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                String text;
                // Example with two tips: ticks raise tipIndex to 1, 2, 3 and so on, so the text
                // runs install hint, tips[0], install hint. The last tip slot is always replaced
                // by the hint.
                if (yunosBox) {
                    tipIndex++;
                    int tempTipIndex = tipIndex % tipCount;
                    if(tempTipIndex == tipCount-1){
                        waitImage.setVisibility(View.GONE);
                        yunosImage.setVisibility(View.VISIBLE);
                        text = "安装时“安全风险”为正常提示，请点击【继续安装】即可";
                    }else{
                        waitImage.setVisibility(View.VISIBLE);
                        yunosImage.setVisibility(View.GONE);
                        text = tips[tempTipIndex];
                    }
                } else text = tips[++tipIndex % tipCount];
                tipText.setText(text);
                if (running) mHandler.postDelayed(this, intervalMs);
            }
        }, intervalMs);

    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
    }

}
