/*
 * Shows a non-cancelable message dialog with one button whose label and action depend on the text
 * given to setText. Text containing the phrase that relabels the button 取消 makes a click set
 * updateRequested. Text containing the phrase that relabels it 更新 makes a click start an update
 * check through UpdateManager. Every click dismisses the dialog, and the text survives recreation
 * through the saved state.
 */
package com.braderio.m9ikandian.component.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.base.UpdateManager;

public class DialogSeting extends DialogFragment {

    public boolean updateRequested;
    private String mText;
    private Button confirmButton;
    private TextView messageText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back press and outside touches cannot close the dialog, so the button is the only way
        // out.
        setCancelable(false /* cancelable */);
        updateRequested = false;
        // Restores the text saved by onSaveInstanceState. A fresh instance keeps whatever setText
        // stored.
        if (savedInstanceState != null && savedInstanceState.getString("text") != null) {
            mText = savedInstanceState.getString("text");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.setingDialog);
        View rootView = inflater.inflate(R.layout.fragment_dialog_seting, container, false);
        confirmButton = (Button) rootView.findViewById(R.id.btn_seting_confirm);
        messageText = (TextView) rootView.findViewById(R.id.tv_seting_dialog);
        // Null text becomes empty so the contains checks below cannot fail. Empty text leaves the
        // layout's button label, and a click only dismisses.
        if (mText == null) {
            mText = "";
        }
        messageText.setText(mText);
        if (mText.contains("正在检查新版本")) {
            confirmButton.setText("取消");
        }
        // If the text contains both phrases, this later check decides the label, and a click
        // performs both actions.
        if (mText.contains("检查到最新版本")) {
            confirmButton.setText("更新");
        }


        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mText.contains("检查到最新版本")) {
                    startUpdate();
                }
                if (mText.contains("正在检查新版本")) {
                    updateRequested = true;
                }
                dismiss();


            }
        });
        return rootView;
    }

    public void setText(String text) {
        mText = text;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("text", mText);
    }

    /**
     * Builds a new UpdateManager from the app navigator and runs its check with the global app
     * context.
     */
    private void startUpdate() {
        UpdateManager updateManager = new UpdateManager(M9iApp.getInstance().getNavigator());
        // 检查软件更新
        updateManager.checkUpdate(AppConfig.mContext);
    }
}
