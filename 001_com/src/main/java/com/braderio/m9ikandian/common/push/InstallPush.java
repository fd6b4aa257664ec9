/*
 * Pushes the TV app to a box by sending JSON commands over its own TCP socket on port 16174, then
 * keeps asking the box to open its server until the app connects. startConnection registers this
 * object as the state listener and connects the shared ConnectionManager. When that connection
 * reports ERROR, it asks the box to open its server and, 6.5 s later if still unconnected, pushes,
 * which opens the install socket, sends the commands, waits and starts the ping loop.
 */
package com.braderio.m9ikandian.common.push;

import android.os.Handler;
import android.os.SystemClock;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.command.listener.ConnectionListener;
import com.braderio.m9ikandian.common.command.listener.ConnectionManager;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.network.TcpManager;
import com.braderio.m9ikandian.network.tcp.TcpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TCP-based install push: sends an install command to the box on port 16174.
 */
public class InstallPush extends PushStrategy implements ConnectionListener {

    @Override
    void startConnection() {
        // The strategy itself is the listener, in place of the one the last push registered.
        replaceStateListener(this);
        com.braderio.m9ikandian.common.command.ConnectionManager.getInstance().connect(SearchDeviceManagerAll.currentDevice.getIp(), TcpManager.PORT);
    }

    @Override
    public void pushToDevice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A new socket on each push, separate from the shared connection; its callbacks
                // other than connected do nothing.
                final TcpClient deviceSocket = new TcpClient();
                deviceSocket.setCallback(new TcpClient.TcpCallback() {
                    @Override
                    public void connected() {
                        // Each command is JSON followed by newlines; this 1008 command goes before
                        // the install command and again after the wait.
                        final String cmd = "{\"cmd\":1008}\n\n";
                        deviceSocket.send(cmd.getBytes());
                        JSONObject installCmd = new JSONObject();
                        try {
                            installCmd.put("cmd", 1005);
                            installCmd.put("appName", M9iApp.getInstance().getString(R.string.app_name));
                            installCmd.put("appSize", 2005);
                            installCmd.put("appVersion", "1.0.0");
                            installCmd.put("versionCode", 1);
                            installCmd.put("packageName", "com.braderio.t9ikandian");
                            installCmd.put("appDownloadUrl", AppConfig.highUrl);
                            installCmd.put("downloadType", 2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // If a put threw, the object is sent with the fields set before the
                        // failure.
                        deviceSocket.send((new String(installCmd.toString() + "\n")).getBytes());
                        showInstallToast();
                        if (callback != null) {
                            callback.onInstallSent();
                        }
                        // Blocks the thread running this callback for 13 s before asking the box
                        // to open its server, then starts up to 10 more requests 5 s apart.
                        SystemClock.sleep(13000L);
                        TcpManager.getInstance().openServer(SearchDeviceManagerAll.currentDevice.getIp(), SearchDeviceManagerAll.currentDevice.getBoxId());
                        String cmd1008 = "{\"cmd\":1008}\n\n";
                        deviceSocket.send(cmd1008.getBytes());
                        startPingLoop();
                    }

                    @Override
                    public void onData(byte[] data) {

                    }

                    @Override
                    public void disconnect() {

                    }

                    @Override
                    public void error() {

                    }
                });
                deviceSocket.connect(SearchDeviceManagerAll.currentDevice.getIp(), 16174);
            }
        }).start();
    }

    @Override
    public void onStateChanged(ConnectionManager.ConnectionState state) {
        if (state == ConnectionManager.ConnectionState.ERROR) {
            TcpManager.getInstance().openServer(SearchDeviceManagerAll.currentDevice.getIp(), SearchDeviceManagerAll.currentDevice.getBoxId());
            // The Handler binds to the looper of the thread delivering the state change. After 6.5
            // s the listener is removed whether or not it pushed again, so a later ERROR is seen
            // only if startConnection runs again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!AppConfig.isConnected) {
                        ToastHelper.showShortToast(M9iApp.getInstance(), M9iApp.getInstance().getString(R.string.is_install_tv_server));
                        InstallPush.this.push();
                    }
                    com.braderio.m9ikandian.common.command.ConnectionManager.getInstance().removeStateListener(InstallPush.this);
                }
            }, 6500L);
        }
    }
}
