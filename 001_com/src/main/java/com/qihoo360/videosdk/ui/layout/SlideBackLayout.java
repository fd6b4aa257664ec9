/*
 * Intercepts a rightward drag once it passes the touch slop and is mostly horizontal, then moves
 * every child with the finger through onTouchEvent. On release it either pushes the children a
 * full width to the right and reports true, or puts them back at 0 and reports false. downX and
 * sliding are shared by the two touch methods, so a slide is measured from the DOWN recorded by
 * the intercept.
 */
package com.qihoo360.videosdk.ui.layout;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The root of a page that closes by a slide to the right: the content follows the finger, and a
 * slide past a third of the width tells the listener (onChange(true)); a shorter one springs back.
 */
public class SlideBackLayout extends FrameLayout {

    public interface ChangeListener {
        void onChange(boolean closed);
    }

    private final int touchSlop;
    private boolean slideEnabled;
    private boolean edgeOnly;
    private boolean sliding;
    private float downX;
    private float downY;
    private ChangeListener listener;

    public SlideBackLayout(Activity activity) {
        super(activity);
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /** enabled: whether the slide closes the page; edgeOnly: only a slide from the left edge. */
    public void setPortraitMode(boolean enabled, boolean edgeOnly) {
        this.slideEnabled = enabled;
        this.edgeOnly = edgeOnly;
    }

    public void setChangeListener(ChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slideEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // With edgeOnly set, a slide counts only when the finger went down in the left
                // tenth of the width, for example below 72 on a 720 px wide layout.
                boolean fromEdge = !edgeOnly || downX < getWidth() / 10f;
                // The drag must exceed the slop and be more than twice its vertical move: dx 30
                // with dy 10 starts a slide, while dx 30 with dy 20 does not.
                if (fromEdge && dx > touchSlop && dx > 2 * Math.abs(ev.getY() - downY)) {
                    sliding = true;
                }
                break;
        }
        return sliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!sliding) {
            return slideEnabled && ev.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
        // Clamped at 0, so a drag back past the start leaves the content in place instead of
        // moving it left.
        float dx = Math.max(0, ev.getX() - downX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setContentOffset(dx);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                sliding = false;
                // A cancel never closes the page; on a 900 px wide layout an up needs dx over 300
                // to close.
                boolean closed = ev.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() / 3f;
                setContentOffset(closed ? getWidth() : 0);
                if (listener != null) {
                    listener.onChange(closed);
                }
                break;
        }
        return true;
    }

    private void setContentOffset(float offset) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(offset);
        }
    }
}
