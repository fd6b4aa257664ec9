/*
 * Hosts a two-page swipe screen that holds a blank page and the main control page, and closes
 * itself when the user settles on the blank page. The intent and a stored preference decide which
 * side the blank page sits on. initView builds the pages in that order and opens on the control
 * page. Volume keys are forwarded to the control fragment. A connectivity receiver lives from
 * initContentData to onDestroy and tells observers whether mobile data, Wi-Fi or no network is
 * active.
 */
package com.braderio.m9ikandian.component.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.listener.ObjectNotifier;
import com.braderio.m9ikandian.common.search.SpeechManager;
import com.braderio.m9ikandian.common.util.AppPrefs;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.component.base.BaseActivity;
import com.braderio.m9ikandian.component.fragment.MainCtrlFragment;
import com.braderio.m9ikandian.component.fragment.ScreenBlankFragment;
import com.braderio.m9ikandian.uikit.WebViewPage;

import java.util.ArrayList;
import java.util.List;

public class NewControlActivity extends BaseActivity {

    public static final int TAB_BLANK = 0;
    public static final int TAB_CONTROL = 1;

    public static final String EXTRA_INIT = "extra_init";
    public static final String EXTRA_FROM = "extar_from";
    public static final String EXTRA_TOAST = "extar_toast";

    /**
     * Set from the launching intent; when true, onDestroy opens MainActivity so closing this
     * screen does not leave the user with nothing behind it.
     */
    private boolean fromNotification;
    private boolean initFlag;
    private List<Fragment> pages = new ArrayList<>();
    private WebViewPage viewPager;
    private ScreenBlankFragment blankFragment;
    private MainCtrlFragment mainCtrlFragment;
    private int startPage;
    private int defaultPage;
    private NetworkChangeReceiver networkReceiver;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_new_control;
    }

    @Override
    protected void handleIntent(Intent intent) {
        fromNotification = intent.getBooleanExtra(EXTRA_FROM, false);
        initFlag = intent.getBooleanExtra(EXTRA_INIT, false);
        String toast = intent.getStringExtra(EXTRA_TOAST);
        if (!TextUtils.isEmpty(toast)) {
            ToastHelper.showShortToast(this, toast);
        }
        // The stored slide side picks the page order; startPage always points at the control
        // fragment: with 0 the pages are [blank, control] and the start is 1, with any other value
        // they are [control, blank] and the start is 0.
        defaultPage = AppPrefs.getCtrlSlide(this);
        startPage = defaultPage == 0 ? 1 : 0;
    }

    @Override
    protected void initView() {
        // Set to 1 while this screen is built and to 2 in onPause.
        M9iApp.installCount = 1;
        blankFragment = new ScreenBlankFragment();
        mainCtrlFragment = MainCtrlFragment.newInstance(initFlag);
        // For defaultPage 0 and 1 the blank page's index equals defaultPage, which is what
        // PageChangeListener tests to decide when to close.
        if (defaultPage == TAB_BLANK) {
            pages.add(blankFragment);
            pages.add(mainCtrlFragment);
        } else {
            pages.add(mainCtrlFragment);
            pages.add(blankFragment);
        }
        viewPager = (WebViewPage) findView(R.id.vp_ctrl_ac);
        viewPager.setAdapter(new ControlPagerAdapter(getSupportFragmentManager()));
        // Opening without animation on startPage keeps the pager off the blank page at launch, so
        // the close check in onPageScrolled does not fire at once.
        viewPager.setCurrentItem(startPage, false);
        viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    @Override
    protected View createTitleBarView() {
        return null;
    }

    @Override
    protected void initContentData() {
        setPageName("NewControlActivity");
        // The receiver is registered here and unregistered in onDestroy, so its life spans the
        // whole visible life of the activity.
        registerNetworkReceiver();
        M9iApp.setCurrentActivity(this);
    }

    @Override
    protected void refresh() {

    }

    /**
     * Every close, including the swipe-triggered one, plays this exit animation instead of the
     * default.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_static_out, R.anim.push_control_out);
    }

    @Override
    protected void onClick(View view, int id) {

    }

    @Override
    public void onDestroy() {
        M9iApp.removeActivity(this);
        // The launch is made before super.onDestroy, while this activity can still start others.
        if (fromNotification) {
            startActivity(new Intent(this, MainActivity.class));
        }
        unregisterNetworkReceiver();
        SpeechManager.getInstance(this).release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        M9iApp.installCount = 2;
    }

    /**
     * Volume keys are consumed and sent to the control fragment as a key plus a volume step, so
     * they do not change the phone's own volume; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean success = true;
        if (mainCtrlFragment != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    mainCtrlFragment.sendKey(7);
                    mainCtrlFragment.adjustVolume(2);
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    mainCtrlFragment.sendKey(8);
                    mainCtrlFragment.adjustVolume(1);
                    break;
                default:
                    success = super.onKeyDown(keyCode, event);
                    break;
            }
        }
        return success;
    }

    public void refreshMainCtrl() {
        if (mainCtrlFragment != null) {
            mainCtrlFragment.showDeviceSearch();
        }
    }

    public void setControlEnabled(boolean enabled) {
        viewPager.setIntercept(enabled);
    }

    /**
     * Serves the pre-ordered pages list by index; the count is fixed at the two fragments added in
     * initView.
     */
    private class ControlPagerAdapter extends FragmentPagerAdapter {

        public ControlPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int pager, float offset, int scroll) {
            // Scrolling fully onto the blank page closes the control screen
            if (scroll == 0 && pager == defaultPage) {
                if (AppPrefs.isCtrlSlideGuide(NewControlActivity.this)) {
                    AppPrefs.setCtrlSlideGuide(NewControlActivity.this, false);
                }
                finish();
            }
        }

        @Override
        public void onPageSelected(int pager) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * The null check makes a second call a no-op, and the caught exception covers a receiver that
     * the system no longer holds as registered.
     */
    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            try {
                unregisterReceiver(networkReceiver);
                networkReceiver = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    private void registerNetworkReceiver() {
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobNetInfo = connectivityManager.
                        getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = connectivityManager.
                        getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Mobile is checked first, so when both mobile and Wi-Fi report connected, only
                // the mobile notification is sent.
                if (mobNetInfo != null && mobNetInfo.isConnected()) {
                    Log.i("speechStrat", "wan");
                    ObjectNotifier.getInstance().notifyObservers(4);
                } else if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
                    Log.i("speechStrat", "wifi");
                    ObjectNotifier.getInstance().notifyObservers(3);
                } else {
                    Log.i("speechStrat", "no_net");
                    ObjectNotifier.getInstance().notifyObservers(5);
                }
            }
        }
    }
}
