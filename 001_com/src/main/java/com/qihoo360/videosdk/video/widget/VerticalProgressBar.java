/*
 * Shows only the lower part of its image by clipping drawing to a rectangle whose height is
 * proportional to progress over max.
 */
package com.qihoo360.videosdk.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.ImageView;

public class VerticalProgressBar extends ImageView {

	private Rect progressRect;
	private int progress;
	private int max =100;

	public VerticalProgressBar(Context context) {
		super(context);
		initRect();
	}

	public VerticalProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRect();
	}

	private void initRect() {
		progressRect = new Rect();

	}

	public void setProgress(int progress) {
		this.progress = progress;
		// Top is measured from the view's current height: progress 30 of 100 on a 200 px view
		// gives top 140, exposing the bottom 60 px.
		int top = (int)((1.0f-1.0f*this.progress/max)*getHeight());
		progressRect.set(0, top, getWidth(), getHeight());
		invalidate();
	}
	
	public int getProgress() {
		return progress;
	}
	
	public void setMax(int max) {
		this.max = max;
	}
	
	public int getMax() {
		return max;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		canvas.save();
		// REPLACE swaps the canvas clip for the progress rectangle instead of intersecting the
		// two.
		canvas.clipRect(progressRect,Region.Op.REPLACE);
		super.onDraw(canvas);
		canvas.restore();

	}
	
}
