/*
 * Shows a banner across the top when wifi is missing. A broadcast receiver, registered while the
 * view is attached to a window, hides the banner when wifi connects and shows it again when wifi
 * disconnects. Tapping the back icon hides the banner; tapping anywhere else on it opens the
 * system wifi settings screen. The receiver is registered on attach and unregistered and dropped
 * on detach, so each attach and detach pair balances one registration.
 */
package com.braderio.m9ikandian.uikit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.cantv.remote.assistant.android.R;

@SuppressWarnings("WeakerAccess")
public class TopNoWifiBannerView extends RelativeLayout implements View.OnClickListener {

    /**
     * This context is kept from construction to start the settings activity and to register and
     * unregister the receiver.
     */
    private Context mContext;

    public TopNoWifiBannerView(Context context) {
        this(context, null);
    }

    public TopNoWifiBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(mContext);
    }

    private void init(Context context) {
        View.inflate(context, R.layout.top_not_conn_wifi, this);
        View backView = findViewById(R.id.iv_back_top_not_wifi);
        backView.setOnClickListener(this);
        // The whole banner is clickable too, so any tap that is not on the back icon goes to the
        // wifi settings.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back_top_not_wifi) {
            setVisibility(View.GONE);
        } else {
            mContext.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
        }
    }


    private WifiStateReceiver wifiStateReceiver;


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (wifiStateReceiver == null) {
            wifiStateReceiver = new WifiStateReceiver();
        }
        // This action string is the same value as WifiManager.NETWORK_STATE_CHANGED_ACTION, which
        // onReceive checks.
        IntentFilter filter = new IntentFilter("android.net.wifi.STATE_CHANGE");
        mContext.registerReceiver(wifiStateReceiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterWifiStateReceiver();
    }

    private void unregisterWifiStateReceiver() {
        // The null check makes a second detach do nothing, and clearing the field makes the next
        // attach create a fresh receiver.
        if (wifiStateReceiver != null) {
            mContext.unregisterReceiver(wifiStateReceiver);
            wifiStateReceiver = null;
        }
    }

    private class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                // Only CONNECTED and DISCONNECTED change visibility; other states, such as
                // CONNECTING, leave the banner as it is.
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (NetworkInfo.State.CONNECTED.equals(networkInfo.getState())) {
                    // 链接无线网络
                    TopNoWifiBannerView.this.setVisibility(GONE);
                } else if (NetworkInfo.State.DISCONNECTED.equals(networkInfo.getState())) {
                    // 无线断开
                    TopNoWifiBannerView.this.setVisibility(VISIBLE);
                }
            }
        }
    }

}
