/*
 * Shows a modal confirm dialog as a full-screen PopupWindow: a dimmed root layout holds an
 * inflated dialog with a title, content text and two buttons, centered with side margins. The
 * confirm button sends a local broadcast whose action is the event string given at construction,
 * then runs the optional confirm listener, then dismisses. The cancel button runs its optional
 * listener and dismisses. Listeners and button labels can be set after construction, because the
 * click handlers read the fields at click time. Pressing and releasing the back key also dismisses
 * the dialog.
 */
package com.qihoo360.videosdk.ui.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo360.videosdk.VideoSdkResources;
import com.qihoo360.videosdk.format.DisplayUtils;

public class CommonDialog extends PopupWindow {
    
    /**
     * Public ids of the confirm (middle) and cancel (left) buttons in the inflated layout.
     */
    public static final int middleButtonId = VideoSdkResources.id.common_btn_middle;
    public static final int leftButtonId = VideoSdkResources.id.common_btn_left;
    /**
     * Public, so callers can change these views' text and style directly.
     */
    public TextView confirmButton, cancelButton, titleText, contentText;
    private final Context context;
    private LinearLayout dialogLayout;
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;
    
    /**
     * 样式：标题+内容+2按钮
     *
     * @param context
     * @param titleStr
     * @param contentStr
     * @param confirmEvent
     */
    public CommonDialog(final Context context, final String titleStr, final String contentStr,
                        final String confirmEvent) {
        super(context);
        this.context = context;
        initViews(context, titleStr, contentStr, confirmEvent);
    }
    
    
    private void initViews(final Context context, final String titleStr,
                           final String contentStr, final String confirmEvent) {
        DismissOnBackLayout root = new DismissOnBackLayout(this.context);
        // Semi-transparent black fill behind the dialog; it covers the whole screen because the
        // popup is MATCH_PARENT in both directions.
        root.setBackgroundColor(Color.parseColor("#77000000"));
        FrameLayout.LayoutParams rootLayoutParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        rootLayoutParam.gravity = Gravity.CENTER;
        rootLayoutParam.leftMargin = DisplayUtils.dpToPx(context, 25.0f);
        rootLayoutParam.rightMargin = DisplayUtils.dpToPx(context, 25.0f);
        
        dialogLayout = (LinearLayout) LayoutInflater.from(this.context).inflate(
                VideoSdkResources.layout.videosdk_common_dialog, null);
        root.addView(dialogLayout, rootLayoutParam);
        this.setContentView(root);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the popup window receives key events; DismissOnBackLayout needs these to
        // see the back key.
        this.setFocusable(true);
        this.setBackgroundDrawable(null);
        
        this.titleText = (TextView) dialogLayout.findViewById(VideoSdkResources.id.common_txt_title);
        this.contentText = (TextView) dialogLayout.findViewById(VideoSdkResources.id.common_txt_content);
        this.confirmButton = (TextView) dialogLayout.findViewById(middleButtonId);
        this.cancelButton = (TextView) dialogLayout.findViewById(leftButtonId);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so the popup is still showing when it runs.
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                dismiss();
            }
        });
        titleText.setText(titleStr);
        contentText.setText(contentStr);
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // Every confirm sends a LocalBroadcastManager broadcast whose action is the event
                // string from the constructor, with the extra set to true. It is sent before the
                // confirm listener and dismiss run.
                Intent intent = new Intent(confirmEvent);
                intent.putExtra("APULL_ACTION_DIALOG_RET_EXT", true);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
                
                dismiss();
            }
        });
    }

    /**
     * 位置 BUTTON 文本
     *
     * @param middleButtontext
     * @param leftButtontext
     */
    public void setButtonTexts(final String middleButtontext, final String leftButtontext) {
        // A null or empty label leaves that button's current text in place.
        if (!TextUtils.isEmpty(middleButtontext) && confirmButton != null) {
            confirmButton.setText(middleButtontext);
        }
        if (!TextUtils.isEmpty(leftButtontext) && cancelButton != null) {
            cancelButton.setText(leftButtontext);
        }
    }
    
    /**
     * 设置标题栏的显影
     *
     * @param visibility
     */
    public void setTitleBarVisibility(int visibility) {
        // Looks up the title bar on each call; visibility takes View constants such as View.GONE.
        View titleBar = dialogLayout.findViewById(VideoSdkResources.id.common_ll_title_bar);
        titleBar.setVisibility(visibility);
    }

    
    /**
     * Can be set or replaced at any time before a click, since the click handler reads this field
     * when the button is pressed.
     */
    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }
    
    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }
    
    // dismisses the popup when the back key is released
    private class DismissOnBackLayout extends FrameLayout {
        
        public DismissOnBackLayout(Context context) {
            super(context);
        }
        
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            boolean rs;
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Without a dispatcher state there is no way to track the press, so the event goes
                // to default handling.
                if (getKeyDispatcherState() == null) {
                    rs = super.dispatchKeyEvent(event);
                } else if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    // Tracks only the first down event, ignoring auto-repeats, and consumes it so
                    // nothing else acts on the press.
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null) {
                        state.startTracking(event, this);
                    }
                    rs = true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    // Dismisses only when this same press was tracked and not canceled, so a
                    // release whose down went elsewhere falls through.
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
