/*
 * Shows a non-cancelable one-button notice whose confirm button closes the dialog and then ends
 * the app's current activity when it is a login or sign-editing screen. The builder inflates the
 * layout, registers itself as the button's click handler and keeps the dialog it made so the click
 * can dismiss it.
 */
package com.braderio.m9ikandian.component.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.component.activity.EditSignActivity;
import com.braderio.m9ikandian.component.activity.LoginActivity;

public class LoginOutDialog extends Dialog {
    private final String LOG_TAG = "LoginOutDialog";
    public LoginOutDialog(Context context) {
        super(context);
    }

    public LoginOutDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class LoginOutDialogBuilder implements View.OnClickListener {
        private Context mContext;
        private LoginOutDialog dialog;

        public LoginOutDialogBuilder(Context context) {
            mContext = context;
        }

        /**
         * Width matches the parent and height wraps content over a transparent window background;
         * setCancelable(false) leaves the confirm button as the only way out.
         */
        public LoginOutDialog create() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new LoginOutDialog(mContext, R.style.Dialog);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            View layout = inflater.inflate(R.layout.dialog_login_out, null);
            dialog.addContentView(
                    layout,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));


            TextView ok = (TextView) layout.findViewById(R.id.tv_ok_push_progress_dialog);
            ok.setOnClickListener(this);
            dialog.setCancelable(false);

            return dialog;
        }

        @Override
        public void onClick(View v) {
            // The current activity is read from the application object after dismissing; any other
            // activity type is left running, so only those two screens close on confirm.
            switch (v.getId()) {
                case R.id.tv_ok_push_progress_dialog:
                    dialog.dismiss();
                    Activity ac = M9iApp.getInstance().getCurrentActivity();
                    if (ac instanceof LoginActivity) {
                        ac.finish();
                    }
                    if(ac instanceof EditSignActivity){
                        ac.finish();
                    }
                    break;
            }
        }
    }
}
