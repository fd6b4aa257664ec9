/*
 * Each onDraw paints a full grey circle and then a clockwise coloured arc from the top whose sweep
 * is percent × 3.6 degrees, with the stroke width scaled to the view's size.
 */
package com.braderio.m9ikandian.component.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring whose coloured arc shows a percentage (the TV's memory in use): green when low, orange
 * from 50 %, red from 80 %, on a grey track.
 */
public class ColorRingProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float percent;

    public ColorRingProgressView(Context context) {
        this(context, null);
    }

    public ColorRingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setPercent(float percent) {
        // Clamped to 0–100, so 130 becomes 100 and -5 becomes 0; invalidate schedules a redraw
        // with the new value.
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the shorter side, so 120 px gives 10 px; insetting the oval
        // by a full stroke keeps the outer half of the line inside the view.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.parseColor("#E5E5E5"));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(percent >= 80 ? Color.parseColor("#E53935")
                : percent >= 50 ? Color.parseColor("#FB8C00") : Color.parseColor("#43A047"));
        // -90 degrees starts at twelve o'clock; 75 % sweeps 270 degrees and is drawn orange.
        canvas.drawArc(oval, -90, percent * 3.6f, false, paint);
    }
}
