package com.qihoo360.videosdk.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A user's avatar: a square of the default size (px) when one is set, with a thin round border.
 */
public class AvatarIconView extends ImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderSize;
    private int defaultMeasurement;

    public AvatarIconView(Context context) {
        super(context);
    }

    public AvatarIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Drops the image shown, so a reused view shows no other user's avatar while loading. */
    public void reset() {
        setImageDrawable(null);
    }

    public void setBorderSize(int size) {
        borderSize = size;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.LTGRAY);
        borderPaint.setStrokeWidth(size);
        invalidate();
    }

    public void setDefaultMeasurement(int size) {
        defaultMeasurement = size;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (defaultMeasurement > 0) {
            setMeasuredDimension(defaultMeasurement, defaultMeasurement);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (borderSize > 0) {
            float radius = (Math.min(getWidth(), getHeight()) - borderSize) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, borderPaint);
        }
    }
}
