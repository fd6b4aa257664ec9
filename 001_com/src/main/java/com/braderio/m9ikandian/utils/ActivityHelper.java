package com.braderio.m9ikandian.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window set-up shared by the web detail pages.
 */
public class ActivityHelper {

    /**
     * Prepares a page's window as the detail pages need it: the soft keyboard in its default state.
     */
    public static void init(Activity activity) {
        setIMMStateDefault(activity);
    }

    /**
     * Puts the soft keyboard (input method) of the page's window back in its default state, so it
     * shows only when a field of the page asks for it.
     */
    public static void setIMMStateDefault(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
    }
}
