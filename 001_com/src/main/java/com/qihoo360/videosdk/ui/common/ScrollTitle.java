/*
 * Shows a horizontal row of channel titles inside a scrolling parent and moves a highlight across
 * them. setData supplies the channel list and refresh rebuilds one ColorTextRedDotView per
 * channel. selectItem and onPageScrolled both set each title's clip range and scroll the parent
 * (which must be a ViewGroup, since getParent is cast) so that the active title stays within view,
 * with edgeMargin kept clear on the right. Clicking a title records it in currentIdString, posts a
 * statistics record and then notifies the registered listener.
 */
package com.qihoo360.videosdk.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qihoo360.videosdk.VideoSDK;
import com.qihoo360.videosdk.VideoSdkResources;
import com.qihoo360.videosdk.scene.template.parser.channel.ChannelInfo;
import com.qihoo360.videosdk.net.callback.SuccessCallback;
import com.qihoo360.videosdk.net.example.HttpClient;
import com.qihoo360.videosdk.format.DisplayUtils;
import com.qihoo360.videosdk.view.impl.ContainerNews21;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScrollTitle extends LinearLayout {
    private static final boolean DEBUG = VideoSDK.isDebug();
    /**
     * Reused on every scroll frame rather than allocated: highlightRect holds the clip span of the
     * title being left, and nextRect the span of its neighbour.
     */
    private Rect highlightRect;
    private Rect nextRect;
    private int focusPosition;
    private List<ChannelInfo> titles;
    private int theme;
    private OnTitleItemClickListener titleItemClickListener;

    /**
     * Only left and right are meaningful; they hold the parent-relative horizontal span that must
     * be brought into view.
     */
    private Rect scrollRect;
    /**
     * Space kept free on the right of the scroll host: right padding plus 30dp, computed once at
     * construction.
     */
    private int edgeMargin;
    /**
     * Only decremented, in clearRedDot.
     */
    private int redDotCount;
    /**
     * Per-instance flag, so the page-show record with id 10012 is posted by the first build only,
     * not on later refreshes.
     */
    private boolean statisticsSent = false;
    /**
     * Static and shared by every instance; it holds the name of the last clicked title and starts
     * as the default channel name.
     */
    public static String currentIdString = "推荐";
    public static String POST_BEHAVIOR = "https://stats.example/ui/action/insertRecordingByPage.action";

    public ScrollTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRects();
    }

    private void initRects() {
        highlightRect = new Rect();
        nextRect = new Rect();
        scrollRect = new Rect();
        edgeMargin = getPaddingRight() + DisplayUtils.dpToPx(getContext(), 30);
    }

    public void setData(List<ChannelInfo> datalist) {
        this.titles = datalist;
    }

    /**
     * Only stores the index; it takes effect on the next refresh or selectItem call.
     */
    public void setFocusPostion(int postion) {
        this.focusPosition = postion;
    }

    public int getCount() {
        return titles != null ? titles.size() : 0;
    }

    /**
     * Discards all existing title views and inflates new ones, so red dots and clip ranges are
     * reset.
     */
    public void refresh() {
        buildTitles();
    }

    /**
     * Child index equals list index because buildTitles adds one child per entry in order. The
     * count drops only when a visible dot is hidden, so clearing the same position twice
     * decrements once.
     */
    public void clearRedDot(int position) {
        if (getCount() > position) {
            ColorTextRedDotView v = (ColorTextRedDotView) getChildAt(position);
            if (v.isRedDotVisible()) {
                v.setRedDotVisible(false);
                redDotCount--;
            }
        }
    }

    public boolean hasRedDot(int position) {
        if (getCount() > position) {
            ColorTextRedDotView v = (ColorTextRedDotView) getChildAt(position);
            return v.isRedDotVisible();
        }
        return false;
    }

    public int getRedDotCount() {
        return redDotCount;
    }

    /**
     * The ChannelInfo entries are mutated here: a name equal to 必看 is rewritten to 推荐 before it is
     * displayed. That name then also feeds getStatisticId.
     */
    private void buildTitles() {
        removeAllViews();
        if (getCount() > 0) {
            for (int i = 0; i < getCount(); i++) {
                final ColorTextRedDotView titleView = (ColorTextRedDotView) LayoutInflater
                        .from(getContext()).inflate(
                                VideoSdkResources.layout.videosdk_news_portal_title_item, this, false);
                if (!TextUtils.isEmpty(titles.get(i).name) && "必看".equals(titles.get(i).name)) {
                    titles.get(i).name = "推荐";
                }
                final String currentTitle = titles.get(i).name;
                titleView.setText(titles.get(i).name);
                // The real text colour is set transparent, and the label is passed separately
                // through setShowText and setTheme, which handle the visible drawing.
                titleView.setTextColor(Color.TRANSPARENT);
                titleView.setShowText(titles.get(i).name);
                titleView.setTheme(theme);
                titleView.setChannel(titles.get(i));
                titleView.setRedDotVisible(false);
                // The tag holds the list index, so a click listener can recover the position from
                // the view.
                titleView.setTag(i);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Captures the possibly rewritten name, so the static field and the
                        // statistic id use the displayed label.
                        currentIdString = currentTitle;
                        String idString = getStatisticId(currentTitle);
                        postStatistics(getContext(), idString, ContainerNews21.isWiFiActive(getContext()), 0, 0, "");
                        if (titleItemClickListener != null) {
                            titleItemClickListener.onTitleClick(titleView);
                        }
                    }
                });
                // The check sits inside the loop, but the flag makes the post happen on the first
                // iteration of the first build only.
                if (!statisticsSent) {
                    statisticsSent = true;
                    postStatistics(getContext(), "10012", ContainerNews21.isWiFiActive(getContext()), 0, 0, "");
                }
                addView(titleView);
            }
            // Newly added children have zero width until they are laid out, and getItemWidth reads
            // those widths. The selection is therefore applied 200 ms later, once the highlight
            // clip can span the real item width.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectItem(focusPosition);
                }
            }, 200);
        }
    }

    /**
     * The loop is bounded by both the list size and the child count, so it stays in range if
     * setData replaced the list without a refresh.
     */
    public void selectItem(int position) {
        focusPosition = position;
        for (int i = 0; i < Math.min(getCount(), getChildCount()); i++) {
            ColorTextRedDotView view = (ColorTextRedDotView) getChildAt(i);
            if (i == position) {
                view.setClipRange(0, getItemWidth(position));
            } else {
                view.setClipRange(0, 0);
            }
            View textview = view.getChildAt(0);
            textview.invalidate();
        }

        // A position without a child view gets no scrolling, although the clip loop above has
        // already cleared every item.
        if (position >= getChildCount()) {
            return;
        }
        ViewGroup scrollHost = (ViewGroup) getParent();
        scrollRect.set(getChildAt(position).getLeft(), 0, getChildAt(position).getRight(), 0);
        // Scrolls when the item's right edge passes the visible width minus edgeMargin. Example:
        // host width 400, edgeMargin 60, scrollX 0, item right at 500 gives 500 − 0 − 340 = 160 >
        // 0, so scrollTo(160) puts the item's right edge at 340.
        if (scrollRect.right - scrollHost.getScrollX() - (scrollHost.getWidth() - edgeMargin) > 0) {
            scrollHost.scrollTo(scrollRect.right - (scrollHost.getWidth() - edgeMargin), 0);
        } else if (scrollRect.left - scrollHost.getScrollX() < 0) {
            scrollHost.scrollTo(scrollRect.left, 0);
        }
        if (DEBUG) {
            Log.d("ScrollTitle", scrollRect.toString() + ",scrollx=" + scrollHost.getScrollX()
                    + ",parentwidth=" + scrollHost.getWidth() + ",titlewidth" + getWidth());
        }
    }

    /**
     * position is the left page of the pair being shown and positionOffset is the 0..1 fraction
     * toward position+1. Equal to focus with pixels > 0 means moving forward; a smaller position
     * means moving back toward it. A zero pixel offset changes nothing.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (position == focusPosition && positionOffsetPixels > 0) {
            scrollToLeft(position, positionOffset, positionOffsetPixels);
        } else if (position < focusPosition && positionOffsetPixels > 0) {
            scrollToRight(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * Position+1 must have a child view, because it is read and cast without a bounds check.
     */
    private void scrollToLeft(int position, float positionOffset, int positionOffsetPixels) {
        if (DEBUG) {
            Log.d("ScrollTitle", "scroll to left");
        }
        ColorTextRedDotView titleView = (ColorTextRedDotView) getChildAt(position);
        ColorTextRedDotView nextTitleView = (ColorTextRedDotView) getChildAt(position + 1);
        // Example: current width 100, next width 80, offset 0.25 gives leftOffset 25 and
        // rightOffset 20. The current title is then clipped to 25..100 and the next title to
        // 0..20, so the highlight shrinks on one title as it grows on the other.
        int leftOffset = (int) (getItemWidth(position) * positionOffset);
        int rightOffset = (int) (getItemWidth(position + 1) * positionOffset);

        highlightRect.set(leftOffset, 0, titleView.getWidth(), getBottom());
        nextRect.set(0, 0, rightOffset, getBottom());

        titleView.setClipRange(highlightRect.left, highlightRect.right);
        View textview = titleView.getChildAt(0);
        textview.invalidate();
        nextTitleView.setClipRange(nextRect.left, nextRect.right);
        textview = nextTitleView.getChildAt(0);
        textview.invalidate();

        // The +1 nudges the span one pixel past the boundary. This case only checks the right
        // edge, since motion is toward later titles.
        scrollRect.set(titleView.getLeft() + leftOffset + 1, 0,
                nextTitleView.getLeft() + rightOffset + 1, 0);
        ViewGroup viewGroup = ((ViewGroup) getParent());

        if (scrollRect.right - viewGroup.getScrollX() - (viewGroup.getWidth() - edgeMargin) > 0) {
            viewGroup.scrollTo(scrollRect.right - (viewGroup.getWidth() - edgeMargin), 0);
        }
    }

    /**
     * Uses the same clip arithmetic as scrollToLeft, with the same need for a child at position+1.
     * Here position is left of focus, so the child at position+1 is the title being left, and only
     * the left edge is checked for scrolling.
     */
    private void scrollToRight(int position, float positionOffset, int positionOffsetPixels) {
        if (DEBUG) {
            Log.d("ScrollTitle", "scroll to right");
        }
        ColorTextRedDotView titleView = (ColorTextRedDotView) getChildAt(position);
        ColorTextRedDotView previousTitleView = (ColorTextRedDotView) getChildAt(position + 1);
        int leftOffset = (int) (getItemWidth(position) * positionOffset);
        int rightOffset = (int) (getItemWidth(position + 1) * positionOffset);
        highlightRect.set(leftOffset, 0, titleView.getWidth(), getBottom());
        nextRect.set(0, 0, rightOffset, getBottom());
        titleView.setClipRange(highlightRect.left, highlightRect.right);
        View textview = titleView.getChildAt(0);
        textview.invalidate();
        previousTitleView.setClipRange(nextRect.left, nextRect.right);
        textview = previousTitleView.getChildAt(0);
        textview.invalidate();

        scrollRect.set(titleView.getLeft() + leftOffset + 1, 0,
                previousTitleView.getRight() + rightOffset + 1, 0);
        ViewGroup viewGroup = ((ViewGroup) getParent());

        if (scrollRect.left - viewGroup.getScrollX() < 0) {
            viewGroup.scrollTo(scrollRect.left, 0);
        }
    }

    public void setOnTitleItemClickListener(OnTitleItemClickListener l) {
        this.titleItemClickListener = l;
    }

    /**
     * Returns 0 for a missing child or one not yet laid out, which makes the highlight clip empty.
     */
    private int getItemWidth(int position) {
        return getChildCount() > position ? getChildAt(position).getWidth() : 0;
    }

    /**
     * Only stores the value for the next build; applyTheme also repaints the existing titles.
     */
    public void setTheme(int theme) {
        this.theme = theme;
    }

    public void applyTheme(int theme) {
        this.theme = theme;
        for (int i = 0; i < getChildCount(); i++) {
            ColorTextRedDotView titleView = (ColorTextRedDotView) getChildAt(i);
            titleView.setTheme(theme);
            View textview = titleView.getChildAt(0);
            textview.invalidate();
        }
    }

    /**
     * Sends one fire-and-forget POST with device id, page id, page type "find", Wi‑Fi as "1" or
     * "0", the current time in milliseconds as clickTime, and the jump id. loadTime and continued
     * go out as fixed "0" strings. Both callbacks are empty, so the response and any failure are
     * ignored.
     */
    private void postStatistics(Context context, String id, boolean isWifi,
                                long loadTime, long isContinued, String jumpId) {
        String url = POST_BEHAVIOR;
        String isWifiString = isWifi ? "1" : "0";
        String loadTimeString = "0";
        String isContinuedString = "0";
        long clickTime = System.currentTimeMillis();
        String jumpIdString = jumpId;

        Map param = new HashMap<>();
        param.put("deviceId", ContainerNews21.deviceId);
        param.put("pageId", id);
        param.put("pageType", "find");
        param.put("isWifi", isWifiString);
        param.put("loadTime", loadTimeString);
        param.put("continued", isContinuedString);
        param.put("clickTime", clickTime + "");
        param.put("jumpId", jumpIdString);

        HttpClient.getInstance()
                .post(
                        context,
                        url,
                        param,
                        new SuccessCallback() {
                            @Override
                            public void onSuccess(int statusCode, String content) {
                            }

                            @Override
                            public void onFailure(int statusCode, String content) {
                            }
                        });
    }

    /**
     * Maps a displayed channel name to its statistics page id. Null, empty or unrecognised names
     * fall back to 10012, the same id as 推荐.
     */
    public static String getStatisticId(String currentTitle) {
        if (!TextUtils.isEmpty(currentTitle)) {
            if (currentTitle.equals("推荐")) {
                return "10012";
            } else if (currentTitle.equals("搞笑")) {
                return "10013";
            } else if (currentTitle.equals("社会")) {
                return "10014";
            } else if (currentTitle.equals("娱乐")) {
                return "10015";
            } else if (currentTitle.equals("生活")) {
                return "10016";
            } else if (currentTitle.equals("影视")) {
                return "10017";
            } else if (currentTitle.equals("音乐")) {
                return "10018";
            } else if (currentTitle.equals("科技")) {
                return "10019";
            } else if (currentTitle.equals("军事")) {
                return "10020";
            } else if (currentTitle.equals("朋友圈")) {
                return "10021";
            } else {
                return "10012";
            }
        }
        return "10012";
    }

    public interface OnTitleItemClickListener {
        void onTitleClick(View view);
    }
}
