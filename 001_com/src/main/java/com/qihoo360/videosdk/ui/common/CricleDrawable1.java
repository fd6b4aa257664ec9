/*
 * Draws a stroked circle centered in the view and reveals it from the top down as pullHeight
 * grows; nothing is drawn while pullHeight is zero or less.
 */
package com.qihoo360.videosdk.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo360.videosdk.format.DisplayUtils;

public class CricleDrawable1 extends View {
    
    private Paint ringPaint;
    private int strokeWidth;
    private int pullHeight;
    
    public CricleDrawable1(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }
    
    public CricleDrawable1(Context context) {
        super(context);
        initPaint();
    }
    
    
    @Override
    protected void onDraw(Canvas canvas) {
        if (pullHeight > 0) {
            // Rows below pullHeight are clipped off; when pullHeight is at or above the height,
            // the whole circle shows.
            if (pullHeight < getHeight()) {
                int measureWidth = this.getWidth();
                
                canvas.clipRect(0, 0, measureWidth, pullHeight);
            }
            
            int measureWidth = this.getWidth();
            int measureHeight = this.getHeight();
            int cw = measureWidth / 2;
            int ch = measureHeight / 2;
            int min = cw < ch ? cw : ch;
            // Example: a 100 by 80 view with a 1 px stroke gives center (50, 40), min 40 and
            // radius 38.
            int radius = min - strokeWidth * 2;
            
            canvas.drawCircle(cw, ch, radius, ringPaint);
        }
    }
    
    public void setPullHeight(int pullHeight) {
        // Redraws only when the value changes.
        if (pullHeight != this.pullHeight) {
            this.pullHeight = pullHeight;
            invalidate();
        }
    }
    
    private void initPaint() {
        // This int stroke width also sets the inset used for the radius.
        strokeWidth = DisplayUtils.dpToPx(getContext(), 0.5f);
        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(0xffa5a6a6);
    }
}
