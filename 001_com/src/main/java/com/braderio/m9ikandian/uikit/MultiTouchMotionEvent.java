/*
 * Passes pointer-indexed coordinate, count and id queries straight to the wrapped MotionEvent,
 * replacing the base wrapper's single-pointer answers; MotionEventWrapper.wrap builds it.
 */
package com.braderio.m9ikandian.uikit;

import android.view.MotionEvent;

/**
 * Wraps the multi-touch methods of {@link MotionEvent}.
 */
public class MultiTouchMotionEvent extends MotionEventWrapper{

	protected MultiTouchMotionEvent(MotionEvent motionEvent) {
		super(motionEvent);
		
	}

	
	@Override
	public float getX(int pointerIndex){
		// Any pointer index goes straight to MotionEvent, without the base class's index check.
		return motionEvent.getX(pointerIndex);
	}
	
	@Override
	public float getY(int pointerIndex){
		return motionEvent.getY(pointerIndex);
	}
	
	@Override
	public int getPointerCount(){
		// Reports the real pointer count, where the base class returns 1.
		return motionEvent.getPointerCount();
	}
	
	@Override
	public int getPointerId(int pointerIndex){
		return motionEvent.getPointerId(pointerIndex);
	}
	
}
