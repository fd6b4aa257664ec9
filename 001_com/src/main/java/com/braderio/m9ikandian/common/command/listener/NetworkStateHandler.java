/*
 * Reacts to network change values: a value of 1 marks the network as up and, if a box is selected
 * but no server connection exists, asks that box's push strategy to connect again. Other values
 * are ignored, so AppConfig.networkConnected is only ever set true here.
 */
package com.braderio.m9ikandian.common.command.listener;

import android.os.Handler;

import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.listener.ObjectObserver;
import com.braderio.m9ikandian.common.push.PushStrategy;
import com.braderio.m9ikandian.common.push.PushStrategyFactory;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;

/**
 * Network change observer. When the network comes back and a box is selected
 * but its server is not connected yet, connects to the box again.
 */
public class NetworkStateHandler implements ObjectObserver {
    /**
     * Bound to the looper of the thread that creates this object.
     */
    private Handler handler = new Handler();

    @Override
    public void onValue(Object o) {
        final boolean isConnected = ((Integer) o).intValue() == 1;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isConnected) {
                    AppConfig.networkConnected = isConnected;
                    if (SearchDeviceManagerAll.hasCurrentBox()
                            && !AppConfig.isConnected) {
                        // Null for a box id that the factory has no strategy for.
                        PushStrategy pusher = PushStrategyFactory.create(SearchDeviceManagerAll.currentDevice.getBoxId(), SearchDeviceManagerAll.currentDevice.getIp());
                        if (pusher != null) {
                            pusher.checkAndConnect();
                        }
                    }
                }
            }
        });
    }
}
