/*
 * Dialog shown when a download fails, with a retry button. newInstance stores the app info and a
 * download type in the arguments; initView reads them back, shows the app's logo and name, starts
 * a frame animation and wires the retry button. A retry either resends the stored play-list packet
 * to the connected device or rebuilds the push strategy for the current device, depending on the
 * type, and then closes the dialog, which also stops the animation.
 */
package com.braderio.m9ikandian.component.dialog;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.DownloadTipManager;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.packet.payload.PlayListPacket;
import com.braderio.m9ikandian.common.push.PushStrategy;
import com.braderio.m9ikandian.common.push.PushStrategyFactory;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.common.util.ToastHelper;

/**
 * 功能：下载失败时提示弹窗，尝试再次下载
 */

public class DialogPushFail extends BaseDialog implements View.OnClickListener {

    private final String LOG_TAG = "DialogPushFail";

    /**
     * Values for the download type argument: TYPE_APP retries through the saved play-list packet,
     * and any other value takes the push-strategy path in onClick.
     */
    public static final int TYPE_APP = 0;
    public static final int TYPE_SERVER = 1;

    private int downloadType;
    @Override
    protected int getLayoutId() {
        return R.layout.dialog_push_fail;
    }
    private AnimationDrawable frameAnimation;

    public static DialogPushFail newInstance(DownloadTipManager.AppInfo2 info,int type) {
        Bundle args = new Bundle();
        args.putSerializable("extra_download_res",info);
        args.putInt("extra_download_type",type);
        DialogPushFail fragment = new DialogPushFail();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected void initView() {
        Bundle bundle = getArguments();
        DownloadTipManager.AppInfo2 downloadRes = null;
        if(bundle != null) {
            downloadRes = (DownloadTipManager.AppInfo2) bundle.getSerializable("extra_download_res");
            // Without arguments downloadType stays 0, which equals TYPE_APP.
            downloadType = bundle.getInt("extra_download_type");
        }
        if (downloadRes != null) {
            ImageView logo = findView(R.id.iv_logo_push_fail_dialog);
            TextView appName = findView(R.id.tv_app_name_push_fail_dialog);
            // Skips Glide's memory cache but keeps the image in the disk cache under
            // DiskCacheStrategy.ALL.
            Glide.with(getActivity()).load(downloadRes.getLogoUrl()).asBitmap().skipMemoryCache(true).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(logo);
            appName.setText(downloadRes.getAppName());
        }
        // The ImageView's drawable must be an AnimationDrawable from the layout, otherwise the
        // cast fails.
        frameAnimation = (AnimationDrawable) ((ImageView)findView(R.id.iv_push_anim_dialog_push_server)).getDrawable();
        frameAnimation.start();
        findView(R.id.tv_download_again_push_fail_dialog).setOnClickListener(this);
    }

    @Override
    protected void bindData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_download_again_push_fail_dialog:
                if (this.downloadType == TYPE_APP) {
                    PlayListPacket playListPacket = DownloadTipManager.getInstance().getTipState();
                    // A null packet leaves nothing to resend, so a toast asks the user to tap play
                    // again instead.
                    if (playListPacket != null) {
                        ConnectionManager.getInstance().sendMessage(playListPacket);
                    } else {
                        ToastHelper.showShortToast(M9iApp.mContext,"下载应用失败，请尝试重新点击播放");
                    }
                } else {
                    // A strategy is built for the currently selected device's box id and IP; a
                    // null result means no retry is started.
                    PushStrategy pushStrategy = PushStrategyFactory.create(SearchDeviceManagerAll.currentDevice.getBoxId(),SearchDeviceManagerAll.currentDevice.getIp());
                    if(pushStrategy != null){
                        pushStrategy.checkAndConnect();
                    }
                }
                dismiss();
                break;

        }

    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // On a first show the view is created later, when the fragment transaction runs, so
        // frameAnimation is still null and initView starts it; this start matters when the same
        // instance is shown again.
        if(this.frameAnimation != null){
            this.frameAnimation.start();
        }
    }

    @Override
    public void dismiss() {
        // Stops the animation before the dialog closes; the retry click in onClick also passes
        // through here.
        if(this.frameAnimation != null){
            this.frameAnimation.stop();
        }
        super.dismiss();
    }
}
