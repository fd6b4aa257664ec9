/*
 * Builds three full-size translucent circles behind the children, each driven by three endlessly
 * repeating animators (scale X, scale Y, fade out), and keeps views and animators in lists so
 * start and stop reach them all. Starting shows the circles and starts any animator not yet
 * running; stopping ends every animator and hides the circles.
 */
package com.braderio.m9ikandian.uikit;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Water ripples spreading from the centre behind its children, shown while devices are being
 * searched for.
 */
public class RippleBackground extends RelativeLayout {

    private static final int RIPPLE_COUNT = 3;
    private static final int DURATION = 3000;

    private final List<View> ripples = new ArrayList<>();
    private final List<Animator> animators = new ArrayList<>();

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(Color.parseColor("#5513b636"));
            View ripple = new View(context);
            ripple.setBackground(circle);
            ripple.setVisibility(INVISIBLE);
            ripple.setScaleX(0f);
            ripple.setScaleY(0f);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Index 0 puts each circle beneath any child already added, so the rings are drawn
            // behind the content.
            addView(ripple, 0, params);
            ripples.add(ripple);
            // each ring grows from the centre and fades, a third of the period after the last
            for (String property : new String[]{"scaleX", "scaleY", "alpha"}) {
                ObjectAnimator animator = property.equals("alpha")
                        ? ObjectAnimator.ofFloat(ripple, property, 1f, 0f)
                        : ObjectAnimator.ofFloat(ripple, property, 0f, 1f);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setDuration(DURATION);
                // Offsets ring i by i thirds of the period: delays of 0, 1000 and 2000 ms, so with
                // 3000 ms cycles a new ring starts every second.
                animator.setStartDelay(i * DURATION / RIPPLE_COUNT);
                animators.add(animator);
            }
        }
    }

    public void startRippleAnimation() {
        for (View ripple : ripples) {
            ripple.setVisibility(VISIBLE);
        }
        for (Animator animator : animators) {
            // Leaving running animators alone means a second start call does not restart them and
            // lose the stagger between rings.
            if (!animator.isStarted()) {
                animator.start();
            }
        }
    }

    public void stopRippleAnimation() {
        for (Animator animator : animators) {
            // end() jumps each animator to its final value and stops it, so a later start begins
            // again with the original delays.
            animator.end();
        }
        for (View ripple : ripples) {
            ripple.setVisibility(INVISIBLE);
        }
    }
}
