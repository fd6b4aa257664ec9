/*
 * Checks and uses ADB on a box in two ways. connect opens a raw TCP socket to port 5555, sends a
 * CNXN message, and takes either an AUTH or a CNXN reply as proof that ADB answers, telling the
 * listener and closing the socket; a watchdog may close it after five seconds. sendCtrl and
 * deployServer instead use an AdbConnector on the current device's IP to send key events.
 */
package com.braderio.m9ikandian.common.command.protocol;

import android.os.SystemClock;

import com.test.AdbConnector;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.box.BoxInfo;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.network.tcp.TcpClient;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AdbProtocol extends ProtocolBase{
    private AdbConnector fallbackClient;
    private TcpClient socketClient;
    private long lastConnectTime;
    private Watchdog watchdog;

    public AdbProtocol(int type) {
        super(type);
    }

    @Override
    public void deployServer(final Object server) {
        M9iApp.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String ip = String.valueOf(server);
                fallbackClient = AdbConnector.getInstance(M9iApp.getInstance());
                // Dials SearchDeviceManagerAll.currentDevice's IP; the server argument does not
                // pick the target.
                fallbackClient.connect(SearchDeviceManagerAll.currentDevice.getIp());
            }
        });
    }

    @Override
    public void connect(final BoxInfo box, final String ip, final String port) {
        socketClient = new TcpClient();
        socketClient.setCallback(new TcpClient.TcpCallback() {
            @Override
            public void connected() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // CNXN
                        sendPacket(0x4E584E43, 0x01000000, 0x40000, "host::features=cmd,shell_v2.".getBytes());
                        // Started after the handshake goes out, so the five seconds count from
                        // then.
                        startWatchdog();
                    }
                }).start();
            }

            @Override
            public void onData(byte[] data) {
                // Data must hold at least 12 bytes or getInt throws BufferUnderflowException; only
                // the command picks the outcome, and any other command is ignored.
                ByteBuffer header = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                int command = header.getInt();
                int arg0 = header.getInt();
                int arg1 = header.getInt();
                switch (command) {
                    // AUTH
                    case 1213486401:
                        if (listener != null) {
                            listener.onResult(getType(), box, ip, port, AdbProtocol.this);
                        }
                        // Closed right after reporting, since the socket only tests that ADB
                        // replies.
                        socketClient.disconnect();
                        break;

                    // CNXN
                    case 1314410051:
                        if (listener != null) {
                            listener.onResult(getType(), box, ip, port, AdbProtocol.this);
                        }
                        socketClient.disconnect();
                        break;
                }
            }

            @Override
            public void disconnect() {

            }

            @Override
            public void error() {

            }
        });
        // The port argument is not dialled; it only goes back to the listener.
        socketClient.connect(ip, 5555);
    }

    @Override
    public void release() {

    }

    // ADB message: command, arg0, arg1, payload length, payload checksum, magic, payload
    private void sendPacket(int command, int arg0, int arg1, byte[] data) {
        if (socketClient != null && socketClient.isConnected()) {
            int dataLength = data == null ? 0 : data.length;
            ByteBuffer buffer = ByteBuffer.allocate(dataLength + 24).order(ByteOrder.LITTLE_ENDIAN);

            int dataCheck = 0;
            if (data != null) {
                for (int i = 0; i < dataLength; i++) {
                    // Adds bytes as unsigned values, for example 0x41 and 0xFF give 65 + 255 =
                    // 320.
                    dataCheck += data[i] >= 0 ? data[i] : 256 + data[i];
                }
            }
            // XOR with all ones flips every bit, so magic is ~command; 0x00000001 gives
            // 0xFFFFFFFE.
            int magic = command ^ 0xFFFFFFFF;
            buffer.putInt(command);
            buffer.putInt(arg0);
            buffer.putInt(arg1);
            buffer.putInt(dataLength);
            buffer.putInt(dataCheck);
            buffer.putInt(magic);
            if (data != null) {
                buffer.put(data);
            }
            socketClient.send(buffer.array());
        }
    }

    private void startWatchdog() {
        if (watchdog != null) {
            watchdog.interrupt();
        }
        watchdog = new Watchdog();
        watchdog.start();
    }

    @Override
    public void sendCtrl(int action) {
        if (fallbackClient != null && fallbackClient.isConnected()) {
            fallbackClient.sendKeyEvent(action);
        } else {
            long now = System.currentTimeMillis();
            // Allows one reconnect per 5000 ms: with the last at 10000, a call at 13000 does
            // nothing and one at 15001 reconnects; either way the action is dropped.
            if (now - lastConnectTime > 5000) {
                lastConnectTime = now;
                fallbackClient = AdbConnector.getInstance(M9iApp.getInstance());
                fallbackClient.connect(SearchDeviceManagerAll.currentDevice.getIp());
            }
        }
    }

    @Override
    public void disconnect() {
        if (fallbackClient != null) {
            fallbackClient.disconnect();
        }
    }

    private class Watchdog extends Thread {
        @Override
        public void run() {
            SystemClock.sleep(5000);
            if (!AppConfig.keepAdbConnection) {
                // SystemClock.sleep does not end early on interrupt, so a replaced watchdog still
                // wakes; this check keeps it from closing the socket, and keepAdbConnection skips
                // closing altogether.
                if (watchdog == this) {
                    socketClient.disconnect();
                }
            }
        }
    }
}
