/*
 * Turns a BaseDialog into a sheet pinned to the bottom of the screen. onCreateDialog anchors the
 * window at the bottom at full width, onCreateView adds the slide animation before the subclass
 * layout is inflated, and onStart sizes the window.
 */
package com.braderio.m9ikandian.component.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.cantv.remote.assistant.android.R;

public abstract class BaseBottomDialog extends BaseDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is non-null here because DialogFragment builds the dialog in onCreateDialog
        // before it asks for the view.
        getDialog().getWindow().setWindowAnimations(R.style.AnimBottom);
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        return dialog;
    }

    @Override
    public void onStart() {
        // Runs on each start after the view exists, so the window keeps full width while its
        // height wraps the inflated content.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        super.onStart();
    }
}
