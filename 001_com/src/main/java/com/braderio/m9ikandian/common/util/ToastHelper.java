/*
 * Shows centered toast messages in two ways. A lazily created singleton keeps one short and one
 * long Toast, built from AppConfig.mContext, and reuses them, resetting text, gravity and duration
 * before each show. The static helpers instead build a new Toast from the caller's Context on
 * every call.
 */
package com.braderio.m9ikandian.common.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.braderio.m9ikandian.common.base.AppConfig;

public class ToastHelper {
    private static ToastHelper instance;
    private Toast shortToast;
    private Toast longToast;

    private ToastHelper() {
    }

    public static ToastHelper getInstance() {
        // The instance is created on the first call and returned on every later call.
        if (instance == null) {
            instance = new ToastHelper();
        }
        return instance;
    }

    public void showShortMessage(String text) {
        if (shortToast == null) {
            // Built only once; later calls reuse the same Toast object.
            shortToast = Toast.makeText(AppConfig.mContext, text, Toast.LENGTH_SHORT);
        }
        // Needed because the reused Toast still holds the text from its previous show.
        shortToast.setText(text);
        shortToast.setGravity(Gravity.CENTER, 0, 0);
        shortToast.setDuration(Toast.LENGTH_SHORT);
        shortToast.show();
    }

    public void showLongMessage(String text) {
        if (longToast == null) {
            longToast = Toast.makeText(AppConfig.mContext, text, Toast.LENGTH_LONG);
        }
        longToast.setGravity(Gravity.CENTER, 0, 0);
        longToast.setText(text);
        longToast.setDuration(Toast.LENGTH_LONG);
        longToast.show();
    }

    public static void showLongToast(Context context, String text) {
        // A new Toast on each call, using the caller's Context instead of AppConfig.mContext.
        Toast t = Toast.makeText(context, text, Toast.LENGTH_LONG);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }

    public static void showShortToast(Context context, String text) {
        Toast t = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }

    public static void showShortToast(Context context, int resId) {
        // Resolves the string resource through the given context before building the toast.
        Toast t = Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }
}
