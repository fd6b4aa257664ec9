/*
 * Drives the link to a TV box through TvHelper and, for some box kinds, through ConnectionManager
 * packets or per-device protocol objects. Blocking TvHelper calls run in TcpTask instances that
 * read the target from SearchDeviceManagerAll.currentDevice; each result, handled on the main
 * thread, starts the next step: connect leads to init and then the heartbeat, reconnect to re-init
 * and then resend. The heartbeat polls the box, saves its MAC when it comes up and calls
 * connectBox again when it drops. The fields key, autoReconnect and needsReinit carry state
 * between these steps.
 */
package com.braderio.m9ikandian.network;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.rendara.tvhelper.TvHelper;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.box.IpMacTable;
import com.braderio.m9ikandian.common.box.MacAddressScanner;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.command.model.KeyPacket;
import com.braderio.m9ikandian.common.packet.payload.KeyCodePacket;
import com.braderio.m9ikandian.common.command.protocol.ProtocolBase;
import com.braderio.m9ikandian.common.push.PushStrategyFactory;
import com.braderio.m9ikandian.common.push.SonyRegisterTask;
import com.braderio.m9ikandian.common.listener.IntegerNotifier;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.common.util.AppPrefs;
import com.braderio.m9ikandian.common.util.Logger;
import com.braderio.m9ikandian.common.util.NetworkUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

public class TcpManager {

    private static TcpManager instance = null;
    private DateFormat dateFormat;
    /**
     * At most one heartbeat is scheduled by this class at a time, because startHeartbeat cancels
     * the old timer before making a new one.
     */
    private Timer heartbeatTimer;

    public static int PORT = 25852;
    /**
     * Key code shared with the send tasks: sendKey and reconnectAll store it and a background task
     * reads it later, so a newer call overwrites a key not yet sent.
     */
    private int key;
    private boolean autoReconnect;
    private final String LOG_TAG = "TCPManager";

    /**
     * TcpTask picks its action by comparing these names with equals, so each must stay distinct.
     */
    private String connectTaskName = "conncetTask";
    private String initTaskName = "initTask";
    private String reConnectTaskName = "reConncetTask";
    private String reInitTaskName = "reInitTask";

    private String sendOrderTaskName = "sendOrderTask";
    private String reSendOrderTaskName = "reSendOrderTask";
    private String openServerTaskName = "openServerTask";


    private Handler mHandler;

    /**
     * When true, the next heartbeat tick runs its state-change branch even if the connection state
     * did not change; disconnectBox sets it and the heartbeat clears it.
     */
    public static boolean needsReinit = true;

    /**
     * 连接断开的任务名称
     */
    private String disconnectTaskName = "disconnect";

    private TcpManager() {
        mHandler = new Handler(Looper.getMainLooper());

        dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    }

    public static TcpManager getInstance() {
        if (instance == null) {
            instance = new TcpManager();
        }
        return instance;
    }

    /**
     * 连接并检查连接状态
     */
    public void connectBox(String ip, int type) {
        // Type 0 or below does nothing; type 101 only tells IntegerNotifier observers 1 without
        // opening a link; any other positive type goes to connectAsync without auto-reconnect.
        if (type > 0) {
            if (type == 101) {
                IntegerNotifier.getInstance().notifyObservers(1);
            } else {
                connectAsync(ip, type, false);
            }
        }
    }

    /**
     * 异步连接并检查连接状态
     */
    public void connectAsync(String ip, int type, boolean isAutoReconnect) {

        // Types 100 and below 1 are ignored. A type-9 device whose args lack "cookie" is
        // registered through SonyRegisterTask with 10008 and no link is opened on this call; ip is
        // used only for that registration.
        if (type != 100 && type >= 1) {
            if (type == 9) {
                if (!SearchDeviceManagerAll.currentDevice.getArgs().contains("cookie")) {
                    SonyRegisterTask task = (SonyRegisterTask) PushStrategyFactory.create(9, ip);
                    task.register(10008, null);
                    return;
                }
            }
            autoReconnect = isAutoReconnect;
            new TcpTask().executeOnExecutor(Executors.newCachedThreadPool(), connectTaskName);

        }
    }

    /**
     * The first tick comes after 1000 ms and then one every 3500 ms on the Timer's own thread; a
     * result of -1 from TvHelper.headtBeat counts as disconnected.
     */
    public void startHeartbeat(final String ip, final boolean autoReconnect) {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }
        this.autoReconnect = autoReconnect;
        heartbeatTimer = new Timer();
        heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                int heartbeat = TvHelper.headtBeat();
                Logger.d("心跳包 : " + heartbeat);
                AppConfig.isBoxConnected = (heartbeat != -1);
                // Only a change against wasBoxConnected, or a pending needsReinit, does any work,
                // so steady ticks just refresh isBoxConnected.
                if (AppConfig.isBoxConnected != AppConfig.wasBoxConnected || needsReinit) {
                    AppConfig.wasBoxConnected = AppConfig.isBoxConnected;
                    needsReinit = false;
                    if (AppConfig.isBoxConnected) {
                        // The MAC scan runs on a new thread so the timer thread keeps its
                        // schedule; the MAC found for ip is stored as the last MAC.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                MacAddressScanner scanner = new MacAddressScanner();
                                IpMacTable table = scanner.scanMacAddresses(M9iApp.getInstance());
                                AppPrefs.setLastMac(M9iApp.getInstance(), table.getMacByIp(ip));
                            }
                        }).start();
                        needsReinit = false;

                    } else {
                        // Lost link: stop this timer, drop the TvHelper link and wait one second
                        // on the timer thread, then call connectBox with currentDevice's boxId as
                        // the type; without active Wi-Fi nothing reconnects and no timer is left
                        // running.
                        Log.d(LOG_TAG, "重连");
                        heartbeatTimer.cancel();
                        TvHelper.disconnect();
                        SystemClock.sleep(1000);
                        if (NetworkUtils.isWiFiActive(M9iApp.getInstance())) {
                            connectBox(SearchDeviceManagerAll.currentDevice.getIp(), SearchDeviceManagerAll.currentDevice.getBoxId());
                        }
                    }
                }
            }
        }, 1000, 3500);
    }

    /**
     * 重新连接盒子  并发送按键
     */
    public void reconnectAll(String ip, int type, int key) {
        // Same type gate as connectAsync; ip is not used because the tasks read currentDevice.
        if (type != 100 && type >= 1) {
            this.key = key;
            // The reconnect task chains the re-init task, and that one the resend task, whatever
            // their results, so the three run one after another in this order.
            new TcpTask().executeOnExecutor(Executors.newCachedThreadPool(), reConnectTaskName);
        }
    }


    /**
     * 发送按键指令
     */
    public void sendKeyToBox(final int key) {
        // Runs on a new thread; the packet is built as KeyPacket(key, 1) and handed to
        // ConnectionManager.
        new Thread(new Runnable() {
            @Override
            public void run() {
                KeyPacket packet = new KeyPacket(key, 1);
                ConnectionManager.getInstance().sendMessage(packet);
            }
        }).start();
    }

    /**
     * A non-zero ctrlType sends a KeyPacket. Otherwise boxId 100 sends a KeyCodePacket, 101 and
     * -100 use the first protocol object if one exists, other positive ids run the TvHelper send
     * task, and 0 or other negatives send nothing; e.g. ctrlType 0 with boxId 5 stores the key and
     * starts sendOrderTask.
     */
    public void sendKey(int key) {
        if (SearchDeviceManagerAll.currentDevice.getCtrlType() != 0) {
            sendKeyToBox(key);
        } else if (SearchDeviceManagerAll.currentDevice.getBoxId() >= 1 || SearchDeviceManagerAll.currentDevice.getBoxId() == -100) {
            if (SearchDeviceManagerAll.currentDevice.getBoxId() == 100) {
                KeyCodePacket packet = new KeyCodePacket();
                packet.keyCode = key;
                ConnectionManager.getInstance().sendMessage(packet);
            } else if (SearchDeviceManagerAll.currentDevice.getBoxId() == 101 || SearchDeviceManagerAll.currentDevice.getBoxId() == -100) {
                if (SearchDeviceManagerAll.currentDevice.getProtocolTypes().size() > 0) {
                    ProtocolBase protocol = SearchDeviceManagerAll.currentDevice.getProtocolTypes().valueAt(0);
                    protocol.sendCtrl(key);
                }
            } else {
                this.key = key;
                new TcpTask().executeOnExecutor(Executors.newCachedThreadPool(), sendOrderTaskName);
            }
        }
    }

    public void openServer(String ip, int type) {
        // ip and type are ignored; the task opens the service for currentDevice's boxId with a
        // fixed package name.
        new TcpTask().executeOnExecutor(Executors.newCachedThreadPool(), openServerTaskName);

    }

    public void disconnectBox(String ip, int type) {

        // Boxes 101 and -100 close their first protocol object; others run the disconnect task,
        // which also cancels the heartbeat.
        if (SearchDeviceManagerAll.currentDevice.getBoxId() == 101 || SearchDeviceManagerAll.currentDevice.getBoxId() == -100) {
            if (SearchDeviceManagerAll.currentDevice.getProtocolTypes().size() > 0) {
                ProtocolBase protocol = SearchDeviceManagerAll.currentDevice.getProtocolTypes().valueAt(0);
                protocol.disconnect();
            }
        } else {
            new TcpTask().executeOnExecutor(Executors.newCachedThreadPool(), disconnectTaskName);
        }

        needsReinit = true;

    }


    /**
     * One instance runs one named step: doInBackground makes the blocking TvHelper call on a
     * worker thread and onPostExecute handles the result on the main thread, using the taskName
     * saved by runTask to know which step finished.
     */
    private class TcpTask extends AsyncTask<String, Integer, Integer> {

        String taskName = "DoNot";

        @Override
        protected Integer doInBackground(String... taskNames) {
            return runTask(taskNames);
        }

        @Override
        protected void onPostExecute(Integer i) {
            handleResult(i);
        }

        protected Integer runTask(String... taskNames) {
            // Only the first name is used; a name matching no branch returns null.
            taskName = taskNames[0];

            Integer i = null;
            // Connect and reconnect, init and re-init, send and resend make the same TvHelper
            // calls; they differ only in what handleResult starts next.
            if (taskName.equals(connectTaskName)) {
                // 开启连接
                i = TvHelper.connect(SearchDeviceManagerAll.currentDevice.getBoxId(), SearchDeviceManagerAll.currentDevice.getArgs(), SearchDeviceManagerAll.currentDevice.getIp());

            } else if (taskName.equals(reConnectTaskName)) {
                // 重新开启连接
                i = TvHelper.connect(SearchDeviceManagerAll.currentDevice.getBoxId(), SearchDeviceManagerAll.currentDevice.getArgs(), SearchDeviceManagerAll.currentDevice.getIp());

            } else if (taskName.equals(initTaskName)) {
                // 连接初始化
                i = TvHelper.sendInitData();

            } else if (taskName.equals(reInitTaskName)) {
                // 重新连接初始化
                i = TvHelper.sendInitData();

            } else if (taskName.equals(sendOrderTaskName)) {
                // 发送指令
                i = TvHelper.sendKeyEvent(key);

            } else if (taskName.equals(reSendOrderTaskName)) {
                // 重新发送指令
                i = TvHelper.sendKeyEvent(key);

            } else if (taskName.equals(openServerTaskName)) {

                i = TvHelper.open9itvServer(SearchDeviceManagerAll.currentDevice.getBoxId(), "com.braderio.t9ikandian");

            } else if (taskName.equals(disconnectTaskName)) {

                // 连接断开
                i = TvHelper.disconnect();
                if (heartbeatTimer != null) {
                    heartbeatTimer.cancel();
                }

            }
            return i;
        }

        protected void handleResult(Integer i) {
            if (taskName.equals(connectTaskName)) {
                Logger.d("开启连接电视结果 : " + i);

                // Any result except -1 counts as success and moves on to the init step; -1 ends
                // the chain.
                if (i != -1) {
                    new TcpTask().executeOnExecutor(Executors.newCachedThreadPool(), initTaskName);
                }

            } else if (taskName.equals(initTaskName)) {
                Logger.d("连接电视初始化数据结果 : " + i);


                // After a successful init, observers are told 1 and the heartbeat starts with the
                // autoReconnect value saved earlier.
                if (i != -1) {
                    IntegerNotifier.getInstance().notifyObservers(1);
                    startHeartbeat(SearchDeviceManagerAll.currentDevice.getIp(), autoReconnect);
                }

            } else if (taskName.equals(reConnectTaskName)) {
                Logger.d("重新开启连接电视结果 : " + i);
                new TcpTask().executeOnExecutor(Executors.newCachedThreadPool(), reInitTaskName);
            } else if (taskName.equals(reInitTaskName)) {
                Logger.d("重新连接电视初始化数据结果 : " + i);
                new TcpTask().executeOnExecutor(Executors.newCachedThreadPool(), reSendOrderTaskName);
            } else if (taskName.equals(reSendOrderTaskName)) {
                Logger.d("重新发送电视指令结果 : " + i);
                // A failed resend calls reconnectAll again with the same key, so the cycle repeats
                // for as long as resending returns -1; success restarts the heartbeat with
                // autoReconnect false.
                if (i == -1) {

                    reconnectAll(SearchDeviceManagerAll.currentDevice.getIp(), SearchDeviceManagerAll.currentDevice.getBoxId(), key);
                } else {

                    startHeartbeat(SearchDeviceManagerAll.currentDevice.getIp(), false);
                }


            } else if (taskName.equals(openServerTaskName)) {
                Logger.d("打开9I服务结果 : " + i);
            } else if (taskName.equals(sendOrderTaskName)) {
                Logger.d("发送电视指令结果 : " + i);
                if (i == -1) {
                    // A failed send reconnects only when a current box is set and its ip contains
                    // NetworkUtils.getIpPrefix(), e.g. a box on the same subnet.
                    if (SearchDeviceManagerAll.hasCurrentBox() && SearchDeviceManagerAll.currentDevice.getIp().contains(NetworkUtils.getIpPrefix()))
                        reconnectAll(SearchDeviceManagerAll.currentDevice.getIp(), SearchDeviceManagerAll.currentDevice.getBoxId(), key);
                }
            }
        }

    }

}
