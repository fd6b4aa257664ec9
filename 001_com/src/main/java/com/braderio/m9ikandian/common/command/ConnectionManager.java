/*
 * Holds the app's single command link to the TV-side app. It wraps the connection class from the
 * listener package, which does the socket work, and adds packet sending, a one-packet hold for
 * sends made while offline, and device unbind and reset. init must run once before getInstance is
 * used, and the constructor registers a MessageReceiver so that every incoming packet reaches it.
 * When connected, sendMessage encodes a packet and enqueues its bytes; otherwise it keeps the
 * packet and reports IDLE to state listeners, and flushPending later resends it. resetDevice
 * clears the shared AppConfig flags and the current device in SearchDeviceManagerAll.
 */
package com.braderio.m9ikandian.common.command;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.command.listener.ConnectionListener;
import com.braderio.m9ikandian.common.command.listener.ControlListener;
import com.braderio.m9ikandian.common.command.listener.MessageReceiver;
import com.braderio.m9ikandian.common.command.listener.ConnectionManager.ConnectionState;
import com.braderio.m9ikandian.common.command.model.BasePacket;
import com.braderio.m9ikandian.common.command.model.ServerInfoPacket;
import com.braderio.m9ikandian.common.listener.IntegerNotifier;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.entity.DevInfo;
import com.braderio.m9ikandian.network.TcpManager;

import java.nio.ByteBuffer;

public class ConnectionManager {
    private static ConnectionManager instance;

    /**
     * This field is fully qualified because the connection class has the same simple name as this
     * one; all socket state and listener lists live in that object.
     */
    private com.braderio.m9ikandian.common.command.listener.ConnectionManager connection;
    private Context context;


    /**
     * Holds at most one unsent packet, so a second send while offline replaces the first.
     * MessageReceiver skips its last-play request while this is non-null.
     */
    private BasePacket pendingMessage;
    public BasePacket getMessage(){
        return pendingMessage;
    }

    // Package name of the TV-side app
    private String appPackage = "com.braderio.t9ikandian";

    public static void init() {
        createInstance();
    }

    private ConnectionManager() {
        // The connection's Handler is bound to the looper of the thread that calls init, so init
        // belongs on a thread that has a looper, such as the main thread.
        connection = new com.braderio.m9ikandian.common.command.listener.ConnectionManager(new Handler(Looper.myLooper()));
        addReceiveListener(new MessageReceiver());
    }

    /**
     * Returns null until init has run.
     */
    public static ConnectionManager getInstance() {
        return instance;
    }

    private static void createInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
    }

    public void connect(String ip, int port) {
        connectTo(ip, port, "com.braderio.t9ikandian");
    }

    public void connectTo(String ip, int port, String appPackage) {
        // The package is stored even if the connection attempt later fails. connect passes the
        // default package instead.
        this.appPackage = appPackage;
        connection.connect(ip, port);
    }

    /**
     * 发送消息
     *
     * @param basePacket 消息包
     */
    public void sendMessage(BasePacket basePacket) {
        if (connection.getState() == ConnectionState.CONNECTED) {
            // array() returns the whole backing array, not only the bytes up to the buffer's
            // position, so the buffer's full capacity is what gets queued.
            ByteBuffer buffer = basePacket.toByteBuffer();
            connection.enqueue(buffer.array());
        }else{
            // Keep the packet until the connection is back
            this.pendingMessage = basePacket;
            // Reporting IDLE here makes state listeners run their idle handling even though no
            // socket event occurred. A listener such as ConnStateHandler may then start a push to
            // the box.
            connection.notifyStateChanged(ConnectionState.IDLE);
        }
    }

    public void flushPending(){
        // A held ServerInfoPacket is never resent and stays held. Any other packet is cleared from
        // the field before sendMessage; if the link is still down, the packet is held again and
        // IDLE is reported once more.
        if (pendingMessage != null &&
                !(pendingMessage instanceof ServerInfoPacket)){
            BasePacket message = pendingMessage;
            pendingMessage = null;
            sendMessage(message);
        }
    }

    public void reset() {
    }

    public void sendInit() {
        sendMessage(new ServerInfoPacket());
    }

    public void disconnect() {
        connection.disconnect();
    }

    public void unbindDevice() {
        TcpManager.getInstance().disconnectBox(SearchDeviceManagerAll.currentDevice.getIp(),SearchDeviceManagerAll.currentDevice.getBoxId());
        disconnect();
    }

    public void resetDevice() {
        // Unbinding must come first, because unbindDevice reads the IP and box id of
        // currentDevice, which the next line replaces with an empty DevInfo.
        unbindDevice();
        SearchDeviceManagerAll.currentDevice = new DevInfo();
        AppConfig.isConnected = false;
        AppConfig.deviceBound = false;
        AppConfig.deviceReady = false;
        IntegerNotifier.getInstance().notifyObservers(3);
    }

    public boolean isConnected() {
        // Reads the live connection state. AppConfig.isConnected, by contrast, is set by the
        // listeners (MessageReceiver sets it on a server info reply), so the two can differ.
        return connection.getState() == ConnectionState.CONNECTED;
    }

    public void addReceiveListener(ControlListener receiveListener) {
        connection.addMessageListener(receiveListener);
    }

    public void addStateListener(ConnectionListener connectionListener) {
        connection.addStateListener(connectionListener);
    }

    public void removeStateListener(ConnectionListener connectionListener) {
        connection.removeStateListener(connectionListener);
    }

    public void removeReceiveListener(ControlListener receiveListener) {
        connection.removeMessageListener(receiveListener);
    }

    public String getAppPackage() {
        return appPackage;
    }
}
