/*
 * Shows a fixed layout with nothing bound, and neither back press nor an outside touch cancels it.
 */
package com.braderio.m9ikandian.component.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.cantv.remote.assistant.android.R;

public class PushImgDialog extends BaseDialog {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        // Zero for both style and theme keeps the normal dialog style.
        setStyle(0, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_push_img;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void bindData() {

    }
}
