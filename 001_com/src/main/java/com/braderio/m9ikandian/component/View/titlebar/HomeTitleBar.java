/*
 * Home-screen title bar that shows the connected box's name with an arrow icon, and opens a
 * device-search popup, a play-record page or a "more" popup on click. The constructor inflates the
 * layout, creates both popups and fills in the name from SearchDeviceManagerAll.currentDevice.
 * While attached, the bar is registered with both notifiers and is connMenu's state listener.
 * Their callbacks, onValue, onIntValue and onStateChanged, rewrite the name text and swap the
 * arrow between up and down. Detaching undoes all three registrations.
 */
package com.braderio.m9ikandian.component.View.titlebar;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.listener.IntObserver;
import com.braderio.m9ikandian.common.listener.IntNotifier;
import com.braderio.m9ikandian.common.listener.IntegerNotifier;
import com.braderio.m9ikandian.common.listener.ObjectObserver;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.component.View.ControlSearchPop;
import com.braderio.m9ikandian.component.View.MorePopupWindow;
import com.braderio.m9ikandian.component.activity.PlayRecordActivity;
import com.braderio.m9ikandian.component.base.BasePopupWindow.OnStateChangeListener;
import com.braderio.m9ikandian.common.util.DensityUtil;
import com.braderio.m9ikandian.common.util.NetworkUtils;

/**
 * 首页标题栏
 */

public class HomeTitleBar extends RelativeLayout implements View.OnClickListener, ObjectObserver, IntObserver, OnStateChangeListener {

    private Context mContext;

    /**
     * Kept from the constructor argument; null when built through the private one- and
     * two-argument constructors.
     */
    private Builder builder;
    private TextView connNameView;
    /**
     * Device-search popup opened by tapping the name; its reported state drives the arrow icon
     * through onStateChanged.
     */
    private ControlSearchPop connMenu;
    private MorePopupWindow moreWindow;
    /**
     * Arrow icons built in refreshConnName with 9 x 5 dp bounds; the up arrow is shown first and
     * whenever connMenu reports a nonzero state.
     */
    private Drawable upDrawable;
    private Drawable downDrawable;
    private String connName;

    public static class Builder {
        private Context mContext;

        public Builder(Context mContext) {
            this.mContext = mContext;
        }


        /**
         * Passes null attributes and this builder to the public constructor.
         */
        public HomeTitleBar build() {
            return new HomeTitleBar(mContext, null, this);
        }
    }

    private HomeTitleBar(Context context) {
        this(context, null, null);
    }

    private HomeTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, null);
    }

    /**
     * The order matters: initViews creates connMenu and connNameView, which loadData then uses.
     */
    public HomeTitleBar(Context mContext, AttributeSet attrs, Builder builder) {
        super(mContext, attrs);
        this.mContext = mContext;
        setBuilder(builder);
        initViews(mContext);
        loadData();
    }


    private void setBuilder(Builder builder) {
        this.builder = builder;
    }

    /**
     * Inflates titlebar_home into this bar itself and sends clicks on the name text and both icons
     * to onClick; the more-popup is created later in loadData.
     */
    private void initViews(Context context) {
        View.inflate(context, R.layout.titlebar_home, this);
        connNameView = (TextView) findViewById(R.id.tv_conn_name_home_title_bar);
        connNameView.setOnClickListener(this);
        findViewById(R.id.iv_play_history_home_title_bar).setOnClickListener(this);
        findViewById(R.id.iv_more_home_title_bar).setOnClickListener(this);
        connMenu = new ControlSearchPop(context);
    }

    private void loadData() {

        moreWindow = new MorePopupWindow(mContext);
        moreWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        moreWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // This listener is set here in the constructor, cleared on detach and set again on
        // attach.
        connMenu.setStateListener(this, "homeTitle");

        refreshConnName();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void refreshConnName() {
        // A null or empty box name falls back to the no_conn_dev string.
        connName = TextUtils.isEmpty(SearchDeviceManagerAll.currentDevice.getBoxName()) ? mContext.getString(R.string.no_conn_dev) : SearchDeviceManagerAll.currentDevice.getBoxName();
        connNameView.setText(connName);
        int width = DensityUtil.dip2px(mContext, 9f);
        int height = DensityUtil.dip2px(mContext, 5f);
        // From Lollipop on, the two-argument getDrawable with a null theme is used, and below it
        // the one-argument form.
        upDrawable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? this.getResources().getDrawable(R.mipmap.icon_control_search_dev_up, null):this.getResources().getDrawable(R.mipmap.icon_control_search_dev_up);
        downDrawable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? this.getResources().getDrawable(R.mipmap.icon_control_search_dev_down, null) : this.getResources().getDrawable(R.mipmap.icon_control_search_dev_down);
        // setCompoundDrawables draws each drawable with its current bounds, so the bounds must be
        // set first or the arrow would have no size.
        upDrawable.setBounds(0, 0, width, height);
        downDrawable.setBounds(0, 0, width, height);
        connNameView.setCompoundDrawables(null, null, upDrawable, null);
    }

    @Override
    public void onIntValue(int value) {
        // Only value 1 is handled: it re-reads the box name with the same empty-name fallback as
        // refreshConnName. Any other value is ignored.
        switch (value) {
            case 1:
                connName = TextUtils.isEmpty(SearchDeviceManagerAll.currentDevice.getBoxName()) ? mContext.getString(R.string.no_conn_dev) : SearchDeviceManagerAll.currentDevice.getBoxName();
                connNameView.setText(connName);
                break;
        }

    }

    /**
     * Rounds dp to the nearest pixel by adding 0.5 before truncating; 9 dp at density 2.75 gives
     * 24.75 + 0.5 = 25.25, so 25 px.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_conn_name_home_title_bar:
                showPopup();
                break;
            case R.id.iv_play_history_home_title_bar:
                // Opens PlayRecordActivity with a fixed page address passed under the extra key
                // "url".
                Intent intent = new Intent(mContext, PlayRecordActivity.class);
                String urlRecord = "https://www.tvremote.example/page/my/record.html";
                intent.putExtra("url", urlRecord);
                mContext.startActivity(intent);
                break;
            case R.id.iv_more_home_title_bar:
                // The offset is this bar's width minus the popup content's measured width.
                View moreContent = moreWindow.getContentView();
                // Measuring with UNSPECIFIED specs gives the content's natural width before it has
                // been shown; with a 1080 px bar and 300 px content, offsetX is 780, so the
                // popup's right edge lines up with the bar's right edge.
                moreContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int offsetX = this.getWidth() - moreContent.getMeasuredWidth();
                moreWindow.showAsDropDown(this, offsetX, 0);

                break;
        }
    }

    public void setConnDevName(String connName) {
        this.connName = connName;
    }

    @Override
    public void onStateChanged(String tag, int state) {
        // Only events whose tag equals connMenu's tag are handled, and tag must be non-null
        // because equals is called on it. State 0 shows the down arrow; any other state shows the
        // up arrow.
        if (tag.equals(connMenu.getTag())) {
            if (state == 0) {
                connNameView.setCompoundDrawables(null, null, downDrawable, null);
            } else {
                connNameView.setCompoundDrawables(null, null, upDrawable, null);
            }
        }
    }

    @Override
    public void onValue(Object o) {
        // The value must be an Integer, or the unboxing cast throws before anything is posted.
        final int state = (int) o;

        // The text change is posted to run on the UI thread through this view's queue, so the
        // caller may be on any thread.
        post(new Runnable() {
            @Override
            public void run() {
                // State 1 shows the current box name as is, 3 shows no_conn_dev, and any other
                // state shows conning_dev.
                if (state == 1) {
                    connName = SearchDeviceManagerAll.currentDevice.getBoxName();
                    connNameView.setText(connName);
                } else if (state == 3) {
                    connNameView.setText(R.string.no_conn_dev);
                } else {
                    connNameView.setText(R.string.conning_dev);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        // Paired with the unregistration in onDetachedFromWindow, so the notifiers stop calling
        // this bar once it is detached.
        IntegerNotifier.getInstance().register(this);
        IntNotifier.getInstance().register(this);
        connMenu.setStateListener(this, "homeTitle");
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        IntegerNotifier.getInstance().unregister(this);
        IntNotifier.getInstance().unregister(this);
        // Replaces the listener with null and an empty tag, the counterpart of the call in
        // onAttachedToWindow.
        connMenu.setStateListener(null, "");
        super.onDetachedFromWindow();
    }

    public void showPopup() {
        // Shows connMenu anchored at this bar with no offset, telling it whether Wi-Fi is
        // currently active.
        connMenu.showPopup(this, 0, 0, NetworkUtils.isWiFiActive(mContext));

    }

}
