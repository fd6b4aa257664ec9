package com.braderio.m9ikandian.component.View;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.braderio.m9ikandian.component.activity.DevHelperActivity;
import com.braderio.m9ikandian.component.activity.NewControlActivity;
import com.braderio.m9ikandian.component.base.BasePopupWindow;
import com.cantv.remote.assistant.android.R;

/**
 * The home title bar's "more" menu: opens the remote control or the connection help.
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
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onClick(View v) {
        Class<?> screen = v.getId() == R.id.tv_control_more_pop ? NewControlActivity.class : DevHelperActivity.class;
        mContext.startActivity(new Intent(mContext, screen));
        dismiss();
    }
}
