/*
 * Keeps one lazily created instance that holds the first context passed in, and offers a constant
 * page address for other code to open.
 */
package com.braderio.m9ikandian.common.search;

import android.content.Context;

public class InkeUrlManager {

    public static InkeUrlManager getInstance(Context context) {
        if (instance == null) {
            instance = new InkeUrlManager(context);
        }
        return instance;
    }

    private InkeUrlManager(Context context) {
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    private static InkeUrlManager instance;
    private Context mContext;

    public static final String INKE_URL = "http://open.inke.cn/web/index.html";

}
