/*
 * Connects to the box and, if that fails, deploys the server through the box's first protocol. On
 * ERROR while on Wi-Fi the listener removes itself, asks the box to open its server and, 6.5 s
 * later if still unconnected and on Wi-Fi, calls push, which runs pushToDevice. pushToDevice posts
 * the init tip to the main thread and calls deployServer on a worker thread.
 */
package com.braderio.m9ikandian.common.push;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.command.protocol.ProtocolBase;
import com.braderio.m9ikandian.common.command.listener.ConnectionListener;
import com.braderio.m9ikandian.common.command.listener.ConnectionManager;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.common.search.SoundManager;
import com.braderio.m9ikandian.common.util.TipUtils;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.network.TcpManager;

/**
 * Push that deploys the server through the box's first protocol, with a 6.5s delayed retry
 * after a failed TCP connection.
 */
public class WifiDelayedPush extends PushStrategy {
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    void startConnection() {
        // Off Wi-Fi nothing is registered and no connection is attempted.
        if (NetworkUtils.isWiFiActive(M9iApp.getInstance())) {
            // Each call replaces the listener the last push registered.
            replaceStateListener(new ConnectionListener() {
                @Override
                public void onStateChanged(ConnectionManager.ConnectionState state) {
                    if (state == ConnectionManager.ConnectionState.ERROR) {
                        if (NetworkUtils.isWiFiActive(M9iApp.getInstance())) {
                            com.braderio.m9ikandian.common.command.ConnectionManager.getInstance().removeStateListener(this);
                            TcpManager.getInstance().openServer(SearchDeviceManagerAll.currentDevice.getIp(), SearchDeviceManagerAll.currentDevice.getBoxId());
                            // This Handler binds to the looper of the thread delivering the state
                            // change, unlike the class's main-looper handler.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!AppConfig.isConnected) {
                                        if (NetworkUtils.isWiFiActive(M9iApp.getInstance())) {
                                            // push reaches only pushToDevice, so the listener is
                                            // not registered again and each startConnection gives
                                            // at most one delayed retry.
                                            push();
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
    }

    @Override
    public void pushToDevice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SparseArray<ProtocolBase> protocols = SearchDeviceManagerAll.currentDevice.getProtocolTypes();
                // With no protocols, or a null first entry, the thread ends without a tip or a
                // deployment.
                if (protocols != null && protocols.size() > 0) {
                    // SparseArray keeps keys sorted ascending, so valueAt(0) is the protocol with
                    // the smallest key.
                    ProtocolBase protocol = protocols.valueAt(0);
                    if (protocol != null) {
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    TipUtils.dismissAndShowRes(M9iApp.getInstance(), SoundManager.SOUND_INIT_TV_APP, R.string.voice_is_init_tv_app);
                                }
                            });
                        }
                        // Runs on the worker thread after the tip is only posted, so deployment
                        // may start before the tip shows.
                        protocol.deployServer(SearchDeviceManagerAll.currentDevice.getIp());
                    }
                }
            }
        }).start();
    }
}
