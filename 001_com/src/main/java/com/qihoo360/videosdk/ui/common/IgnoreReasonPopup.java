/*
 * Shows a full-screen dimmed popup in which the user picks reasons from a list and confirms. The
 * constructor hands the reason strings to an IgnoreReasonGroup and registers reasonListener, which
 * the group calls with the number of picked items. That listener swaps the title between a plain
 * prompt and a template with the count, and the button label between two strings. Callers attach
 * the confirm action with setConfirmListener, read the picks with getSelectedReasons, and use
 * getHeight for the content size. Tapping the dim area or pressing back dismisses the popup.
 */
package com.qihoo360.videosdk.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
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
import com.qihoo360.videosdk.format.DrawableUtils;
import com.qihoo360.videosdk.view.newsitem.ThemeColors;

import java.util.List;

/**
 * 不喜欢PopupWindow
 *
 */
public class IgnoreReasonPopup extends PopupWindow {
    
    private LinearLayout rootLayout;
    private LinearLayout listParent;
    private TextView titleText;
    private IgnoreReasonGroup reasonGroup;
    private CommonBtn5 confirmButton;
    private final Context context;
    /**
     * Read when the padding is applied at construction and again in every getHeight call, so
     * changing it later changes only the reported height.
     */
    public int paddingDp = 12;
    
    /**
     *
     * @param context
     * @param reasonStrings String[]
     */
    public IgnoreReasonPopup(Context context, String[] reasonStrings,int nightMode) {
        super(context);
        this.context = context;
        initViews(context, reasonStrings,nightMode);
    }

    /**
     * 初始化view并组织
     */
    private void initViews(Context context, String[] reasonStrings,int nightMode) {
        DismissOnBackLayout root = new DismissOnBackLayout(context);
        // Semi-transparent black backdrop across the whole screen, since the popup is MATCH_PARENT
        // in both directions.
        root.setBackgroundColor(Color.parseColor("#4d000000"));
        FrameLayout.LayoutParams rootLayoutParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        rootLayout = (LinearLayout) LayoutInflater.from(this.context).inflate(
                VideoSdkResources.layout.videosdk_layout_ignore, null);
        root.addView(rootLayout, rootLayoutParam);
        this.setContentView(root);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(null);

        listParent = (LinearLayout) rootLayout.findViewById(VideoSdkResources.id.ignore_linear_parent);

        titleText =  (TextView) rootLayout.findViewById(VideoSdkResources.id.ignore_text_title);
        confirmButton =  (CommonBtn5) rootLayout.findViewById(VideoSdkResources.id.ignore_text_titlebutton);
        reasonGroup = (IgnoreReasonGroup) rootLayout.findViewById(VideoSdkResources.id.ignore_average_reason);
        int padding = DisplayUtils.dpToPx(this.context, paddingDp);
        listParent.setPadding(padding, padding, padding, padding);

        int bgColor = ThemeColors.getIgnoreBgColor(context,nightMode);
        // A zero from ThemeColors triggers the white fallback.
        if(bgColor == 0){
            bgColor = Color.parseColor("#ffffff");
        }
        listParent.setBackgroundDrawable(DrawableUtils.createRoundRectDrawable(context, DisplayUtils.dpToPx(context, 6.0f),
                0, bgColor, false));

        titleText.setText(this.context.getResources().getString(VideoSdkResources.StringResources.ignore_reason_title));
        confirmButton.setText(this.context.getResources().getString(VideoSdkResources.StringResources.ignore_dont_care));
        // A bare setTextSize uses sp, unlike the pixel size CommonBtn5 set in its constructor;
        // these calls also replace the button's background and radius.
        confirmButton.setTextSize(15);
        confirmButton.setTextColor(this.context.getResources().getColor(VideoSdkResources.color.white));
        confirmButton.setBackgroundDrawable(DrawableUtils.createRoundRectDrawable(context, DisplayUtils.dpToPx(context, 15.0f),
                0, this.context.getResources().getColor(VideoSdkResources.color.common_bg_green), false));
        confirmButton.setRoundRadius(DisplayUtils.dpToPx(context, 15.0f));
        /**
         * 设置原因view中的内容
         */
        reasonGroup.setItems(reasonStrings);
        // reasonListener is a field initializer, which runs before this constructor body, so the
        // group gets a non-null listener here.
        reasonGroup.setItemClickNumChange(reasonListener);

        
        // Taps that reach the dim root close the popup without calling the confirm listener.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    
    @Override
    public int getHeight() {
        // Returns the content height: padding on both sides, the reason group's top margin, the
        // button's layout height and the group's own computed height. Example: with paddingDp 12,
        // the first term is dpToPx of 24. It reports this sum, not the MATCH_PARENT size passed to
        // setHeight.
        return DisplayUtils.dpToPx(this.context, paddingDp * 2)
                // padding
                + ((ViewGroup.MarginLayoutParams) this.reasonGroup.getLayoutParams()).topMargin
                + this.confirmButton.getLayoutParams().height
                + this.reasonGroup.getCalculateHeight();
    }

    /**
     * 点击事件
     */
    public void setConfirmListener(View.OnClickListener l) {
        // Replaces the button's click listener; this code does not dismiss the popup on confirm.
        confirmButton.setOnClickListener(l);
    }

    public List<String> getSelectedReasons(){
        return reasonGroup.getClickedItems();
    }
    /**
     * 点击数字改变回调
     */
    private IgnoreReasonGroup.ClickNumListener reasonListener = new IgnoreReasonGroup.ClickNumListener() {
        @Override
        public void onClickNumChange(int num) {
            // With no picks, the title and button go back to their default strings.
            if (num == 0) {//0原因数
                titleText.setText(context.getResources().getString(VideoSdkResources.StringResources.ignore_reason_title));
                confirmButton.setText(context.getResources().getString(VideoSdkResources.StringResources.ignore_dont_care));
            } else {
                // Example: 3 picks give "<font color='#29a600'>3</font>". This is formatted into
                // the title template and parsed by Html.fromHtml, so the count shows in that
                // color.
                String count = "<font color='#29a600'>"+num+"</font>";
                titleText.setText(Html.fromHtml(String.format(context.getResources()
                        .getString(VideoSdkResources.StringResources.ignore_reason_title_select),count)));
                confirmButton.setText(context.getResources().getString(VideoSdkResources.StringResources.ignore_makesure));
            }

        }
    };
    /**
     * 增加布局
     * @param view Item视图
     * @param index 位置
     * @param params LinearLayout.LayoutParams
     */
    public void addReasonView(View view, int index, LinearLayout.LayoutParams params){
        // Inserts into the inflated root layout at the given child index, so the index counts that
        // layout's existing children.
        rootLayout.addView(view, index, params);
    }

    public FrameLayout.LayoutParams getRootLayoutParams(){
        // Returns null unless the inflated layout carries FrameLayout.LayoutParams; the ones set
        // in initViews are of that type.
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
            // A tracked, uncanceled back release dismisses the popup; other keys and unmatched
            // back events get default handling.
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
