/*
 * Builds, in code, a centred vertical column with an error icon, a message and a retry button.
 * Both constructors build the same view tree, so it works whether created in code or from XML. The
 * setters for the retry listener and the column gravity return the view, so they can be chained.
 * setStyle switches the retry button between a light and a dark colour scheme.
 */
package com.qihoo360.videosdk.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.videosdk.VideoSdkResources;
import com.qihoo360.videosdk.format.DisplayUtils;

public class NetErrorView extends FrameLayout{

    private LinearLayout container;
    private TextView tipsView;
    private TextView retryButton;
    private ImageView iconView;

    public NetErrorView(Context context) {
        super(context);
        initViews();
    }

    public NetErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        container = new LinearLayout(getContext());
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Default placement is horizontally centred at the top. setContainerGravity replaces this
        // gravity.
        containerParams.gravity = Gravity.CENTER_HORIZONTAL;
        container.setLayoutParams(containerParams);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(container);

        iconView = new ImageView(getContext());
        iconView.setImageResource(VideoSdkResources.DrawableResources.videosdk_neterror);;
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.bottomMargin = DisplayUtils.dpToPx(getContext(), 18);
        iconView.setLayoutParams(iconParams);
        container.addView(iconView);

        tipsView = new TextView(getContext());
        tipsView.setText(getResources().getString(VideoSdkResources.StringResources.tips_net_error));
        tipsView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        tipsView.setTextColor(getResources().getColor(VideoSdkResources.ColorResources.net_error_text));
        // The single-argument setTextSize takes sp units.
        tipsView.setTextSize(14);
        container.addView(tipsView);

        retryButton = new TextView(getContext());
        retryButton.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        // Passing the resource id makes TextView load the string itself.
        retryButton.setText(VideoSdkResources.StringResources.tips_retry);
        LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(
                DisplayUtils.dpToPx(getContext(), 79), DisplayUtils.dpToPx(getContext(), 35));
        retryParams.topMargin = DisplayUtils.dpToPx(getContext(), 30);
        retryParams.bottomMargin = DisplayUtils.dpToPx(getContext(), 20);
        retryButton.setTextSize(14);
        retryButton.setLayoutParams(retryParams);
        // Applies the light style by default. It has to come after retryButton is created, because
        // setStyle styles that button.
        setStyle(false);
        container.addView(retryButton);
    }

    public NetErrorView setRetryClickListener(OnClickListener listener) {
        retryButton.setOnClickListener(listener);
        return this;
    }

    /**
     * Reuses the layout params given in initViews, so only the gravity changes. The width and
     * height stay wrap_content.
     */
    public NetErrorView setContainerGravity(int gravity) {
        FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) container
                .getLayoutParams();
        containerParams.gravity = gravity;
        container.setLayoutParams(containerParams);
        return this;
    }

    /**
     * Changes only the retry button's background and text colour. The icon and the message keep
     * their colours.
     */
    public void setStyle(boolean isDark) {
        if (isDark) {
            retryButton.setBackgroundResource(VideoSdkResources.DrawableResources.videosdk_bg_rect_green_dark);
            retryButton.setTextColor(Color.parseColor("#547d4d"));
        } else {
            retryButton.setBackgroundResource(VideoSdkResources.DrawableResources.videosdk_bg_rect_green);
            retryButton.setTextColor(Color.parseColor("#29a600"));
        }
    }
}
