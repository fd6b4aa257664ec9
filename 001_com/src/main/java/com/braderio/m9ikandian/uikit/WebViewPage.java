/*
 * A ViewPager whose paging gestures can be switched off. When intercept is true, the pager neither
 * takes touches away from its children nor handles them itself, so it does not swipe between
 * pages.
 */
package com.braderio.m9ikandian.uikit;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 *  可通过 setIntercept 屏蔽 ViewPager 的手势滑动
 * */
public class WebViewPage extends ViewPager {
	private final String LOG_TAG = "WebViewPage_testpage";
	private boolean intercept;

	public WebViewPage(Context context) {
		super(context);
	}

	public WebViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setIntercept(boolean intercept) {
		this.intercept = intercept;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false lets touch events pass through to the children instead of the pager
		// claiming the swipe.
		if (intercept) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Leaving the event unconsumed means the pager does not scroll between pages.
		if (intercept){
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
