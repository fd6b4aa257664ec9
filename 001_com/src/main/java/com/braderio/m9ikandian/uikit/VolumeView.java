/*
 * Pulses the image each time start() is called. A ScaleAnimation grows it to 1.2 times its size
 * about its centre over 150 ms, and one reversed repeat shrinks it back, so one call lasts about
 * 300 ms.
 */
package com.braderio.m9ikandian.uikit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * A volume button that gives a short pulse when its key has been sent.
 */
public class VolumeView extends ImageView {

    public VolumeView(Context context) {
        super(context);
    }

    public VolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        ScaleAnimation pulse = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(150);
        pulse.setRepeatMode(Animation.REVERSE);
        pulse.setRepeatCount(1);
        startAnimation(pulse);
    }
}
