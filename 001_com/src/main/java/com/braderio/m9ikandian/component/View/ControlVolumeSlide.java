package com.braderio.m9ikandian.component.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.network.TcpManager;

/**
 * Volume strip of the remote: sliding right by a step sends volume up (key 7) to the current box,
 * sliding left sends volume down (key 8). The ControlVolumeMove knob follows the finger and goes
 * back to its place on release; the listener hears every touch event with the step it made.
 */
public class ControlVolumeSlide extends View {
    public static final int SLIDE_NONE = 0;
    public static final int SLIDE_DOWN = 1;
    public static final int SLIDE_UP = 2;

    private ControlVolumeMove moveView;
    private OnSlideChangeListener slideChangeListener;
    private float lastX;

    public ControlVolumeSlide(Context context) {
        this(context, null);
    }

    public ControlVolumeSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The knob must share this view's parent, since it is placed by the parent's coordinates.
     */
    public void setMoveView(ControlVolumeMove moveView) {
        this.moveView = moveView;
    }

    public void setOnSlideChangeListener(OnSlideChangeListener listener) {
        this.slideChangeListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int slide = SLIDE_NONE;
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                moveKnob(x);
                break;
            case MotionEvent.ACTION_MOVE:
                // One step is a fourteenth of the width, so a 700 px strip sends a key every 50 px.
                float step = getWidth() / 14f;
                if (x - lastX > step) {
                    lastX = x;
                    slide = SLIDE_UP;
                    sendKey(7);
                } else if (lastX - x > step) {
                    lastX = x;
                    slide = SLIDE_DOWN;
                    sendKey(8);
                }
                moveKnob(x);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (moveView != null) {
                    moveView.setTranslationX(0);
                }
                break;
            default:
                break;
        }
        if (slideChangeListener != null) {
            slideChangeListener.onSlideChanged(event, slide);
        }
        return true;
    }

    private void moveKnob(float x) {
        if (moveView != null) {
            float touchX = Math.max(0, Math.min(getWidth(), x));
            moveView.setX(getX() + touchX - moveView.getWidth() / 2f);
        }
    }

    private void sendKey(int key) {
        // Without a current box there is nowhere to send the key.
        if (SearchDeviceManagerAll.hasCurrentBox()) {
            TcpManager.getInstance().sendKey(key);
        }
    }

    public interface OnSlideChangeListener {
        /**
         * @param slide SLIDE_UP or SLIDE_DOWN when this event sent a volume key, else SLIDE_NONE
         */
        void onSlideChanged(MotionEvent event, int slide);
    }
}
