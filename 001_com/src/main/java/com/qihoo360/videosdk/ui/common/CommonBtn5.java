/*
 * Styles a rounded button with a fixed background, centered text, and shared default padding,
 * height, text size and corner radius.
 */
package com.qihoo360.videosdk.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.qihoo360.videosdk.VideoSdkResources;
import com.qihoo360.videosdk.format.DisplayUtils;

/**
 * 圆角矩形
 */
public class CommonBtn5 extends RoundButtonBase {
    
    /**
     * These sizes are computed once from the first context and cached in statics for every later
     * instance; zero marks a value as not yet computed.
     */
    private static int defaultHeight;
    protected static int defaultPaddingH;
    private static float defaultRoundRadius, defaultTextSize;
    
    
    public CommonBtn5(Context context) {
        // Delegates with null attributes, so both constructors apply the same defaults.
        this(context, null);
    }
    
    public CommonBtn5(Context context, AttributeSet attrs) {
        super(context, attrs, -1);
        applyDefaults();
    }
    
    private void applyDefaults() {
        setFocusable(true);
        setClickable(true);
        setGravity(Gravity.CENTER);
        setBackgroundResource(VideoSdkResources.drawable.videosdk_common_btn_5);
        
        if (defaultPaddingH == 0) {
            defaultPaddingH = DisplayUtils.dpToPx(getContext(), 14.0f);
        }
        setPadding(defaultPaddingH, 0, defaultPaddingH, 0);
        
        if (defaultHeight == 0) {
            defaultHeight = DisplayUtils.dpToPx(getContext(), 30.0f);
        }
        // setHeight fixes the text view at exactly this many pixels, whatever its content.
        setHeight(defaultHeight);
        
        if (defaultTextSize == 0) {
            defaultTextSize = DisplayUtils.dpToPx(getContext(), 15.0f);
        }
        // Converted from dp, so this size scales with density but not with font settings.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        
        if (defaultRoundRadius == 0) {
            defaultRoundRadius = DisplayUtils.dpToPx(getContext(), 8.0f);
        }
        setRoundRadius(defaultRoundRadius);
        
        setPadding(defaultPaddingH, 0, defaultPaddingH, 0);
    }
    
}
