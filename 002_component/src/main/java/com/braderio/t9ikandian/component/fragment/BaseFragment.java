/*
 * Base fragment that inflates the subclass's layout, then calls initViews with the inflated root
 * and initData, in that order, before returning the root. onAttach keeps the host activity in a
 * public field.
 */
package com.braderio.t9ikandian.component.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    //所属的activity
    public Activity activity;
    public View rootView;

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false with the container lets the fragment manager attach the root itself.
        // rootView is set before initViews runs.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews(rootView);
        initData();
        return rootView;
    }

    /**
     * 初始化view
     *
     * @param rootView
     */
    protected abstract void initViews(View rootView);

    /**
     * 初始化数据
     */
    protected abstract void initData();

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
