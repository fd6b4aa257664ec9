// Stand-in for a TV box's own services (the real box can't be had here): the ways the phone installs the TV app on it.
package com.braderio.tvbox;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * What a box without the TV app offers, on its fixed ports, bound to one loopback address (tests
 * take a 127.x.y.z of their own): the vendor's install service (16174, JSON lines such as
 * {"cmd":1005,...}), an ADB daemon (5555: CNXN, then shell commands on streams of their own) and
 * the Sofa box's HTTP server (8899: answers a GET, takes an uploaded APK in a POST). Everything it
 * gets is recorded as one line: "install <json>", "adb CNXN", "adb shell:<command>", "upload <bytes>".
 */
public final class BoxServices {
    public static final int INSTALL_PORT = 16174;
    public static final int ADB_PORT = 5555;
    public static final int SOFA_PORT = 8899;
    private static final int A_CNXN = 0x4E584E43;
    private static final int A_OPEN = 0x4E45504F;
    private static final int A_OKAY = 0x59414B4F;
    private static final int A_CLSE = 0x45534C43;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final ServerSocket install;
    private final ServerSocket adb;
    private final HttpServer sofa;
    private final List<String> received = new ArrayList<String>();

    private BoxServices(String host) throws IOException {
        InetAddress address = InetAddress.getByName(host);
        install = new ServerSocket(INSTALL_PORT, 50, address);
        adb = new ServerSocket(ADB_PORT, 50, address);
        sofa = HttpServer.create(new InetSocketAddress(address, SOFA_PORT), 0);
        sofa.createContext("/", ex -> {
            InputStream in = ex.getRequestBody();
            long size = 0;
            while (in.read() != -1) {
                size++;
            }
            if ("POST".equals(ex.getRequestMethod())) {
                record("upload " + size);
            }
            byte[] ok = "ok".getBytes(UTF_8);
            ex.sendResponseHeaders(200, ok.length);
            ex.getResponseBody().write(ok);
            ex.close();
        });
        sofa.start();
        accept(install, this::installLines);
        accept(adb, this::adbSession);
    }

    /** Starts the services on host (a loopback address) at their fixed ports. */
    public static BoxServices start(String host) throws IOException {
        return new BoxServices(host);
    }

    public void stop() {
        try {
            install.close();
            adb.close();
        } catch (IOException ignored) {
        }
        sofa.stop(0);
    }

    /** Every line recorded so far, oldest first. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }

    /** Waits up to timeoutMs until count lines start with prefix; true if they came. */
    public boolean await(String prefix, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (true) {
                int n = 0;
                for (String line : received) {
                    n += line.startsWith(prefix) ? 1 : 0;
                }
                long left = end - System.currentTimeMillis();
                if (n >= count || left <= 0) {
                    return n >= count;
                }
                received.wait(left);
            }
        }
    }

    private void record(String line) {
        synchronized (received) {
            received.add(line);
            received.notifyAll();
        }
    }

    private interface Session {
        void run(Socket socket) throws IOException;
    }

    private static void accept(final ServerSocket server, final Session session) {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket socket = server.accept();
                    Thread s = new Thread(() -> {
                        try {
                            session.run(socket);
                        } catch (IOException ignored) {
                            // the phone closed the connection
                        } finally {
                            try {
                                socket.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }, "BoxServices session");
                    s.setDaemon(true);
                    s.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "BoxServices " + server.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    private void installLines(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.trim().isEmpty()) {
                record("install " + line.trim());
            }
        }
    }

    /** CNXN is answered with the box's CNXN; each OPEN runs its command: OKAY, then CLSE. */
    private void adbSession(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        int nextId = 1;
        while (true) {
            byte[] header = new byte[24];
            in.readFully(header);
            ByteBuffer b = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            int command = b.getInt();
            int arg0 = b.getInt();
            b.getInt();
            byte[] payload = new byte[b.getInt()];
            in.readFully(payload);
            String text = new String(payload, UTF_8).replace("\0", "");
            if (command == A_CNXN) {
                record("adb CNXN");
                write(out, A_CNXN, 0x01000000, 0x40000, "device::\0".getBytes(UTF_8));
            } else if (command == A_OPEN) {
                record("adb " + text);
                int id = nextId++;
                write(out, A_OKAY, id, arg0, null);
                write(out, A_CLSE, id, arg0, null);
            }
        }
    }

    private static void write(OutputStream out, int command, int arg0, int arg1, byte[] data) throws IOException {
        int length = data == null ? 0 : data.length;
        int check = 0;
        for (int i = 0; i < length; i++) {
            check += data[i] & 0xFF;
        }
        ByteBuffer b = ByteBuffer.allocate(24 + length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(command).putInt(arg0).putInt(arg1).putInt(length).putInt(check).putInt(~command);
        if (data != null) {
            b.put(data);
        }
        out.write(b.array());
        out.flush();
    }
}
