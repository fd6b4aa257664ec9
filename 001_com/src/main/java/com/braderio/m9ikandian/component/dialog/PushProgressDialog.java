/*
 * Shows a simulated push progress that ticks through fixed percentages until the connection
 * manager reports a connected state, then shows 100% and closes. startProgress registers the
 * dialog as a connection state listener, schedules the ticker on a main-thread Handler and shows
 * the dialog. On CONNECTED, onStateChanged cancels the ticker and closes a second later through
 * dismissProgress, which also unregisters the listener. The builder must create the dialog first,
 * since it owns the TextView that every text update writes to.
 */
package com.braderio.m9ikandian.component.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.command.listener.ConnectionListener;
import com.braderio.m9ikandian.common.command.listener.ConnectionManager.ConnectionState;

public class PushProgressDialog extends Dialog implements ConnectionListener {
    private PushProgressDialogBuilder builder;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private int mIndex;
    /**
     * Percentages are shown in order, one per second; they stop at 97%, so only a CONNECTED state
     * reaches 100%.
     */
    private String[] progressSteps = new String[]{"8%", "15%", "22%", "31%", "45%", "53%", "62%", "73%", "82%", "93%", "97%"};

    public PushProgressDialog(Context context, int theme, PushProgressDialogBuilder builder) {
        super(context, theme);
        this.builder = builder;
    }

    public PushProgressDialog(Context context, PushProgressDialogBuilder builder) {
        super(context);
        this.builder = builder;
    }

    @Override
    public void onStateChanged(ConnectionState newState) {
        if (newState == ConnectionState.CONNECTED) {
            // Clearing every pending callback stops the ticker, so a later step cannot overwrite
            // the 100% text before the delayed dismiss.
            mHandler.removeCallbacksAndMessages(null);
            String txt = builder.mContext.getString(R.string.is_pushing_progress);
            String format = String.format(txt, "100%");
            setProgressText(format);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                }
            }, 1000);
        }
    }

    public void startProgress() {
        ConnectionManager.getInstance().addStateListener(this);
        if (builder != null) {
            final String progressFormat = builder.mContext.getString(R.string.is_pushing_progress);
            // Trace: the first run at 500 ms shows 8% with mIndex 0, each run reposts itself 1000
            // ms later, index 10 shows 97% at 10.5 s, and the run at 11.5 s finds mIndex 11 and
            // stops without reposting.
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (mIndex < progressSteps.length) {
                        String format = String.format(progressFormat, progressSteps[mIndex]);
                        setProgressText(format);
                        mHandler.postDelayed(this, 1000);
                        mIndex++;
                    }
                }
            };
            mHandler.postDelayed(runnable, 500);
        }
        show();
    }

    private void setProgressText(String progress) {
        builder.progressView.setText(progress);
    }

    public void dismissProgress() {
        // Unregistering here keeps a dismissed dialog from reacting to later state changes; both
        // the hide button and the connected path go through this method.
        ConnectionManager.getInstance().removeStateListener(this);
        dismiss();
    }

    public static class PushProgressDialogBuilder implements View.OnClickListener {
        public Context mContext;
        private PushProgressDialog dialog;
        public TextView progressView;

        public PushProgressDialogBuilder(Context context) {
            mContext = context;

        }

        public PushProgressDialog create() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The builder passes itself in so the dialog can reach mContext and progressView; the
            // views are then looked up through dialog.findViewById, which finds them only after
            // addContentView.
            dialog = new PushProgressDialog(mContext, R.style.Dialog, this);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCancelable(false);

            View layout = inflater.inflate(R.layout.dialog_login_out, null);
            dialog.addContentView(
                    layout,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

            ((TextView)dialog.findViewById(R.id.tv_title_push_progress_dialog)).setText("已连接设备");
            // The text starts at 0%, so it is already set before the first tick at 500 ms.
            progressView = (TextView)dialog.findViewById(R.id.tv_progress_push_progress_dialog);
            String format = mContext.getString(R.string.is_pushing_progress);
            String progress = String.format(format, "0%");
            progressView.setText(progress);
            TextView tvHide = (TextView) dialog.findViewById(R.id.tv_ok_push_progress_dialog);
            tvHide.setOnClickListener(this);
            tvHide.setText("隐藏");

            return dialog;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_ok_push_progress_dialog:
                    dialog.dismissProgress();
                    break;
            }
        }
    }
}
