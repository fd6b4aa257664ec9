/*
 * Connects to the box and, on a failed connection, starts the server service through the ADB
 * connector, asks the box to open its server and pushes again after 6.5 s. The connector is stored
 * by startConnection and used by pushToDevice, so startConnection must run on an instance before
 * its push.
 */
package com.braderio.m9ikandian.common.push;

import android.os.Handler;
import android.os.Looper;

import com.test.AdbConnector;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.command.listener.ConnectionListener;
import com.braderio.m9ikandian.common.command.listener.ConnectionManager;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.network.TcpManager;

/**
 * Push through the ADB connector; on a failed TCP connection starts the
 * server service and retries after 6.5 s.
 */
public class WifiRetryPush extends PushStrategy {
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until startConnection runs.
     */
    private AdbConnector tvInstaller;

    @Override
    void startConnection() {
        tvInstaller = AdbConnector.getInstance(M9iApp.getInstance());
        // Each call replaces the listener the last push registered. It stays registered until an
        // ERROR arrives while on Wi-Fi.
        replaceStateListener(new ConnectionListener() {
            @Override
            public void onStateChanged(ConnectionManager.ConnectionState state) {
                if (state == ConnectionManager.ConnectionState.ERROR) {
                    if (NetworkUtils.isWiFiActive(M9iApp.getInstance())) {
                        // Started before the listener is removed and the open request goes out.
                        tvInstaller.startServerService();
                        com.braderio.m9ikandian.common.command.ConnectionManager.getInstance().removeStateListener(this);
                        TcpManager.getInstance().openServer(SearchDeviceManagerAll.currentDevice.getIp(), SearchDeviceManagerAll.currentDevice.getBoxId());
                        // Main-looper handler, so the retry runs on the main thread whatever
                        // thread reported the ERROR; the checks are repeated then, since the state
                        // can change during the 6.5 s.
                        handler
                                .postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!AppConfig.isConnected) {
                                            if (NetworkUtils
                                                    .isWiFiActive(M9iApp.getInstance())) {
                                                WifiRetryPush.this.push();
                                            }
                                        }
                                    }
                                }, 6500L);
                    }
                }
            }
        });
        com.braderio.m9ikandian.common.command.ConnectionManager.getInstance().connect(SearchDeviceManagerAll.currentDevice.getIp(), TcpManager.PORT);
    }

    @Override
    public void pushToDevice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Connects on a new thread for each push.
                tvInstaller.connect(SearchDeviceManagerAll.currentDevice.getIp());
            }
        }).start();
    }
}
