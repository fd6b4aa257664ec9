package com.braderio.m9ikandian.uikit;

import android.view.MotionEvent;

/**
 * A class to wrap around motion events just for single click and not MT gestures
 * It will also wrap MT gestures but only supports single pointer actions
 */
public class MotionEventWrapper {

	/**
	 * Use this method to return the correct wrapper for the running system on a given
	 * MotionEvent
	 * 
	 * @param motionEvent the event to wrap
	 * @return a multi-touch wrapper, or a single pointer wrapper if the multi-touch one
	 *         fails with a {@link VerifyError}
	 */
	static public MotionEventWrapper wrap(MotionEvent motionEvent) {
		// Creating the multi-touch subclass can fail class verification where the multi-pointer
		// MotionEvent methods are missing. The single-pointer wrapper is then used.
		try {
			return new MultiTouchMotionEvent(motionEvent);
		} catch (VerifyError e) {
			return new MotionEventWrapper(motionEvent);
		}
	}

	protected MotionEvent motionEvent;

	protected MotionEventWrapper(MotionEvent motionEvent) {
		super();
		this.motionEvent = motionEvent;
	}

	public int getAction() {
		return motionEvent.getAction();
	}

	public float getX() {
		return motionEvent.getX();
	}

	/**
	 * The index is only checked, then ignored. The single pointer's coordinate is returned.
	 */
	public float getX(int pointerIndex) {
		checkPointerIndex(pointerIndex);
		return getX();
	}

	public float getY() {
		return motionEvent.getY();
	}

	public float getY(int pointerIndex) {
		checkPointerIndex(pointerIndex);
		return getY();
	}
	
	/**
	 * This is always 1, so pointer loops run only for index 0.
	 */
	public int getPointerCount(){
		return 1;
	}

	public int getPointerId(int pointerIndex) {
		checkPointerIndex(pointerIndex);
		return 0;
	}
	
	private void checkPointerIndex(int pointerIndex) {
		// Only positive indices are rejected. Negative ones pass and map to the single pointer.
		if (pointerIndex>0) {
			throw new IllegalArgumentException("Invalid pointer index for Donut/Cupcake");
		}
	}
}
