package com.braderio.m9ikandian.uikit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * A one-line text that can roll upwards to its next text, like the search box's rotating hints:
 * after scrollToNext() the next setText slides the old text out at the top and the new one in
 * from the bottom; without it the text just changes.
 */
public class ScrollVTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private boolean scrollNext;

    public ScrollVTextView(Context context) {
        this(context, null);
    }

    public ScrollVTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(this);
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine();
        return textView;
    }

    public void scrollToNext() {
        scrollNext = true;
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    @Override
    public void setText(CharSequence text) {
        if (scrollNext) {
            scrollNext = false;
            super.setText(text);
        } else {
            setCurrentText(text);
        }
    }

    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(300);
        return animation;
    }
}
