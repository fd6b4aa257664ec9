package com.test;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small ADB client over TCP (port 5555): the CNXN handshake, then shell commands on streams of
 * their own (a remote key as `input keyevent`, starting the TV app). Calls return at once; the
 * work runs on one thread of its own, in call order. A box that asks for AUTH is not supported.
 */
public class AdbConnector {

    private static final String TAG = "AdbConnector";
    private static final int PORT = 5555;
    private static final int A_CNXN = 0x4E584E43;
    private static final int A_AUTH = 0x48545541;
    private static final int A_OPEN = 0x4E45504F;
    private static final int A_OKAY = 0x59414B4F;
    private static final int A_WRTE = 0x45545257;
    private static final int A_CLSE = 0x45534C43;
    private static final String TV_PACKAGE = "com.braderio.t9ikandian";

    /**
     * Android key codes of the app's remote keys 0-10: up, down, left, right, ok, home, back,
     * volume up, volume down, power, menu.
     */
    private static final int[] KEY_CODES = {19, 20, 21, 22, 23, 3, 4, 24, 25, 26, 82};

    private static AdbConnector instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile Socket socket;
    private volatile boolean connected;
    private int nextLocalId = 1;

    public static synchronized AdbConnector getInstance(Context context) {
        if (instance == null) {
            instance = new AdbConnector();
        }
        return instance;
    }

    /**
     * Drops any earlier connection, then connects to ip:5555 and waits up to 5 s for the box's
     * CNXN.
     */
    public void connect(final String ip) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                close();
                Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress(ip, PORT), 5000);
                    socket = s;
                    s.setSoTimeout(5000);
                    write(A_CNXN, 0x01000000, 0x40000, "host::\0".getBytes());
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    int[] header = readMessage(in);
                    if (header[0] != A_CNXN) {
                        Log.d(TAG, header[0] == A_AUTH ? "box asks for AUTH" : "no CNXN");
                        close();
                        return;
                    }
                    s.setSoTimeout(0);
                    connected = true;
                    startReader(s, in);
                } catch (IOException e) {
                    Log.d(TAG, "connect " + ip + ": " + e);
                    close();
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Key codes outside the remote's 0-10 are dropped.
     */
    public void sendKeyEvent(int key) {
        if (key >= 0 && key < KEY_CODES.length) {
            shell("input keyevent " + KEY_CODES[key]);
        }
    }

    /**
     * Launches the TV app, which starts its command server.
     */
    public void startServerService() {
        shell("monkey -p " + TV_PACKAGE + " -c android.intent.category.LAUNCHER 1");
    }

    public void disconnect() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                close();
            }
        });
    }

    private void shell(final String command) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    try {
                        write(A_OPEN, nextLocalId++, 0, ("shell:" + command + "\0").getBytes());
                    } catch (IOException e) {
                        close();
                    }
                }
            }
        });
    }

    /**
     * Answers the box on the streams it opens in reply: each WRTE gets an OKAY, each CLSE a CLSE.
     */
    private void startReader(final Socket s, final DataInputStream in) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        int[] header = readMessage(in);
                        if (header[0] == A_WRTE) {
                            write(A_OKAY, header[2], header[1], null);
                        } else if (header[0] == A_CLSE) {
                            write(A_CLSE, header[2], header[1], null);
                        }
                    }
                } catch (IOException e) {
                    if (socket == s) {
                        close();
                    }
                }
            }
        }, "AdbConnector reader").start();
    }

    /**
     * Reads one message and skips its payload; returns command, arg0, arg1.
     */
    private static int[] readMessage(DataInputStream in) throws IOException {
        byte[] header = new byte[24];
        in.readFully(header);
        ByteBuffer buffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        int[] message = {buffer.getInt(), buffer.getInt(), buffer.getInt()};
        in.readFully(new byte[buffer.getInt()]);
        return message;
    }

    // command, arg0, arg1, payload length, payload checksum, magic (command ^ 0xFFFFFFFF), payload
    private synchronized void write(int command, int arg0, int arg1, byte[] data) throws IOException {
        Socket s = socket;
        if (s == null) {
            throw new IOException("not connected");
        }
        int length = data == null ? 0 : data.length;
        int check = 0;
        for (int i = 0; i < length; i++) {
            check += data[i] & 0xFF;
        }
        ByteBuffer buffer = ByteBuffer.allocate(24 + length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(command).putInt(arg0).putInt(arg1).putInt(length).putInt(check).putInt(command ^ 0xFFFFFFFF);
        if (data != null) {
            buffer.put(data);
        }
        OutputStream out = s.getOutputStream();
        out.write(buffer.array());
        out.flush();
    }

    private void close() {
        connected = false;
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
