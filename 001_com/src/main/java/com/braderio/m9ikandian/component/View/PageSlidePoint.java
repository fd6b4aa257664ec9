package com.braderio.m9ikandian.component.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.braderio.m9ikandian.common.util.DensityUtil;

/**
 * A row of page dots under a pager; the highlighted dot follows the pager as it scrolls.
 */
public class PageSlidePoint extends View {
    private int pageSize;
    private float currentPosition;
    private int radius;
    private int space;
    private Paint pointPaint;
    private Paint currentPaint;

    public PageSlidePoint(Context context) {
        this(context, null);
    }

    public PageSlidePoint(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = DensityUtil.dip2px(context, 3);
        space = DensityUtil.dip2px(context, 10);
        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setColor(0xFFCCCCCC);
        currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        currentPaint.setColor(0xFF1E90FF);
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
        invalidate();
    }

    /**
     * Takes the pager's onPageScrolled arguments: the highlight sits at position + offset.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPosition = position + positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dots are centred as a group: n dots span (n - 1) spaces between their centres.
        float startX = (getWidth() - (pageSize - 1) * space) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < pageSize; i++) {
            canvas.drawCircle(startX + i * space, y, radius, pointPaint);
        }
        if (pageSize > 0) {
            canvas.drawCircle(startX + currentPosition * space, y, radius, currentPaint);
        }
    }
}
