/*
 * Connects to the box and, when the connection fails, asks the box to open its server and retries
 * the push through the ADB connector after 5 s. startConnection registers the failure listener and
 * connects the shared ConnectionManager; pushToDevice opens an ADB connection to the box's address
 * on a new thread.
 */
package com.braderio.m9ikandian.common.push;

import android.os.SystemClock;

import com.test.AdbConnector;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.command.listener.ConnectionListener;
import com.braderio.m9ikandian.common.command.listener.ConnectionManager;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.network.TcpManager;

/**
 * Push through the ADB connector, with retry on TCP failure (5s sleep).
 */
public class ThreadedRetryPush extends PushStrategy {
    @Override
    void startConnection() {
        // Each call replaces the listener the last push registered. It stays until an ERROR
        // arrives while on Wi-Fi, then removes itself.
        replaceStateListener(new ConnectionListener() {
            @Override
            public void onStateChanged(ConnectionManager.ConnectionState state) {
                if (state == ConnectionManager.ConnectionState.ERROR) {
                    if (NetworkUtils.isWiFiActive(M9iApp.getInstance())) {
                        com.braderio.m9ikandian.common.command.ConnectionManager.getInstance().removeStateListener(this);
                        TcpManager.getInstance().openServer(SearchDeviceManagerAll.currentDevice.getIp(), SearchDeviceManagerAll.currentDevice.getBoxId());
                        // The wait runs on its own thread, so the thread delivering the state is
                        // not blocked. The retry calls push, which reaches pushToDevice and not
                        // startConnection, so no new listener is registered and a later ERROR goes
                        // unhandled until checkAndConnect runs again.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SystemClock.sleep(5000L);
                                if (!AppConfig.isConnected) {
                                    if (NetworkUtils.isWiFiActive(M9iApp.getInstance())) {
                                        ThreadedRetryPush.this.push();
                                    }
                                }
                            }
                        }).start();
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
                // A fresh thread on every push, with the connector fetched through getInstance
                // each time.
                AdbConnector tvInstaller = AdbConnector.getInstance(M9iApp.getInstance());
                tvInstaller.connect(SearchDeviceManagerAll.currentDevice.getIp());
            }
        }).start();
    }
}
