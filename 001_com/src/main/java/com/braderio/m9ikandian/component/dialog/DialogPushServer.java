/*
 * Full-screen, non-cancelable dialog that shows the progress of a download pushed to the TV.
 * newInstance puts the starting progress and optional app info into the arguments; initView reads
 * them, picks between a TV-server header and an app cover layout, and starts a frame animation,
 * then bindData draws the starting progress. The host pushes later values through updateProgress.
 * Tapping the background or the close icon dismisses the dialog and hands the latest progress to a
 * DownloadNotification.
 */
package com.braderio.m9ikandian.component.dialog;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.DownloadTipManager;

/**
 * 功能：交由电视下载时显示推送进度的界面
 */

public class DialogPushServer extends BaseDialog implements View.OnClickListener {

    private final String LOG_TAG = "DialogPushServer";

    public static final String EXTRA_PROGRESS = "extra_progress";
    public static final String EXTRA_DOWNLOAD_RES = "extra_download_res";
    public static final String EXTRA_DOWNLOAD_TYPE = "extra_download_type";

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_push_server;
    }

    /**
     * Starts from the argument value and changes only through updateProgress once the views exist.
     */
    private int mProgress;
    private ProgressBar progressBar;
    private TextView progressText;
    private DownloadTipManager.AppInfo2 downloadRes;
    private AnimationDrawable frameAnimation;
    /**
     * True when there is no app info or the app info carries an icon resource id; false selects
     * the app cover layout.
     */
    private boolean isTvServer;
    public static DialogPushServer newInstance(int progress, DownloadTipManager.AppInfo2 appInfo) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_PROGRESS, progress);
        args.putSerializable(EXTRA_DOWNLOAD_RES, appInfo);
        DialogPushServer fragment = new DialogPushServer();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 全屏
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable: back and outside touches do nothing, so the ways to close are the taps
        // handled in onClick.
        setCancelable(false);
        setStyle(STYLE_NORMAL, 0);
    }

    @Override
    protected void initView() {
        Bundle bundle = getArguments();
        if(bundle != null) {
            mProgress = bundle.getInt(EXTRA_PROGRESS);
            downloadRes = (DownloadTipManager.AppInfo2) bundle.getSerializable(EXTRA_DOWNLOAD_RES);
            // Example: app info with icon id 0 gives false and the app layout; null app info or a
            // non-zero icon id gives true.
            isTvServer = downloadRes == null || downloadRes.getIconResId() != 0;
        }
        findView(R.id.rl_bg_push_server_dialog).setOnClickListener(this);
        findView(R.id.iv_close_dialog_push_server).setOnClickListener(this);
        progressBar = findView(R.id.pb_push_dialog_push_server);
        progressText = findView(R.id.tv_progress_dialog_push_server);
        ImageView anim = findView(R.id.iv_push_anim_dialog_push_server);
        TextView info = findView(R.id.tv_info_dialog_push_server);
        TextView appName = findView(R.id.tv_app_name_dialog_push_server);

        frameAnimation = (AnimationDrawable) anim.getDrawable();
        frameAnimation.start();
        ImageView iv_cover_dialog_push_server = findView(R.id.iv_cover_dialog_push_server);
        ImageView iv_logo_dialog_push_server = findView(R.id.iv_logo_dialog_push_server);
        LinearLayout ll_push_server_head_dialog = findView(R.id.ll_push_server_head_dialog);
        if(isTvServer){
            // 电视服务器地址title跟logo显示
            ll_push_server_head_dialog.setVisibility(View.VISIBLE);
            iv_cover_dialog_push_server.setVisibility(View.GONE);
            info.setText(R.string.is_download_tv_server);
            iv_logo_dialog_push_server.setImageResource(R.mipmap.ic_launcher);
            appName.setText(R.string.app_name);
        }else if (downloadRes != null) {
            // app地址也显示封面
            ll_push_server_head_dialog.setVisibility(View.GONE);
            iv_cover_dialog_push_server.setVisibility(View.VISIBLE);
            // The message embeds the app name: it says the video comes from that app and is being
            // downloaded for free on the TV.
            info.setText(String.format("该视频来源%s，正在电视上为您免费下载，请稍后...",downloadRes.getAppName()));
            Glide.with(getActivity()).load(downloadRes.getHeadImage()).asBitmap().skipMemoryCache(true).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_cover_dialog_push_server);
            Glide.with(getActivity()).load(downloadRes.getLogoUrl()).asBitmap().skipMemoryCache(true).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_logo_dialog_push_server);
            appName.setText(downloadRes.getAppName());
        }

    }

    @Override
    protected void bindData() {
        // Runs after initView, so the views exist and the starting value is drawn.
        updateProgress(mProgress);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close_dialog_push_server:
            case R.id.rl_bg_push_server_dialog:
                dismiss();
                // The notification starts from mProgress, the latest value shown by
                // updateProgress.
                DownloadNotification.getInstance(mProgress).show();
                break;

        }
    }

    public void updateProgress(int progress) {
        // Before initView the views are null and the call is dropped entirely, mProgress included,
        // so a value sent that early is lost rather than saved for later.
        if (progressBar != null && progressText != null) {
            mProgress = progress;
            progressBar.setProgress(progress);
            // Shows the raw value with a percent sign, e.g. updateProgress(45) sets the bar to 45
            // and the text to "45%".
            progressText.setText(progress+"%");
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
       // frameAnimation is set in initView, so this restarts it only when this instance already
       // built its view; a first show relies on initView's start.
       if(this.frameAnimation != null){
           this.frameAnimation.start();
       }
    }

    @Override
    public void dismiss() {
        // Stopping here also covers the onClick close path, which calls dismiss().
        if(this.frameAnimation != null){
            this.frameAnimation.stop();
        }
        super.dismiss();
    }
}
