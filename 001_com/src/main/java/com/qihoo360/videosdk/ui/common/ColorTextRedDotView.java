/*
 * Pairs a ColorTextView title with a red-dot ImageView inside one inflated RelativeLayout row, and
 * passes text, highlight range, color and theme calls straight to the title. The dot's visibility
 * is mirrored in a boolean so callers can query it without reading the view. A ChannelInfo can
 * also be attached, so a caller can tell which channel the row belongs to.
 */
package com.qihoo360.videosdk.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qihoo360.videosdk.VideoSdkResources;
import com.qihoo360.videosdk.format.DisplayUtils;
import com.qihoo360.videosdk.scene.template.parser.channel.ChannelInfo;

public class ColorTextRedDotView extends RelativeLayout {
    private ColorTextView titleView;
    private ImageView redDotView;
    
    /**
     * Only setRedDotVisible changes this, so it starts false however the inflated layout shows the
     * dot.
     */
    private boolean redDotVisible;
    private ChannelInfo channel;
    
    public ColorTextRedDotView(Context context) {
        super(context);
        initViews();
    }
    
    public ColorTextRedDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    
    private void initViews() {
        inflate(getContext(), VideoSdkResources.layout.videosdk_layout_textview_image, this);
        setPadding(DisplayUtils.dpToPx(getContext(), 16.3f), 0, DisplayUtils.dpToPx(getContext(), 5.0f), 0);
        
        titleView = (ColorTextView) findViewById(VideoSdkResources.id.ctv_scroll_title);
        redDotView = (ImageView) findViewById(VideoSdkResources.id.iv_scroll_title_reddot);
    }
    
    public void setRedDotVisible(boolean visible) {
        if (visible) {
            redDotVisible = true;
            redDotView.setVisibility(View.VISIBLE);
        } else {
            redDotVisible = false;
            // GONE rather than INVISIBLE, so the hidden dot takes no room in the layout.
            redDotView.setVisibility(View.GONE);
        }
    }
    
    public void setTextColor(int color) {
        titleView.setTextColor(color);
    }
    
    public boolean isRedDotVisible() {
        return redDotVisible;
    }
    
    public void setClipRange(int left, int right) {
        titleView.setClipRange(left, right);
    }
    
    public void setShowText(String text) {
        titleView.setShowText(text);
    }
    
    public void setText(String text) {
        titleView.setText(text);
    }
    
    public void setChannel(ChannelInfo channel) {
        this.channel = channel;
    }
    
    public ChannelInfo getChannel() {
        return channel;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Asks the title to redraw whenever this layout's onDraw runs, so its two-color text
        // follows the latest clip range.
        titleView.invalidate();
    }
    
    public void setTheme(int resid) {
        titleView.setTheme(resid);
    }
}
