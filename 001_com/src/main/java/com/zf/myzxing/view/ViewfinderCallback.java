package com.zf.myzxing.view;

import com.a.b.t;
import com.a.b.u;

/**
 * 
 * 可能点的回调类
 * 
 * 
 */
public final class ViewfinderCallback implements u {

	private final ViewfinderView viewfinder;

	public ViewfinderCallback(ViewfinderView viewfinder) {
		this.viewfinder = viewfinder;
	}

	/**
	 * Forwards each reported point to the view, which stores it under a lock.
	 */
	@Override
	public void a(t point) {
		viewfinder.addPossiblePoint(point);

	}

}
