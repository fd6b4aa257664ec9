/*
 * Shows a set of reason labels that the user can toggle on and off, and keeps a list of the texts
 * currently selected. setItems builds one TextView per non-empty string and adds it as a child;
 * each child shares a single click listener. A click first passes a 200 ms debounce, then flips
 * that label between the normal and selected colours and adds or removes its text in clickedItems.
 * After each toggle the listener, if set, receives the new selection count. getClickedItems
 * returns the live list, so callers see later toggles too.
 */
package com.qihoo360.videosdk.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.videosdk.VideoSdkResources;
import com.qihoo360.videosdk.format.DrawableUtils;
import com.qihoo360.videosdk.format.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class IgnoreReasonGroup extends FlowLayoutBase {

    private Drawable normalBackground;
    private Drawable selectedBackground;
    private int normalTextColor;
    private int selectedTextColor;
    /**
     * Minimum gap, in uptime milliseconds, between two accepted clicks on any label.
     */
    private long clickIntervalMs = 200;
    private long lastClickTime;
    private String[] items;
    /**
     * Selected texts in the order they were picked; recreated empty by each setItems call.
     */
    private ArrayList<String> clickedItems;
    private ClickNumListener clickNumListener;

    public interface ClickNumListener {
        public void onClickNumChange(int num);
    }

    public IgnoreReasonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the inherited layout fields and builds the two backgrounds and text colours before any
     * item is created, since createItemView reads them.
     */
    @Override
    protected void init() {
        itemHeight = 33;
        lineCount = 2;
        horizontalSpacing = 6;
        verticalSpacing = 6;
        normalBackground = DrawableUtils.createRoundRectDrawable(context, DisplayUtils.dpToPx(
                context, 6), Color.parseColor("#c0cccccc"), 0, false);
        selectedBackground = DrawableUtils.createRoundRectDrawable(context, DisplayUtils.dpToPx(
                context, 6), context.getResources().getColor(VideoSdkResources.ColorResources.common_font_color_5), 0,
                false);
        normalTextColor = context.getResources().getColor(VideoSdkResources.ColorResources.common_4d4d4d);
        selectedTextColor = context.getResources().getColor(VideoSdkResources.ColorResources.common_font_color_5);
    }

    /**
     * Must be called before any click can arrive, because the click listener reads both items and
     * clickedItems.
     */
    public void setItems(String[] items) {
        this.items = items;
        clickedItems = new ArrayList<String>();
        for (int i = 0; i < this.items.length; i++) {
            // Empty or null entries get no view, but the loop index still advances, so each view's
            // tag stays the entry's index in the full array.
            if (!TextUtils.isEmpty(this.items[i])) {
                TextView itemView = createItemView(this.items[i], i);
                addView(itemView);
            }
        }
    }

    public void setItemClickNumChange(ClickNumListener listener) {
        this.clickNumListener = listener;
    }

    public List<String> getClickedItems() {
        return clickedItems;
    }

    private TextView createItemView(String item, int position) {
        TextView itemView = (TextView)LayoutInflater.from(context).inflate(
                VideoSdkResources.LayoutResources.videosdk_layout_ignore_reason_item, null);
        itemView.setText(item);
        itemView.setBackgroundDrawable(normalBackground);
        itemView.setTextColor(normalTextColor);
        itemView.setOnClickListener(itemClickListener);
        // The tag is the array index, not the child index. For items {"a", "", "b"}, "b" is child
        // 1 but tag 2.
        itemView.setTag(position);
        return itemView;
    }

    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = indexOfChild(v);
            // Debounce comes before the other checks, so even a rejected view counts as an
            // accepted click for the interval.
            if (isRapidClick()) {
                return;
            }
            if(!(v instanceof TextView) || index == -1) {
                return;
            }
            TextView itemView = (TextView)v;
            // Unboxes the Integer tag set in createItemView, then maps it back to the text in
            // items.
            int position = (int)itemView.getTag();
            // Selection is looked up by text, so a second click removes the text and restores the
            // normal look.
            if (clickedItems.indexOf(items[position]) != -1) {
                clickedItems.remove(items[position]);
                itemView.setTextColor(normalTextColor);
                itemView.setBackgroundDrawable(normalBackground);
            } else {
                clickedItems.add(items[position]);
                itemView.setTextColor(selectedTextColor);
                itemView.setBackgroundDrawable(selectedBackground);
            }
            if (clickNumListener != null) {
                clickNumListener.onClickNumChange(clickedItems.size());
            }
        }
    };

    /**
     * The last click time moves only when a click is accepted. With clicks at 1000, 1150 and 1250
     * ms, the second is dropped and the third is kept, because it is 250 ms after 1000.
     */
    private boolean isRapidClick() {
        boolean flag = false;
        long curTime = SystemClock.uptimeMillis();
        if (Math.abs(curTime - lastClickTime) < clickIntervalMs) {
            flag = true;
        } else {
            lastClickTime = curTime;
        }
        return flag;
    }
}
