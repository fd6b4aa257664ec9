/*
 * Keeps one TCP connection to a box, turns its state changes and incoming frames into listener
 * calls on the given Handler, and sends outgoing bytes in call order. TcpClient reports through
 * tcpCallback: connect events update the volatile state and post a state notification, and each
 * read is split into frames, decoded, turned into a packet by PacketFactory and posted to message
 * listeners. Outgoing bytes go through enqueue onto a single sender thread, which adds them to
 * sendQueue and drains it only while the state is CONNECTED. connect attaches the callback, so it
 * must run before any of this.
 */
package com.braderio.m9ikandian.common.command.listener;

import android.os.Handler;

import com.braderio.encryption.Encryption;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.command.codec.StringCodec;
import com.braderio.m9ikandian.common.command.model.BasePacket;
import com.braderio.m9ikandian.common.command.model.PacketFactory;
import com.braderio.m9ikandian.network.tcp.TcpClient;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ConnectionManager {
    /**
     * Written from the socket's callback thread and from connect, and read from other threads
     * through getState and the send loop.
     */
    private volatile ConnectionState state = ConnectionState.IDLE;
    /**
     * Copy-on-write lists let the handler thread iterate while other threads add or remove
     * listeners, without a ConcurrentModificationException.
     */
    private List<ControlListener> messageListeners = new CopyOnWriteArrayList<ControlListener>();
    private List<ConnectionListener> stateListeners = new CopyOnWriteArrayList<ConnectionListener>();
    /** One thread at most, which ends when idle, takes the sends in turn. */
    private final Executor sender = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private Handler handler;
    private TcpClient.TcpCallback tcpCallback = new TcpClient.TcpCallback() {
        @Override
        public void connected() {
            state = ConnectionState.CONNECTED;
            notifyStateChanged(ConnectionState.CONNECTED);
        }

        @Override
        public void onData(byte[] data) {
            // Frame layout, big-endian as ByteBuffer defaults: four ints (len, type, code,
            // dataLen), then three more under the newer protocol, then dataLen bytes of string.
            // Example, older protocol: a 21-byte read with dataLen 5 parses one frame of 16 + 5
            // bytes, and the loop ends with position 21 equal to capacity. Each read is parsed on
            // its own, so a frame split across two reads is not joined.
            ByteBuffer header = ByteBuffer.wrap(data);
            parseloop:
            while (header.position() < header.capacity()) {
                try {
                    // With fewer than four bytes left getInt throws BufferUnderflowException, and
                    // the catch ends parsing of this read.
                    int len = header.getInt();
                    int type = header.getInt();
                    int code = header.getInt();
                    int dataLen = header.getInt();

                    // Newer protocol versions carry additional header fields and an encrypted payload
                    boolean useNewProtocol = AppConfig.tvVersionCode >= BasePacket.versionThreshold;
                    int serial = 0;
                    int checkSum = 0;
                    int bodyLen = 0;
                    if (useNewProtocol) {
                        serial = header.getInt();
                        checkSum = header.getInt();
                        bodyLen = header.getInt();
                    }

                    if (dataLen < 0 || dataLen > header.remaining()) {
                        // A length that does not fit in this read drops everything after it
                        break parseloop;
                    }
                    String s = StringCodec.readString(header, dataLen);
                    if (useNewProtocol) {
                        // Only the payload string is decoded; the header ints are read as plain
                        // values.
                        s = Encryption.decode(s);
                    }

                    // Use type to distinguish different message types, notify based on message content
                    BasePacket basePacket = PacketFactory.createPacket(type);

                    if (basePacket == null) {
                        // No packet class for this type, no notification needed
                    } else {
                        // The packet keeps the frame's type, then parses its fields from the
                        // decoded string; an exception from parse ends the loop like a bad length.
                        basePacket.setCtrlType(type);
                        basePacket.parse(s);
                        final BasePacket packet = basePacket;
                        // This post runs notifyMessage on the handler thread, which posts again,
                        // so listeners run on a later pass of that thread's queue, in frame order.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyMessage(packet);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Wrong length field causes parse failure
                    break parseloop;
                }
            }
        }

        @Override
        public void disconnect() {
            state = ConnectionState.DISCONNECT;
            notifyStateChanged(ConnectionState.DISCONNECT);
        }

        @Override
        public void error() {
            state = ConnectionState.ERROR;
            notifyStateChanged(ConnectionState.ERROR);
        }
    };
    private LinkedList<byte[]> sendQueue = new LinkedList<byte[]>();

    private TcpClient socket = new TcpClient();

    public ConnectionManager(Handler handler) {
        this.handler = handler;
    }

    /**
     * Connect TCP socket
     */
    public void connect(String ip, int port) {
        // Posted before the socket starts, so on the handler's queue it comes ahead of any
        // CONNECTED or ERROR that the socket posts.
        notifyStateChanged(ConnectionState.CONNECTING);
        socket.setCallback(tcpCallback);
        // Set before connecting: the socket may report CONNECTED from its own thread at once.
        state = ConnectionState.CONNECTING;
        socket.connect(ip, port);
    }

    public void addMessageListener(ControlListener listener) {
        if (!messageListeners.contains(listener))
            messageListeners.add(listener);
    }

    public void addStateListener(ConnectionListener listener) {
        stateListeners.add(listener);
    }

    /**
     * Removes only the last entry equal to the listener, so a state listener added twice stays
     * registered once after one call.
     */
    public void removeStateListener(ConnectionListener listener) {
        int index = -1;
        for (int i = 0; i < stateListeners.size(); i++) {
            if (stateListeners.get(i).equals(listener)) {
                index = i;
            }
        }
        if (index != -1) {
            stateListeners.remove(index);
        }
    }

    public void removeMessageListener(ControlListener listener) {
        int index = -1;
        for (int i = 0; i < messageListeners.size(); i++) {
            if (messageListeners.get(i).equals(listener)) {
                index = i;
            }
        }
        if (index != -1) {
            messageListeners.remove(index);
        }
    }

    public ConnectionState getState() {
        return state;
    }

    public void disconnect() {
        // In any other state, including CONNECTING, this does nothing.
        if (socket != null && state == ConnectionState.CONNECTED) {
            socket.disconnect();
        }
    }

    /**
     * enqueue adds at the front and this takes from the back, so the oldest bytes go out first;
     * while not CONNECTED they stay queued until a later enqueue finds the connection up.
     */
    public void flushQueue() {
        while (sendQueue.size() > 0 && state == ConnectionState.CONNECTED) {
            byte[] data = sendQueue.getLast();
            if (data != null) {
                socket.send(data);
                sendQueue.remove(data);
            }
        }
    }

    public void enqueue(final byte[] data) {

        // The sends run off the caller's thread, one at a time and in the order of the calls, so
        // a push followed by another reaches the box in that order.
        sender.execute(new Runnable() {
            @Override
            public void run() {
                // Each enqueue's add and drain run on the one sender thread, so two enqueue calls
                // never touch the queue at the same time.
                sendQueue.addFirst(data);
                if (sendQueue.size() > 0)
                    flushQueue();
            }
        });
    }

    /**
     * Passes the state it was given rather than the field, so each change is reported even if the
     * field has moved on by the time the post runs.
     */
    public void notifyStateChanged(final ConnectionState state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (stateListeners) {
                    for (ConnectionListener listener : stateListeners) {
                        listener.onStateChanged(state);
                    }
                }
            }
        });
    }

    public void notifyMessage(final BasePacket packet) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (messageListeners) {
                    for (ControlListener listener : messageListeners) {
                        listener.onMessage(packet);
                    }
                }
            }
        });
    }

    public enum ConnectionState {
        IDLE,
        CONNECTING,
        CONNECTED,
        DISCONNECT,
        ERROR
    }

    public enum ParseState {
        IDLE,
        HEADER,
        BODY
    }
}
