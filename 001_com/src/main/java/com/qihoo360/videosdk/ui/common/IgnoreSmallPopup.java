/*
 * Shows a full-screen dimmed popup holding a single button inflated from a small layout. Showing
 * it with showAtLocation slides the button in from the right over 100 ms, while showAsDropDown
 * shows it without that animation. A tap on the dim area or a back press dismisses it, and the
 * button's action comes from setDismissListener. getHeight reports a fixed size, and
 * setRightPadding and getRootLayoutParams let callers position the content inside the root.
 */
package com.qihoo360.videosdk.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.qihoo360.videosdk.VideoSdkResources;
import com.qihoo360.videosdk.format.DisplayUtils;
import com.qihoo360.videosdk.format.DrawableUtils;

/**
 * 不喜欢PopupWindow
 *
 */
public class IgnoreSmallPopup extends PopupWindow {
    
    private RelativeLayout rootLayout;
    private CommonBtn5 dismissButton;
    private final Context context;

    public IgnoreSmallPopup(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    /**
     * 初始化view并组织
     */
    private void initViews(Context context) {
        DismissOnBackLayout root = new DismissOnBackLayout(context);
        root.setBackgroundColor(Color.parseColor("#4d000000"));
        FrameLayout.LayoutParams rootLayoutParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        rootLayout = (RelativeLayout) LayoutInflater.from(this.context).inflate(
                VideoSdkResources.layout.videosdk_layout_ignore_small, null);
        root.addView(rootLayout, rootLayoutParam);
        this.setContentView(root);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(null);

        dismissButton =  (CommonBtn5) rootLayout.findViewById(VideoSdkResources.id.ignore_text_titlebutton);

        // Label, size, color, background and corner radius are all set here, replacing the
        // defaults CommonBtn5 applied at construction.
        dismissButton.setText(context.getResources().getString(VideoSdkResources.StringResources.ignore_dont_care));
        dismissButton.setTextSize(15);
        dismissButton.setTextColor(context.getResources().getColor(VideoSdkResources.color.white));
        dismissButton.setBackgroundDrawable(DrawableUtils.createRoundRectDrawable(context, DisplayUtils.dpToPx(context, 15.0f),
                0, context.getResources().getColor(VideoSdkResources.color.common_bg_green), false));
        dismissButton.setRoundRadius(DisplayUtils.dpToPx(context, 15.0f));

        // Taps that reach the dim root dismiss the popup; the button's own listener comes only
        // from setDismissListener.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Delegates unchanged, so no slide-in plays here.
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);

        // Moves from an x offset of one full button width to zero, with no vertical move, so the
        // button enters from the right.
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.f, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(100);
        // Starts after super.showAtLocation, when the button is already attached to the shown
        // window.
        dismissButton.startAnimation(animation);
    }

    @Override
    public void dismiss() {
        // Both the back-key handler and the root tap land here.
        super.dismiss();
    }

    public void setDismissListener(View.OnClickListener listener){
        dismissButton.setOnClickListener(listener);
    }

    /**
     * Keeps the current left, top and bottom padding and replaces only the right value.
     */
    public void setRightPadding(int rightPadding){
        int paddingL = rootLayout.getPaddingLeft();
        int paddingT = rootLayout.getPaddingTop();
        int paddingB = rootLayout.getPaddingBottom();
        rootLayout.setPadding(paddingL, paddingT, rightPadding, paddingB);
    }

    @Override
    public int getHeight() {
        // A fixed height from a 30.0 dp value, not the MATCH_PARENT size given to setHeight.
        return DisplayUtils.dpToPx(this.context, 30.0f);
    }

    public FrameLayout.LayoutParams getRootLayoutParams(){
        // Returns null unless the inflated layout holds FrameLayout.LayoutParams, which initViews
        // gives it by adding it to a FrameLayout with such params.
        FrameLayout.LayoutParams result = null;
        ViewGroup.LayoutParams lp = rootLayout.getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams){
            result = (FrameLayout.LayoutParams) lp;
        }

        return result;
    }

    private class DismissOnBackLayout extends FrameLayout {
        
        public DismissOnBackLayout(Context context) {
            super(context);
        }
        
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            boolean rs;
            // A back press is consumed on its first down and dismisses on a tracked, uncanceled
            // release; repeats, a missing dispatcher state and other keys get default handling.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (getKeyDispatcherState() == null) {
                    rs = super.dispatchKeyEvent(event);
                } else if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null) {
                        state.startTracking(event, this);
                    }
                    rs = true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null && state.isTracking(event) && !event.isCanceled()) {
                        dismiss();
                        rs = true;
                    } else {
                        rs = super.dispatchKeyEvent(event);
                    }
                } else {
                    rs = super.dispatchKeyEvent(event);
                }
            } else {
                rs = super.dispatchKeyEvent(event);
            }
            return rs;
        }
    }
}
