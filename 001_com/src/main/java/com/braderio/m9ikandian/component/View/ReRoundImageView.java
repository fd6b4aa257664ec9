/*
 * Limits the image's drawing to a rounded rectangle the size of the view. The path and rectangle
 * are kept as fields and rebuilt on every draw, so a change in size takes effect.
 */
package com.braderio.m9ikandian.component.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An app icon with rounded corners (a sixth of its side).
 */
public class ReRoundImageView extends ImageView {
    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public ReRoundImageView(Context context) {
        this(context, null);
    }

    public ReRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 120×90 view gets a corner radius of 15.
        float radius = Math.min(getWidth(), getHeight()) / 6f;
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // Saving before the clip and restoring after keeps the clip off any later drawing on this
        // canvas.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
