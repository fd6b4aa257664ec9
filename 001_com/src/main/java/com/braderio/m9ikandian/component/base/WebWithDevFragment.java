/*
 * Adds a device-search popup to the web fragment base. ControlSearchPop is created with the host
 * activity in initArguments, and then onPopupReady lets the subclass finish setting it up.
 * showPopup anchors the popup to the title bar view, or to titleBarStub when there is none, and
 * passes whether Wi-Fi is active.
 */
package com.braderio.m9ikandian.component.base;

import android.os.Bundle;
import android.view.View;

import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.component.View.ControlSearchPop;

public abstract class WebWithDevFragment extends BaseWebFragment {

    private ControlSearchPop popupHelper;

    @Override
    protected void initArguments(Bundle arguments) {
        // The popup is created here rather than in initView, so it exists once arguments are
        // handled.
        popupHelper = new ControlSearchPop(hostActivity);
        onPopupReady();
    }

    /**
     * 子类在{@link #initArguments(Bundle)} 中初始化popupHelper后
     * 回调此方法
     */
    protected abstract void onPopupReady();

    /**
     * pop定位于指定控件
     *
     * @param anchorView 指定控件
     */
    private void showPopupAt(View anchorView) {
        if (popupHelper != null) {
            if (anchorView != null) {
                popupHelper.showPopup(anchorView, 0, 0
                        , NetworkUtils.isWiFiActive(hostActivity));
            } else {
                popupHelper.showPopup(titleBarStub, 0, 0
                        , NetworkUtils.isWiFiActive(hostActivity));
            }
        }
    }

    /**
     * pop定位于标题栏
     */
    public void showPopup() {
        if (popupHelper != null) {
            // titleBarStub is the fallback anchor when the subclass supplies no title bar view.
            if (titleBarView != null) {
                popupHelper.showPopup(titleBarView, 0, 0
                        , NetworkUtils.isWiFiActive(hostActivity));
            } else {
                popupHelper.showPopup(titleBarStub, 0, 0
                        , NetworkUtils.isWiFiActive(hostActivity));
            }
        }
    }

    protected void dismissPopup() {
        // Does nothing if the popup was never created.
        if (popupHelper != null) {
            popupHelper.dismiss();
        }
    }

}
