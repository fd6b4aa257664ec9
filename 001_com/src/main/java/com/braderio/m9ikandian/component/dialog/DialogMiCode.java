/*
 * Dialog that collects a four-character verification code. The host sets the prompt with setText
 * and a DialogMiCodeListener, then shows it; onCreateView inflates the layout, shows the prompt
 * and raises the soft keyboard on the input. A TextWatcher submits as soon as the field holds
 * exactly four characters: it locks the field, hides the keyboard, hands the code to the listener
 * and closes the dialog a second later. The close icon clears and dismisses without submitting.
 */
package com.braderio.m9ikandian.component.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.utils.input.KeyboardUtils;

/**
 * <p>
 * 描述：Mi验证码验证输入框;
 * </p>
 */
public class DialogMiCode extends DialogFragment {
    /**
     * Prompt text, kept in a field so it can be set before the view exists and applied when the
     * view is created.
     */
    private String mText;
    private EditText codeInput;
    private TextView infoView;
    private DialogMiCodeListener listener;
    private FragmentActivity hostActivity;

    public void setListener(DialogMiCodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not cancelable, so back and outside touches leave it open; the close icon or the timed
        // close after submission end it.
        setCancelable(false);
        setStyle(STYLE_NORMAL, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(R.color.Transparent);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        hostActivity = getActivity();
        View view = inflater.inflate(R.layout.fragment_dialog_mi_code, container, false);
        codeInput = (EditText) view.findViewById(R.id.ed_code_dialog_mi_code);
        infoView = (TextView) view.findViewById(R.id.tv_info_dialog_mi_code);
        view.findViewById(R.id.iv_cancel_dialog_mi_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(codeInput, hostActivity);
                // Re-enables and clears the field; clearing calls afterTextChanged with length 0,
                // which does not submit.
                codeInput.setEnabled(true);
                codeInput.setText("");
                dismiss();
            }
        });
        infoView.setText(mText);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly four: typing reaches 4 one keystroke at a time and submits, while
                // pasting "12345" gives length 5 and is ignored.
                if (s.toString().length() == 4) {
                    String code = codeInput.getText().toString();
                    // Disabling the field stops further edits while the listener handles the code.
                    codeInput.setEnabled(false);
                    KeyboardUtils.hideSoftInput(codeInput, hostActivity);
                    if (null != listener) {
                        listener.onCodeEntered(code);
                    }
                    infoView.setText("验证码验证中...");
                    codeInput.setTextColor(getResources().getColor(R.color.micode_check));

                    // Closes 1000 ms after submission. The setText("") here fires afterTextChanged
                    // again with length 0, which does not submit. By then the host may have saved
                    // its state, or been recreated without this dialog.
                    infoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            codeInput.setEnabled(true);
                            codeInput.setText("");
                            if (isAdded()) {
                                dismissAllowingStateLoss();
                            }
                        }
                    }, 1000);

                }
            }
        });
        KeyboardUtils.showSoftInput(codeInput, hostActivity);
        return view;
    }

    public void setText(String text){
        this.mText = text;
    }

    public interface DialogMiCodeListener {
        void onCodeEntered(String code);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // infoView is set only in onCreateView, so this covers an attach after an earlier view was
        // created; on a first attach onCreateView applies mText instead.
        if (null != infoView && null != mText) {
            infoView.setText(mText);
        }
    }
}
