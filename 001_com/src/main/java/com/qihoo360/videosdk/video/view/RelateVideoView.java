/*
 * Builds in code a horizontal row with a center-cropped thumbnail on the left and, beside it, a
 * column holding the title (at most two lines) over the duration. create is the only way to get a
 * row, and setRelateVideoData fills it, loading the thumbnail through the shared ImageLoader.
 */
package com.qihoo360.videosdk.video.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qihoo360.videosdk.format.DisplayUtils;
import com.qihoo360.videosdk.template.parser.ListTemplateParser;

/**
 * A row of the detail page's related videos: thumbnail, title and duration.
 */
public class RelateVideoView extends LinearLayout {

    private final ImageView thumbView;
    private final TextView titleView;
    private final TextView durationView;

    /**
     * Private, so rows are made only through create.
     */
    private RelateVideoView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DisplayUtils.dpToPx(context, 10);
        setPadding(padding, padding, padding, padding);
        thumbView = new ImageView(context);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The thumbnail's 120 by 68 dp size is converted to pixels for this screen.
        addView(thumbView, new LayoutParams(DisplayUtils.dpToPx(context, 120), DisplayUtils.dpToPx(context, 68)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setMaxLines(2);
        durationView = new TextView(context);
        texts.addView(titleView);
        texts.addView(durationView);
        // Width 0 with weight 1 gives the text column all the width left after the thumbnail and
        // padding.
        LayoutParams textParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        textParams.leftMargin = padding;
        addView(texts, textParams);
    }

    public static RelateVideoView create(Context context) {
        return new RelateVideoView(context);
    }

    /**
     * Each call replaces both texts and starts a fresh image load into the same thumbnail.
     */
    public void setRelateVideoData(ListTemplateParser video) {
        titleView.setText(video.title);
        durationView.setText(video.duration);
        ImageLoader.getInstance().displayImage(video.imageUrl, thumbView);
    }
}
