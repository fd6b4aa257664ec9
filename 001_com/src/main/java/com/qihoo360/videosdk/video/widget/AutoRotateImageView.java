/*
 * Spins its image continuously around the view's centre: each draw advances a stored angle by a
 * fixed step and requests another frame, so rotation lasts as long as the view keeps drawing.
 * Whether it rotates, and in which direction, comes from XML attributes.
 */
package com.qihoo360.videosdk.video.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.qihoo360.videosdk.VideoSdkResources;

public class AutoRotateImageView extends ImageView {

	private boolean rotateEnable = true;
	private float speed = 10f;
	/**
	 * Accumulated rotation in degrees; with speed 10, a full turn takes 36 draws.
	 */
	private float angle;
	private boolean clockwise = true;

	/**
	 * No attributes are read here, so rotation stays enabled and clockwise.
	 */
	public AutoRotateImageView(Context context) {
		super(context);
	}

	public AutoRotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, VideoSdkResources.styleable.AutoRotate);
		rotateEnable = typedArray.getBoolean(VideoSdkResources.styleable.AutoRotate_newssdk_autoRotateEnable, rotateEnable);
		clockwise = typedArray.getBoolean(
		VideoSdkResources.styleable.AutoRotate_newssdk_rotate_CW, clockwise);
		typedArray.recycle();
	}


	@Override
	public void draw(Canvas canvas) {

		if (rotateEnable) {

			if(clockwise){
				angle += speed;
			}else{
				angle -= speed;
			}

			canvas.rotate(angle, getWidth() / 2, getHeight() / 2);
			invalidate();
		} else {
			canvas.rotate(0, getWidth() / 2, getHeight() / 2);
		}

		super.draw(canvas);
	}

}
