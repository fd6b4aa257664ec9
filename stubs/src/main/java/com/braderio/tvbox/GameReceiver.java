// Stand-in for the TV-side app (the real one can't be had here): the receiver of the game pad's commands.
package com.braderio.tvbox;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.LinkedList;

/**
 * Takes the game pad's connection (GameControlActivity), answers it with the TV's screen size,
 * "1920,1080", and records each command it sends, "@ip#key#...$" up to and with the '$'.
 */
final class GameReceiver implements Runnable {
    static final String SCREEN_SIZE = "1920,1080";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final ServerSocket server;
    private final LinkedList<String> commands = new LinkedList<String>();
    private volatile Socket phone;

    GameReceiver(ServerSocket server) {
        this.server = server;
        Thread t = new Thread(this, "TvBox game " + server.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return server.getLocalPort();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                phone = socket;
                OutputStream out = socket.getOutputStream();
                out.write(SCREEN_SIZE.getBytes(UTF_8));
                out.flush();
                InputStream in = socket.getInputStream();
                StringBuilder command = new StringBuilder();
                for (int c; (c = in.read()) != -1; ) {
                    command.append((char) c);
                    if (c == '$') {
                        synchronized (commands) {
                            commands.add(new String(command.toString().getBytes("ISO-8859-1"), UTF_8));
                            commands.notifyAll();
                        }
                        command.setLength(0);
                    }
                }
                socket.close();
            } catch (IOException e) {
                // closed by close(), or the phone went away
            }
        }
    }

    String await(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (commands) {
            while (commands.isEmpty()) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                commands.wait(left);
            }
            return commands.removeFirst();
        }
    }

    void close() {
        try {
            server.close();
            if (phone != null) {
                phone.close();
            }
        } catch (IOException ignored) {
        }
    }
}
