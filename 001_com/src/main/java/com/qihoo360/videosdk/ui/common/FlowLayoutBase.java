/*
 * Arranges children in a grid of equal cells. onMeasure and onLayout each derive the cell width
 * the same way, from the width, padding, lineCount and horizontal spacing, so measured sizes and
 * placed sizes match. The dp fields are turned into px on every pass, and init() runs in the
 * constructor so they are set before the first measure.
 */
package com.qihoo360.videosdk.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.videosdk.format.DisplayUtils;

/**
 * Lays its children out in rows of lineCount equal cells, itemHeight dp high, with the given
 * spacings (dp) between cells and rows. A subclass sets these in init().
 */
public abstract class FlowLayoutBase extends ViewGroup {

    protected Context context;
    protected int itemHeight;
    protected int lineCount = 1;
    protected int horizontalSpacing;
    protected int verticalSpacing;

    public FlowLayoutBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    protected abstract void init();

    private int rows() {
        // Ceiling division: 5 children with lineCount 2 give (5 + 1) / 2 = 3 rows; lineCount must
        // stay at least 1.
        return (getChildCount() + lineCount - 1) / lineCount;
    }

    /** The height (px) that the rows of the present children take. */
    public int getCalculateHeight() {
        int rows = rows();
        // Spacing lies only between rows: at 1 px per dp, 3 rows of 40 with spacing 8 give 3 * 40
        // + 2 * 8 = 136.
        return rows == 0 ? 0 : rows * DisplayUtils.dpToPx(context, itemHeight)
                + (rows - 1) * DisplayUtils.dpToPx(context, verticalSpacing);
    }

    private int cellWidth(int width) {
        int spacing = DisplayUtils.dpToPx(context, horizontalSpacing);
        // Width 320, padding 10 on each side, lineCount 3 and spacing 5 give (320 - 20 - 10) / 3 =
        // 96, and the leftover pixel stays unused at the right; max keeps the result from going
        // negative.
        return Math.max(0, (width - getPaddingLeft() - getPaddingRight() - (lineCount - 1) * spacing) / lineCount);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cellWidth(width);
        int height = DisplayUtils.dpToPx(context, itemHeight);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, getCalculateHeight() + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellWidth(r - l);
        int height = DisplayUtils.dpToPx(context, itemHeight);
        int hSpacing = DisplayUtils.dpToPx(context, horizontalSpacing);
        int vSpacing = DisplayUtils.dpToPx(context, verticalSpacing);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Index modulo lineCount picks the column and index divided by lineCount picks the
            // row: child 4 with lineCount 3 sits at column 1, row 1.
            int left = getPaddingLeft() + (i % lineCount) * (cell + hSpacing);
            int top = getPaddingTop() + (i / lineCount) * (height + vSpacing);
            child.layout(left, top, left + cell, top + height);
        }
    }
}
