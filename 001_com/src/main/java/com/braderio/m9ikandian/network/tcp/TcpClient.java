package com.braderio.m9ikandian.network.tcp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * A TCP client whose connect returns at once: a thread of its own connects, reports connected(),
 * then hands each chunk it reads to onData() until the peer closes (disconnect()) or the socket
 * fails (error()).
 */
public class TcpClient {

    private static final int CONNECT_TIMEOUT = 5000;

    public interface TcpCallback {
        void connected();

        void onData(byte[] data);

        void disconnect();

        void error();
    }

    private TcpCallback callback;
    private volatile Socket socket;
    private volatile boolean closing;

    public void setCallback(TcpCallback callback) {
        this.callback = callback;
    }

    /**
     * A connection this one replaces is closed, and only the newest one reports to the callback.
     * Synchronized: the popup (main thread) and the announcement listener may connect at once, and
     * each must close the one it replaces.
     */
    public synchronized void connect(final String ip, final int port) {
        closing = false;
        final Socket s = new Socket();
        Socket replaced = socket;
        socket = s;
        if (replaced != null) {
            close(replaced);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
                    if (socket != s) {
                        close(s);
                        return;
                    }
                    callback.connected();
                    InputStream in = s.getInputStream();
                    byte[] buffer = new byte[64 * 1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        callback.onData(Arrays.copyOf(buffer, n));
                    }
                    close(s);
                    if (socket == s) {
                        callback.disconnect();
                    }
                } catch (IOException e) {
                    close(s);
                    if (socket != s) {
                        return;
                    }
                    if (closing) {
                        callback.disconnect();
                    } else {
                        callback.error();
                    }
                }
            }
        }, "TcpClient " + ip + ":" + port).start();
    }

    /**
     * Drops the data when the socket is not connected; a failed write shows up as error() on the
     * reading thread.
     */
    public synchronized void send(byte[] data) {
        Socket s = socket;
        if (s == null || !s.isConnected() || s.isClosed()) {
            return;
        }
        try {
            OutputStream out = s.getOutputStream();
            out.write(data);
            out.flush();
        } catch (IOException e) {
            close(s);
        }
    }

    public void disconnect() {
        closing = true;
        Socket s = socket;
        if (s != null) {
            close(s);
        }
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    private void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
