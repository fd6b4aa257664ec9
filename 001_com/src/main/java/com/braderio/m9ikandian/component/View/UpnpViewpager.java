package com.braderio.m9ikandian.component.View;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the phone's picture, video and music casting tabs.
 */
public class UpnpViewpager extends ViewPager {

    public UpnpViewpager(Context context) {
        super(context);
    }

    public UpnpViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
