/*
 * A RelativeLayout that inflates the loading layout into itself and lets callers replace the text
 * shown under its loading image through setLoadText.
 */
package com.braderio.m9ikandian.component.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;

/**
 * loading动画控件
 */
public class LoadBaseView extends RelativeLayout {

    private ImageView ivLoading;
    private TextView tvLoadText;

   

    public LoadBaseView(Context context) {
        this(context, null);
    }

    public LoadBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as root attaches the layout's children to this view, so the two
        // findViewById calls below can find them; the lookups must come after this line.
        RelativeLayout view = (RelativeLayout) View.inflate(context, R.layout.view_load_base_ac, this);
        ivLoading = (ImageView) findViewById(R.id.iv_load_base_ac);
        tvLoadText = (TextView) findViewById(R.id.tv_load_base_ac);
    }

    /**
     * Requires the layout to contain tv_load_base_ac, otherwise the constructor leaves tvLoadText
     * null and this call fails.
     */
    public void setLoadText(String loadText){
    	tvLoadText.setText(loadText);
    }

}
