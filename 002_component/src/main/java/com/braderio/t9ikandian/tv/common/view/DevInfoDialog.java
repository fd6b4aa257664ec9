package com.braderio.t9ikandian.tv.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * The device-info dialog: shows the view it is given.
 */
public class DevInfoDialog extends Dialog {

    public DevInfoDialog(Context context) {
        super(context);
    }

    public void show(View view) {
        setContentView(view);
        show();
    }
}
