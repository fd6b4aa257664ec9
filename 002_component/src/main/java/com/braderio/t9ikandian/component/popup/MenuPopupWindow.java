package com.braderio.t9ikandian.component.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.widget.PopupWindow;

import com.braderio.t9ikandian.R;

/**
 * The main screen's menu popup, shown and hidden by the MENU key; it leaves the keys to the screen.
 */
public class MenuPopupWindow extends PopupWindow {

    public MenuPopupWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_menu, null));
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.popup_background)));
        setFocusable(false);
    }
}
