/*
 * Turns Wi-Fi enable/disable and network-state broadcasts into app state changes and callbacks to
 * a static list of WifiStateListener objects. Enable/disable events are only logged. A disconnect,
 * confirmed by NetworkUtils, unbinds the device, replaces the current device with an empty one,
 * clears the connection flags and notifies IntegerNotifier observers and the listeners. A
 * confirmed connect only logs the SSID and IP and passes the formatted SSID label to the
 * listeners. The listener list is static, so it outlives any receiver instance and listeners must
 * be removed explicitly.
 */
package com.braderio.m9ikandian.component.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.listener.IntegerNotifier;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.common.util.Logger;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.entity.DevInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * wifi状态接收器
 */

public class WifiReceiver extends BroadcastReceiver {
    private final String LOG_TAG = "WifiReceiver";
    /**
     * Shared by every receiver instance; all reads and writes synchronize on this list object.
     */
    private static final List<WifiStateListener> listeners = new ArrayList<>();

    /**
     * 添加wifi状态变更监听器
     */
    public static void addListener(WifiStateListener listener) {
        synchronized (listeners) {
            // Duplicates are ignored, so each listener is called at most once per event however
            // often it is added.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * 移除wifi状态变更监听器
     */
    public static void removeListener(WifiStateListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * 通知所有观察者监听器数据刷新
     */
    private void notifyListeners(boolean isValid, String info) {
        synchronized (listeners) {
            // Callbacks run inside the lock while iterating, so a listener must not add or remove
            // listeners from within onWifiStateChanged, because that changes the list
            // mid-iteration.
            for (WifiStateListener listener : listeners) {
                listener.onWifiStateChanged(isValid, info);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case WifiManager.WIFI_STATE_CHANGED_ACTION:
                // A missing extra counts as disabled; intermediate states such as enabling or
                // disabling are neither logged nor acted on.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_DISABLED);
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    Log.d(LOG_TAG, "系统关闭WIFI");
                } else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    Log.d(LOG_TAG, "系统开启WIFI");
                }
                break;
            case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                Logger.d(LOG_TAG, "网络状态改变");
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                boolean isWifiConnected = NetworkUtils.isWiFiActive(context);
                // The broadcast's state and the live check must agree: a DISCONNECTED event while
                // Wi-Fi is still reported active, or a CONNECTED event while it is not, falls
                // through both branches and does nothing.
                if (info.getState().equals(NetworkInfo.State.DISCONNECTED) && !isWifiConnected) {
                    Log.d(LOG_TAG, "WIFI连接断开");
                    // The device is unbound first, then the current device and the three flags are
                    // reset before observers and listeners run, so they already see the
                    // disconnected state.
                    ConnectionManager.getInstance().unbindDevice();
                    SearchDeviceManagerAll.currentDevice = new DevInfo();
                    AppConfig.isConnected = false;
                    AppConfig.deviceBound = false;
                    AppConfig.deviceReady = false;
                    IntegerNotifier.getInstance().notifyObservers(3);
                    // Listeners get the this_wifi_name format filled with a fixed 未连接 label
                    // instead of an SSID.
                    notifyListeners(false, String.format(
                            context.getResources().getString(R.string.this_wifi_name), "未连接"));
                } else if (info.getState().equals(NetworkInfo.State.CONNECTED) && isWifiConnected) {
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    Logger.d(LOG_TAG, "连接到WIFI: " + wifiInfo.getSSID() + "\nIP: " + intToIp(wifiInfo.getIpAddress()));
                    notifyListeners(true, String.format(
                            context.getResources().getString(R.string.this_wifi_name),
                            NetworkUtils.getWifiSsid(AppConfig.mContext).replace("\"", "")));
                }
                break;
        }
    }

    /**
     * Reads the address low byte first, each byte masked with 0xFF so the sign of the top byte
     * cannot leak in; for example 0x0100A8C0 gives 192.168.0.1.
     */
    private String intToIp(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }

    /**
     * isValid is true only in the connected case and false on disconnect; the second argument is
     * the formatted label text, not a bare SSID.
     */
    public interface WifiStateListener {
        /**
         * wifi状态变更监听器
         */
        void onWifiStateChanged(boolean isValid, String wifiSsid);
    }

}
