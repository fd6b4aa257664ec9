package com.braderio.t9ikandian.tv.common;

/**
 * The broadcast that shows or hides the main screen's menu popup, and its extras.
 */
public class ReceiverConstants {

    public static final String ACTION_MENU = "com.braderio.t9ikandian.ACTION_MENU";

    /**
     * Signature-level: the main screen's receiver takes its update and menu broadcasts only from
     * apps signed like this one.
     */
    public static final String PERMISSION = "com.braderio.t9ikandian.permission.MAIN_BROADCAST";

    /** STATE_SHOW: the broadcast is about the menu popup. */
    public static final String EXTRA_STATE = "state";

    /** STATE_SHOW shows the popup, STATE_HIDE hides it. */
    public static final String EXTRA_MODE = "mode";

    public static final int STATE_SHOW = 1;
    public static final int STATE_HIDE = 0;
}
