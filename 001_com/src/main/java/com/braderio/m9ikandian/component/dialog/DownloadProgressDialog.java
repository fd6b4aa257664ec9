/*
 * Non-cancelable dialog showing a download percentage line, built by Builder.create from the
 * dialog_download_progress layout. The dialog keeps its Builder so that setProgress can rewrite
 * the builder's progressText view. An optional ok view dismisses the dialog.
 */
package com.braderio.m9ikandian.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;

/**
 * 下载进度dialog
 */
public class DownloadProgressDialog extends Dialog {

    private Builder builder;

    public DownloadProgressDialog(Context context, int theme, Builder builder) {
        super(context, theme);
        this.builder = builder;
    }

    public DownloadProgressDialog(Context context) {
        super(context);
    }

    /**
     * Example: 37 yields the text ending in （37%）. Does nothing for a dialog made by the
     * one-argument constructor, whose builder is null; create must have run so that progressText
     * is set.
     */
    public void setProgress(int pro) {
        if (builder != null) {
            builder.progressText.setText(String.format("最新版本正火速下载中...（%s）",  pro + "%"));
        }
    }

    public static class Builder implements  View.OnClickListener{
        private Context mContext;
        private DownloadProgressDialog dialog;

        public TextView progressText;
        private boolean showOkButton;

        /**
         * Controls only whether create shows and wires the ok view; the dialog itself is always
         * made non-cancelable. It takes effect only if called before create.
         */
        public Builder setCancelable(boolean show){
            this.showOkButton=show;
            return this;
        }
        public Builder(Context context) {
            this.mContext = context;
        }

        public DownloadProgressDialog create() {
            dialog = new DownloadProgressDialog(mContext, R.style.Dialog, this);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent); //把dialog的背景设置成透明
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = layoutInflater.inflate(R.layout.dialog_download_progress, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            progressText = ((TextView) layout.findViewById(R.id.tv_progress_download_dialog));
            // Shows 0% until the first setProgress call.
            progressText.setText(String.format("最新版本正火速下载中...（%s）", "0%"));
            if (showOkButton){
                TextView ok= ((TextView) layout.findViewById(R.id.tv_ok_download_dialog));
                ok.setVisibility(View.VISIBLE);
                ok.setOnClickListener(this);
            }
            dialog.setCancelable(false);
            return dialog;
        }

        @Override
        public void onClick(View v) {
            // Only the ok view uses this builder as its click listener; dialog refers to the one
            // made by the most recent create.
            switch(v.getId()){
                case R.id.tv_ok_download_dialog:
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    }

}
