/*
 * Wraps a title bar whose left image, title text and right image come from an inflated layout. It
 * finds those child views by id once inflation finishes. Each setter shows or hides one child and
 * returns the bar, so calls can be chained.
 */
package com.qihoo360.videosdk.ui.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.videosdk.VideoSdkResources;

public class NewsTitleBar extends LinearLayout{

    private ImageView leftImage;
    private TextView titleView;
    private ImageView rightImage;

    public NewsTitleBar(Context context) {
        super(context);
    }

    public NewsTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Child lookup happens only here and is skipped in the layout editor. The setters therefore
     * need the bar to be inflated from a layout that holds these ids.
     */
    @Override
    protected void onFinishInflate() {
        if (!isInEditMode()) {
            initViews();
        }
        super.onFinishInflate();
    }

    private void initViews() {
        leftImage = (ImageView) findViewById(VideoSdkResources.IdResources.title_leftimage);
        titleView = (TextView) findViewById(VideoSdkResources.IdResources.title_titlev);
        rightImage = (ImageView) findViewById(VideoSdkResources.IdResources.title_rightimg);
    }

    /**
     * When hidden, the old drawable is left in place, so showing the image again needs a new
     * drawable.
     */
    public NewsTitleBar setLeftImage(Drawable leftDrawable, boolean visiable) {
        if (visiable) {
            leftImage.setVisibility(VISIBLE);
            leftImage.setImageDrawable(leftDrawable);
        } else {
            leftImage.setVisibility(GONE);
        }
        return this;
    }

    public NewsTitleBar setLeftClickListener(OnClickListener leftClickListener) {
        leftImage.setOnClickListener(leftClickListener);
        return this;
    }

    /**
     * Unlike the image setters, this one sets the text even when hiding the title.
     */
    public NewsTitleBar setTitle(String titleText, boolean visiable) {
        if (visiable) {
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }
        titleView.setText(titleText);
        return this;
    }

    public NewsTitleBar setRightImage(Drawable rightDrawable, boolean visiable) {
        if (visiable) {
            rightImage.setVisibility(VISIBLE);
            rightImage.setImageDrawable(rightDrawable);
        } else {
            rightImage.setVisibility(GONE);
        }
        return this;
    }

    /**
     * Exposes the title view itself so callers can style it beyond what setTitle sets.
     */
    public TextView getTitleView() {
        return titleView;
    }
}
