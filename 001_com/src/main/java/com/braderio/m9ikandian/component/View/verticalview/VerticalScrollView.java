/*
 * Vertical ticker that stacks one inflated view per padded adapter text and scrolls through them
 * on a timer, ignoring touch. setTabAdapter builds the child views, and startAutoScroll starts a
 * Handler loop. Every spentTime ms the loop jumps without animation from an edge copy to its real
 * item, then smooth-scrolls one item in the current direction. Scroll durations are scaled by
 * swapping ScrollView's internal scroller for a SpeedScroller through reflection.
 */
package com.braderio.m9ikandian.component.View.verticalview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.ScrollView;

import java.lang.reflect.Field;

public class VerticalScrollView extends ScrollView {
	/**
	 * Index into the padded child list; 1 is the first real item, because index 0 holds a copy of
	 * the last.
	 */
	private int currentItem = 1;
	private int direction = 1;//向下滚动
	/**
	 * Delay in milliseconds between steps; a change takes effect from the next rescheduled
	 * message.
	 */
	private int spentTime = 3000;//每个滚动的间隔时间 3秒
	private SpeedScroller scroller = null;
	private double scrollFactor = 1.0;

	TabAdapter tabAdapter;

	private LinearLayout contentLayout;

	public VerticalScrollView(Context context) {
		super(context);
		init(context);
	}

	public VerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VerticalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public void init(Context context) {
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// The single child a ScrollView allows; every tab view goes inside it.
		addView(contentLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		scrollHandler = new ScrollHandler();
		initScroller();
	}
	ScrollHandler scrollHandler;

	/**
	 * 初始化流畅滚动器
	 */
	private void initScroller() {
		// Replaces ScrollView's private mScroller field by reflection. If the field can't be found
		// or set, the exception is printed and the default scroller stays in use, with unscaled
		// durations.
		try {
			Field scrollerField = ScrollView.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			scroller = new SpeedScroller(getContext());
			scroller.setScrollFactor(scrollFactor);
			scrollerField.set(this, scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final int MSG_SCROLL = 99;

	private class ScrollHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_SCROLL:
					loopIfAtEdge();//检查是否已经滑动到边缘
					setCurrentItem(currentItem+direction);
					// Removing pending messages before sending keeps a single step queued, so
					// repeated startAutoScroll calls merge into one loop.
					scrollHandler.removeMessages(MSG_SCROLL);
					scrollHandler.sendEmptyMessageDelayed(MSG_SCROLL, spentTime);
					break;
			}
		}
	}

	private void loopIfAtEdge() {
		// With texts A, B, C the children are C, A, B, C, A (size 5). Going down at index 4, the
		// copy of A, it jumps to index 1 (the real A) and then scrolls to 2. Going up at index 0,
		// the copy of C, it jumps to index 3 and then scrolls to 2.
		if (direction == 1 && currentItem == tabAdapter.getSize()-1) {
			View view = contentLayout.getChildAt(1);
			this.scrollTo((int) view.getX(), (int) view.getY());
			currentItem = 1;
		} else if (direction == -1 && currentItem == 0) {
			View view = contentLayout.getChildAt(tabAdapter.getSize()-2);
			this.scrollTo((int) view.getX(), (int) view.getY());
			currentItem = tabAdapter.getSize()-2;
		}
	}

	public void setCurrentItem(int index) {
		// index must be a valid child index, or getChildAt returns null and this throws.
		View view = contentLayout.getChildAt(index);
		this.smoothScrollTo((int) view.getX(), (int) view.getY());
		currentItem = index;
	}

	private void notifyDataSetChanged(){
		contentLayout.removeAllViews();

		// Needs a non-null adapter; one view is inflated for each padded text.
		for (int index = 0;index<tabAdapter.getSize();index++){
			if (tabAdapter != null) {
				addTabView(index);
			}
		}
		requestLayout();
	}

	public void startAutoScroll() {
		// setTabAdapter must have been called first, since each step reads the adapter size and
		// the child positions.
		scrollHandler.sendEmptyMessage(MSG_SCROLL);
	}

	public void stopAutoScroll() {

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return true;
	}

	private void addTabView(int index) {
		View tabView = LayoutInflater
				.from(getContext())
				.inflate(tabAdapter.tabLayoutRes,contentLayout, false);

		tabAdapter.bindView(tabView,tabAdapter.getText(index));
		contentLayout.addView(tabView);
	}

	public void setTabAdapter(TabAdapter tabAdapter){
		this.tabAdapter = tabAdapter;
		notifyDataSetChanged();
	}

	public int getSpentTime() {
		return spentTime;
	}

	public void setSpentTime(int spentTime) {
		this.spentTime = spentTime;
	}

	/**
	 * 获取滚动方向
	 */
	public int getDirection() {
		return direction;
	}

	/**
	 * 设置滚动方向，大于0向下，否则向上
	 */
	public void setDirection(int direction) {
		// Any positive value becomes 1 (down); zero or negative becomes -1 (up).
		this.direction = direction > 0 ? 1 : -1;
	}

	public void setScrollFactor(double factor) {
		// Factors of zero or below fall back to 1, and the value is passed on to the scroller if
		// the reflection swap succeeded.
		this.scrollFactor = factor > 0 ? factor : 1;
		if (scroller != null) {
			scroller.setScrollFactor(scrollFactor);
		}
	}

	private class SpeedScroller extends OverScroller {

		private double scrollFactor = 1;

		public SpeedScroller(Context context) {
			super(context);
		}

		public void setScrollFactor(double scrollFactor) {
			this.scrollFactor = scrollFactor;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// Scales every requested duration; a 250 ms scroll with factor 2 takes 500 ms.
			super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
		}
	}
}
