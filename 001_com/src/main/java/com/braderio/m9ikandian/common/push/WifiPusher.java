package com.braderio.m9ikandian.common.push;

import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.command.listener.ConnectionListener;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.network.TcpManager;

/**
 * Push for the boxes reached only through the vendor library (TcpManager/TvHelper): when the TV
 * app doesn't answer on the command channel, the library is asked to open it, up to 10 times
 * 5 s apart, until the command channel connects.
 */
public class WifiPusher extends PushStrategy {

    @Override
    void startConnection() {
        // One listener at a time: each call replaces the one the last push registered, and it
        // drops itself on the first ERROR seen on Wi-Fi.
        replaceStateListener(new ConnectionListener() {
            @Override
            public void onStateChanged(com.braderio.m9ikandian.common.command.listener.ConnectionManager.ConnectionState state) {
                if (state == com.braderio.m9ikandian.common.command.listener.ConnectionManager.ConnectionState.ERROR
                        && NetworkUtils.isWiFiActive(M9iApp.getInstance())) {
                    ConnectionManager.getInstance().removeStateListener(this);
                    push();
                }
            }
        });
        ConnectionManager.getInstance().connect(SearchDeviceManagerAll.currentDevice.getIp(), TcpManager.PORT);
    }

    @Override
    public void pushToDevice() {
        showInstallToast();
        startPingLoop();
    }
}
