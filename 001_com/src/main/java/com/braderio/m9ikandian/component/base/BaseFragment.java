/*
 * A base fragment that builds a shared layout once and lets subclasses fill it: a content area
 * from getContentLayoutId and an optional title bar from createTitleBarView. onCreateView inflates
 * the root only on its first call and caches it. Later calls return the same view without running
 * the hooks again. The hooks run in a fixed order: initArguments, setupStubs, initView,
 * onViewsReady, loadData, then setupTitleBar. initView can therefore find content views, but the
 * title bar exists only after loadData. setTitleBarVisibility slides the bar in or out.
 */
package com.braderio.m9ikandian.component.base;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.b.a.c_2;
import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.M9iApp;

public abstract class BaseFragment extends Fragment {
    protected View rootView;
    protected c_2 liteHttp;
    protected FragmentActivity hostActivity;
    protected View contentView;
    protected ViewStub titleBarStub;
    protected View titleBarView;
    protected RelativeLayout baseContainer;
    /**
     * Set only when createTitleBarView returned a view. Otherwise it stays null, and
     * setTitleBarVisibility then does nothing.
     */
    private RelativeLayout titleBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.base_fragment, container, false);
            // These fields are filled before any hook runs, so subclasses can use liteHttp and
            // hostActivity from initArguments onward.
            liteHttp = M9iApp.getInstance().getLiteHttp();
            hostActivity = getActivity();
            initArguments(savedInstanceState);
            setupStubs();
            initView();
            onViewsReady();
            loadData();
            setupTitleBar();
        }
        return rootView;
    }

    protected void onViewsReady() {
    }

    /**
     * An override must call super first, because this method inflates the content stub and sets
     * contentView and baseContainer.
     */
    protected void setupStubs() {
        titleBarStub = findView(R.id.vb_titlebar_base_fr);
        ViewStub contentStub = findView(R.id.vb_content_base_fr);
        // A ViewStub must be given its layout before inflate, and it can be inflated only once.
        contentStub.setLayoutResource(getContentLayoutId());
        contentView = contentStub.inflate();
        baseContainer = findView(R.id.rl_base_base_fr);
    }

    protected void setupTitleBar() {
        titleBarView = createTitleBarView();
        if (titleBarView != null) {
            // The inflated stub becomes the container that holds the subclass's title bar view.
            titleBar = (RelativeLayout) titleBarStub.inflate();
            titleBar.addView(titleBarView);
        }
    }

    /**
     * The cast is unchecked and takes the type the caller assigns to, so a mismatched type fails
     * with ClassCastException at the call site. It reads rootView, so it works only once
     * onCreateView has inflated that view.
     */
    protected <T extends View> T findView(int id) {
        return (T) rootView.findViewById(id);
    }


    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    public FragmentActivity getNavigator() {
        return getActivity();
    }

    public Context getHostContext() {
        return getContext();
    }

    /**
     * The fragment whose child fragment manager holds this one (the home page for its tabs).
     */
    public Fragment getParentHome() {
        return getParentFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * {@link android.view.View#VISIBLE},{@link android.view.View#INVISIBLE}, {@link android.view.View#GONE}.
     *
     * @param visibility
     */

    public void setTitleBarVisibility(int visibility) {
        // Acts only when visibility actually changes. Hiding slides the bar up by its own height over
        // 1000 ms; a 120 px bar moves from 0 to -120. Showing slides it back to 0.
        if (titleBar != null && visibility != titleBar.getVisibility()) {
            titleBar.setVisibility(visibility);
            // Showing starts from the bar's current offset, so a bar hidden at -120 returns from
            // -120 to 0.
            ValueAnimator titleValueAnimuator = visibility == View.VISIBLE
                    ? ValueAnimator.ofFloat(titleBar.getTranslationY(), 0)
                    : ValueAnimator.ofFloat(0, 0 - titleBar.getHeight());
            titleValueAnimuator.setTarget(titleBar);
            titleValueAnimuator.setDuration(1000).start();
            titleValueAnimuator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currentValues = (float) animation.getAnimatedValue();
                    titleBar.setTranslationY(currentValues);
                }
            });
        }
    }

    protected abstract void initArguments(Bundle savedInstanceState);

    protected abstract int getContentLayoutId();

    protected abstract void loadData();

    /**
     * Returning null means no title bar: the stub stays uninflated and titleBar stays null.
     */
    protected abstract View createTitleBarView();

    protected abstract void initView();
}
