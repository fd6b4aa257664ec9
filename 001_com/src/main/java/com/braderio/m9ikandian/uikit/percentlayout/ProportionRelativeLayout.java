package com.braderio.m9ikandian.uikit.percentlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.cantv.remote.assistant.android.R;

/**
 * A RelativeLayout whose height follows its width: height = width × proportion (the layout's
 * app:proportion, 1 when unset), so list cells keep their shape on every screen.
 */
public class ProportionRelativeLayout extends RelativeLayout {

    private final float proportion;

    public ProportionRelativeLayout(Context context) {
        this(context, null);
    }

    public ProportionRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProportionRelativeLayout);
        proportion = a.getFloat(R.styleable.ProportionRelativeLayout_proportion, 1f);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (width * proportion);
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }
}
