/*
 * Base for full-screen popups whose content comes from a subclass layout and which report show and
 * dismiss events to an optional listener. The constructor inflates getLayoutId(), configures the
 * window, then calls initView and then loadData. Both hooks run inside the super constructor,
 * before the subclass's own field initializers. The overridden show and dismiss methods notify the
 * listener, tagged with tag, before delegating to PopupWindow.
 */
package com.braderio.m9ikandian.component.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public abstract class BasePopupWindow extends PopupWindow {



    public static final int STATE_SHOW = 0;
    public static final int STATE_DISMISS = 1;

    public interface OnStateChangeListener {
        void onStateChanged(String tag, int state);
    }

    protected Context mContext;
    protected final View contentView;
    public OnStateChangeListener stateListener;
    /**
     * Starts empty and stays non-null, because setStateListener turns a null tag into an empty
     * string.
     */
    public String tag = "";

    public BasePopupWindow(Context context) {
        super(context);
        mContext = context;
        // Inflated with a null parent, so layout_* attributes on the layout's root are not applied
        // by a parent.
        contentView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        configureWindow();
        initView();
        loadData();
    }

    public String getTag() {
        return tag;
    }

    public void setStateListener(OnStateChangeListener listener, String tag) {
        stateListener = listener;
        this.tag = tag == null ? "" : tag;
    }

    private void configureWindow() {
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // PopupWindow needs a background drawable, here fully transparent, for outside touches and
        // the back key to dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(0x0));
    }

    protected <T extends View> T findView(int viewId) {
        return contentView.findViewById(viewId);
    }

    /**
     * Only the two showAsDropDown overloads report STATE_SHOW, and both do so before the popup is
     * actually shown.
     */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (stateListener != null) {
            stateListener.onStateChanged(getTag(), STATE_SHOW);
        }
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (stateListener != null) {
            stateListener.onStateChanged(getTag(), STATE_SHOW);
        }
        super.showAsDropDown(anchor);
    }

    @Override
    public void dismiss() {
        if (stateListener != null) {
            stateListener.onStateChanged(getTag(), STATE_DISMISS);
        }
        super.dismiss();
    }

    protected abstract int getLayoutId();

    protected abstract void loadData();

    protected abstract void initView();

}
