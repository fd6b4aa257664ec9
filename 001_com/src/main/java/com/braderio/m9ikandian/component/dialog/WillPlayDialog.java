/*
 * Shows which app is about to serve the user, with its name and logo looked up through
 * DownloadTipManager. A countdown of 300 ten-millisecond ticks and a progress bar follow, and the
 * dialog dismisses itself when they end. showWithPlayItem sets appInfo before show, and initView
 * looks up the views and marks the dialog initialized. bindData fills the views and starts the
 * countdown on a main-looper Handler, and dismiss clears counting so the next tick stops
 * rescheduling.
 */
package com.braderio.m9ikandian.component.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.DownloadTipManager;
import com.braderio.m9ikandian.common.DownloadTipManager.AppInfo2;
import com.braderio.m9ikandian.common.command.model.response.PlayResult;

public class WillPlayDialog extends BaseBottomDialog {

    private TextView appNameView;
    private TextView titleView;
    private ImageView logoView;
    private AppInfo2 appInfo;
    private final String LOG_TAG = "WillPlayDialog";
    private boolean initialized;
    private TextView timeView;
    private boolean counting;
    /**
     * Counts ticks, not seconds: 300 ticks at 10 ms each is about 3 seconds.
     */
    private int remainingSeconds;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ProgressBar progressBar;
    /**
     * Equals the starting tick count, so the bar goes from empty to full as the count falls to 0.
     */
    private final int maxProgress = 300;

    public WillPlayDialog(){
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setStyle(0, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_will_play;
    }

    @Override
    protected void initView() {
        titleView = (TextView) findView(R.id.tv_title_will_play_dialog);
        appNameView = (TextView) findView(R.id.tv_app_name_will_play_dialog);
        logoView = (ImageView) findView(R.id.iv_logo_will_play_dialog);
        timeView = (TextView) findView(R.id.tv_time_will_play_dialog);
        progressBar = (ProgressBar) findView(R.id.pb_miss_will_play_dialog);
        progressBar.setMax(maxProgress);
        initialized = true;
    }

    @Override
    protected void bindData() {
        // Without appInfo the views stay as laid out and no countdown starts.
        if (appInfo!=null){
            titleView.setText(String.format("正在安排%s为您服务",appInfo.getAppName()));
            appNameView.setText(appInfo.getAppName());
            Glide.with(getActivity()).load(appInfo.getLogoUrl()).asBitmap()
                    .skipMemoryCache(true).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(logoView);
            remainingSeconds = 300;
            // counter runs in 10 ms ticks, the label shows whole seconds
            timeView.setText(remainingSeconds/100+"");
            counting = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    remainingSeconds =  remainingSeconds-1;
                    if (remainingSeconds>-1&&counting) {

                        // The label changes only on whole-second boundaries: 200 shows 2, 100
                        // shows 1 and 0 shows 0.
                        if (remainingSeconds%100==0){
                            timeView.setText(""+remainingSeconds/100);
                        }
                        // Progress rises by one per tick; for example, at 150 remaining the bar
                        // stands at 150 of 300.
                        progressBar.setProgress(maxProgress-remainingSeconds);
                        mHandler.postDelayed(this, 10);
                    }else {
                        // Reached on the tick after 0, when remaining is -1 about 301 ticks in, or
                        // once counting has been cleared.
                        dismiss();
                    }
                }
            },10);

    }
    }

    public void showWithPlayItem(FragmentManager manager,String tag, PlayResult playItem) {

        this.appInfo = DownloadTipManager.getInstance().getApp(playItem.getPackageName());
        // Updates the views directly only once initView has run, since the view fields are null
        // before that; otherwise bindData reads appInfo when it fills them.
        if (initialized && appInfo != null) {
            titleView.setText(String.format("正在安排%s为您服务", appInfo.getAppName()));
            appNameView.setText(appInfo.getAppName());
            Glide.with(getActivity()).load(appInfo.getLogoUrl()).asBitmap()
                    .skipMemoryCache(true).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(logoView);
        }
        show(manager,tag);
    }


    @Override
    public void dismiss() {
        // Cleared first so the countdown runnable stops posting further ticks.
        counting = false;
        super.dismiss();
    }
}
