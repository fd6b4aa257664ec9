/*
 * Shows a bottom-anchored share menu as a full-screen popup over a translucent backdrop, and sends
 * each button tap to a share, open-URL or cancel action. create() inflates either the full layout
 * or the share-only layout. show() binds the views once, sets row visibility from the SDK's share
 * support and the given ShareData, then shows the window with an in animation. dismiss() plays an
 * out animation and closes the window through dismissImmediately() a moment later; the dismissing
 * flag keeps overlapping calls out. Taps, the backdrop and the back key all end in the same
 * dismiss() path.
 */
package com.qihoo360.videosdk.share;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qihoo360.videosdk.VideoSDK;
import com.qihoo360.videosdk.VideoSdkResources;
import com.qihoo360.videosdk.format.Logger;
import com.qihoo360.videosdk.scene.ActionReporter;
import com.qihoo360.videosdk.view.action.NewsItemActions;

public class ShareDialog extends PopupWindow {
    private static final String TAG = ShareDialog.class.getSimpleName();
    /**
     * Read once when the class loads, so a later change to the SDK's debug setting does not reach
     * this class.
     */
    private static final boolean DEBUG = VideoSDK.isDebug();
    /**
     * Becomes true on the first show() so bindViews() runs only once per dialog instance.
     */
    private boolean buttonsBound = false;
    /**
     * Replaced on every non-null show() and read by ShareClickListener when a button is tapped.
     */
    private ShareData shareInfo;
    /**
     * One listener instance serves every button and tells them apart by view id.
     */
    private ShareClickListener clickListener = new ShareClickListener();
    private ImageView timelineButton, wechatButton, qqButton, qzoneButton, weiboButton;
    private ImageView whatsappButton, messageButton, linkButton, browserButton, homepageButton, reportButton;
    private Button cancelButton;
    private View homeLayout, reportLayout, browserLayout;
    private View timelineLayout, wechatLayout, qqLayout, qzoneLayout, weiboLayout, whatsappLayout;
    private View popupRoot;
    private Context context;
    /**
     * Created with the constructing thread's Looper, so create() must run on a thread that has
     * one, normally the UI thread; the delayed close in dismiss() is posted here.
     */
    private Handler handler = new Handler();
    /**
     * True from the start of the out animation until dismissImmediately() runs.
     */
    private boolean dismissing;
    /**
     * Only its root view is used, as the parent for showAtLocation() in show().
     */
    private View anchorView;
    /**
     * Picks both the inflated layout in create() and which id set, suffix 1 or suffix 2,
     * bindViews() looks up.
     */
    private boolean fullLayout;

    /**
     * Builds a window that fills the screen with a translucent black backdrop of alpha 0x4d. The
     * menu is wrapped to its content height and pinned to the bottom.
     */
    private ShareDialog(View contentView, Context c, View attachedView, boolean fullMenu) {
        // The window itself covers the whole screen; only the menu inside the backdrop is
        // wrap-content.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable popup receives key events, which KeyAwareLayout needs to see the back key.
        this.setFocusable(true);
        this.context = c;
        this.anchorView = attachedView;
        this.fullLayout = fullMenu;
        KeyAwareLayout backdrop = new KeyAwareLayout(this.context);
        backdrop.setBackgroundColor(Color.parseColor("#4d000000"));
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.BOTTOM;
        backdrop.addView(contentView, param);
        // A tap on the dimmed area around the menu starts the animated dismiss.
        backdrop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShareDialog.this.dismiss();
            }
        });
        this.setContentView(backdrop);
    }

    /**
     * fullMenu false inflates the share-only layout, true the full layout; the flag is kept so
     * bindViews() later looks up the matching ids. The inflated view has no parent, and the
     * constructor supplies its own layout params.
     */
    public static ShareDialog create(Context context, View attachedView, boolean fullMenu) {
        View menuView;
        if (!fullMenu) {
            menuView = LayoutInflater.from(context).inflate(VideoSdkResources.layout.videosdk_share_dialog_popupwindow_onlyshare, (ViewGroup) null);
        } else {
            menuView = LayoutInflater.from(context).inflate(VideoSdkResources.layout.videosdk_share_dialog_popupwindow, (ViewGroup) null);
        }

        ShareDialog menuWindow = new ShareDialog(menuView, context, attachedView, fullMenu);
        // Together with the focusable flag from the constructor, the window takes touches and
        // accepts touches outside it.
        menuWindow.setTouchable(true);
        menuWindow.setOutsideTouchable(true);
        return menuWindow;
    }

    /**
     * Runs once, lazily, on the first show(). In the share-only layout the browser, homepage,
     * report and home/report/browser row fields stay null, so every later use is null-checked.
     */
    private void bindViews() {
        // Set before any lookup, so even a lookup that finds nothing is not retried on the next
        // show().
        buttonsBound = true;
        // Ids ending in 1 belong to the full layout, ids ending in 2 to the share-only layout; a
        // lookup against the wrong set would return null.
        if (fullLayout) {
            timelineButton = (ImageView) getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_button_timeline1);
            wechatButton = (ImageView) getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_button_wechat1);
            qqButton = (ImageView) getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_button_qq1);
            qzoneButton = (ImageView) getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_button_qzone1);
            weiboButton = (ImageView) getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_button_weibo1);
            whatsappButton = (ImageView) getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_button_whatsapp1);
            messageButton = (ImageView) getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_button_message1);
            linkButton = (ImageView) getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_button_link1);
            browserButton = (ImageView) getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_button_browser1);
            homepageButton = (ImageView) getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_button_homepage1);
            reportButton = (ImageView) getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_button_report1);
            cancelButton = (Button) getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_button_cancelshare1);
            homeLayout = getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_layout_home1);
            reportLayout = getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_layout_report1);
            browserLayout = getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_layout_browser1);
            timelineLayout = getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_layout_timeline1);
            wechatLayout = getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_layout_wechat1);
            qqLayout = getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_layout_qq1);
            qzoneLayout = getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_layout_qzone1);
            weiboLayout = getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_layout_weibo1);
            whatsappLayout = getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_layout_whatsapp1);
            popupRoot = getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_popup_root1);
        } else {
            timelineButton = (ImageView) getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_button_timeline2);
            wechatButton = (ImageView) getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_button_wechat2);
            qqButton = (ImageView) getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_button_qq2);
            qzoneButton = (ImageView) getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_button_qzone2);
            weiboButton = (ImageView) getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_button_weibo2);
            whatsappButton = (ImageView) getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_button_whatsapp2);
            messageButton = (ImageView) getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_button_message2);
            linkButton = (ImageView) getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_button_link2);
            cancelButton = (Button) getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_button_cancelshare2);
            timelineLayout = getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_layout_timeline2);
            wechatLayout = getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_layout_wechat2);
            qqLayout = getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_layout_qq2);
            qzoneLayout = getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_layout_qzone2);
            weiboLayout = getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_layout_weibo2);
            whatsappLayout = getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_layout_whatsapp2);
            popupRoot = getContentView().findViewById(VideoSdkResources.id.newssdk_sharedialog_popup_root2);
        }

        // Every listener is attached behind a null check, so a button missing from the inflated
        // layout is skipped.
        if (timelineButton != null) {
            timelineButton.setOnClickListener(clickListener);
        }
        if (wechatButton != null) {
            wechatButton.setOnClickListener(clickListener);
        }
        if (qqButton != null) {
            qqButton.setOnClickListener(clickListener);
        }
        if (qzoneButton != null) {
            qzoneButton.setOnClickListener(clickListener);
        }
        if (weiboButton != null) {
            weiboButton.setOnClickListener(clickListener);
        }
        if (whatsappButton != null) {
            whatsappButton.setOnClickListener(clickListener);
        }
        if (messageButton != null) {
            messageButton.setOnClickListener(clickListener);
        }
        if (linkButton != null) {
            linkButton.setOnClickListener(clickListener);
        }
        if (browserButton != null) {
            browserButton.setOnClickListener(clickListener);
        }
        if (homepageButton != null) {
            homepageButton.setOnClickListener(clickListener);
        }
        if (reportButton != null) {
            reportButton.setOnClickListener(clickListener);
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(clickListener);
        }
    }

    /**
     * A null argument does nothing: no binding, no state change, no window.
     */
    public void show(ShareData shareInfo) {
        if (shareInfo != null) {
            if (DEBUG)
                Logger.i(TAG, "show:" + shareInfo.describe());
            // Views must be bound before shareInfo is used below, because the visibility steps
            // read the layout fields.
            if (!buttonsBound) {
                bindViews();
            }
            // Stored after binding and before any button can be tapped, so the listener always
            // sees the data of the latest show().
            this.shareInfo = shareInfo;
            // Three cases: V2 support shows the menu with per-target rows; V1 support alone hands
            // off to GenericShare; neither hides the target rows. Only the V2 branch calls
            // showAtLocation(), so in the other two the window is not shown.
            if (!VideoSDK.isSupportShareV2()) {
                // With neither level supported, each target row is set to GONE on the bound views.
                if (!VideoSDK.isSupportShareV1()) {
                    if (timelineLayout != null)
                        timelineLayout.setVisibility(View.GONE);
                    if (wechatLayout != null)
                        wechatLayout.setVisibility(View.GONE);
                    if (qqLayout != null)
                        qqLayout.setVisibility(View.GONE);
                    if (qzoneLayout != null)
                        qzoneLayout.setVisibility(View.GONE);
                    if (weiboLayout != null)
                        weiboLayout.setVisibility(View.GONE);
                    if (whatsappLayout != null)
                        whatsappLayout.setVisibility(View.GONE);
                } else {
                    if (DEBUG)
                        Toast.makeText(context, "当前客户端不支持定向分享功能", Toast.LENGTH_SHORT).show();
                    // The share goes straight to GenericShare with an empty third argument, and
                    // the menu itself is not shown.
                    GenericShare.share(context, shareInfo, "");
                }
            } else {
                // Each target owns one bit, four apart: bits 0, 4, 8, 12, 16 and 20 for timeline,
                // wechat, qq, qzone, weibo and whatsapp. For example 0x10011 has bits 0, 4 and 16
                // set, so the timeline, wechat and weibo rows are shown and the other three are
                // hidden.
                int shareTYpe = VideoSDK.getSupportShareType();
                if (DEBUG) {
                    Logger.i(TAG, "shareType: %X", shareTYpe);
                }

                if (timelineLayout != null) {
                    // All masks are below bit 31, so a set bit always yields a positive int and
                    // the > 0 test is the same as != 0.
                    if ((shareTYpe & (1 << 0)) > 0) {
                        timelineLayout.setVisibility(View.VISIBLE);
                    } else {
                        timelineLayout.setVisibility(View.GONE);
                    }
                }

                if (wechatLayout != null) {
                    if ((shareTYpe & (1 << 4)) > 0) {
                        wechatLayout.setVisibility(View.VISIBLE);
                    } else {
                        wechatLayout.setVisibility(View.GONE);
                    }
                }

                if (qqLayout != null) {
                    if ((shareTYpe & (1 << 8)) > 0) {
                        qqLayout.setVisibility(View.VISIBLE);
                    } else {
                        qqLayout.setVisibility(View.GONE);
                    }
                }

                if (qzoneLayout != null) {
                    if ((shareTYpe & (1 << 12)) > 0) {
                        qzoneLayout.setVisibility(View.VISIBLE);
                    } else {
                        qzoneLayout.setVisibility(View.GONE);
                    }
                }

                if (weiboLayout != null) {
                    if ((shareTYpe & (1 << 16)) > 0) {
                        weiboLayout.setVisibility(View.VISIBLE);
                    } else {
                        weiboLayout.setVisibility(View.GONE);
                    }
                }

                if (whatsappLayout != null) {
                    if ((shareTYpe & (1 << 20)) > 0) {
                        whatsappLayout.setVisibility(View.VISIBLE);
                    } else {
                        whatsappLayout.setVisibility(View.GONE);
                    }
                }

                // homeLayout, browserLayout and reportLayout are bound only in the full layout, so
                // in the share-only layout these three blocks are skipped.
                if (homeLayout != null) {
                    if (shareInfo.hasHomepage()) {
                        homeLayout.setVisibility(View.VISIBLE);
                        // The row is made visible first, then the image load may also set the
                        // button itself visible.
                        loadHomepageImage(shareInfo.homepageImage);
                    } else {
                        if (homeLayout != null)
                            homeLayout.setVisibility(View.GONE);
                    }
                }

                if (browserLayout != null) {
                    // The browser row is hidden only when the SDK sign equals "llq"; any other
                    // sign shows it.
                    if (VideoSDK.getSign().equals("llq")) {
                        browserLayout.setVisibility(View.GONE);
                    } else {
                        browserLayout.setVisibility(View.VISIBLE);
                    }

                }

                // Visibility follows canReport() of the current ShareData, so a reused dialog can
                // switch the row on or off between shows.
                if (reportLayout != null) {
                    if (shareInfo.canReport()) {
                        reportLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (reportLayout != null)
                            reportLayout.setVisibility(View.GONE);
                    }
                }
                // Gravity.BOTTOM with the root view of the anchor places the full-screen
                // window over the anchor's window. popupRoot must exist in both layouts, because
                // here and in dismiss() it is used without a null check.
                this.showAtLocation(anchorView.getRootView(), Gravity.BOTTOM, 0, 0);
                // The in animation runs on the menu root only, so the backdrop shows at once while
                // the menu animates.
                Animation animation = AnimationUtils.loadAnimation(context, VideoSdkResources.anim.videosdk_share_dialog_in);
                popupRoot.startAnimation(animation);
            }

        }
    }

    /**
     * This skips the out animation, clears the dismissing flag and closes the window at once. It is
     * also the final step of the animated path.
     */
    public void dismissImmediately() {
        // Clearing the flag before closing lets the next dismiss() after a later show() start its
        // own out animation.
        dismissing = false;
        super.dismiss();
    }

    @Override
    public void dismiss() {
        // The flag keeps repeated dismiss() calls (backdrop tap, back key, a menu button) from
        // starting a second out animation while the first is running. Once set, this method does
        // nothing more until the window has been closed.
        if (!isDismissing()) {
            // Set before the animation is built, so a second call arriving during the out
            // animation returns at the check above.
            dismissing = true;
            Animation animation = AnimationUtils.loadAnimation(context, VideoSdkResources.anim.videosdk_share_dialog_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            dismissImmediately();
                        }
                    };
                    // The close runs as a separate message 10 ms after onAnimationEnd returns, not
                    // inside the animation callback.
                    handler.postDelayed(runnable, 10);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Only the menu root animates out; the backdrop stays until dismissImmediately()
            // closes the window.
            popupRoot.startAnimation(animation);
        }
    }

    /**
     * Lets callers tell whether an out animation is already running.
     */
    public boolean isDismissing() {
        return dismissing;
    }

    /**
     * Loads the given image into the homepage button with the image loader's rounded-bitmap
     * displayer, then makes the button visible.
     */
    public void loadHomepageImage(String image) {
        // Returns silently when there is no image or, as in the share-only layout, no homepage
        // button.
        if (image == null || homepageButton == null)
            return;
        try {
            // Options are built fresh on each call and carry only the displayer, so the loader's
            // defaults apply to everything else.
            com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(360)).build();
            ImageLoader.getInstance().displayImage(image, homepageButton, options);
            homepageButton.setVisibility(View.VISIBLE);
        } catch (Throwable t) {
        }
    }

    /**
     * Matches the tapped view's id against both id sets, so one listener serves either layout.
     * Share targets report the action first, when reportInfo is present, then run the share.
     */
    private class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each share branch sends the same report fields and differs only in the ext suffix
            // and the ShareHelper call.
            if (v.getId() == VideoSdkResources.id.newssdk_sharedialog_button_timeline1
                    || v.getId() == VideoSdkResources.id.newssdk_sharedialog_button_timeline2) {
                if (shareInfo.reportInfo != null) {
                    ActionReporter.report(context, shareInfo.reportInfo.scene, shareInfo.reportInfo.subScene,
                            shareInfo.reportInfo.referScene, shareInfo.reportInfo.referSubScene, shareInfo.reportInfo.channel, "share", shareInfo.shareUrl, shareInfo.reportInfo.extra, "&ext=weixintimeline");
                }
                // A false result returns before dismiss(), so the menu stays open when that share
                // does not start; the report above has already been sent.
                if (!ShareHelper.shareToTimeline(context, shareInfo))
                    return;
            } else if (v.getId() == VideoSdkResources.id.newssdk_sharedialog_button_wechat1
                    || v.getId() == VideoSdkResources.id.newssdk_sharedialog_button_wechat2) {
                if (shareInfo.reportInfo != null) {
                    ActionReporter.report(context, shareInfo.reportInfo.scene, shareInfo.reportInfo.subScene,
                            shareInfo.reportInfo.referScene, shareInfo.reportInfo.referSubScene, shareInfo.reportInfo.channel, "share", shareInfo.shareUrl, shareInfo.reportInfo.extra, "&ext=weixinfriends");
                }
                if (!ShareHelper.shareToWechat(context, shareInfo))
                    return;
            } else if (v.getId() == VideoSdkResources.id.newssdk_sharedialog_button_qq1
                    || v.getId() == VideoSdkResources.id.newssdk_sharedialog_button_qq2) {
                if (shareInfo.reportInfo != null) {
                    ActionReporter.report(context, shareInfo.reportInfo.scene, shareInfo.reportInfo.subScene,
                            shareInfo.reportInfo.referScene, shareInfo.reportInfo.referSubScene, shareInfo.reportInfo.channel, "share", shareInfo.shareUrl, shareInfo.reportInfo.extra, "&ext=qq");
                }
                if (!ShareHelper.shareToQQ(context, shareInfo))
                    return;
            } else if (v.getId() == VideoSdkResources.id.newssdk_sharedialog_button_qzone1
                    || v.getId() == VideoSdkResources.id.newssdk_sharedialog_button_qzone2) {
                if (shareInfo.reportInfo != null) {
                    ActionReporter.report(context, shareInfo.reportInfo.scene, shareInfo.reportInfo.subScene,
                            shareInfo.reportInfo.referScene, shareInfo.reportInfo.referSubScene, shareInfo.reportInfo.channel, "share", shareInfo.shareUrl, shareInfo.reportInfo.extra, "&ext=qzone");
                }
                if (!ShareHelper.shareToQzone(context, shareInfo))
                    return;
            } else if (v.getId() == VideoSdkResources.id.newssdk_sharedialog_button_weibo1
                    || v.getId() == VideoSdkResources.id.newssdk_sharedialog_button_weibo2) {
                if (shareInfo.reportInfo != null) {
                    ActionReporter.report(context, shareInfo.reportInfo.scene, shareInfo.reportInfo.subScene,
                            shareInfo.reportInfo.referScene, shareInfo.reportInfo.referSubScene, shareInfo.reportInfo.channel, "share", shareInfo.shareUrl, shareInfo.reportInfo.extra, "&ext=wei_bo");
                }
                if (!ShareHelper.shareToWeibo(context, shareInfo))
                    return;
            } else if (v.getId() == VideoSdkResources.id.newssdk_sharedialog_button_whatsapp1
                    || v.getId() == VideoSdkResources.id.newssdk_sharedialog_button_whatsapp2) {
                if (shareInfo.reportInfo != null) {
                    ActionReporter.report(context, shareInfo.reportInfo.scene, shareInfo.reportInfo.subScene,
                            shareInfo.reportInfo.referScene, shareInfo.reportInfo.referSubScene, shareInfo.reportInfo.channel, "share", shareInfo.shareUrl, shareInfo.reportInfo.extra, "&ext=other");
                }
                if (!ShareHelper.shareToWhatsapp(context, shareInfo))
                    return;
            } else if (v.getId() == VideoSdkResources.id.newssdk_sharedialog_button_message1
                    || v.getId() == VideoSdkResources.id.newssdk_sharedialog_button_message2) {
                if (shareInfo.reportInfo != null) {
                    ActionReporter.report(context, shareInfo.reportInfo.scene, shareInfo.reportInfo.subScene,
                            shareInfo.reportInfo.referScene, shareInfo.reportInfo.referSubScene, shareInfo.reportInfo.channel, "share", shareInfo.shareUrl, shareInfo.reportInfo.extra, "&ext=message");
                }
                // Message and link shares ignore any result and always fall through to dismiss().
                ShareHelper.shareByMessage(context, shareInfo);
            } else if (v.getId() == VideoSdkResources.id.newssdk_sharedialog_button_link1
                    || v.getId() == VideoSdkResources.id.newssdk_sharedialog_button_link2) {
                if (shareInfo.reportInfo != null) {
                    ActionReporter.report(context, shareInfo.reportInfo.scene, shareInfo.reportInfo.subScene,
                            shareInfo.reportInfo.referScene, shareInfo.reportInfo.referSubScene, shareInfo.reportInfo.channel, "share", shareInfo.shareUrl, shareInfo.reportInfo.extra, "&ext=urlshare");
                }
                ShareHelper.shareLink(context, shareInfo);
            } else if (v.getId() == VideoSdkResources.id.newssdk_sharedialog_button_browser1) {
                ShareHelper.openInBrowser(context, shareInfo);
            } else if (v.getId() == VideoSdkResources.id.newssdk_sharedialog_button_homepage1) {
                // Opens the homepage URL of the current ShareData; the report branch below does
                // the same with reportUrl.
                NewsItemActions.openUrl(context, shareInfo.homepageUrl);
            } else if (v.getId() == VideoSdkResources.id.newssdk_sharedialog_button_report1) {
                NewsItemActions.openUrl(context, shareInfo.reportUrl);
            } else if (v.getId() == VideoSdkResources.id.newssdk_sharedialog_button_cancelshare1
                    || v.getId() == VideoSdkResources.id.newssdk_sharedialog_button_cancelshare2) {
                // Cancel only dismisses the dialog.
            }

            // Reached by every branch except a share call that returned false, and also for an id
            // that matches no branch.
            dismiss();
        }
    }

    /**
     * Backdrop layout that turns a completed back press into the dialog's animated dismiss()
     * instead of default back handling.
     */
    private class KeyAwareLayout extends FrameLayout {

        public KeyAwareLayout(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            boolean ret = true;

            // Only the back key is handled here; every other key goes to the default dispatch.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Without a dispatcher state the press cannot be tracked, so default dispatch
                // decides.
                if (getKeyDispatcherState() == null) {
                    ret = super.dispatchKeyEvent(event);
                } else if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null) {
                        state.startTracking(event, this);
                    }
                } else {
                    // Dismisses only on the up event of a tracked press that was not canceled, so
                    // a stray up with no matching down does not close the menu.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        KeyEvent.DispatcherState state = getKeyDispatcherState();
                        if (state != null && state.isTracking(event)
                                && !event.isCanceled()) {
                            ShareDialog.this.dismiss();
                            ret = true;
                            return ret;
                        }
                    }
                    // Untracked or canceled up events and repeated downs go to default dispatch.
                    ret = super.dispatchKeyEvent(event);
                }
            } else {
                // Non-back keys keep the FrameLayout behavior.
                ret = super.dispatchKeyEvent(event);
            }

            return ret;
        }
    }
}
