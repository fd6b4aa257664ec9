/*
 * A popup menu whose four entries share one click handler. Each tap first dismisses the popup,
 * then either switches a page in the hosting MainActivity or starts a new screen. getLayoutId
 * supplies the layout, initView wires the entries, and loadData does nothing.
 */
package com.braderio.m9ikandian.component.View;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.braderio.m9ikandian.component.activity.DevHelperActivity;
import com.braderio.m9ikandian.component.activity.MainActivity;
import com.braderio.m9ikandian.component.activity.NewControlActivity;
import com.braderio.m9ikandian.component.base.BasePopupWindow;
import com.cantv.remote.assistant.android.R;

/**
 * The home title bar's "more" menu: opens the remote control or the connection help, or shows the
 * main screen's TV apps page (酷) or game page (玩).
 */
public class MorePopupWindow extends BasePopupWindow implements View.OnClickListener {

    public MorePopupWindow(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pop_more;
    }

    @Override
    protected void initView() {
        findView(R.id.tv_control_more_pop).setOnClickListener(this);
        findView(R.id.tv_help_more_pop).setOnClickListener(this);
        findView(R.id.tv_cool_more_pop).setOnClickListener(this);
        findView(R.id.tv_play_more_pop).setOnClickListener(this);
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onClick(View v) {
        // Dismissing before branching means the popup closes whichever branch runs below.
        dismiss();
        // On this branch mContext must be a MainActivity, because it is cast to call selectPage.
        if (v.getId() == R.id.tv_cool_more_pop || v.getId() == R.id.tv_play_more_pop) {
            ((MainActivity) mContext).selectPage(v.getId() == R.id.tv_cool_more_pop ? MainActivity.PAGE_COOL : MainActivity.PAGE_PLAY);
            return;
        }
        // Every other id is control or help: the control entry opens NewControlActivity, and any
        // other id opens DevHelperActivity.
        Class<?> screen = v.getId() == R.id.tv_control_more_pop ? NewControlActivity.class : DevHelperActivity.class;
        mContext.startActivity(new Intent(mContext, screen));
    }
}
