/*
 * Shows a two-button dialog whose title, message and button labels come from the fragment
 * arguments. The right button sends a stored AppNameResp through the ConnectionManager singleton.
 * getLayoutId picks the layout, and initView looks up the views and attaches click handling.
 * bindData writes into those views, so it relies on initView having run first. setReply must be
 * called before the user presses the right button.
 */
package com.braderio.m9ikandian.component.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.command.model.response.AppNameResp;

public class IsInstallPlayDialog extends BaseDialog implements View.OnClickListener {

    private TextView leftButton;
    private TextView rightButton;
    private TextView infoView;
    private TextView titleView;

    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_INFO = "extra_info";
    private static final String EXTRA_LEFT = "extra_left";
    private static final String EXTRA_RIGHT = "extra_right";
    private AppNameResp reply;
    private String name = "";

    public static IsInstallPlayDialog newInstance(String title, String info, String left, String right) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TITLE, title);
        bundle.putString(EXTRA_INFO, info);
        bundle.putString(EXTRA_LEFT, left);
        bundle.putString(EXTRA_RIGHT, right);
        IsInstallPlayDialog dialog = new IsInstallPlayDialog();
        dialog.setArguments(bundle);
        return dialog;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.is_install_player_dialog;
    }

    @Override
    protected void initView() {
        titleView = (TextView) findView(R.id.tv_title_dialog);
        infoView = (TextView) findView(R.id.tv_info_dialog);
        leftButton = (TextView) findView(R.id.tv_left_com_dialog);
        rightButton = (TextView) findView(R.id.tv_right_com_dialog);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

    }

    @Override
    protected void bindData() {
        Bundle bundle = getArguments();
        String title = bundle.getString(EXTRA_TITLE);
        String info = bundle.getString(EXTRA_INFO);
        String left = bundle.getString(EXTRA_LEFT);
        String right = bundle.getString(EXTRA_RIGHT);
        // Each missing argument falls back to a placeholder or default label, so null never
        // reaches setText.
        titleView.setText(title == null ? "title" : title);
        infoView.setText(info == null ? "info" : info);
        leftButton.setText(left == null ? "取消" : left);
        rightButton.setText(right == null ? "确定" : right);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right_com_dialog:
                // Sends whatever setReply stored, which is null if setReply was never
                // called.
                ConnectionManager.getInstance().sendMessage(reply);
                break;
        }
        // Both buttons close the dialog; only the right one sends first.
        dismiss();
    }

    public void setReply(AppNameResp reply) {
        this.reply = reply;
    }

    public String getName() {
        // Callers get an empty string rather than null, even after setName(null).
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
