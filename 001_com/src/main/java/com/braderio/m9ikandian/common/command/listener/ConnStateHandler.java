/*
 * Reacts to connection state changes by updating the shared AppConfig flags, notifying
 * IntegerNotifier observers and closing download dialogs. On CONNECTED it sends the handshake
 * packet and marks the device bound, saving its MAC address. On DISCONNECT, IDLE and ERROR it
 * clears the connected flag and dismisses the push dialogs and the download notification. IDLE
 * alone may start an automatic push to the current box through a PushStrategy or, for box id 100,
 * clear the bound flag. Every state is logged.
 */
package com.braderio.m9ikandian.common.command.listener;

import android.text.TextUtils;
import android.util.Log;

import com.braderio.m9ikandian.common.DownloadTipManager;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.box.IpMacTable;
import com.braderio.m9ikandian.common.box.MacAddressScanner;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.command.listener.ConnectionManager.ConnectionState;
import com.braderio.m9ikandian.common.push.PushStrategy;
import com.braderio.m9ikandian.common.push.PushStrategyFactory;
import com.braderio.m9ikandian.common.listener.IntegerNotifier;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.common.util.AppPrefs;
import com.braderio.m9ikandian.component.dialog.DownloadNotification;

public class ConnStateHandler implements ConnectionListener {

    @Override
    public void onStateChanged(ConnectionState state) {

        if (state == ConnectionState.CONNECTED) {
            AppConfig.isConnected = true;
            // sendInit runs on its own thread, so encoding and queueing the packet happen off the
            // thread that delivers this callback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ConnectionManager.getInstance().sendInit();
                }
            }).start();
            // For box id 100, the bound flag and observer notification are set on every CONNECTED.
            // Other boxes notify only while deviceBound is still false, which means once until
            // something clears the flag.
            if (SearchDeviceManagerAll.currentDevice.getBoxId() == 100) {
                AppConfig.deviceBound = true;
                IntegerNotifier.getInstance().notifyObservers(1);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The MAC address is found by a network scan on a background thread,
                        // looked up by the current device's IP and saved as the last MAC.
                        MacAddressScanner scanner = new MacAddressScanner();
                        IpMacTable ipMacTable = scanner.scanMacAddresses(M9iApp.getInstance());
                        AppPrefs.setLastMac(M9iApp.getInstance(), ipMacTable.getMacByIp(SearchDeviceManagerAll.currentDevice.getIp()));
                    }
                }).start();
            } else if (!AppConfig.deviceBound) {
                IntegerNotifier.getInstance().notifyObservers(1);
                AppConfig.deviceBound = true;
                String mac = SearchDeviceManagerAll.currentDevice.getMac();
                //保存MAC地址
                if (!TextUtils.isEmpty(mac)) {
                    AppPrefs.setLastMac(M9iApp.getInstance(), mac);
                }
            }
        }
        // DISCONNECT and IDLE share this cleanup; IDLE then continues with the push handling
        // below.
        if (state == ConnectionState.DISCONNECT || state == ConnectionState.IDLE) {
            AppConfig.isConnected = false;
            DownloadTipManager.getInstance().dismissPushServer();
            DownloadTipManager.getInstance().dismissPushFail();
            DownloadNotification.getInstance(0).dismiss();
        }

        if (state == ConnectionState.IDLE) {
            //根据协议类型自动进行推送
            if( SearchDeviceManagerAll.hasCurrentBox() != false){
                int boxId = SearchDeviceManagerAll.currentDevice.getBoxId();
                // Box ids 100 and -100 are never pushed to. Any other id, e.g. 5, gets
                // PushStrategyFactory.create(5, ip), which may return null, and then nothing is
                // pushed.
                if(boxId != 100
                        && boxId != -100){
                    PushStrategy pushStrategy = PushStrategyFactory.create(
                            SearchDeviceManagerAll.currentDevice.getBoxId(),
                            SearchDeviceManagerAll.currentDevice.getIp());
                    if(pushStrategy != null){
                        pushStrategy.pushThrottled(true);
                    }
                }
                // Only box id 100 loses its bound flag on IDLE, after which observers get 3.
                if (boxId == 100) {
                    AppConfig.deviceBound = false;
                    IntegerNotifier.getInstance().notifyObservers(3);
                }
            }
        }
        // ERROR gets the same cleanup as DISCONNECT but never starts a push.
        if (state == ConnectionState.ERROR) {
            AppConfig.isConnected = false;
            DownloadTipManager.getInstance().dismissPushServer();
            DownloadTipManager.getInstance().dismissPushFail();
            DownloadNotification.getInstance(0).dismiss();
        }
        Log.i("SuperConnListener", "onConnect: " + state);
    }

}
