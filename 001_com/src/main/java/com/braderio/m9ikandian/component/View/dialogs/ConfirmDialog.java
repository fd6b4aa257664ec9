/*
 * Shows a two-button confirm dialog built from a layout resource and reports which button was
 * pressed. onCreate inflates the layout and wires both buttons to onClick. Each click dismisses
 * the dialog first, then calls onConfirm or onCancel on the listener if one is set.
 */
package com.braderio.m9ikandian.component.View.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cantv.remote.assistant.android.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    public static final int DEFAULT_CODE = 1000;
    Context context;
    int layoutId;
    private Button confirmBtn;
    private Button cancelBtn;
    /**
     * Public and may be null. When it is null, or after resetListener, a click only closes the
     * dialog.
     */
    public ConfirmListener listener;

    private int pendingState = 0;

    public ConfirmDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ConfirmDialog(Context context, int layoutId) {
        super(context);
        this.context = context;
        this.layoutId = layoutId;
    }

    public ConfirmDialog(Context context, int theme, int mLayout, ConfirmListener listener) {
        super(context, theme);
        this.context = context;
        this.layoutId = mLayout;
        this.listener = listener;
    }

    public void resetListener() {
        this.listener = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // layoutId must come from a constructor before the dialog is shown. The lookups below cast
        // without checks, so the layout needs confirm_btn and cancel_btn as Buttons.
        setContentView(layoutId);
        confirmBtn = (Button) findViewById(R.id.confirm_btn);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        confirmBtn.setTextColor(-14774017);
        cancelBtn.setTextColor(-14774017);

        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Because dismiss runs before the callback, the listener runs with the dialog already
        // closed. Ids other than the two buttons do nothing.
        switch (v.getId()) {
            case R.id.confirm_btn:
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            case R.id.cancel_btn:
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
                break;
        }
    }

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
