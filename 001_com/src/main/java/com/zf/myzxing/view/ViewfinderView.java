/*
 * Draws the scanning overlay above the camera preview. It dims the area around the framing
 * rectangle from the camera manager, then draws either green corner marks with a scan line
 * stepping down the frame, or the captured result bitmap once one is set. Nothing is drawn until
 * setCameraManager has been called and the manager reports a frame. The animation keeps going by
 * invalidating after each step, and candidate points come in through addPossiblePoint into a list
 * guarded by its own lock.
 */
package com.zf.myzxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.cantv.remote.assistant.android.R;
import com.zf.myzxing.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the laser scanner
 * animation.
 * 
 * 扫描框
 */
public final class ViewfinderView extends View {
	/**
	 * Alpha values applied to the paint in turn, one per frame, rising to opaque and falling back
	 * over eight steps.
	 */
	private static final int SCANNER_ALPHAS[] = { 0, 64, 128, 192, 255, 192,
			128, 64 };
	private static final long REFRESH_DELAY = 80L;
	/**
	 * Cap on stored candidate points; once it is passed, the list is trimmed to half of it.
	 */
	private static final int MAX_POINTS = 20;
	private static final int BITMAP_ALPHA = 160;

	private CameraManager cameraManager;
	private Bitmap resultBitmap;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect frameBounds;
	private final int maskColor;
	private final int resultColor;
	private GradientDrawable scanGradient;
	private int scanAlphaIndex;
	private int scanLineY = 0;
	private Drawable scanLineDrawable;
	private List<ResultPoint> possiblePoints;

	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		Resources resources = getResources();

		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		frameBounds = new Rect();
		int lineleft = getResources().getColor(R.color.lightgreen);
		int center = getResources().getColor(R.color.green);
		int lineright = getResources().getColor(R.color.lightgreen);
		scanLineDrawable = getResources().getDrawable(R.mipmap.zx_code_line);
		scanGradient = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, new int[] { lineleft,
						lineleft, center, lineright, lineright,
						});
		scanAlphaIndex = 0;
		possiblePoints = new ArrayList<ResultPoint>(5);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (cameraManager == null) {
			return; // not ready yet, early draw before done configuring
		}
		Rect frame = cameraManager.getFramingRect();
		if (frame == null) {
			return;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// 绘制取景框外的暗灰色的表面，分四个区域绘制
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		// The top and bottom strips span the full width, while the side strips cover only the
		// frame's height, so the four rectangles tile the area outside the frame without overlap.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		if (resultBitmap != null) {
			// Draw the opaque result bitmap over the scanning rectangle
			paint.setAlpha(BITMAP_ALPHA);
			canvas.drawBitmap(resultBitmap, null, frame, paint);
		} else {

			// 画四个边角
			// 左上
			paint.setColor(getResources().getColor(R.color.green));
			// Each corner is two rectangles, 15 by 5 and 5 by 15 pixels, that share the corner
			// point and so form an L.
			canvas.drawRect(frame.left, frame.top, frame.left + 15, frame.top + 5,
					paint);
			canvas.drawRect(frame.left, frame.top, frame.left + 5, frame.top + 15,
					paint);
			// 右上
			canvas.drawRect(frame.right - 15, frame.top, frame.right, frame.top + 5,
					paint);
			canvas.drawRect(frame.right - 5, frame.top, frame.right, frame.top + 15,
					paint);
			// 左下
			canvas.drawRect(frame.left, frame.bottom - 5, frame.left + 15,
					frame.bottom, paint);
			canvas.drawRect(frame.left, frame.bottom - 15, frame.left + 5,
					frame.bottom, paint);
			// 右下
			canvas.drawRect(frame.right - 15, frame.bottom - 5, frame.right,
					frame.bottom, paint);
			canvas.drawRect(frame.right - 5, frame.bottom - 15, frame.right,
					frame.bottom, paint);

			paint.setColor(getResources().getColor(R.color.green));
			// The index wraps by modulo, so after the last entry (64) the next frame starts again
			// at 0.
			paint.setAlpha(SCANNER_ALPHAS[scanAlphaIndex]);
			scanAlphaIndex = (scanAlphaIndex + 1) % SCANNER_ALPHAS.length;
			// The line moves 5 pixels per frame. With a 300-pixel-high frame it is drawn for 59
			// steps (5 to 295), then scanLineY reaches 300 and resets to 0.
			scanLineY += 5;
			if (scanLineY < (frame.bottom - frame.top)) {
				// The bounds reach 6 pixels past the frame on the left and right, and 6 above and
				// below the current line position, giving a 12-pixel-tall band.
				frameBounds.set(frame.left - 6, frame.top + scanLineY - 6,
						frame.right + 6, frame.top + 6 + scanLineY);
				scanLineDrawable.setBounds(frameBounds);
				scanLineDrawable.draw(canvas);
				invalidate();
			} else {
				scanLineY = 0;
			}
			// Request another update at the animation interval, but only
			// repaint the laser line,
			// not the entire viewfinder mask.
			postInvalidateDelayed(REFRESH_DELAY, frame.left, frame.top,
					frame.right, frame.bottom);

		}
	}

	/**
	 * The field is cleared before recycling, so later draws see no bitmap; invalidate then brings
	 * back the scanner view.
	 */
	public void recycleResultBitmap() {
		Bitmap tempBitmap = resultBitmap;
		resultBitmap = null;
		if (tempBitmap != null) {
			tempBitmap.recycle();
		}
		invalidate();
	}

	public void setResultBitmap(Bitmap bitmap) {
		this.resultBitmap = bitmap;
		invalidate();
	}

	// 添加可能的结果点
	public void addPossiblePoint(ResultPoint point) {
		List<ResultPoint> points = possiblePoints;
		/*
		 * 当对象在synchronized控制的程序块中使用同步的时，这时使用synchronized关键词来同步该对象，在
		 * points对象周围加了synchronized控制，那么没有获取到points对象锁的线程，就无法
		 * 执行points对象的相关代码，但是别的线程却可以执行未使用synchronized同步的points所调用的方法，
		 * 这就是共享数据，也是线程不安全的原因之所在了，当我们对共享数据某一部分加了synchronized控制，
		 * 那么我们对该共享数据的非同步的操作，也是非安全的
		 */
		synchronized (points) {
			points.add(point);
			int size = points.size();
			// Trimming removes the oldest entries: at 21 points, size minus 10 gives 11 to clear,
			// which leaves the newest 10.
			if (size > MAX_POINTS) {
				// trim it
				points.subList(0, size - MAX_POINTS / 2).clear();
			}
		}
	}

	/**
	 * Detaches both drawables' callbacks so they no longer refer back to this view.
	 */
	public void releaseDrawables() {
		if (scanGradient != null) {
			scanGradient.setCallback(null);
		}
		if (scanLineDrawable != null) {
			scanLineDrawable.setCallback(null);
		}
	}
}
