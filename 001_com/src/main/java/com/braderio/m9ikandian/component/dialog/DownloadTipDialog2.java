/*
 * Builds a non-cancelable two-button tip dialog from an inflated layout. ConfirmDialogBuilder
 * collects a label and a DialogInterface listener for each side, and create() inflates the view
 * and wires only the sides that have a listener. The builder itself receives the clicks and
 * forwards them to those listeners with the dialog it last created. Nothing here dismisses the
 * dialog, so a listener must do so.
 */
package com.braderio.m9ikandian.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;

public class DownloadTipDialog2 extends Dialog {
    private final String LOG_TAG = "DownloadTipDialog";

    public DownloadTipDialog2(Context context) {
        super(context);
    }

    public DownloadTipDialog2(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Acts as both the builder and the shared click handler for both buttons; the dialog field
     * links the two roles, so onClick only works after create() has run.
     */
    public static class ConfirmDialogBuilder implements View.OnClickListener {
        private Context mContext;
        private DownloadTipDialog2 dialog;

        private String leftText;
        private String rightText;
        private DialogInterface.OnClickListener leftListener;
        private DialogInterface.OnClickListener rightListener;

        public ConfirmDialogBuilder(Context context) {
            mContext = context;
        }

        public ConfirmDialogBuilder setLeft(String text, DialogInterface.OnClickListener listener) {
            leftText = text;
            leftListener = listener;
            return this;
        }

        public ConfirmDialogBuilder setRight(String text, DialogInterface.OnClickListener listener) {
            rightText = text;
            rightListener = listener;
            return this;
        }

        /**
         * The window background is made transparent so only the inflated layout's own drawing
         * shows, and the content spans the full width while its height wraps the layout.
         */
        public DownloadTipDialog2 create() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new DownloadTipDialog2(mContext, R.style.Dialog);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            View layout = inflater.inflate(R.layout.dialog_download_update, null);
            dialog.addContentView(
                    layout,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));



            // A side without a listener is left unwired, so its click does nothing and its text
            // stays whatever the layout gives; a null text with a listener also keeps that layout
            // text.
            if (leftListener != null) {
                TextView left = (TextView) layout.findViewById(R.id.tv_left_download_tip_dialog);
                left.setOnClickListener(this);
                if (leftText != null) left.setText(leftText);
            }


            if (rightListener != null) {
                TextView right = (TextView) layout.findViewById(R.id.tv_right_download_tip_dialog);
                right.setOnClickListener(this);
                if (rightText != null) right.setText(rightText);
            }
            // With cancel disabled, back presses and outside touches do not close the dialog; only
            // a listener can.
            dialog.setCancelable(false);
            return dialog;
        }

        @Override
        public void onClick(View v) {
            // The view id is passed as the which argument, so listeners receive the resource id
            // rather than a DialogInterface button constant.
            switch (v.getId()) {
                case R.id.tv_left_download_tip_dialog:
                    leftListener.onClick(dialog,v.getId());
                    break;
                case R.id.tv_right_download_tip_dialog:
                    rightListener.onClick(dialog,v.getId());
                    break;
            }
        }
    }
}
