package com.qihoo360.videosdk.view.newsitem;

import android.widget.TextView;

/**
 * Sizing of a card's texts.
 */
public class ViewUtils {

    /** Keeps the text within the width (px) worked out for it; 0 or less leaves it as it is. */
    public static void applyTextSize(TextView view, int width) {
        if (view != null && width > 0) {
            view.setMaxWidth(width);
        }
    }
}
