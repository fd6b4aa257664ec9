/*
 * Shows a notice with a do-not-remind checkbox and, when OK is pressed, stores in
 * ReserveDialogPrefs whether the notice should appear again.
 */
package com.braderio.m9ikandian.component.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.ReserveDialogPrefs;

public class ReserveDialog extends BaseDialog {

    /**
     * Mirrors the checkbox; it starts false until the change listener fires.
     */
    private boolean noPointChecked;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_reserve;
    }

    @Override
    protected void initView() {
        findView(R.id.tv_ok_reserve_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the inverse of the checkbox, so an untouched box leaves the notice enabled
                // and a ticked one disables it.
                ReserveDialogPrefs.getInstance(hostActivity).setReserveDialogEnabled(!noPointChecked);
                dismiss();
            }
        });
        ((CheckBox)findView(R.id.cb_no_point_reserve_dialog)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                noPointChecked = isChecked;
            }
        });
    }

    @Override
    protected void bindData() {

    }
}
