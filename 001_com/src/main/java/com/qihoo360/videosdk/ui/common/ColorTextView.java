/*
 * Draws a second string over the normal TextView content in two colors. The whole string is drawn
 * in the normal color, then the part inside a horizontal clip range is drawn again in the selected
 * color, so moving the range slides a highlight across the letters. Callers set the string with
 * setShowText and the range with setClipRange. setTheme can recolor both paints from a typed
 * array.
 */
package com.qihoo360.videosdk.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.qihoo360.videosdk.VideoSdkResources;
import com.qihoo360.videosdk.format.DisplayUtils;

public class ColorTextView extends TextView {
    private String showText;
    /**
     * Left, top and right come from setClipRange; bottom is reset to the measured height on every
     * draw.
     */
    private Rect clipRect;
    private Paint selectedPaint;
    private Paint normalPaint;
    private int selectedColor = VideoSdkResources.color.common_font_color_5;
    private int normalColor = 0xff2c2c2c;
    private int textSizeRes = VideoSdkResources.dimen.news_portal_title_bar_text;
    private int startOffset = 3;
    private int endOffset = 5;
    
    public ColorTextView(Context context) {
        super(context);
        initPaints();
    }
    
    public ColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }
    
    public ColorTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }
    
    private void initPaints() {
        startOffset = DisplayUtils.dpToPx(getContext(), startOffset);
        endOffset = DisplayUtils.dpToPx(getContext(), endOffset);
        clipRect = new Rect();
        selectedPaint = new Paint();
        selectedPaint.setTextSize(getResources().getDimension(textSizeRes));
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setAntiAlias(true);
        // the default selected color is a color resource id
        this.selectedColor = getResources().getColor(this.selectedColor);
        selectedPaint.setColor(this.selectedColor);
        
        // Copied from selectedPaint, so both paints share text size, fill style and antialiasing
        // and differ only in color.
        normalPaint = new Paint(selectedPaint);
        normalPaint.setColor(this.normalColor);
    }
    
    public void setClipRange(int start, int end) {
        clipRect.left = start;
        clipRect.top = 0;
        clipRect.right = end;
    }
    
    public void setShowText(String text) {
        showText = text;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: after setClipRange(10, 60) with a measured height of 40, the clip is (10, 0,
        // 60, 40), so only pixels with x from 10 up to 60 get the selected color.
        this.clipRect.bottom = this.getMeasuredHeight();
        // draw the whole text in the normal color, then the clipped range in the selected color
        canvas.drawText(showText, getPaddingLeft(), getBaseline(), normalPaint);
        // save and restore keep the clip from reaching any later drawing on this canvas.
        canvas.save();
        canvas.clipRect(clipRect);
        canvas.drawText(showText, getPaddingLeft(), getBaseline(), selectedPaint);
        canvas.restore();
    }
    
    public void setTheme(int resId) {
        // -1 means no theme, and a failed lookup is caught; both cases leave the colors unchanged.
        if (resId != -1) {
            TypedArray t = null;
            try {
                t = getContext().getResources().obtainTypedArray(resId);
            } catch (Exception e) {
                t = null;
            }
            if (t != null) {
                // Missing attributes fall back to fixed normal and selected colors.
                normalColor = t.getColor(VideoSdkResources.styleable.NewsSDKTheme_newssdk_title_font_normal_color, 0xff2c2c2c);
                selectedColor = t.getColor(VideoSdkResources.styleable.NewsSDKTheme_newssdk_title_font_select_color, 0xff29a600);
                selectedPaint.setColor(selectedColor);
                normalPaint.setColor(normalColor);
                t.recycle();
            }
        }
    }
}
