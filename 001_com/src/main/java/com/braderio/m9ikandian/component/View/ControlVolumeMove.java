/*
 * Paints the knob as one filled circle and has no touch or position logic of its own, because the
 * volume strip moves it.
 */
package com.braderio.m9ikandian.component.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round knob of the volume strip; ControlVolumeSlide moves it along under the finger.
 */
public class ControlVolumeMove extends View {
    private Paint paint;

    public ControlVolumeMove(Context context) {
        this(context, null);
    }

    public ControlVolumeMove(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF1E90FF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side, so a 40×60 view draws a circle of radius 20 at (20,
        // 30).
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
