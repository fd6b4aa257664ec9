/*
 * Base of the push strategies, which get the TV app onto the selected box and connect to it.
 * checkAndConnect records the time and, on Wi-Fi with no connection, calls the subclass's
 * startConnection, which registers a state listener and connects; push and doPush run the
 * subclass's pushToDevice only while AppConfig.isConnected is false. The notification and dialog
 * helpers post to the main thread, and the ping loop asks the box to open its server until the
 * connection comes up. Box data comes from SearchDeviceManagerAll.currentDevice, so a box must be
 * selected first.
 */
package com.braderio.m9ikandian.common.push;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.DownloadTipManager;
import com.braderio.m9ikandian.common.StatisticsHelper;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.command.listener.ConnectionListener;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.common.search.SoundManager;
import com.braderio.m9ikandian.common.util.TipUtils;
import com.braderio.m9ikandian.component.activity.DevHelperActivity;
import com.braderio.m9ikandian.component.dialog.DownloadNotification;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.network.TcpManager;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Push strategy base: connects to the box and pushes the TV app to it
 */
public abstract class PushStrategy implements Serializable {

    /**
     * 上次发出推送时间
     */
    private static long lastPushTime = 0l;

    /**
     * The connection-state listener that the last push of each strategy class registered.
     */
    private static final Map<Class<?>, ConnectionListener> stateListeners = new ConcurrentHashMap<Class<?>, ConnectionListener>();

    /**
     * May stay null; InstallPush checks it before calling.
     */
    public PushCallback callback;
    /**
     * Main-looper handler, so posted UI work runs on the main thread whichever thread calls.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    abstract void startConnection();

    /**
     * Registers the listener in place of the one that the last push of the same strategy class
     * registered: the factory builds a new strategy for every push, so they would pile up.
     */
    void replaceStateListener(ConnectionListener listener) {
        // put returns the listener the same class registered last, or null on its first push; that
        // one is unregistered before the new one is added, so each class keeps at most one
        // listener from this path.
        ConnectionListener previous = stateListeners.put(getClass(), listener);
        if (previous != null) {
            ConnectionManager.getInstance().removeStateListener(previous);
        }
        ConnectionManager.getInstance().addStateListener(listener);
    }

    public abstract void pushToDevice();

    public void push() {
        doPush(false);
    }

    public void showNotification() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DownloadTipManager.AppInfo2 app = new DownloadTipManager.AppInfo2(R.mipmap.ic_launcher);
                DownloadTipManager.getInstance().setCurrentApp(app);
                DownloadTipManager.getInstance().showPushServerDialog(M9iApp.getInstance().getNavigator(), 0, null);
            }
        });
    }

    public void dismissNotification() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DownloadTipManager.getInstance().dismissPushServer();
                DownloadNotification.getInstance(0).dismiss();
            }
        });
    }

    public void resetNotification() {
        // Unlike the helpers around it, this runs on the calling thread instead of posting.
        DownloadTipManager.getInstance().dismissPushServer();
        DownloadNotification.getInstance(0).dismiss();
        DownloadTipManager.getInstance().showPushFailDialog(M9iApp.getInstance().getNavigator(), null, 1);
    }

    public void showDialog(final int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                DownloadTipManager.getInstance().updatePushServerProgress(progress, null);
                DownloadNotification.getInstance(progress).setProgress(progress);
            }
        });
    }

    public void doPush(boolean withNotification) {
        // Does nothing when already connected, so a retry that fires after the connection came up
        // has no effect.
        if (!AppConfig.isConnected) {
            if (withNotification) {
                showNotification();
            }
            StatisticsHelper statisticsHelper = new StatisticsHelper();
            statisticsHelper.reportTvBehavior(SearchDeviceManagerAll.currentDevice.getMac(), 0);
            pushToDevice();
        }
    }

    public void setCallback(PushCallback callback) {
        this.callback = callback;
    }

    /**
     * on为true时，距上次连接不足18000毫秒则不连接
     */
    public void pushThrottled(boolean on) {
        long currentTime = System.currentTimeMillis();
        // Example: after a checkAndConnect at time T, a throttled call at T + 10000 ms is skipped
        // and one at T + 20000 ms connects. The time is static, so it is shared by all strategies.
        if (!on || (currentTime - lastPushTime) >= 18000) {
            checkAndConnect();
        }
    }

    public void checkAndConnect() {
        // Stamped even when off Wi-Fi or already connected, so those calls still hold off
        // throttled ones for 18 s.
        lastPushTime = System.currentTimeMillis();
        if (NetworkUtils.isWiFiActive(M9iApp.getInstance())) {
            if (!AppConfig.isConnected) {
                startConnection();
            }
        }
    }

    /**
     * 在线程中每5秒请求开启一次服务，最多10次
     */
    public void startPingLoop() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                pingRepeatedly(10, 5000);
            }
        }).start();
    }

    /**
     * 增加重试机制
     *
     * @param retryTime 重试次数
     * @param period    重试间隔时间
     */
    public void pingRepeatedly(int retryTime, int period) {
        int sum = 0;
        // isConnected is checked before each request, so the loop ends early once connected; with
        // 10 and 5000 it sends at most 10 requests over about 50 s, each followed by the sleep.
        while (!AppConfig.isConnected && sum < retryTime) {
            sum++;
            TcpManager.getInstance().openServer(SearchDeviceManagerAll.currentDevice.getIp(), SearchDeviceManagerAll.currentDevice.getBoxId());
            SystemClock.sleep(period);
        }
    }

    public void showInstallToast() {
        M9iApp.getInstance().getNavigator().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TipUtils.dismissAndShowRes(M9iApp.getInstance(), SoundManager.SOUND_INIT_TV_APP, R.string.voice_is_init_tv_app);
            }
        });
    }

    public static void openHelperActivity() {
        Intent intent = new Intent(M9iApp.getInstance(), DevHelperActivity.class);
        M9iApp.getInstance().getNavigator().startActivity(intent);
    }
}
