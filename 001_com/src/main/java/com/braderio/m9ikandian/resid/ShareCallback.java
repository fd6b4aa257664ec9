package com.braderio.m9ikandian.resid;

import android.app.Activity;

import com.braderio.m9ikandian.common.util.ToastHelper;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Tells the user, on the sharing screen, that a share has gone out.
 */
public class ShareCallback implements UMShareListener {
    private final Activity activity;

    public ShareCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        ToastHelper.showShortToast(activity, "分享成功");
    }
}
