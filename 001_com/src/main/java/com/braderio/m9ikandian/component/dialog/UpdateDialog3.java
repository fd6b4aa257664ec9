/*
 * Builds a non-cancelable update prompt showing a version name, release notes and up to three
 * buttons: a must-update button and a left and a right choice. The builder stores texts and
 * listeners through chained setters, and create() fills the layout and reveals only the buttons
 * that have a listener. The builder handles every click by forwarding it, with the dialog, to the
 * matching listener, and closing the dialog is left to those listeners.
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

public class UpdateDialog3 extends Dialog {
    public UpdateDialog3(Context context) {
        super(context);
    }

    public UpdateDialog3(Context context, int theme) {
        super(context, theme);
    }

    /**
     * setInfo must be called before create(), because create() calls replace on the stored info
     * directly; a null version name is formatted as the text null.
     */
    public static class UpdateDialogBuilder implements View.OnClickListener {
        private Context mContext;
        private UpdateDialog3 dialog;

        private String mVersionName;
        private String info;

        private String mustText;
        private String leftText;
        private String rightText;
        private DialogInterface.OnClickListener mustListener;
        private DialogInterface.OnClickListener leftListener;
        private DialogInterface.OnClickListener rightListener;

        public UpdateDialogBuilder(Context context) {
            mContext = context;
        }

        public UpdateDialogBuilder setVersionName(String versionName) {
            mVersionName = versionName;
            return this;
        }

        public UpdateDialogBuilder setInfo(String info) {
            this.info = info;
            return this;
        }

        public UpdateDialogBuilder setMustUpdate(String text, DialogInterface.OnClickListener listener) {
            mustText = text;
            mustListener = listener;
            return this;
        }

        public UpdateDialogBuilder setLeft(String text, DialogInterface.OnClickListener listener) {
            leftText = text;
            leftListener = listener;
            return this;
        }

        public UpdateDialogBuilder setRight(String text, DialogInterface.OnClickListener listener) {
            rightText = text;
            rightListener = listener;
            return this;
        }

        public UpdateDialog3 create() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new UpdateDialog3(mContext, R.style.Dialog);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            View layout = inflater.inflate(R.layout.dialog_update, null);
            dialog.addContentView(
                    layout,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView versionName = (TextView) layout.findViewById(R.id.tv_versionname_update_dialog);
            String format = mContext.getResources().getString(R.string.version_name_update_dialog);
            String versionTxt = String.format(format, mVersionName);
            versionName.setText(versionTxt);

            TextView info = (TextView) layout.findViewById(R.id.tv_info_update_dialog);
            // Each plus sign in the notes becomes a line break, so "fix A+fix B" shows as two
            // lines.
            String infoTxt = this.info.replace("+", "\n");
            info.setText(infoTxt);

            // A button is made visible only when its listener is set, so unset buttons keep the
            // layout's own visibility; a null text keeps the layout's label.
            if (mustListener != null) {
                TextView must = (TextView) layout.findViewById(R.id.tv_must_update_dialog);
                must.setVisibility(View.VISIBLE);
                must.setOnClickListener(this);
                if (mustText != null) must.setText(mustText);
            }

            if (leftListener != null) {
                TextView left = (TextView) layout.findViewById(R.id.tv_left_update_dialog);
                left.setVisibility(View.VISIBLE);
                left.setOnClickListener(this);
                if (leftText != null) left.setText(leftText);
            }


            if (rightListener != null) {
                TextView right = (TextView) layout.findViewById(R.id.tv_right_update_dialog);
                right.setVisibility(View.VISIBLE);
                right.setOnClickListener(this);
                if (rightText != null) right.setText(rightText);
            }
            // Back presses and outside touches are ignored, so only a button listener can close
            // the dialog.
            dialog.setCancelable(false);
            return dialog;
        }

        @Override
        public void onClick(View v) {
            // The which argument given to each listener is the clicked view's resource id.
            switch (v.getId()) {
                case R.id.tv_must_update_dialog:
                    mustListener.onClick(dialog,v.getId());
                    break;
                case R.id.tv_left_update_dialog:
                    leftListener.onClick(dialog,v.getId());
                    break;
                case R.id.tv_right_update_dialog:
                    rightListener.onClick(dialog,v.getId());
                    break;
            }
        }
    }
}
