/*
 * Shows the no-comment tip text in a vertical container that sits at the top center by default.
 * Callers can move the container with setContainerGravity and react to taps on it. Both setters
 * return the view, so calls can be chained.
 */
package com.qihoo360.videosdk.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.videosdk.VideoSdkResources;
import com.qihoo360.videosdk.format.DisplayUtils;

public class EmptyCommentView extends FrameLayout {
    private TextView tipsText;
    private LinearLayout container;
    
    public EmptyCommentView(Context context) {
        super(context);
        initViews();
    }
    
    public EmptyCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    
    private void initViews() {
        container = new LinearLayout(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        container.setLayoutParams(params);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(container);
        
        tipsText = new TextView(getContext());
        tipsText.setText(getResources().getString(VideoSdkResources.StringResources.tips_nocomment));
        tipsText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(
                DisplayUtils.dpToPx(getContext(), 200.0f), LayoutParams.WRAP_CONTENT);
        tipsText.setLayoutParams(tipsParams);
        tipsText.setTextColor(getResources().getColor(VideoSdkResources.color.net_error_text));
        // setTextSize with a bare number uses sp units, so this size follows the user's font
        // scale.
        tipsText.setTextSize(14);
        container.addView(tipsText);
    }
    
    public EmptyCommentView setOnEmptyClickListener(View.OnClickListener listener) {
        // The listener goes on the container, so only taps on the tip area fire it, not taps on
        // the rest of this view.
        container.setOnClickListener(listener);
        return this;
    }

    public EmptyCommentView setContainerGravity(int gravity){
        // The cast holds because initViews gave the container FrameLayout.LayoutParams; the new
        // gravity replaces the horizontal-only default.
        LayoutParams params = (LayoutParams) container.getLayoutParams();
        params.gravity = gravity;
        container.setLayoutParams(params);
        return this;
    }
}
