/*
 * Shows the TV's memory usage on a ring gauge and lets the user start a memory cleanup over the
 * remote connection. onCreate registers the activity as a receive listener, sends a memory-info
 * request and sets a six-second timeout. The reply, handled as ctrl type 30, fills the usage
 * fields and reveals the start button. Pressing start sends a clean request. The clean reply, type
 * 22, stores the freed and remaining sizes and hands MSG_START to ProgressHandler, which animates
 * the gauge down to zero and back up to the new level before revealing the result panel. Whether
 * that panel is visible decides if leaving the screen sets RESULT_CODE.
 */
package com.braderio.m9ikandian.component.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.command.listener.ControlListener;
import com.braderio.m9ikandian.common.command.model.BasePacket;
import com.braderio.m9ikandian.common.command.model.MemoryCleanPacket;
import com.braderio.m9ikandian.common.packet.payload.MemoryInfoPacket;
import com.braderio.m9ikandian.component.View.ColorRingProgressView;
import com.braderio.m9ikandian.component.View.titlebar.ClickFilter;
import com.braderio.m9ikandian.component.View.titlebar.TitleBar;

import java.text.DecimalFormat;

public class DiskCleanupActivity extends FragmentActivity implements View.OnClickListener,
        ControlListener, ClickFilter {

    /**
     * Result code handed to the caller, together with a "time" extra holding
     * System.currentTimeMillis(), when the user leaves after the cleanup results are showing.
     */
    public static int RESULT_CODE = 321;
    private ImageView cleanIcon;
    private ColorRingProgressView progressRing;
    private TextView percentText;
    private TextView promptText;
    private TextView startButton;
    private TextView totalCleanText;
    private TextView lastMemText;
    private ViewGroup totalCleanLayout;
    private ViewGroup lastMemLayout;
    private LinearLayout resultLayout;
    private long totalSpace;
    private long usedSpace;
    private long freeSpace;
    /**
     * Percentage drawn on the ring. It is set from the memory-info reply and then stepped by
     * ProgressHandler in 1.3-point increments during the cleanup animation.
     */
    private float usagePercent;
    /**
     * Level the cleanup animation settles on: remaining memory as a share of totalSpace. For
     * example, 1 GB left of 2 GB gives 50.
     */
    private float targetPercent;
    private long cleanedSize;
    private long lastMemSize;
    private Button okButton;
    private RelativeLayout titleBar;
    /**
     * Set by onMessage when any packet arrives. The six-second timeout in onCreate shows the error
     * state only while this is still false.
     */
    private boolean cleanDone;
    private Animation mAnimation, waitAnimation;
    private int cleanCount;
    private int cleanFileCount;
    private Handler mHandler;
    /**
     * The only message code that ProgressHandler reacts to.
     */
    private final int MSG_START = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_disk_info);
        // Registered before the request is sent, so the reply has a listener when it comes back;
        // onDestroy removes it again.
        ConnectionManager.getInstance().addReceiveListener(this);
        titleBar = (RelativeLayout) findViewById(R.id.titleBar);
        // Created in onCreate on the main thread, so the Runnables posted to it update the views
        // on that thread.
        mHandler = new ProgressHandler();
        // initView must run before initAnimation, because initAnimation starts the wait animation
        // on cleanIcon, which initView looks up.
        initView();
        initAnimation();
        MemoryInfoPacket memoryInfo = new MemoryInfoPacket();
        ConnectionManager.getInstance().sendMessage(memoryInfo);
        // If no packet has arrived after 6000 ms, this stops the wait animation and swaps in the
        // error icon and a connection-problem prompt.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!cleanDone) {
                    waitAnimation.cancel();
                    cleanIcon.clearAnimation();
                    cleanIcon.setImageResource(R.mipmap.clean_error);
                    promptText.setText("跟电视的链接有点问题\n请稍后再清理");
                }
            }
        }, 6000);
    }

    private void initAnimation() {
        // mAnimation is reused later for the start button and for both result rows.
        mAnimation = AnimationUtils.loadAnimation(this, R.anim.clean_show_start);
        waitAnimation = AnimationUtils.loadAnimation(this, R.anim.clean_wait);
        LinearInterpolator lin = new LinearInterpolator();
        // The linear interpolator keeps the wait animation's rate constant instead of the default
        // easing.
        waitAnimation.setInterpolator(lin);
        cleanIcon.startAnimation(waitAnimation);
    }

    @Override
    public boolean allowClick(int viewId) {
        // For view id 53 the screen closes. As in onBackPressed, the result is set only when the
        // cleanup results are showing. The method returns false for every id.
        switch (viewId) {
            case 53:
                if (resultLayout.getVisibility() == View.VISIBLE) {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("time", System.currentTimeMillis());
                    setResult(RESULT_CODE, mIntent);
                }
                DiskCleanupActivity.this.finish();
                break;
        }
        return false;
    }

    private void initView() {
        cleanIcon = (ImageView) findViewById(R.id.iv_tishi_clean_fg);
        progressRing = (ColorRingProgressView) findViewById(R.id.rp_clean_fg);
        percentText = (TextView) findViewById(R.id.tv_percent_clean_fg);
        promptText = (TextView) findViewById(R.id.tv_prompt_clean_fg);
        startButton = (TextView) findViewById(R.id.tv_start_clean_fg);
        totalCleanText = (TextView) findViewById(R.id.tv_clean_total_clean_fg);
        lastMemText = (TextView) findViewById(R.id.tv_last_mem_clean_fg);
        totalCleanLayout = (ViewGroup) findViewById(R.id.rl_clean_total_clean_fg);
        lastMemLayout = (ViewGroup) findViewById(R.id.rl_last_mem_clean_fg);
        okButton = (Button) findViewById(R.id.ok_finish);
        resultLayout = (LinearLayout) findViewById(R.id.view2);
        startButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // The title bar is built in code and added into the layout's titleBar container, with this
        // activity registered as its ClickFilter.
        TitleBar titleBar = new TitleBar.Builder(this)
                .title("一键清理")
                .backgroundRes(R.color.titlebar_bg).clickFilter(this).build();
        this.titleBar.addView(titleBar);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onMessage(BasePacket packet) {
        // Any packet, of a handled type or not, counts as contact with the TV and suppresses the
        // timeout prompt.
        cleanDone = true;
        switch (packet.getCtrlType()) {
            case 30:
                MemoryInfoPacket mInfo = (MemoryInfoPacket) packet;
                totalSpace = mInfo.totalMemory;
                usedSpace = mInfo.availMemory;
                freeSpace = mInfo.usedMemory;
                usagePercent = Float.valueOf(mInfo.usedPercent);
                // View updates are posted to mHandler so they run on the main thread where the
                // handler was created.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cleanIcon.setVisibility(View.INVISIBLE);
                        waitAnimation.cancel();
                        cleanIcon.clearAnimation();
                        progressRing.setPercent(usagePercent);
                        percentText.setText("内存已用" + "\n" + usagePercent
                                + "%");

						startButton.startAnimation(mAnimation);
                        // The prompt depends on usage: above 70 shows the nearly-full text, above
                        // 10 up to 70 shows the other text, and at 10 or below the existing prompt
                        // stays.
                        if (usagePercent > 70) {
                            promptText.setText("电视内存空间快被垃圾堆满了!");
                        } else if (usagePercent > 10 && usagePercent <= 70) {
                            promptText.setText("电视产生了很多垃圾哦!");
                        }
                        startButton.setVisibility(View.VISIBLE);
                        percentText.setVisibility(View.VISIBLE);
                    }
                });
                break;
            case 22:
                MemoryCleanPacket mMemoryPacket = (MemoryCleanPacket) packet;
                cleanIcon.setVisibility(View.INVISIBLE);
                cleanCount = mMemoryPacket.cleanProcess;
                cleanFileCount = mMemoryPacket.totalProcess;
                cleanedSize = mMemoryPacket.cleanMem;
                lastMemSize = mMemoryPacket.lastMem;
                // Float division keeps the fraction: 1,073,741,824 remaining over 2,147,483,648
                // total gives 0.5, times 100 is 50. This relies on totalSpace having been set by
                // the earlier memory-info reply.
                targetPercent = ((float) (lastMemSize) / totalSpace) * 100;
                // This message starts the gauge animation. The size-text update below is posted
                // after it, so both run in that order on the main thread.
                Message mMessage = new Message();
                mMessage.what = MSG_START;
                mHandler.sendMessage(mMessage);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Formatter.formatFileSize turns the byte counts into readable units for
                        // the current locale.
                        totalCleanText.setText(Formatter.formatFileSize(DiskCleanupActivity.this, cleanedSize));
                        lastMemText.setText(Formatter.formatFileSize(DiskCleanupActivity.this, lastMemSize));
                    }
                });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConnectionManager.getInstance().removeReceiveListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Sends the clean request and disables the button so it cannot be sent twice; the grey
            // background and pressed text colour mark the busy state.
            case R.id.tv_start_clean_fg:
                MemoryCleanPacket clean = new MemoryCleanPacket();
                ConnectionManager.getInstance().sendMessage(clean);
                startButton.setText("清理中");
                startButton.setEnabled(false);
                startButton.setTextColor(getResources().getColor(R.color.tv_clean_start_press));
                startButton.setBackgroundColor(Color.parseColor("#e5e5e5"));
                break;
            // The OK button is only made visible on the result panel, so this path sets the result
            // without checking the panel first.
            case R.id.ok_finish:
                Intent mIntent = new Intent();
                mIntent.putExtra("time", System.currentTimeMillis());
                setResult(RESULT_CODE, mIntent);
                DiskCleanupActivity.this.finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // With more than one fragment entry on the back stack, back pops one entry. Otherwise it
        // leaves the activity, first setting the result if the cleanup results are visible.
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count > 1) {
            fm.popBackStack();
        } else {
            if (resultLayout.getVisibility() == View.VISIBLE) {
                Intent mIntent = new Intent();
                mIntent.putExtra("time", System.currentTimeMillis());
                setResult(RESULT_CODE, mIntent);
            }
            DiskCleanupActivity.this.finish();
        }
    }

    /**
     * Runs the two-phase gauge animation by chaining Runnables on this handler, each tick
     * re-posting itself until its bound is reached.
     */
    private class ProgressHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Phase one lowers the value by 1.3 points every 20 ms until it
                            // reaches zero. Starting from 65, this takes fifty steps, about one
                            // second.
                            usagePercent -= 1.3f;
                            if (usagePercent > 0) {
                                postDelayed(this, 20);
                            } else {
                                // Clamped to exactly zero so phase two starts from a clean value
                                // rather than a small negative one.
                                usagePercent = 0;
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Phase two raises the value by 1.3 points per 20 ms tick
                                        // toward targetPercent. For a target of 50, the 39th step
                                        // reaches 50.7, which is clamped back to 50, and then the
                                        // completion prompt appears.
                                        usagePercent += 1.3f;
                                        if (usagePercent < targetPercent) {
                                            postDelayed(this, 20);
                                        } else {
                                            usagePercent = targetPercent;
                                            promptText.setText("清理完成!");
                                            startButton.setVisibility(View.INVISIBLE);
                                            // The result panel slides in 500 ms after completion,
                                            // and its rows and the OK button are made visible
                                            // together.
                                            postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    resultLayout.startAnimation(AnimationUtils.loadAnimation(
                                                            DiskCleanupActivity.this, R.anim.push_up_in));
                                                    resultLayout.setVisibility(View.VISIBLE);
                                                    totalCleanLayout.startAnimation(mAnimation);
                                                    lastMemLayout.startAnimation(mAnimation);
                                                    totalCleanLayout.setVisibility(View.VISIBLE);
                                                    lastMemLayout.setVisibility(View.VISIBLE);
                                                    okButton.setVisibility(View.VISIBLE);
                                                }
                                            }, 500);
                                        }
                                        // The ring and label refresh on every tick of phase two,
                                        // including the final clamped one.
                                        progressRing.setPercent(usagePercent);
                                        percentText.setText("内存已用" + "\n"
                                                + new DecimalFormat("#.##").format(usagePercent) + "%");
                                    }
                                });
                            }
                            progressRing.setPercent(usagePercent);
                            // DecimalFormat "#.##" keeps at most two decimals and drops trailing
                            // zeros, so 49.4 shows as 49.4 and 50.0 shows as 50.
                            percentText.setText("内存已用" + "\n"
                                    + new DecimalFormat("#.##").format(usagePercent) + "%");
                        }
                    });
                    break;
            }
        }
    }
}
