/*
 * Extends ListView with a pull-down header and an auto-loading footer for paging comments. At init
 * the header's natural height is measured, and on attach the list gets an equal negative top
 * margin so the header sits hidden above the visible area. Touch moves feed handlePull, which
 * drives the five-value refreshState and grows the header's top padding. handleRelease then snaps
 * the header back, fires OnRefreshListener or animates the header closed. Scroll callbacks start a
 * footer load when the list nears its end or stops with the footer in view, and loadingMore blocks
 * further loads until the caller reports onLoadComplete.
 */
package com.qihoo360.videosdk.comment;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.qihoo360.videosdk.VideoSDK;
import com.qihoo360.videosdk.VideoSdkResources;
import com.qihoo360.videosdk.format.DisplayUtils;

public class CommentListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Screen density, used in handlePull to turn raw finger travel into header padding.
	 */
	private float density;
	private int defaultHeaderSize;

	/**
	 * Raw Y of the gesture start. It is reset when a pull begins, so dy counts from that point.
	 */
	private float downY;
	private float nowY;
	/**
	 * Header padding derived from the last move, in pixels: twice the finger travel divided by
	 * density.
	 */
	private int dy;

	private TextView refreshTipView;
	private TextView loadTipView;

	private int scrollState;
	// 0 idle, 1 pulling, 2 release to refresh, 3 refreshing, 4 refresh done
	private int refreshState;

	private RelativeLayout headerView;
	private View footerView;

	/**
	 * Measured natural height of the header, or 0 once pull refresh is disabled. It is the
	 * threshold between states 1 and 2.
	 */
	private int headerHeight;

	private OnRefreshListener refreshListener;
	private OnLoadNextPageListener loadNextPageListener;
	private ImageView loadingProgress;
	/**
	 * True once the current gesture's move or up has been taken for the header, so the list
	 * receives only one ACTION_CANCEL per gesture.
	 */
	private boolean headerTouchHandled;

	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled = true;

	/**
	 * Set when a footer load starts and cleared only by onLoadComplete. While it is true no
	 * further load is triggered.
	 */
	private boolean loadingMore = false;

	private boolean refreshing;

	private OnInterceptScrollListener interceptScrollListener;

	/**
	 * Set when a drag in state 3 or 4 goes past the header top and a synthetic ACTION_DOWN has
	 * been sent to the list. It is cleared on release.
	 */
	boolean headerSnapping = false;
	boolean bounceEnabled = true;
	
	
	public CommentListView(Context context) {
		super(context);
		init();
	}

	public CommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CommentListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressLint("NewApi")
	private void init() {
		density = DisplayUtils.getDensity(getContext());
		defaultHeaderSize = DisplayUtils.dpToPx(getContext(), 36f);

		initHeader();
		// Measured before the header is attached, because a fresh view has no layout height yet.
		// onAttachedToWindow uses this value to hide the header.
		headerHeight = measureHeaderHeight(headerView);

		addHeaderView(headerView);

		initFooter();
		addFooterView(footerView);
		// Image loading is paused during touch scrolls and flings, and scroll events are forwarded
		// to this view's own onScroll and onScrollStateChanged.
		setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, this));

		if (Build.VERSION.SDK_INT >= 11) {
			// Raising friction 1.5 times makes flings slow down sooner and travel less. The call
			// exists only from API 11.
			setFriction(ViewConfiguration.getScrollFriction() * 1.5f);
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		// The header is made visible whenever a listener is set.
		headerView.setVisibility(View.VISIBLE);
		this.refreshListener = refreshListener;
	}

	public void setOnLoadNextPageListener(OnLoadNextPageListener loadNextPageListener) {
		this.loadNextPageListener = loadNextPageListener;
	}

	public void setOnInterceptScrollListener(OnInterceptScrollListener interceptScrollListener) {
		this.interceptScrollListener = interceptScrollListener;
	}

	/**
	 * Clears loadingMore so the next load can start. When the argument is 2 and the footer is
	 * attached, it waits 200 ms and then scrolls up by the footer height plus 2 pixels, moving the
	 * footer back out of view.
	 */
	public void onLoadComplete(final int view) {
		loadingMore = false;
		if (2 == view) {
			if (footerView == null || footerView.getParent() == null) {
				return;
			}
			
			postDelayed(new Runnable() {
				@Override
				public void run() {
					smoothScrollBy(-(getFooterViewHeight() + 2), 200);
				}
			}, 200);
		}
	}
	
	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
		if (!pullRefreshEnabled) {
			// Removing the header and zeroing headerHeight makes a later onAttachedToWindow apply
			// no negative margin.
			removeHeaderView(headerView);
			headerHeight = 0;
		}
	}

	public void setPullLoadEnable(boolean enable) {
		try {
			pullLoadEnabled = enable;
			if (!pullLoadEnabled && footerView != null) {
				removeFooterView(footerView);
			} else {
				// Builds the footer if needed and attaches it only when it has no parent, so
				// repeated calls do not add it twice.
				initFooter();
				if (footerView.getParent() == null) {
					addFooterView(footerView);
				}
			}

			// Once a header or footer is added, getAdapter can return a HeaderViewListAdapter. The
			// wrapped adapter is the one notified, so the list redraws its rows.
			ListAdapter adapter = getAdapter();
			if (adapter instanceof HeaderViewListAdapter) {
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			}
			BaseAdapter baseAdapter = adapter instanceof BaseAdapter ? (BaseAdapter) adapter : null;
			if (baseAdapter != null) {
				baseAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
	}

	public int getFooterViewHeight() {
		return footerView == null ? 0 : footerView.getHeight();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!isInEditMode()) {
			// A negative top margin equal to the header height pulls the list up, hiding the
			// header above the parent's top edge. Padding 0 keeps the header at its natural
			// height.
			setMarginTop(-headerHeight);
			setHeaderPaddingTop(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		try {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// Records the gesture start here because onTouchEvent is not sent the down
					// event when a child consumes it.
					downY = ev.getRawY();
					break;
				}
			}
			result = super.onInterceptTouchEvent(ev);
		} catch (Throwable e) {
		}
		return result;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;

		if (Build.VERSION.SDK_INT >= 14) {
			// Clamps a negative scroll offset left by overscroll back to 0 before handling the
			// event.
			if (getScrollY() < 0) {
				setScrollY(0);
			}
		}

		try {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					headerTouchHandled = false;
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					// When the pull consumes the move, the list is sent one ACTION_CANCEL per
					// gesture so it drops its own scroll or press handling, and the move itself is
					// not passed on.
					if (handlePull(ev)) {
						result = true;
						if (!headerTouchHandled) {
							ev.setAction(MotionEvent.ACTION_CANCEL);
							super.onTouchEvent(ev);
						}
						headerTouchHandled = true;
					}
					break;
				}
				case MotionEvent.ACTION_UP: {
					if (handleRelease(ev)) {
						result = true;
						if (!headerTouchHandled) {
							ev.setAction(MotionEvent.ACTION_CANCEL);
							super.onTouchEvent(ev);
						}
						headerTouchHandled = true;
					}
					break;
				}
			}

			// Events not taken for the header go to the normal ListView handling.
			if (!result) {
				result = super.onTouchEvent(ev);
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	private boolean handlePull(MotionEvent ev) {
		if (!pullRefreshEnabled) {
			return false;
		}

		nowY = ev.getRawY();
		float nowDelta = nowY - downY;

		// Travel is scaled by 2 / density. At density 2 a 150 px drag gives dy 150, and at density
		// 3 the same drag gives 100.
		dy = (int) (nowDelta / (0.5 * density));
		boolean isMotionEventIntercepted = false;
		// Holds the header's current top padding, which is the pull depth.
		int marginTop = headerView.getPaddingTop();

		if (isDebug) {
			Log.d("RefreshListView", "mNowY=" + nowY + ",mDownY=" + downY + ",distance=" + nowDelta + ",mDensity = "
					+ density + ",dy= " + dy + ",marginTop=" + marginTop);
		}

		switch (refreshState) {
			case 0: {
				// A pull starts only when the header is closed, the finger moves down and the
				// list's first child sits at the very top. downY is reset so that dy starts at 0.
				if (marginTop == 0 && nowDelta > 0 && getFirstVisiblePosition() == 0 && getChildAt(0).getTop() == 0) {
					downY = ev.getRawY();
					refreshState = 1;
					updateRefreshTip();
				}
				break;
			}
			case 1: {
				if (isDebug) {
					Log.d("RefreshListView", "PULL");
				}
				// The check uses the padding set by the previous move, so the state change lags
				// one event behind the drag.
				if (marginTop >= headerHeight) {
					refreshState = 2;
					updateRefreshTip();
				}
				setHeaderPaddingTop(dy);
				isMotionEventIntercepted = true;
				break;
			}
			case 2: {
				if (isDebug) {
					Log.d("RefreshListView", "RELEASE");
				}

				if (marginTop < headerHeight) {
					refreshState = 1;
					updateRefreshTip();
				}

				setHeaderPaddingTop(dy);
				isMotionEventIntercepted = true;
				break;
			}
			case 3:
			case 4:
				// During or after a refresh the header starts fully open, so padding is dy plus
				// the header height, and dragging up by the header height closes it. Dragging
				// further sends the list one synthetic ACTION_DOWN so it can scroll from that
				// point.
				if (dy >= -headerHeight) {
					setHeaderPaddingTop(dy + headerHeight);
					isMotionEventIntercepted = true;
				} else if (!headerSnapping) {
					ev.setAction(MotionEvent.ACTION_DOWN);
					super.onTouchEvent(ev);
					headerSnapping = true;
				}
				break;
		}

		return isMotionEventIntercepted;
	}

	@SuppressLint("NewApi")
	private boolean handleRelease(MotionEvent ev) {
		boolean isMotionEventIntercepted = false;

		int marginTop = getMarginTop();
		switch (refreshState) {
			// Released before reaching the threshold, so the header closes at once.
			case 1: {
				refreshState = 0;
				updateRefreshTip();

				setHeaderPaddingTop(0);
				break;
			}
			case 2: {
				// Released past the threshold, so the header is held open at full height and the
				// listener starts the refresh. Without a listener the header stays open in state 3
				// until a later release closes it.
				refreshState = 3;

				setHeaderPaddingTop(headerHeight);

				updateRefreshTip();

				if (refreshListener != null) {
					refreshing = true;
					refreshListener.onRefresh();
				}
				break;
			}
			case 3:
			case 4: {
				headerSnapping = false;

				if (isDebug) {
					Log.d("RefreshListView", "action up:" + marginTop + ":" + -headerHeight);
				}

				// Closing is animated from the full header height down to 0 over 300 ms, whatever
				// padding the drag left. API 10 and below lack ValueAnimator, so there the padding
				// is reset at once.
				if (headerView.getPaddingTop() != 0) {
					if (Build.VERSION.SDK_INT <= 10) {
						setHeaderPaddingTop(0);
					} else {
						ValueAnimator objectAnimator = ValueAnimator.ofInt(headerHeight, 0);
						objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								setHeaderPaddingTop((Integer) animation.getAnimatedValue());
							}
						});
						objectAnimator.setDuration(300);
						objectAnimator.start();
					}
				}

				refreshState = 0;
				isMotionEventIntercepted = true;
				break;
			}
		}

		return isMotionEventIntercepted;
	}

	public void scrollToBottom() {
		if (!loadingMore) {
			// getAdapter may return the header/footer wrapper, whose count includes those rows, so
			// the last index can be the footer.
			setSelection(getAdapter().getCount() - 1);
		}
	}

	/**
	 * Each of the five states sets the same string resource, so the tip text stays the same
	 * through the whole pull.
	 */
	private void updateRefreshTip() {
		switch (refreshState) {
			case 0: {
				refreshTipView.setText(VideoSdkResources.string.newssdk_comment_pullclose);
				break;
			}
			case 1: {
				refreshTipView.setText(VideoSdkResources.string.newssdk_comment_pullclose);
				break;
			}
			case 2: {
				refreshTipView.setText(VideoSdkResources.string.newssdk_comment_pullclose);
				break;
			}
			case 3: {
				refreshTipView.setText(VideoSdkResources.string.newssdk_comment_pullclose);
				break;
			}
			case 4: {
				refreshTipView.setText(VideoSdkResources.string.newssdk_comment_pullclose);
				break;
			}
		}
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Top padding is what opens the header. At 0 the header shows at its natural height, which the
	 * negative list margin keeps out of sight.
	 */
	private void setHeaderPaddingTop(int paddingTop) {
		headerView.setPadding(0, paddingTop, 0, 0);
		if (paddingTop == 0) {
			headerView.setVisibility(View.VISIBLE);
		}
	}

	public void setMarginTop(int margin) {
		// Assumes the parent supplies MarginLayoutParams. When the view has no params yet,
		// MATCH_PARENT margin params are created.
		MarginLayoutParams marginLayoutParams = (MarginLayoutParams) getLayoutParams();
		if (marginLayoutParams == null) {
			marginLayoutParams = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			marginLayoutParams.topMargin = margin;
			setLayoutParams(marginLayoutParams);
		} else {
			marginLayoutParams.topMargin = margin;
		}

		requestLayout();
	}

	private int getMarginTop() {
		MarginLayoutParams marginLayoutParams = (MarginLayoutParams) getLayoutParams();
		if (marginLayoutParams != null) {
			return marginLayoutParams.topMargin;
		} else {
			return 0;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		if (interceptScrollListener != null) {
			interceptScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}

		checkAutoLoad(firstVisibleItem, visibleItemCount, totalItemCount);
	}
	
	private int lastLoadedScroll;
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		if (interceptScrollListener != null) {
			interceptScrollListener.onScrollStateChanged(view, scrollState);
		}
		
		if (isDebug) {
			Log.d("RefreshListView", "scrollState:" + scrollState);
		}
		
		this.scrollState = scrollState;
		
		// No load starts while paging is disabled, a load is running or scrollLocked is set.
		if (!pullLoadEnabled || loadingMore || scrollLocked) {
			return;
		}
		
		try {
			// A load also starts when scrolling stops with the footer as the last visible row.
			// This catches lists too short for checkAutoLoad's exact two-row test.
			if (footerView != null && scrollState == SCROLL_STATE_IDLE) {
				int lastVisiblePosition = view.getLastVisiblePosition();
				
				int position = view.getPositionForView(footerView);
				if (lastVisiblePosition == position) {
					loadingMore = true;
					
					showLoadingFooter();
				}

			}
		}catch(Exception e){
		}
	}

	private boolean scrollLocked = false;
	
	private void checkAutoLoad(int firstVisibleItem,int visibleItemCount,int totalItemCount){
		if (!pullLoadEnabled || loadingMore || scrollLocked) {
			return;
		}
		final int PRELOAD = 2;
		
		// Fires when exactly two rows remain below the visible ones, e.g. first 10, visible 8,
		// total 20. lastLoadedScroll then skips a second load at the same visible end (18 here)
		// after onLoadComplete.
		if (firstVisibleItem + visibleItemCount + PRELOAD == totalItemCount && totalItemCount != 0 && firstVisibleItem+visibleItemCount != lastLoadedScroll) {
			lastLoadedScroll = firstVisibleItem+visibleItemCount;
			
			loadingMore = true;
			
			showLoadingFooter();
		}
	}

	/**
	 * Recreates and attaches the footer if it is missing, shows the loading text and an endlessly
	 * spinning icon, then asks the listener for the next page.
	 */
	private void showLoadingFooter() {
		if (footerView == null) { 
			initFooter();
			addFooterView(footerView);
		}
		footerView.setVisibility(VISIBLE);
		
		loadTipView.setText(VideoSdkResources.string.loading_more);
		loadingProgress.startAnimation(createRotateAnimation());
		if (loadNextPageListener != null) {
			loadNextPageListener.onLoadNextPage();
		}
	}

	/**
	 * Read once when the class loads, and it guards all debug logging.
	 */
	private static final boolean isDebug = VideoSDK.isDebug();

	public interface OnLoadNextPageListener {
		void onLoadNextPage();
	}

	public interface OnInterceptScrollListener {
		void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

		public void onScrollStateChanged(AbsListView view, int scrollState);
	};

	private int measureHeaderHeight(View v) {
		int finalHeight;

		// The header was inflated with a ListView as parent, so its params are list LayoutParams
		// and this cast holds.
		LayoutParams p = (LayoutParams) v.getLayoutParams();
		if (p == null) {
			p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}

		// Measures before layout. Width comes from the params with no parent limit, and height is
		// capped at a fixed layout height or left unconstrained for wrap_content, which gives the
		// header's natural height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.AT_MOST);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}

		v.measure(childWidthSpec, childHeightSpec);

		finalHeight = v.getMeasuredHeight();

		return finalHeight;
	}

	/**
	 * One full turn every 1.5 s, linear, centred on the view and repeating without end.
	 */
	private RotateAnimation createRotateAnimation() {
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1500);
		rotateAnimation.setRepeatMode(Animation.RESTART);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		return rotateAnimation;
	}

	private void initHeader() {
		// Inflating against a throwaway ListView, without attaching, gives the header
		// list-compatible layout params from its XML.
		headerView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(VideoSdkResources.layout.videosdk_layout_commentlistview_header, new ListView(
						getContext()), false);
		refreshTipView = (TextView) headerView.findViewById(VideoSdkResources.id.tv_commentlistview_refresh_tip);
	}

	private void initFooter() {
		// Built once, so later calls keep the same footer and the same child views.
		if (footerView == null) {
			footerView = LayoutInflater.from(getContext()).inflate(VideoSdkResources.layout.videosdk_layout_listview_footer, null);
			loadTipView = (TextView) footerView.findViewById(VideoSdkResources.id.tv_listview_load_tip);
			loadingProgress = (ImageView) footerView.findViewById(VideoSdkResources.id.iv_loading_progress);
		}
	}

}
