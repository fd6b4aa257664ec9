/*
 * Shows a fixed searching screen by inflating its layout into itself when it is constructed; it
 * keeps no state and handles no input.
 */
package com.braderio.m9ikandian.uikit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.cantv.remote.assistant.android.R;

public class SearchingView extends RelativeLayout {

    public SearchingView(Context context) {
        this(context, null);
    }

    public SearchingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflates with this view as the root, so the layout's children become its own.
        View.inflate(context, R.layout.searching_view, this);
    }
}
