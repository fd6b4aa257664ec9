/*
 * Robolectric tests of BaseNonetFragment's two overlay views. The no-network view covers the page
 * while the shadowed ConnectivityManager reports no active network, and it goes once a
 * connectivity broadcast reports Wi-Fi. The loading view is toggled by showLoading and
 * hideLoading. Page is the minimal subclass both tests attach.
 */
package com.braderio.m9ikandian.component.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.cantv.remote.assistant.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BaseNonetFragmentTest {

    /** A page whose content loads once the network is back. */
    public static class Page extends BaseNonetFragment {
        /**
         * Set only by onNetworkRecovered, so it tells the first test whether the base class
         * signalled the recovery.
         */
        boolean contentLoaded;

        @Override
        protected int getNonetContentLayoutId() {
            // Any layout serves as page content, because the tests only look at the base class's
            // own no-network and loading views.
            return R.layout.fragment_screen_blank;
        }

        @Override
        protected void onNetworkRecovered() {
            contentLoaded = true;
        }

        @Override
        protected void onRetry(int requestCode) {
        }

        @Override
        protected void initArguments(Bundle savedInstanceState) {
        }

        @Override
        protected void loadData() {
        }

        @Override
        protected View createTitleBarView() {
            return null;
        }

        @Override
        protected void initView() {
        }
    }

    @Test
    public void showsTheNoNetworkViewOfflineAndTheContentWhenTheNetworkComesBack() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(cm);
        // Set before the fragment is attached, so the connectivity state it reads on creation is
        // offline.
        network.setActiveNetworkInfo(null);

        Page page = new Page();
        // commitNow runs the add synchronously, so the views exist for the lookups below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        View noNet = page.findViewById(R.id.vb_nonet_base_nonet_fr);
        assertEquals(View.VISIBLE, noNet.getVisibility());
        assertFalse(page.contentLoaded);

        // Both the per-type entry and the active network are set to the same connected Wi-Fi info,
        // so the base class finds a connection whichever of the two it queries.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        network.setActiveNetworkInfo(wifi);
        // The broadcast reaches registered receivers only when the main looper runs, hence the
        // idle before the asserts.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, noNet.getVisibility());
        assertTrue(page.contentLoaded);
    }

    @Test
    public void loadingShowsAgainOnEachLoadAfterItWasHidden() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Page page = new Page();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The request code 1 is passed as is, since this test checks only visibility.
        page.showLoading(1);
        View loading = page.findViewById(R.id.vb_loading_base_nonet_fr);
        assertEquals(View.VISIBLE, loading.getVisibility());
        page.hideLoading();
        assertEquals(View.GONE, loading.getVisibility());
        // A second show after a hide must make the view visible again, so this fails if
        // hideLoading leaves behind state that blocks a later show.
        page.showLoading(1);
        assertEquals(View.VISIBLE, loading.getVisibility());
    }
}
