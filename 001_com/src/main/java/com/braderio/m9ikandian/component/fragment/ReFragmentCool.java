/*
 * Hosts one of two child pages in a single container and swaps between them as the box's state
 * changes. Values from the shared IntegerNotifier reach onValue, which hands them to
 * updateContent. The app market page is picked only when the value is 1 and the current box id is
 * in PhoneInfo.mListMarketBoxId; every other case shows the local screen-casting page. Both child
 * fragments are created lazily and kept in fields, so later swaps reuse the same instances.
 */
package com.braderio.m9ikandian.component.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.listener.IntegerNotifier;
import com.braderio.m9ikandian.common.listener.ObjectObserver;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.component.View.titlebar.TitleBar;
import com.braderio.m9ikandian.component.base.BaseFragment;
import com.braderio.m9ikandian.entity.PhoneInfo;

public class ReFragmentCool extends BaseFragment implements  ObjectObserver {
    /**
     * updateContent null-checks this, so a swap still works if no title bar has been built yet.
     */
    private TitleBar titleBar;
    private Fragment marketFragment;
    private Fragment phoneFragment;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_rewrite_cool;
    }

    @Override
    protected void initView() {
        // the box connecting (1) or going (other values) swaps the page
        IntegerNotifier.getInstance().register(this);
    }

    @Override
    protected View createTitleBarView() {
        titleBar = new TitleBar.Builder(hostActivity)
                .title("应用")
                .build();
        titleBar.hideBreak();
        // Reuses an existing market page, so building the title bar again does not create a second
        // instance.
        if (marketFragment == null) {
            marketFragment = new AppMarketFragment();
        }
        // The market page is the default content; commitAllowingStateLoss lets the swap go through
        // even after the host has saved its state, though such a change may not survive a restore.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_content_cool_fr, marketFragment).commitAllowingStateLoss();
        // A box bound before this page was first made picks the page as its binding (1) would have.
        if (AppConfig.deviceBound) {
            updateContent(true);
        }
        return titleBar;

    }

    @Override
    protected void initArguments(Bundle arguments) {

    }

    @Override
    protected void loadData() {

    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        // Unregisters before teardown so the notifier stops delivering values to this fragment.
        IntegerNotifier.getInstance().unregister(this);
        super.onDestroy();

    }

    @Override
    public void onValue(Object value) {
        // The value must be an Integer or the unboxing cast throws. Example: 1 leads to
        // updateContent(true); 0 or 2 leads to updateContent(false).
        final int state = (int) value;
        updateContent(state == 1);
    }

    /**
     * synchronized only covers posting the Runnable; the swap itself runs later on the UI thread.
     * When the flag is true, SearchDeviceManagerAll.currentDevice must be non-null, because its
     * box id is read.
     */
    private synchronized void updateContent(final boolean appMarketNormal) {
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (appMarketNormal) {
                    // Example: true with a listed box id shows the market page and reloads its app
                    // list; true with an unlisted id falls back to the casting page, the same as
                    // false.
                    if (PhoneInfo.mListMarketBoxId.contains(SearchDeviceManagerAll.currentDevice.getBoxId())) {
                        if (marketFragment == null) {
                            marketFragment = new AppMarketFragment();
                        }
                        getChildFragmentManager().beginTransaction().replace(R.id.fl_content_cool_fr, marketFragment).commitAllowingStateLoss();
                        if (titleBar != null) {
                            titleBar.setTitle("酷");
                        }
                        ((AppMarketFragment) marketFragment).loadAppList();
                    } else {
                        if (phoneFragment == null) {
                            phoneFragment = new FragmentUpnpPhone();
                        }
                        getChildFragmentManager().beginTransaction().replace(R.id.fl_content_cool_fr, phoneFragment).commitAllowingStateLoss();
                        if (titleBar != null) {
                            titleBar.setTitle("本地投屏");
                        }
                    }
                } else {
                    if (phoneFragment == null) {
                        phoneFragment = new FragmentUpnpPhone();
                    }
                    getChildFragmentManager().beginTransaction().replace(R.id.fl_content_cool_fr, phoneFragment).commitAllowingStateLoss();
                    if (titleBar != null) {
                        titleBar.setTitle("本地投屏");
                    }
                }
            }
        });

    }
}
