/*
 * Base for floating windows added straight to the WindowManager rather than shown as a Dialog. The
 * constructor first asks the subclass for its content view, then for layout params. If the
 * subclass returns null, it falls back to a toast-type, non-focusable window pinned top-right.
 * show and dismiss add or remove that one view and track it in a flag, so repeated calls of either
 * do nothing.
 */
package com.braderio.m9ikandian.component.dialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * 通过WindowManager添加的悬浮窗基类
 */

public abstract class BaseFloatWindow {


    protected abstract WindowManager.LayoutParams resolveLayoutParams(WindowManager.LayoutParams params);
    protected abstract View createContentView(Context context);

    protected Context mContext;
    private WindowManager windowManager;
    private View contentView;
    private WindowManager.LayoutParams layoutParams;
    private boolean showing;

    public BaseFloatWindow(Context context) {
        mContext=context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Runs before any subclass constructor body, so subclass fields assigned there still hold
        // their defaults while the view is built.
        contentView = createContentView(context);
        // The layoutParams field is still null at this point, so resolveLayoutParams always
        // receives null during construction.
        initLayoutParams(layoutParams);
    }

    private void initLayoutParams(WindowManager.LayoutParams lp) {
        WindowManager.LayoutParams tempLayoutParams = resolveLayoutParams(lp);
        layoutParams = tempLayoutParams;

        // 子类未提供参数时使用默认的悬浮窗参数
        if(tempLayoutParams==null){
            lp = new WindowManager.LayoutParams();
            lp.type = WindowManager.LayoutParams.TYPE_TOAST;
            lp.format = PixelFormat.RGBA_8888;
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            lp.gravity = Gravity.TOP | Gravity.RIGHT;
            lp.x = 25;
            lp.y = 225;
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.windowAnimations = android.R.style.Animation_Toast;
            layoutParams = lp;
        }
    }

    public void show(){
        if(!showing){
            windowManager.addView(contentView,layoutParams);
            showing=true;
        }
    }

    public void dismiss(){
        if(showing){
            windowManager.removeView(contentView);
            showing=false;
        }
    }

}
