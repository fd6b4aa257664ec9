/*
 * Floating download-progress badge for the current app, built on BaseFloatWindow with its default
 * window params. While shown, it listens on ConnectionManager for packets of control type 15. It
 * updates the bar when the reported package matches DownloadTipManager's current one and hides
 * itself on status 2 or 3. Tapping the logo, or calling sendToBackground at 96 or below, hands the
 * current progress to DownloadTipManager's dialog and dismisses the badge. One static instance is
 * kept and reused.
 */
package com.braderio.m9ikandian.component.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.DownloadTipManager;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.command.listener.ControlListener;
import com.braderio.m9ikandian.common.command.model.BasePacket;
import com.braderio.m9ikandian.common.command.model.response.AppProgressInfo;

/**
 * 应用下载的悬浮框
 */
public class DownloadNotification extends BaseFloatWindow implements ControlListener{

    private int mProgress;
    /**
     * Created once by getInstance and not cleared on dismiss, so the same window is reused on
     * later shows.
     */
    private static DownloadNotification instance;
    private ImageView logoView;
    private ProgressBar progressBar;
    public DownloadNotification(Context context,int progress) {
        super(context);
        mProgress = progress;
        // 内容视图在父类构造中创建，此时进度尚未赋值
        if (progressBar != null) {
            progressBar.setProgress(mProgress);
        }
    }


    /**
     * The progress argument only counts when the window is first created; later calls ignore it
     * and return the existing window, whose value setProgress updates.
     */
    public static DownloadNotification getInstance(int progress){
        if(instance==null){
            instance = new DownloadNotification(M9iApp.mContext,progress);
        }
        return instance;
    }

    @Override
    protected WindowManager.LayoutParams resolveLayoutParams(WindowManager.LayoutParams params) {
        // Returning null selects the base class's default toast-type, top-right window params.
        return null;
    }

    @Override
    protected View createContentView(Context context) {
        View layout = LayoutInflater.from(context).inflate(R.layout.notification_download,null);
        logoView = ((ImageView) layout.findViewById(R.id.iv_logo_download_notification));
        progressBar = ((ProgressBar) layout.findViewById(R.id.pb_progress_download_notification));
        // A max of 100 makes progress values read as percentages; for example, 40 fills 40% of the
        // bar.
        progressBar.setMax(100);
        progressBar.setProgress(mProgress);
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the last known progress to the dialog, then removes the badge, which also
                // unregisters the packet listener.
                DownloadTipManager.getInstance().showPushServerDialog(M9iApp.getInstance().getNavigator(),mProgress,null);
                dismiss();
            }
        });
        return layout;
    }
    public void  sendToBackground(){
        // The bound is inclusive: at 96 the badge hands off and closes, while at 97 or above it
        // stays on screen and nothing happens.
        if(mProgress<=96){
            DownloadTipManager.getInstance().showPushServerDialog(M9iApp.getInstance().getNavigator(), mProgress,null);
            dismiss();
        }
    }

    @Override
    public void onMessage(BasePacket packet) {
        switch (packet.getCtrlType()){
            case 15:
                // The cast assumes every packet with control type 15 is an AppProgressInfo.
                AppProgressInfo info = (AppProgressInfo) packet;
                int status = info.status;
                // Status 0 and unknown values are ignored. Status 1 updates progress, and 2 and 3
                // dismiss; each acts only for the package DownloadTipManager reports as current.
                switch (status){
                    case 0:
                        break;
                    case 2:
                        if (DownloadTipManager.getInstance().matchesPackage(info.packageName)){
                            dismiss();
                        }

                        break;
                    // 更新当前应用的下载进度
                    case 1:
                        if (progressBar!=null&&DownloadTipManager.getInstance().matchesPackage(info.packageName)) {
                            mProgress = info.progress;
                            progressBar.setProgress(mProgress);
                        }
                        break;
                    case 3:
                        if (DownloadTipManager.getInstance().matchesPackage(info.packageName)){
                            dismiss();
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }


    @Override
    public void show() {
        super.show();
        if (logoView!=null){
            DownloadTipManager.AppInfo2 app = DownloadTipManager.getInstance().getCurrentApp();
            if (app!=null&&app.getLogoUrl()!=null){
                // Skips Glide's memory cache but caches on disk with ALL, so each show decodes the
                // logo again while avoiding a refetch when the disk copy exists.
                Glide.with(mContext).load(DownloadTipManager.getInstance().getCurrentApp().getLogoUrl()).asBitmap().skipMemoryCache(true).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(logoView);

            }else {
                logoView.setImageResource(R.mipmap.ic_launcher);
            }

        }

        // Registered after the view is added; dismiss unregisters first, so packets are handled
        // only between show and dismiss.
        ConnectionManager.getInstance().addReceiveListener(this);
    }

    /**
     * Stores the value that a logo tap or sendToBackground later passes to the dialog, and moves
     * the bar to match.
     */
    public void setProgress(int progress){
        if (progressBar!=null){
            this.mProgress = progress;
            progressBar.setProgress(mProgress);
        }
    }

    @Override
    public void dismiss() {
        // Unregisters before removing the view, so no progress packet is handled for a detached
        // window.
        ConnectionManager.getInstance().removeReceiveListener(this);
        super.dismiss();
    }
}
