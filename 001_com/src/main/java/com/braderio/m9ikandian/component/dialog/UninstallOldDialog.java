/*
 * Offers to uninstall one fixed package through DeviceUtil.uninstallApp, with a cancel icon that
 * only closes the dialog; neither back press nor an outside touch cancels it.
 */
package com.braderio.m9ikandian.component.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.utils.system.DeviceUtil;

public class UninstallOldDialog extends BaseDialog {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setStyle(0, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_uninstall_old;
    }

    @Override
    protected void initView() {
        findView(R.id.tv_uninstall_uninstall_old_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package name is fixed in code, and the dialog takes no arguments; it closes
                // as soon as the uninstall call returns.
                DeviceUtil.uninstallApp(hostActivity,"com.ym.jitv");
                dismiss();
            }
        });
        findView(R.id.iv_cancel_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void bindData() {

    }
}
