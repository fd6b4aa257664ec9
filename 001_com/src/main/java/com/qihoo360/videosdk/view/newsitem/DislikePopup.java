/*
 * Shows two kinds of "not interested" popups anchored to a control in a list item. After the user
 * confirms, it slides the item out to the left, hides it, and reports the chosen reasons through
 * DislikeListener. The larger popup lists reasons built from the template. It sits below the
 * anchor, or above it when there is no room, with an arrow drawable on the side facing the anchor.
 * The small popup has no reasons and is centred vertically on the anchor. Both popups are
 * positioned after showing, by bottom gravity plus a computed bottom margin.
 */
package com.qihoo360.videosdk.view.newsitem;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo360.videosdk.VideoSdkResources;
import com.qihoo360.videosdk.control.display.ThemeManager;
import com.qihoo360.videosdk.template.BaseTemplate;
import com.qihoo360.videosdk.template.parser.NewsTemplate;
import com.qihoo360.videosdk.format.DisplayUtils;
import com.qihoo360.videosdk.format.NetworkUtils;
import com.qihoo360.videosdk.format.StringUtils;
import com.qihoo360.videosdk.ui.common.IgnoreReasonPopup;
import com.qihoo360.videosdk.ui.common.IgnoreSmallPopup;

import java.util.List;

public class DislikePopup {

    /**
     * Receives the selected reasons, or null when the small popup is used.
     */
    public interface DislikeListener {
        void onDislike(List<String> IgnoreReasons);
    }

    /**
     * 显示不感兴趣原因的弹出窗口，确认后隐藏该条目
     */
    public static void show(final Context context, final View itemView,
                                         final View anchorView, final BaseTemplate imgText,
                                         final DislikeListener listener) {

        final String[] reasons = buildReasons(context, imgText);

        final int displayWidth = DisplayUtils.getScreenWidth(context);
        final int displayHeight = DisplayUtils.getScreenHeight(context);
        int boxHeight = 0;
        int[] location = new int[2];
        anchorView.getLocationInWindow(location);

        final int themeType = ThemeManager.getSceneTheme(imgText.scene,imgText.subscene);
        final IgnoreReasonPopup popup = new IgnoreReasonPopup(context, reasons, themeType);

        // If the anchor top plus popup height, anchor height and 50 dp reach the screen height,
        // boxHeight goes negative by the popup and anchor heights so the popup sits above the
        // anchor.
        if (location[1] + popup.getHeight() + anchorView.getHeight()
                + DisplayUtils.dpToPx(context, 50) >= displayHeight) {
            boxHeight = 0 - popup.getHeight() - anchorView.getHeight();
        }

        // Right margin that lines the arrow up with the anchor. At 3x density, with paddingDp
        // giving 30 px, a 1080 px screen and a 40 px anchor at x 1000 give 1080-1000-30-40+15 =
        // 25. That is under 30 px (10 dp), so it becomes 0.
        int paddingRight = displayWidth - location[0] - DisplayUtils.dpToPx(context, popup.paddingDp)
                - anchorView.getWidth() + DisplayUtils.dpToPx(context, 5f);

        if (paddingRight < DisplayUtils.dpToPx(context, 10f)) {
            paddingRight = 0;
        }
        ImageView logoView = new ImageView(context);
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(context, 36f),
                DisplayUtils.dpToPx(context, 8f));
        para.gravity = Gravity.CENTER;
        para.rightMargin = paddingRight;
        // Below the anchor, the upward arrow is added at index 0. Above it, the downward arrow is
        // added with index -1, and boxHeight also drops by the 8 dp arrow height. Theme drawables
        // are preferred, with the SDK icons as fallback.
        if (boxHeight == 0) {
            boxHeight += DisplayUtils.dpToPx(context, 0);
            Drawable ignoreTop = ThemeColors.getIgnoreTopDrawable(context, themeType);
            if (ignoreTop == null) {
                Resources resources = context.getResources();
                Drawable drawable = resources.getDrawable(VideoSdkResources.drawable.videosdk_icon_ignore_top);
                logoView.setBackgroundDrawable(drawable);
            } else {
                logoView.setBackgroundDrawable(ignoreTop);
            }
            popup.addReasonView(logoView, 0, para);
        } else {
            boxHeight -= DisplayUtils.dpToPx(context, 8f) + DisplayUtils.dpToPx(context, 0);
            Drawable ignoreBottom = ThemeColors.getIgnoreBottomDrawable(context, themeType);
            if (ignoreBottom == null) {
                Resources resources = context.getResources();
                Drawable drawable = resources.getDrawable(VideoSdkResources.drawable.videosdk_icon_ignore_bottom);
                logoView.setBackgroundDrawable(drawable);
            } else {
                logoView.setBackgroundDrawable(ignoreBottom);
            }
            popup.addReasonView(logoView, -1, para);
        }

        try {
            // The popup is shown first so its root layout params exist; any error while showing or
            // positioning is ignored, and the confirm listener is still set below.
            popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
            FrameLayout.LayoutParams params = popup.getRootLayoutParams();
            if (params != null) {
                // Places the popup's bottom edge at anchorTop + boxHeight + popupHeight + 8 dp +
                // anchorHeight. With boxHeight 0, that is the anchor's bottom plus popup and
                // arrow. With the negative boxHeight, it reduces to the anchor's top.
                int paddingBottom = displayHeight - (boxHeight + popup.getHeight()
                        + DisplayUtils.dpToPx(context, 8f) + location[1] + anchorView.getHeight());
                params.gravity = Gravity.BOTTOM;
                params.bottomMargin = paddingBottom;
            }
        } catch (Throwable e) {
        }

        popup.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                List<String> selectedReasons = popup.getSelectedReasons();
                hideItemAndCallback(itemView, listener, selectedReasons);
            }
        });

    }


    private static void hideItemAndCallback(final View itemView, final DislikeListener listener, final List<String> selectedReasons) {
        // Slides the item left by its own width over 200 ms; only when the animation ends is the
        // item set to GONE and the listener, which may be null, called.
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, -0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        ta.setDuration(200);
        ta.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                itemView.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onDislike(selectedReasons);
                }
            }
        });
        itemView.startAnimation(ta);
    }

    private static String[] buildReasons(Context cxt, BaseTemplate imgText) {

        String[] objs = new String[]{};
        // Only NewsTemplate instances get reasons; any other template yields an empty array.
        if (imgText instanceof NewsTemplate) {
            NewsTemplate newsImgText = (NewsTemplate) imgText;
            String[] sceneReasons = cxt.getResources().getStringArray(
                    VideoSdkResources.array.ignore_news_array);
            for (int i = 0; i < sceneReasons.length; i++) {
                // Entries containing the placeholder "source" get the template title substituted,
                // or become empty strings when the title is empty, so the array length stays
                // fixed.
                if (sceneReasons[i].contains("source")) {
                    if (!TextUtils.isEmpty(newsImgText.title)) {
                        sceneReasons[i] = sceneReasons[i].replace("source", newsImgText.title);
                    } else {
                        sceneReasons[i] = "";
                    }
                }
            }
            List<String> filter = null;
            if (!TextUtils.isEmpty(newsImgText.filter)) {
                // Filter values are split on "|" and appended after the resource reasons, so "a|b"
                // adds two entries.
                filter = StringUtils.split(newsImgText.filter, "|");
            }
            objs = new String[filter == null ? sceneReasons.length : sceneReasons.length + filter.size()];
            for (int i = 0; i < sceneReasons.length; i++) {
                objs[i] = sceneReasons[i];
            }

            if (filter != null) {
                for (int i = 0; i < filter.size(); i++) {
                    objs[sceneReasons.length + i] = filter.get(i);
                }
            }
        }

        // 非新闻模版：无网络或为 WiFi 时清空最后一项
        if (!(imgText instanceof NewsTemplate)
                && (!NetworkUtils.isConnected(cxt) || NetworkUtils
                .isWifi(cxt))
                && objs.length > 0) {
            objs[objs.length - 1] = "";
        }

        return objs;
    }

    /**
     * 显示不感兴趣的小弹出窗口，点击后隐藏该条目
     */
    public static void show(final Context context, final View itemView,
                                       final View anchorView, final DislikeListener listener) {

        final int displayWidth = DisplayUtils.getScreenWidth(context);
        final int displayHeight = DisplayUtils.getScreenHeight(context);

        int[] location = new int[2];
        anchorView.getLocationInWindow(location);

        final IgnoreSmallPopup popup = new IgnoreSmallPopup(context);
        // Right padding is the distance from the anchor's left edge to the screen's right edge,
        // plus 5 dp.
        int paddingRight = displayWidth - location[0] + DisplayUtils.dpToPx(context, 5);
        popup.setRightPadding(paddingRight);

        try {

            popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
            FrameLayout.LayoutParams params = popup.getRootLayoutParams();
            if (params != null) {
                // Centres the popup on the anchor. With anchor top 500, height 60 and popup height
                // 100, bottomPadding is -50-30+100 = 20. The bottom edge then falls at 580, so the
                // popup spans 480..580 around the anchor's centre at 530.
                int bottomPadding = -popup.getHeight() / 2 - anchorView.getHeight() / 2
                        + popup.getHeight();
                int paddingBottom = displayHeight - (bottomPadding + location[1] + anchorView.getHeight());
                params.gravity = Gravity.BOTTOM;
                params.bottomMargin = paddingBottom;
            }

        } catch (Throwable e) {
        }

        popup.setDismissListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
                hideItemAndCallback(itemView, listener, null);
            }
        });
    }

}
