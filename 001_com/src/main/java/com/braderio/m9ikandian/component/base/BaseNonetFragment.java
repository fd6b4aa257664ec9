/*
 * Adds a loading view and a no-network screen to the base fragment. Its content layout holds stubs
 * for the subclass content, the loading view and the no-network view. setupStubs inflates the
 * subclass content from getNonetContentLayoutId, then checks connectivity once. When offline, it
 * shows the no-network view, which opens Wi-Fi settings on tap, and registers a connectivity
 * receiver on the attached context. The first broadcast that reports a connected mobile or Wi-Fi
 * network hides that view, calls onNetworkRecovered and unregisters the receiver, which onDestroy
 * also unregisters.
 */
package com.braderio.m9ikandian.component.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.uikit.LoadingView;

public abstract class BaseNonetFragment extends BaseFragment {
    private ViewStub loadingStub;
    private LoadingView loadingView;
    private RelativeLayout noNetView;
    private ViewStub noNetStub;
    private BaseNonetFragment.NetworkChangeReceiver networkReceiver;
    /**
     * The context from onAttach. Registering and unregistering both use this same object.
     */
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
    }

    protected abstract int getNonetContentLayoutId();

    @Override
    protected int getContentLayoutId() {
        // Fixed so that the base content area always holds this class's stub layout. Subclasses
        // supply their own content through getNonetContentLayoutId.
        return R.layout.base_nonet_fragment;
    }

    @Override
    protected void setupStubs() {
        // Must run first, because it inflates base_nonet_fragment, which holds the stubs looked up
        // below.
        super.setupStubs();
        ViewStub contentStub = findView(R.id.vb_content_base_nonet_fr);
        contentStub.setLayoutResource(getNonetContentLayoutId());
        contentStub.inflate();
        // Runs once, while the root view is created. If the device is online at that moment, no
        // receiver is registered and the no-network view is never inflated.
        showNoNetView();
    }

    @Override
    protected void onViewsReady() {
        super.onViewsReady();
    }

    /**
     * Receives the requestCode from the first showLoading call when the user taps the failed-load
     * view.
     */
    protected abstract void onRetry(int requestCode);

    protected void showLoading(final int requestCode) {
        // The loading view is inflated only on the first call, and later calls don't change the
        // requestCode passed to onRetry. Each call shows the loading state again.
        if (loadingStub == null) {
            loadingStub = findView(R.id.vb_loading_base_nonet_fr);
            loadingView = (LoadingView) loadingStub.inflate();
            loadingView.setOnLoadFailClickListener(new LoadingView.OnLoadFailClickListener() {
                @Override
                public void onLoadFailClick() {
                    onRetry(requestCode);
                }
            });
        }
        loadingView.startLoading();
    }

    protected void hideLoading() {
        // Before the first showLoading call, loadingView is null, so this method and
        // showLoadFailed do nothing.
        if (loadingView != null) {
            loadingView.hideLoading();
        }
    }

    protected void showLoadFailed() {
        if (loadingView != null) {
            loadingView.showLoadFailed();
        }
    }

    /**
     * Shows the no-network view and listens for the connection to come back.
     */
    private void showNoNetView() {
        // getActivity and mContext are both available here, because this runs from onCreateView,
        // which comes after onAttach.
        if (!NetworkUtils.isNetworkConnected(getActivity())) {
            noNetStub = findView(R.id.vb_nonet_base_nonet_fr);
            noNetView = (RelativeLayout) noNetStub.inflate();
            noNetView.setVisibility(View.VISIBLE);
            noNetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            });
            networkReceiver = new NetworkChangeReceiver();
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registers on the onAttach context, so unregisterNetworkReceiver must use that same
            // context.
            mContext.registerReceiver(networkReceiver, filter);
        }
    }

    public void hideNoNetView() {
        // The stub and noNetView are set together only when offline at setup, so checking the stub
        // guards noNetView.
        if (noNetStub != null) {
            noNetView.setVisibility(View.GONE);
        }
    }


    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Recovery means that either the mobile or the Wi-Fi network reports connected.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
                NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if ((mobileInfo != null && mobileInfo.isConnected()) || (wifiInfo != null && wifiInfo.isConnected())) {
                    if (noNetStub != null) {
                        noNetView.setVisibility(View.GONE);
                        onNetworkRecovered();
                        // Unregistering here means onNetworkRecovered fires at most once for each
                        // registration.
                        unregisterNetworkReceiver();
                    }
                }
            }
        }

    }

    protected abstract void onNetworkRecovered();

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so that no broadcast reaches the fragment after it is
        // destroyed.
        unregisterNetworkReceiver();
        super.onDestroy();
    }

    /**
     * The field is cleared only when unregistering succeeds. An IllegalArgumentException is
     * printed and leaves the field set.
     */
    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            try {
                mContext.unregisterReceiver(networkReceiver);
                networkReceiver = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
}
