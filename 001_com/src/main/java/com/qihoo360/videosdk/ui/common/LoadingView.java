/*
 * Draws a centred background image and, while running, sweeps a scan image across it frame by
 * frame. The scan image only shows where the background has pixels. onLayout works out the draw
 * positions from the view size and both bitmap sizes. onDraw paints one frame, advances the offset
 * and calls invalidate to ask for the next frame. start and stop switch the running flag that
 * drives this loop.
 */
package com.qihoo360.videosdk.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo360.videosdk.VideoSdkResources;
import com.qihoo360.videosdk.control.display.DisplayResources;
import com.qihoo360.videosdk.format.DisplayUtils;

public class LoadingView extends View {

    private Bitmap backgroundBitmap;
    private Bitmap scanBitmap;
    private Paint paint;
    private PorterDuffXfermode xfermode;
    private boolean running;
    private int startX;
    private int startY;
    private int barX;
    private int barY;
    private int scrollOffset;
    private int scanStep;

    public LoadingView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uses the shared bitmap when available, scaled by density / 2. At density 3 it is drawn
        // at 1.5 times its pixel size.
        if (DisplayResources.initialized && null != DisplayResources.backgroundBitmap) {
            backgroundBitmap = DisplayResources.backgroundBitmap;
            Matrix matrix = new Matrix();
            float scale = context.getResources().getDisplayMetrics().density / 2;
            matrix.postScale(scale, scale);
            backgroundBitmap = Bitmap.createBitmap(backgroundBitmap, 0, 0,
                    backgroundBitmap.getWidth(), backgroundBitmap.getHeight(),
                    matrix, false);
        } else {
            backgroundBitmap = BitmapFactory.decodeResource(getResources(),
                    VideoSdkResources.DrawableResources.videosdk_listview_loading_bg);
        }
        scanBitmap = BitmapFactory.decodeResource(getResources(), VideoSdkResources.DrawableResources.videosdk_listview_scan);
        paint = new Paint();
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        // Rounds density to whole pixels per frame. Density 2.75 gives 3 and density 1.5 gives 2.
        scanStep = (int)(getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Centres the background. In a 400 px wide view with a 100 px background, startX is 150.
        startX = (right - left - backgroundBitmap.getWidth()) / 2;
        startY = (bottom - top - backgroundBitmap.getHeight()) / 2;
        // Places the scan image so its right edge meets the background's right edge at offset 0.
        // From there it moves right by scrollOffset.
        barX = startX - (scanBitmap.getWidth() - backgroundBitmap.getWidth());
        barY = (bottom - top - scanBitmap.getHeight()) / 2;
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(backgroundBitmap, startX, startY, paint);
        if (running) {
            // The scan bitmap is clipped to the background's shape via SRC_IN
            int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                            | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                            | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            canvas.drawBitmap(backgroundBitmap, startX, startY, paint);
            paint.setXfermode(xfermode);
            canvas.drawBitmap(scanBitmap, barX + scrollOffset, barY, paint);
            // Clears the mode so the plain background draw at the start of the next frame is not
            // composited.
            paint.setXfermode(null);
            canvas.restoreToCount(layerId);
            // Once the bar has moved past the background width plus 50 dp, it wraps back to the
            // start.
            if (scrollOffset > backgroundBitmap.getWidth()
                    + DisplayUtils.dpToPx(getContext(), 50)) {
                scrollOffset = 0;
            } else {
                scrollOffset += scanStep;
            }
            // Asks for another frame. This keeps the animation going until stop clears running.
            invalidate();
        }

    }

    public void start() {
        if (!running) {
            running = true;
            invalidate();
        }
    }

    /**
     * Does not invalidate, so the last scan frame stays on screen until something else redraws the
     * view.
     */
    public void stop() {
        running = false;
        scrollOffset = 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Never consumes touches, so they go on to the parent.
        return false;
    }
}
