package com.braderio.m9ikandian.component.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture of the remote's panel on the play detail page: an ImageView the page loads the
 * panel's image into.
 */
public class SlideControlPanel extends ImageView {

    public SlideControlPanel(Context context) {
        super(context);
    }

    public SlideControlPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
