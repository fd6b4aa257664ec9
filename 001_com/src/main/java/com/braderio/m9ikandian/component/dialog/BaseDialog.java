/*
 * Base for the app's DialogFragments. onCreateView strips the title bar, makes the window
 * background transparent, inflates the subclass layout and then calls initView followed by
 * bindData, so bindData can rely on views looked up in initView. findView resolves ids inside that
 * inflated root, and show() is overridden so that an instance already added is restarted rather
 * than added twice.
 */
package com.braderio.m9ikandian.component.dialog;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.cantv.remote.assistant.android.R;

/**
 * <p>
 * Dialog基类,提供了初始化及绑定数据;
 * </p>
 */
public abstract class BaseDialog extends DialogFragment {
    protected View rootView;
    protected FragmentActivity hostActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        android.view.Window window = getDialog().getWindow();
        getDialog().requestWindowFeature(STYLE_NO_TITLE); // must be called before setContentView()
        window.setBackgroundDrawableResource(R.color.Transparent);
        // hostActivity and rootView are assigned only here, so findView and subclass hooks must
        // not run before onCreateView.
        hostActivity = getActivity();
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView();
        bindData();
        return rootView;
    }

    /**
     * Casts without a check, so a wrong target type fails with ClassCastException at the caller's
     * assignment; an id missing from the layout yields null.
     */
    protected <T extends View> T findView(@IdRes int res) {
        return (T) rootView.findViewById(res);
    }

    protected abstract int getLayoutId();

    /**
     * 在此进行页面初始化
     */
    protected abstract void initView();

    /**
     * 绑定数据
     */
    protected abstract void bindData();

    @Override
    public void show(FragmentManager manager, String tag) {
        synchronized (this) {
            // Removing an attached instance first lets show() be called again on the same object;
            // the FragmentManager rejects adding a fragment that is already added.
            if(isAdded()){
                dismiss();
            }
            super.show(manager,tag);
        }
    }
}
