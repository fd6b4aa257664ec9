/*
 * Builds an Umeng ShareAction on a background thread from the title, text, target URL and image
 * URL in the arguments, then lets the user pick QQ, WeChat, WeChat Moments or Sina Weibo to share
 * to. bindData starts that thread and publishes the finished action through the volatile
 * shareAction field, together with shareReady, which records whether the target URL passed
 * isValidUrl. onClick refuses to share until the action exists and is ready, then sets the
 * platform, shares and dismisses. onTouch swaps each platform icon between its pressed and normal
 * images.
 */
package com.braderio.m9ikandian.component.dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cantv.remote.assistant.android.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.a_2;
import com.braderio.m9ikandian.common.util.ImageLoader;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.resid.ShareCallback;

public class ShareSelectDialog extends BaseBottomDialog implements View.OnClickListener, View.OnTouchListener {

    private static final String EXTRA_NAME = "extra_name";
    private static final String EXTRA_INFO = "extra_info";
    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_IMG_URL = "extra_img_url";

    private ImageView qqIcon;
    private ImageView wechatIcon;
    private ImageView circleIcon;
    private ImageView sinaIcon;
    /**
     * Null until the thread started in bindData finishes; volatile so that onClick on the main
     * thread sees the action once it is assigned.
     */
    private volatile ShareAction shareAction;
    private final String LOG_TAG = "ShareSelectDialog";
    /**
     * Set by the background thread just before shareAction is assigned.
     */
    private boolean shareReady;


    public static ShareSelectDialog newInstance(@NonNull String name, @NonNull String info, @NonNull String url,String imgUrl) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_NAME, name);
        bundle.putString(EXTRA_INFO, info);
        bundle.putString(EXTRA_URL, url);
        bundle.putString(EXTRA_IMG_URL, imgUrl);
        ShareSelectDialog dialog = new ShareSelectDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.select_share_dialog;
    }

    @Override
    protected void initView() {
        RelativeLayout qqRoot = (RelativeLayout) findView(R.id.rl_qq_sel_share_dialog);
        qqRoot.setOnClickListener(this);
        // Each row gets both listeners: onTouch changes its icon and onClick does the sharing.
        qqRoot.setOnTouchListener(this);
        RelativeLayout wechatRoot = (RelativeLayout) findView(R.id.rl_we_chat_sel_share_dialog);
        wechatRoot.setOnClickListener(this);
        wechatRoot.setOnTouchListener(this);
        RelativeLayout circleRoot = (RelativeLayout) findView(R.id.rl_we_circle_sel_share_dialog);
        circleRoot.setOnClickListener(this);
        circleRoot.setOnTouchListener(this);
        RelativeLayout sinaRoot = (RelativeLayout) findView(R.id.rl_sina_sel_share_dialog);
        sinaRoot.setOnClickListener(this);
        sinaRoot.setOnTouchListener(this);

        qqIcon = (ImageView) findView(R.id.iv_qq_sel_share_dialog);
        wechatIcon = (ImageView) findView(R.id.iv_wechat_sel_share_dialog);
        circleIcon = (ImageView) findView(R.id.iv_circle_sel_share_dialog);
        sinaIcon = (ImageView) findView(R.id.iv_sina_sel_share_dialog);
        findView(R.id.tv_back_share_bottom_dialog).setOnClickListener(this);
    }

    @Override
    protected void bindData() {
        final Bundle bundle = getArguments();
        final String name = bundle.getString(EXTRA_NAME);
        final String info = bundle.getString(EXTRA_INFO);
        // The image fetch and action setup run on a separate thread, and until shareAction is
        // assigned, platform clicks only show a wait message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = bundle.getString(EXTRA_URL);
                String imgUrl = bundle.getString(EXTRA_IMG_URL);
                UMImage image;
                try {
                    // A bad or missing image URL, or any exception while loading or scaling, falls
                    // back to the launcher icon, so the action gets an image on every path.
                    if (isValidUrl(imgUrl)){
                        Bitmap bitmap = ImageLoader.getBitmap(imgUrl);
                        // Scales to 100 by 100 pixels without filtering before passing the bitmap
                        // to a_2.d with 24000.
                        bitmap = Bitmap.createScaledBitmap(bitmap,100,100,false);
                        image = new UMImage(hostActivity,a_2.d(bitmap,24000));
                    }else {
                        image = new UMImage(hostActivity,R.mipmap.ic_launcher);
                    }
                } catch (Exception e) {
                    image = new UMImage(hostActivity,R.mipmap.ic_launcher);

                    e.printStackTrace();
                }
                ShareAction action = new ShareAction(hostActivity);
                // An invalid target URL still produces an action, but shareReady false makes
                // onClick refuse to share it.
                if (!isValidUrl(url)){
                    Log.e(LOG_TAG,"share Url is null or not right url !");
                    shareReady = false;
                } else {
                    url += "&isShare=1";
                    shareReady = true;
                }
                action.withTitle(name).withText(info).withTargetUrl(url).setCallback(new ShareCallback(hostActivity)).withMedia(image);
                shareAction = action;
            }
        }).start();
    }

    private boolean isValidUrl(String imgUrl){
        return imgUrl != null && (imgUrl.indexOf("http") == 0 || imgUrl.indexOf("https") ==0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back_share_bottom_dialog){
            dismiss();
        }else {
            // The offline toast does not stop the click; the checks below still run.
            if (!NetworkUtils.isNetworkConnected(getActivity())) {
                ToastHelper.showShortToast(getActivity(), "请先连接网络！");
            }
            // Checks run in order: first whether the action is built yet, then whether its URL was
            // valid, and only then does sharing happen.
            if (shareAction == null) {
                ToastHelper.showShortToast(getActivity(), R.string.please_wait_share_is_init);
            }else if (!shareReady){
                ToastHelper.showShortToast(hostActivity, R.string.unable_to_share);
            }else {
                switch (v.getId()) {
                    case R.id.rl_qq_sel_share_dialog:
                        shareAction.setPlatform(SHARE_MEDIA.QQ);
                        break;
                    case R.id.rl_we_chat_sel_share_dialog:
                        shareAction.setPlatform(SHARE_MEDIA.WEIXIN);
                        break;
                    case R.id.rl_we_circle_sel_share_dialog:
                        shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
                        break;
                    case R.id.rl_sina_sel_share_dialog:
                        shareAction.setPlatform(SHARE_MEDIA.SINA);
                        break;
                }
                // Shares and closes on the same click.
                shareAction.share();
                dismiss();
            }
        }

    }

    /**
     * Icons switch only on ACTION_DOWN and ACTION_UP; other actions, such as ACTION_CANCEL, leave
     * the icon as it is.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (v.getId()) {
            case R.id.rl_qq_sel_share_dialog:
                if (action == MotionEvent.ACTION_DOWN) {
                    qqIcon.setImageResource(R.mipmap.share_qq_bottom_dialog_pressed);
                } else if (action == MotionEvent.ACTION_UP) {
                    qqIcon.setImageResource(R.mipmap.share_qq_bottom_dialog_normal);
                }
                break;
            case R.id.rl_we_chat_sel_share_dialog:
                if (action == MotionEvent.ACTION_DOWN) {
                    wechatIcon.setImageResource(R.mipmap.share_wechat_bottom_dialog_pressed);
                } else if (action == MotionEvent.ACTION_UP) {
                    wechatIcon.setImageResource(R.mipmap.share_wechat_bottom_dialog_normal);
                }
                break;
            case R.id.rl_we_circle_sel_share_dialog:
                if (action == MotionEvent.ACTION_DOWN) {
                    circleIcon.setImageResource(R.mipmap.share_friend_bottom_dialog_pressed);
                } else if (action == MotionEvent.ACTION_UP) {
                    circleIcon.setImageResource(R.mipmap.share_friend_bottom_dialog_normal);
                }
                break;
            case R.id.rl_sina_sel_share_dialog:
                if (action == MotionEvent.ACTION_DOWN) {
                    sinaIcon.setImageResource(R.mipmap.share_sina_bottom_dialog_pressed);
                } else if (action == MotionEvent.ACTION_UP) {
                    sinaIcon.setImageResource(R.mipmap.share_sina_bottom_dialog_normal);
                }
                break;
        }
        // Returning false leaves the event unconsumed, so the row's click listener still fires.
        return false;
    }
}
