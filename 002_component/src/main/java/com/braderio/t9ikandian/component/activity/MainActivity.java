/*
 * The TV app's main screen puts a MainFragment into its content frame and replaces it with a new
 * one to reload when the network comes back. Each fresh MENU press becomes a broadcast to the
 * app's own package that toggles the menu popup. The screen has no title bar, intent handling or
 * click handling of its own.
 */
package com.braderio.t9ikandian.component.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.braderio.t9ikandian.R;
import com.braderio.t9ikandian.component.activity.base.BaseMainActivity;
import com.braderio.t9ikandian.component.fragment.MainFragment;
import com.braderio.t9ikandian.tv.common.ReceiverConstants;

/**
 * The TV app's main screen (its launcher): the recommendations of MainFragment. The MENU key
 * shows the menu popup and, pressed again, hides it; a refresh loads the recommendations anew.
 */
public class MainActivity extends BaseMainActivity {

    /**
     * Records whether the last MENU broadcast asked to show the popup. It starts false, so the
     * first press shows it.
     */
    private boolean menuShown;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void handleIntent(Intent intent) {
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected View getTitleBarView() {
        return null;
    }

    @Override
    protected void onViewClicked(View view, int id) {
    }

    @Override
    protected void initMainContent() {
        // replace() removes any fragment already in the frame, so each call leaves a single
        // MainFragment there.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content_main_ac, MainFragment.newInstance(0))
                .commit();
    }

    /** Loads the recommendations anew: a new MainFragment, once the first one is in place. */
    @Override
    protected void refreshData() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fl_content_main_ac);
        // Until initMainContent has put a fragment in place there is nothing to refresh, so an
        // early network event does not add one.
        if (current != null && current.isAdded()) {
            initMainContent();
        }
    }

    @Override
    protected void updateNetworkState(boolean isNetWorkConnected) {
        // A lost connection changes nothing.
        if (isNetWorkConnected) {
            refreshData();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a press counts, so holding MENU does not toggle the popup
        // repeatedly.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
            menuShown = !menuShown;
            Intent intent = new Intent(ReceiverConstants.ACTION_MENU);
            // Limits delivery to receivers in this app's package.
            intent.setPackage(getPackageName());
            // EXTRA_STATE set to STATE_SHOW marks this as a menu broadcast, and EXTRA_MODE carries
            // show or hide.
            intent.putExtra(ReceiverConstants.EXTRA_STATE, ReceiverConstants.STATE_SHOW);
            intent.putExtra(ReceiverConstants.EXTRA_MODE, menuShown ? ReceiverConstants.STATE_SHOW : ReceiverConstants.STATE_HIDE);
            sendBroadcast(intent);
        }
        // The key is always passed on, so the base class sees MENU too.
        return super.onKeyDown(keyCode, event);
    }
}
