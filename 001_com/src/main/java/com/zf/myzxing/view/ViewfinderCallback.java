/*
 * Forwards each candidate point reported during decoding to the viewfinder view, which keeps a
 * bounded list of them.
 */
package com.zf.myzxing.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * 
 * 可能点的回调类
 * 
 * 
 */
public final class ViewfinderCallback implements ResultPointCallback {

	private final ViewfinderView viewfinder;

	public ViewfinderCallback(ViewfinderView viewfinder) {
		this.viewfinder = viewfinder;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		viewfinder.addPossiblePoint(point);

	}

}
