/*
 * Adds HTTP helpers and a connectivity listener on top of BaseActivity. onCreate takes the shared
 * HTTP client from M9iApp into a static field and creates a Gson. Each request helper passes that
 * client, with the caller's url, request type and callback, on to RequestHelper. A receiver
 * registered in onCreate and removed in onDestroy turns each connectivity broadcast into a value
 * for AppConfig.isNetworkOff and a numeric event sent through ObjectNotifier.
 */
package com.braderio.m9ikandian.common.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import com.braderio.m9ikandian.common.listener.ObjectNotifier;
import com.braderio.m9ikandian.common.util.RequestHelper;
import com.braderio.m9ikandian.network.callback.HttpCallback2;

public class BaseNetActivity extends BaseActivity {

    /**
     * Static, so every instance shares the client from the latest onCreate. The static uploadFile
     * depends on some activity's onCreate having run first.
     */
    protected static com.b.a.c_2 liteHttp;
    protected static com.google.gson.Gson gson;
    private NetworkReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liteHttp = M9iApp.getInstance().getLiteHttp();
        gson = new com.google.gson.Gson();
        registerNetworkReceiver();
    }


    @Override
    public View getTitleView() {
        // Returning null makes BaseActivity build its default TitleBar.
        return null;
    }

    public void getWithCallback(String url, int type, HttpCallback2 callback) {
        RequestHelper.getWithCallback(liteHttp, url, type, callback);
    }

    protected void uploadFiles(String url, String[] files, String[] reqParams, int type, HttpCallback2 callback) {
        RequestHelper.uploadFiles(liteHttp, url, files, reqParams, type, callback);
    }

    protected void getWithParams(String url, com.b.a.j.b.e httpParams, int type, HttpCallback2 callback) {
        RequestHelper.getWithParams(liteHttp, url, httpParams, type, callback);
    }

    protected static void uploadFile(String url, String file, int type, HttpCallback2 callback) {
        RequestHelper.uploadFile(liteHttp, url, file, type, callback);
    }

    @Override
    public boolean allowClick(int viewId) {
        return false;
    }

    /**
     * Mobile data is checked first. A connected mobile network notifies 4. Otherwise a connected
     * Wi-Fi network notifies 3. Otherwise isNetworkOff becomes true and 5 is sent. For example,
     * with mobile down and Wi-Fi up, observers get 3.
     */
    private class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 检查网络变化
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectMgr = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                // When the device reports neither mobile nor Wi-Fi network info, no observer is notified.
                NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // 监听网络改变
                if (mobNetInfo != null || wifiNetInfo != null) {
                    if (mobNetInfo != null && mobNetInfo.isConnected()) {// 有网
                        AppConfig.isNetworkOff = false;
                        ObjectNotifier.getInstance().notifyObservers(4);
                    } else {
                        // isNetworkOff stays false while Wi-Fi is connected, even if mobile data is
                        // down.
                        if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
                            AppConfig.isNetworkOff = false;
                            ObjectNotifier.getInstance().notifyObservers(3);

                        } else {
                            AppConfig.isNetworkOff = true;
                            ObjectNotifier.getInstance().notifyObservers(5);

                        }
                    }
                }
            }
        }
    }

    /**
     * The field is cleared only when unregistering succeeds; an IllegalArgumentException from a
     * receiver that was not registered is printed and ignored.
     */
    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            try {
                unregisterReceiver(networkReceiver);
                networkReceiver = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    private void registerNetworkReceiver() {

        networkReceiver = new NetworkReceiver();
        IntentFilter localIntentFilter = new IntentFilter(
                "android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, localIntentFilter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate, so each activity instance
        // has at most one receiver.
        unregisterNetworkReceiver();
    }
}
