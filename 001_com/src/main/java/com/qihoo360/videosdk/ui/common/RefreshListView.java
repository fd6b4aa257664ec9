/*
 * A ListView with a pull-to-refresh header above its rows and a load-more footer below them. The
 * header is one list header view whose top padding is what grows and shrinks, while the list's own
 * negative top margin keeps the header's collapsible part hidden above the visible area. Touch
 * events go through onTouchEvent into onMove and onRelease, which drive a small state machine over
 * the state field; refresh() enters the same refreshing state from code. The host ends a refresh
 * or page load by calling onRefreshComplete or onLoadComplete. Scroll callbacks pause or resume
 * ImageLoader according to scroll speed and start the next page near the end of the list.
 */
package com.qihoo360.videosdk.ui.common;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qihoo360.videosdk.VideoSDK;
import com.qihoo360.videosdk.VideoSdkResources;
import com.qihoo360.videosdk.VideoSdkResources.IdResources;
import com.qihoo360.videosdk.VideoSdkResources.LayoutResources;
import com.qihoo360.videosdk.control.display.DisplayResources;
import com.qihoo360.videosdk.export.support.SceneCommData;
import com.qihoo360.videosdk.format.DisplayUtils;
import com.qihoo360.videosdk.format.Logger;
import com.qihoo360.videosdk.scene.ActionReporter;

import java.util.ArrayList;
import java.util.List;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Read once when the class loads; it gates every log call in this class.
     */
    private static final boolean debug = VideoSDK.isDebug();

    // refresh
    private static final int STATE_NORMAL_HIDE = 0;
    /**
     * The state field holds one of these seven values: onMove and onRelease switch on it,
     * onInterceptTouchEvent checks it, and updateHeaderText maps it to the header tip text.
     */
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;
    private static final int STATE_REFRESH_FINISH = 4;

    // extra header
    private static final int STATE_PULL_TO_HIDE_EXTRA_HEADER = 5;

    // header hidden after reset
    private static final int STATE_NORMAL_VISIBLE = 6;

    /**
     * If refreshListener is null, releasing past the threshold still sets STATE_REFRESHING, but
     * the refreshing flag stays false and no callback or icon animation runs.
     */
    private OnRefreshListener refreshListener;
    private OnLoadNextPageListener loadListener;
    private OnInterceptScrollListener interceptListener;

    /**
     * headerView is the only header handed to addHeaderView, and its top padding is the value that
     * dragging and the animators change.
     */
    private ViewGroup headerView;
    private ViewGroup refreshLayout;
    private TextView headerTipText;
    private ImageView loadingIcon;
    private CricleDrawable1 circleDrawable;

    /**
     * Extra header views are added inside headerHideLayout, and headerContent is found inside
     * headerView.
     */
    private ViewGroup headerHideLayout;
    private ViewGroup headerContent;
    /**
     * headerHeight is the measured height of headerHideLayout and is used as the negative top
     * margin; headerTotalHeight is the sum of the extra headers plus headerContent and is both the
     * release threshold and the padding kept while refreshing; extraHeaderHeight is the sum of the
     * extra headers alone.
     */
    private int headerHeight;
    private int headerTotalHeight;
    private int extraHeaderHeight;
    private List<ViewGroup> headerViews = new ArrayList<>();
    private List<ViewGroup> extraHeaderViews = new ArrayList<>();
    private int contentHeight;
    private float density;

    /**
     * downY is the raw Y that anchors the current drag; it is reset when a pull begins, so deltaY
     * then starts from zero.
     */
    private float downY;
    private float rawY;
    private float lastRawY;
    /**
     * deltaY is the finger travel divided by density * 0.5; at density 3 a 150 px drag gives 150 /
     * 1.5 = 100 px of padding.
     */
    private int deltaY;
    private int state;
    private boolean refreshing;
    private boolean useFrameAnimation;
    /**
     * minPullDistance is 36 dp and is the padding that resetHeader leaves; marginTopLimit is set
     * by setHeaderHeight and compared with the top margin in onRefreshComplete.
     */
    private int minPullDistance;
    private int marginTopLimit;

    private View footerView;
    private ImageView footerProgress;
    private TextView footerTipText;

    private boolean pullRefreshEnabled;
    private boolean pullLoadEnabled;

    /**
     * True when a pull began with the extra headers already showing, so the drag padding is added
     * on top of extraHeaderHeight.
     */
    private boolean extraHeaderPadded;
    /**
     * A page load starts only while both loadingMore and loadBlocked are false; loadingMore is set
     * when a load starts and is cleared by onLoadComplete.
     */
    private boolean loadingMore = false;
    private boolean loadBlocked = false;
    boolean scrollFlag = false;

    /**
     * Holds firstVisibleItem + visibleItemCount from the last auto load, so the same scroll window
     * cannot start a second load.
     */
    private int lastAutoLoadPosition;
    private SceneCommData sceneInfo;
    private String channel;
    private int scrollState;
    /**
     * Package-visible and true by default; onRefreshComplete collapses the header only when this
     * is true or the top margin equals marginTopLimit.
     */
    boolean headerReady = true;
    /**
     * lastFirstVisible and lastScrollTime form the previous sample for the scroll speed computed
     * in onScroll.
     */
    private int lastFirstVisible;
    private long lastScrollTime;
    private double scrollScale;

    /**
     * Each constructor sets the same defaults before initView, because initView and later touch
     * handling read these flags.
     */
    public RefreshListView(Context context) {
        super(context);
        pullRefreshEnabled = true;
        pullLoadEnabled = true;
        lastScrollTime = 0;
        scrollScale = 0;
        lastFirstVisible = 0;
        initView();
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullRefreshEnabled = true;
        pullLoadEnabled = true;
        lastScrollTime = 0;
        scrollScale = 0;
        lastFirstVisible = 0;
        initView();
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pullRefreshEnabled = true;
        pullLoadEnabled = true;
        lastScrollTime = 0;
        scrollScale = 0;
        lastFirstVisible = 0;
        initView();
    }

    /**
     * The order matters here: useFrameAnimation must be set before initHeaderView reads it, and
     * initHeaderView must assign headerHideLayout before it can be measured.
     */
    @SuppressLint("NewApi")
    private void initView() {

        // The frame animation is used only when DisplayResources reports it is ready and holds at
        // least one bitmap.
        if (DisplayResources.ready && DisplayResources.bitmaps != null
                && DisplayResources.bitmaps.size() > 0) {
            useFrameAnimation = true;
        }

        density = DisplayUtils.getDensity(getContext());
        minPullDistance = DisplayUtils.dpToPx(getContext(), 36.0F);
        initHeaderView();
        headerHeight = measureHeight(headerHideLayout);
        addHeaderView(headerView);

        initFooterView();
        addFooterView(footerView);
        setOnScrollListener(this);

        // On API 11 and above, scroll friction is raised to 1.2 times the platform default, so
        // flings travel a shorter distance.
        if (Build.VERSION.SDK_INT >= 11) {
            setFriction(ViewConfiguration.getScrollFriction() * 1.2f);
        }
    }

    /**
     * Registering a refresh listener also makes the collapsible header part visible.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        headerHideLayout.setVisibility(View.VISIBLE);
        this.refreshListener = listener;
    }

    public void setOnLoadNextPageListener(OnLoadNextPageListener onLoadListener) {
        this.loadListener = onLoadListener;
    }

    public void setOnInterceptScrollListener(OnInterceptScrollListener interceptListener) {
        this.interceptListener = interceptListener;
    }

    /**
     * Marks the refresh as finished; updateHeaderText then shows the finish text and stops the
     * icon animation.
     */
    public void onRefreshComplete() {
        refreshing = false;
        state = STATE_REFRESH_FINISH;
        updateHeaderText();

        // The runnable is posted to the main looper with zero delay, so the collapse runs after
        // the current message. It animates the padding back to 0 over 300 ms and returns to
        // STATE_NORMAL_HIDE, but only when headerReady is true or the margin is at marginTopLimit.
        Handler mHandler = new Handler(Looper.getMainLooper());
        if (Build.VERSION.SDK_INT >= 11) {
            mHandler.postDelayed(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    if (headerReady || getMarginTop() == marginTopLimit) {
                        animateHeaderPadding(headerView.getPaddingTop(), 0, 300);
                        state = STATE_NORMAL_HIDE;
                    }
                }
            }, 0);
        } else {
            setHeaderPaddingTop(0);
            headerHideLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scrolls to the top and leaves 36 dp of padding with the collapsible part invisible. In
     * STATE_NORMAL_VISIBLE every touch is intercepted and every move is consumed, so the list
     * cannot be dragged until another call changes the state.
     */
    public void resetHeader() {
        state = STATE_NORMAL_VISIBLE;
        updateHeaderText();
        setSelection(0);
        setHeaderPaddingTop(minPullDistance);
        headerHideLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears loadingMore so the scroll triggers can fire again.
     */
    public void onLoadComplete(int availableCount) {
        loadingMore = false;
        // scroll back by the footer's height
        if (2 == availableCount && footerView != null && footerView.getParent() != null) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    smoothScrollBy(-getFooterViewHeight() - 2, 200);
                }
            }, 200);
        }
    }

    /**
     * Only disabling changes the views: headerContent is removed from the header, and the top
     * margin becomes extraHeaderHeight.
     */
    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!pullRefreshEnabled) {
            headerView.removeView(headerContent);
            setMarginTop(extraHeaderHeight);
        }
    }

    /**
     * The footer is inflated at most once by initFooterView, and it is re-added only when it has
     * no parent, so toggling never adds it twice.
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        if (!pullLoadEnabled && footerView != null) {
            removeFooterView(footerView);
        } else if (pullLoadEnabled) {
            initFooterView();
            if (footerView.getParent() == null) {
                addFooterView(footerView);
            }
        }
    }

    public int getFooterViewHeight() {
        return footerView == null ? 0 : footerView.getHeight();
    }

    /**
     * Once attached, the header sums are recomputed, and the margin is set to minus the
     * collapsible part's height so that part sits above the list with zero padding. Layout preview
     * skips this.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            computeHeaderTotal();
            headerHeight = getHeaderHeight();
            setMarginTop(-getHeaderHeight());
            setHeaderPaddingTop(0);
        }
    }

    /**
     * While refreshing or in STATE_NORMAL_VISIBLE, every event is intercepted so rows never
     * receive the gesture and onTouchEvent drives the header; otherwise ListView decides. Any
     * throwable is swallowed and the method returns false.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (debug) {
            Log.d("RefreshListView1", "onInterceptTouchEvent");
        }
        boolean intercepted = false;
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The raw Y of the down event anchors the deltaY that onMove computes.
                    downY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
            }

            if (state != STATE_REFRESHING && state != STATE_NORMAL_VISIBLE) {
                intercepted = super.onInterceptTouchEvent(event);
            } else {
                intercepted = true;
            }
        } catch (Throwable e) {
        }
        return intercepted;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (debug) {
            Log.d("RefreshListView1", "onTouchEvent");
        }
        // On API 14 and above, a negative scroll offset is cleared before the event is handled.
        if (Build.VERSION.SDK_INT >= 14) {
            if (getScrollY() < 0) {
                setScrollY(0);
            }
        }
        boolean actionHandled = false;
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    // When onRelease or onMove returns true the event is consumed here and
                    // ListView's own handling is skipped, so the rows do not scroll while the
                    // header moves.
                    if (onRelease(event)) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (onMove(event)) {
                        return true;
                    }
                    break;
            }
            actionHandled = super.onTouchEvent(event);
        } catch (Exception e) {
            actionHandled = false;
        }
        return actionHandled;
    }

    /**
     * With pull refresh disabled nothing changes and false is returned, so ListView scrolls
     * normally.
     */
    private boolean onMove(MotionEvent event) {
        if (debug) {
            Log.d("RefreshListView", "top=" + getChildAt(0).getTop());
        }
        if (pullRefreshEnabled) {
            rawY = event.getRawY();
            lastRawY = rawY;
            float tempY = rawY - downY;
            // The drag distance is scaled by the divisor density * 0.5, which means 1:1 at density
            // 2 and smaller padding on denser screens.
            deltaY = (int) (tempY / (density * 0.5));
            int headerPadding = headerView.getPaddingTop();

            switch (state) {
                case STATE_NORMAL_HIDE:
                    // A pull begins only on a downward drag while the first row is at position 0
                    // with its top at 0. Whether extras were showing is taken from the current
                    // padding: 0 gives false, extraHeaderHeight gives true, and any other value
                    // keeps the previous flag.
                    if (tempY > 0 && getFirstVisiblePosition() == 0 && getChildAt(0).getTop() == 0) {
                        downY = event.getRawY();
                        state = STATE_PULL_TO_REFRESH;
                        headerHideLayout.setVisibility(View.VISIBLE);
                        updateHeaderText();
                        if (headerPadding == 0) {
                            extraHeaderPadded = false;
                        } else if (headerPadding == extraHeaderHeight) {
                            extraHeaderPadded = true;
                        }
                    } else if (tempY < 0 && getFirstVisiblePosition() == 0
                            && headerView.getPaddingTop() == extraHeaderHeight
                            && extraHeaderHeight != 0) {
                        downY = event.getRawY();
                        state = STATE_PULL_TO_HIDE_EXTRA_HEADER;
                        headerHideLayout.setVisibility(View.VISIBLE);
                        return true;
                    }
                    break;
                case STATE_PULL_TO_REFRESH:
                    // The threshold is checked against the padding from the previous move, so the
                    // state switch lags one event; with headerTotalHeight 200, a previous padding
                    // of 205 switches to release-to-refresh.
                    if (headerPadding >= headerTotalHeight) {
                        state = STATE_RELEASE_TO_REFRESH;
                        updateHeaderText();
                    }
                    if (extraHeaderPadded) {
                        setHeaderPaddingTop(deltaY + extraHeaderHeight);
                    } else {
                        setHeaderPaddingTop(deltaY);
                    }
                    return true;
                case STATE_RELEASE_TO_REFRESH:
                    if (debug) {
                        Log.d("RefreshListView", "RELEASE");
                    }
                    // Dropping back below headerTotalHeight returns the state to pull-to-refresh
                    // and its tip text.
                    if (headerPadding < headerTotalHeight) {
                        state = STATE_PULL_TO_REFRESH;
                        updateHeaderText();
                    }
                    if (extraHeaderPadded) {
                        setHeaderPaddingTop(deltaY + extraHeaderHeight);
                    } else {
                        setHeaderPaddingTop(deltaY);
                    }
                    return true;
                case STATE_PULL_TO_HIDE_EXTRA_HEADER:
                    // Once the drag has fully pulled the extras away, the padding becomes 0 and
                    // the state returns to hidden. The event is fed to super.onInterceptTouchEvent
                    // as a DOWN and restored to MOVE, so ListView starts a fresh scroll from this
                    // point, and then the event falls through to super.onTouchEvent.
                    if (deltaY + extraHeaderHeight <= 0) {
                        setHeaderPaddingTop(0);
                        state = STATE_NORMAL_HIDE;
                        event.setAction(MotionEvent.ACTION_DOWN);
                        super.onInterceptTouchEvent(event);
                        event.setAction(MotionEvent.ACTION_MOVE);
                    } else {
                        setHeaderPaddingTop(deltaY + extraHeaderHeight);
                        return true;
                    }
                    break;
                case STATE_REFRESHING:
                    // While refreshing, the padding follows the drag, starting from the extra plus
                    // content height. When that would reach 0 or less, the padding is zeroed once
                    // and the same DOWN re-feed hands the gesture to list scrolling.
                    if ((deltaY + extraHeaderHeight + headerContent.getHeight()) <= 0) {
                        if (headerPadding != 0) {
                            setHeaderPaddingTop(0);
                            event.setAction(MotionEvent.ACTION_DOWN);
                            super.onInterceptTouchEvent(event);
                            event.setAction(MotionEvent.ACTION_MOVE);
                        }
                    } else {
                        setHeaderPaddingTop(deltaY + extraHeaderHeight + headerContent.getHeight());
                        return true;
                    }
                    break;
                // In these two states every move is consumed, so neither the header nor the list
                // moves.
                case STATE_REFRESH_FINISH:
                    return true;
                case STATE_NORMAL_VISIBLE:
                    return true;
            }
        }
        return false;
    }

    @SuppressLint("NewApi")
    private boolean onRelease(MotionEvent event) {
        switch (state) {
            // Releasing before the threshold collapses the header. With extras present, the
            // padding snaps to 0 if it is at most a third of their height and otherwise to their
            // full height; with extras of 90 px, a padding of 30 goes to 0 and 31 goes to 90.
            case STATE_PULL_TO_REFRESH:
                state = STATE_NORMAL_HIDE;
                updateHeaderText();
                if (extraHeaderHeight > 0) {
                    if (headerView.getPaddingTop() <= (extraHeaderHeight / 3)) {
                        animateHeaderPadding(headerView.getPaddingTop(), 0, 200);
                    } else {
                        animateHeaderPadding(headerView.getPaddingTop(), extraHeaderHeight, 200);
                    }
                } else {
                    animateHeaderPadding(headerView.getPaddingTop(), 0, 200);
                }
                break;
            // Releasing past the threshold holds the padding at headerTotalHeight and calls
            // onRefresh. The icon plays its frame animation if its drawable is an
            // AnimationDrawable and rotates otherwise. The user-pull report is sent only when both
            // scene info and a non-empty channel were set.
            case STATE_RELEASE_TO_REFRESH:
                state = STATE_REFRESHING;
                animateHeaderPadding(headerView.getPaddingTop(), headerTotalHeight, 200);
                updateHeaderText();

                if (refreshListener != null) {
                    refreshing = true;
                    refreshListener.onRefresh();
                    if (useFrameAnimation) {
                        Drawable drawable = loadingIcon.getDrawable();
                        if (drawable instanceof AnimationDrawable) {
                            ((AnimationDrawable) drawable).start();
                        } else {
                            loadingIcon.startAnimation(createRotateAnimation());
                        }
                    } else {
                        loadingIcon.startAnimation(createRotateAnimation());
                    }

                    if (sceneInfo != null && !TextUtils.isEmpty(channel)) {
                        if (debug) {
                            final String TAG = "RefreshListView";
                            Logger.debug(TAG, "__RELEASE " + channel);
                            Logger.debug(TAG, "__RELEASE " + sceneInfo.scene);
                            Logger.debug(TAG, "__RELEASE " + sceneInfo.subscene);
                        }
                        ActionReporter.report(getContext(), sceneInfo, "refresh_userpull", "&channel="
                                + channel);
                    } else {
                        if (debug) {
                            final String TAG = "RefreshListView";
                            Logger.debug(TAG, "__RELEASE ERROR");
                        }
                    }
                }
                break;
            // A release that moved more than the touch slop from downY hides the extras; a shorter
            // move restores them. True consumes the up event.
            case STATE_PULL_TO_HIDE_EXTRA_HEADER:
                state = STATE_NORMAL_HIDE;
                if (Math.abs((int) event.getRawY() - downY) > ViewConfiguration.getTouchSlop()) {
                    animateHeaderPadding(headerView.getPaddingTop(), 0, 200);
                } else {
                    animateHeaderPadding(headerView.getPaddingTop(), extraHeaderHeight, 200);
                }
                return true;
            // An overshoot above the extra plus content height is clamped back to it. False lets
            // ListView also handle the up event and end its scroll.
            case STATE_REFRESHING:
                if (headerView.getPaddingTop() >= extraHeaderHeight + headerContent.getHeight()) {
                    setHeaderPaddingTop(extraHeaderHeight + headerContent.getHeight());
                }
                return false;
        }
        return false;
    }

    /**
     * Animates the header top padding from one pixel value to another over the given milliseconds,
     * on a new ValueAnimator each call.
     */
    private void animateHeaderPadding(int from, int to, int duration) {
        // Each animated value is applied through setHeaderPaddingTop.
        ValueAnimator animator = ValueAnimator.ofInt(from, to).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderPaddingTop((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * Starts a refresh from code; the call is ignored while the refreshing flag is set. It sets
     * the padding to headerHeight directly, without animation.
     */
    public void refresh() {
        if (refreshing) {
            return;
        }
        state = STATE_REFRESHING;
        setHeaderPaddingTop(headerHeight);
        headerHideLayout.setVisibility(View.VISIBLE);
        updateHeaderText();
        if (refreshListener != null) {
            refreshing = true;
            refreshListener.onRefresh();
            if (useFrameAnimation) {
                Drawable drawable = loadingIcon.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).start();
                } else {
                    loadingIcon.startAnimation(createRotateAnimation());
                }
            } else {
                loadingIcon.startAnimation(createRotateAnimation());
            }
        }
    }

    /**
     * STATE_PULL_TO_HIDE_EXTRA_HEADER and STATE_NORMAL_VISIBLE leave the text unchanged.
     * STATE_REFRESH_FINISH also stops whichever icon animation started in onRelease or refresh.
     */
    private void updateHeaderText() {
        switch (state) {
            case STATE_NORMAL_HIDE:
                headerTipText.setText(VideoSdkResources.StringResources.pull_to_refresh);
                break;
            case STATE_PULL_TO_REFRESH:
                headerTipText.setText(VideoSdkResources.StringResources.pull_to_refresh);
                break;
            case STATE_RELEASE_TO_REFRESH:
                headerTipText.setText(VideoSdkResources.StringResources.release_to_refresh);
                break;
            case STATE_REFRESHING:
                headerTipText.setText(VideoSdkResources.StringResources.refreshing);
                break;
            case STATE_REFRESH_FINISH:
                headerTipText.setText(VideoSdkResources.StringResources.refresh_finish);
                if (useFrameAnimation) {
                    ((AnimationDrawable) loadingIcon.getDrawable()).stop();
                } else {
                    loadingIcon.clearAnimation();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The parameter shadows the field: the field is re-measured from headerHideLayout, and the
     * limit is minus that height plus the parameter plus 36 dp; for example, -300 + 100 + 108 =
     * -92.
     */
    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = measureHeight(headerHideLayout);
        marginTopLimit = -this.headerHeight + headerHeight + DisplayUtils.dpToPx(getContext(), 36.0F);
    }

    /**
     * The circle's pull height is the padding minus headerHeight plus the circle's own height;
     * with headerHeight 300 and a circle of 60, a padding of 250 gives 10. A padding of 0 also
     * makes the collapsible part visible again.
     */
    private void setHeaderPaddingTop(int topPadding) {
        headerView.setPadding(0, topPadding, 0, 0);
        circleDrawable.setPullHeight(-this.headerHeight + topPadding + circleDrawable.getHeight());
        if (topPadding == 0) {
            headerHideLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Casts the current params, so any params the parent assigned must be MarginLayoutParams. When
     * there are none, match-parent params are created. requestLayout applies the new margin.
     */
    public void setMarginTop(int marginTop) {
        MarginLayoutParams lp = (MarginLayoutParams) this.getLayoutParams();
        if (lp == null) {
            lp = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.topMargin = marginTop;
            this.setLayoutParams(lp);
        } else {
            lp.topMargin = marginTop;
        }
        this.requestLayout();
    }

    /**
     * Returns 0 when no layout params are set yet.
     */
    private int getMarginTop() {
        MarginLayoutParams lp = (MarginLayoutParams) this.getLayoutParams();
        return lp != null ? lp.topMargin : 0;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // intercept on scroll event
        if (interceptListener != null) {
            interceptListener.onInterceptScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
        // Speed is sampled only when more than 100 ms have passed and the first visible row
        // changed; moving 6 rows in 200 ms gives 6 * 1000 / 200 = 30 rows per second.
        long currTime = System.currentTimeMillis();
        long timeToLastFrame = currTime - lastScrollTime;
         if (timeToLastFrame > 100 && firstVisibleItem != lastFirstVisible) {
        	int elementsPerSecond = (int) (((long) Math.abs(firstVisibleItem - lastFirstVisible)
                    * 1000) / timeToLastFrame);
            lastScrollTime = currTime;
            lastFirstVisible = firstVisibleItem;
            if (debug) {
                Log.d("RefreshListView", "Speed: " + elementsPerSecond
                        + " elements/second");
            }
            // Above 10 elements/second, ImageLoader.getInstance().pause() is called only while flinging (scroll
            // state 2). Every other case calls resume().
            if (elementsPerSecond > 10) {
                if (scrollState == 2) {
                    ImageLoader.getInstance().pause();
                    if (debug) {
                        Log.d("loaderstate", "scrollpause");
                    }
                } else {
                    ImageLoader.getInstance().resume();
                    if (debug) {
                        Log.d("loaderstate", "scrollresume");
                    }
                }
            } else {
                ImageLoader.getInstance().resume();
                if (debug) {
                    Log.d("loaderstate", "scrollresume");
                }
            }
        }
        // The auto-load check runs on every scroll callback, whether or not a speed sample was
        // taken.
        checkAutoLoad(firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * Every state other than fling resumes ImageLoader, which undoes a pause made in onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // intercept scroll state change
        if (interceptListener != null) {
            interceptListener.onInterceptScrollState(view, scrollState);
        }

        if (scrollState != SCROLL_STATE_FLING) {
            ImageLoader.getInstance().resume();
            if (debug) {
                Log.d("loaderstate", "resume");
            }
        }

        if (debug) {
            Log.d("RefreshListView", "scrollState:" + scrollState);
        }
        this.scrollState = scrollState;
        // The second load trigger fires when the list comes to rest with the footer as the last
        // visible row. Exceptions from the position lookup are swallowed.
        if (pullLoadEnabled && !loadingMore && !loadBlocked) {
            try {
                if (footerView != null && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getPositionForView(footerView)) {
                        loadingMore = true;
                        startLoading();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public int getScrollState() {
        return scrollState;
    }

    /**
     * Fires when exactly two rows remain below the visible window; ListView counts header and
     * footer rows in totalItemCount. With first 10, visible 8 and total 20, 10 + 8 + 2 = 20 starts
     * a load and records 18, so the same window is skipped later.
     */
    private void checkAutoLoad(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (pullLoadEnabled && !loadingMore && !loadBlocked) {
            if ((firstVisibleItem + visibleItemCount + 2) == totalItemCount && totalItemCount != 0) {
                if (firstVisibleItem + visibleItemCount == lastAutoLoadPosition) {
                    return;
                }
                lastAutoLoadPosition = visibleItemCount + firstVisibleItem;
                loadingMore = true;
                startLoading();
            }
        }
    }

    /**
     * The footer is inflated and added here only if none has been inflated yet. Then the tip text
     * is set, the spinner starts, and the load listener is called.
     */
    private void startLoading() {
        if (footerView == null) {
            initFooterView();
            addFooterView(footerView);
        }
        footerView.setVisibility(View.VISIBLE);
        footerTipText.setText(VideoSdkResources.StringResources.loading_more);
        footerProgress.startAnimation(createRotateAnimation());
        if (loadListener != null) {
            loadListener.onLoadNextPage();
        }
    }

    private int getHeaderHeight() {
        return measureHeight(headerHideLayout);
    }

    /**
     * Recomputed on attach and after each added extra header, because the release threshold
     * depends on it.
     */
    private void computeHeaderTotal() {
        headerTotalHeight = 0;
        if (extraHeaderViews != null) {
            for (ViewGroup view1 : extraHeaderViews) {
                headerTotalHeight += measureHeight(view1);
            }
        }
        headerTotalHeight += measureHeight(headerContent);
    }

    private int getExtraHeaderHeight() {
        int extraHeight = 0;
        if (extraHeaderViews != null) {
            for (ViewGroup view1 : extraHeaderViews) {
                extraHeight += measureHeight(view1);
            }
        }
        return extraHeight;
    }

    /**
     * A null view measures as 0, and a view with no params gets match-parent width and
     * wrap-content height. A positive fixed height is measured exactly; any other height is
     * measured unspecified, so the view reports its natural height.
     */
    private int measureHeight(View view) {
        if (view == null) {
            return 0;
        }
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int height;
        int tempHeight = p.height;

        if (tempHeight > 0) {
            height = MeasureSpec.makeMeasureSpec(tempHeight, MeasureSpec.EXACTLY);
        } else {
            height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(width, height);
        return view.getMeasuredHeight();
    }

    /**
     * Turns once per second around its own center at constant speed and repeats until
     * clearAnimation is called.
     */
    private Animation createRotateAnimation() {
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }

    /**
     * Returns null for a null or empty list; null bitmaps are skipped, so the result may hold
     * fewer frames than the list.
     */
    public AnimationDrawable createFrameAnimation(List<Bitmap> bitmaps) {
        if (bitmaps == null || bitmaps.size() < 1) {
            return null;
        }
        AnimationDrawable animationDrawable = new AnimationDrawable();
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                animationDrawable.addFrame(drawable, 100);//设置每款图片持续时间(ms)
            }
        }
        // 设为false,图片连续播放
        animationDrawable.setOneShot(false);
        return animationDrawable;
    }

    private void initHeaderView() {
        // Inflating with a throwaway ListView as root, without attaching, gives the header root
        // list layout params.
        headerView = (ViewGroup) LayoutInflater.from(getContext()).inflate(
                LayoutResources.videosdk_layout_listview_header, new ListView(getContext()), false);
        headerHideLayout = (ViewGroup) headerView.findViewById(IdResources.ll_header_hide);
        headerContent = (ViewGroup) headerView.findViewById(IdResources.rl_listview_header);
        loadingIcon = (ImageView) headerView.findViewById(IdResources.common_loading_icon);
        circleDrawable = (CricleDrawable1) headerView.findViewById(IdResources.cricle_listview_refresh);
        headerTipText = (TextView) headerView.findViewById(IdResources.tv_listview_refresh_tip);
        contentHeight = measureHeight(headerContent);
        refreshLayout = (ViewGroup) findViewById(IdResources.relative_listview_refresh);
        // If the frame animation was built, the icon is sized from the first bitmap times half the
        // screen density, passed to dpToPx, and the circle view is hidden.
        if (useFrameAnimation) {
            AnimationDrawable animationDrawable = createFrameAnimation(DisplayResources.bitmaps);
            if (animationDrawable != null) {
                loadingIcon.setImageDrawable(animationDrawable);
                ViewGroup.LayoutParams layoutParams = loadingIcon.getLayoutParams();
                float offset = getResources().getDisplayMetrics().density / 2;
                layoutParams.width = DisplayUtils.dpToPx(getContext(),
                        offset * DisplayResources.bitmaps.get(0).getWidth());
                layoutParams.height = DisplayUtils.dpToPx(getContext(),
                        offset * DisplayResources.bitmaps.get(0).getHeight());
                loadingIcon.setLayoutParams(layoutParams);
                circleDrawable.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null is ignored. The view goes into the collapsible part, then the sums are recomputed and
     * the top margin is reset so the taller collapsible part stays hidden above the list.
     */
    public void addExtraHeaderView(ViewGroup viewGroup) {
        if (viewGroup != null) {
            ViewGroup.LayoutParams lp = viewGroup.getLayoutParams();
            if (lp == null) {
                lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            headerHideLayout.addView(viewGroup, lp);
            extraHeaderViews.add(viewGroup);

            computeHeaderTotal();
            headerHeight = getHeaderHeight();
            extraHeaderHeight = getExtraHeaderHeight();
            setMarginTop(-headerHeight);
        }
    }

    /**
     * The footer is inflated only once; later calls keep the existing views and their references.
     */
    private void initFooterView() {
        if (footerView == null) {
            footerView = LayoutInflater.from(getContext()).inflate(
                    LayoutResources.videosdk_layout_listview_footer, null);
            footerTipText = (TextView) footerView.findViewById(IdResources.tv_listview_load_tip);
            footerProgress = (ImageView) footerView.findViewById(IdResources.iv_loading_progress);
        }
    }

    /**
     * for refresh report
     *
     * @param sceneInfo
     * @param channel
     */
    public void setSceneInfo(SceneCommData sceneInfo, String channel) {
        // Both values are read only in onRelease, for the user-pull refresh report.
        this.sceneInfo = sceneInfo;
        this.channel = channel;
    }

    /**
     * Called after a user pull is released or refresh() runs; the host calls onRefreshComplete to
     * clear the refreshing flag and collapse the header.
     */
    public interface OnRefreshListener {
        public void onRefresh();
    }

    /**
     * Called when a page load starts; the host calls onLoadComplete so further loads can fire.
     */
    public interface OnLoadNextPageListener {
        public void onLoadNextPage();
    }

    /**
     * Receives every scroll and scroll-state callback before the list runs its own ImageLoader and
     * load-more handling.
     */
    public interface OnInterceptScrollListener {
        public void onInterceptScrollState(AbsListView view, int scrollState);

        public void onInterceptScroll(AbsListView view, int firstVisibleItem,
                                      int visibleItemCount, int totalItemCount);
    }
}
