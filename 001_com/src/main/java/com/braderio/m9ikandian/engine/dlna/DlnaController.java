/*
 * One accept loop runs on a daemon thread started by the constructor, and each accepted connection
 * gets its own thread running serve. serve reads the request line and headers, compares the
 * requested path with the current setPath value, and writes either a 404 or the file's headers and
 * bytes. getInstance is the way in and builds a new server once shutdown has closed the old
 * socket. path is volatile because setPath runs on the caller's thread while serve threads read
 * it.
 */
package com.braderio.m9ikandian.engine.dlna;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;

/**
 * The phone's small HTTP file server that the TV plays pushed media from: the URL path is the
 * file's path on the phone (anything from a '?' on, such as a music title, is not part of it),
 * and only the file set last by setPath is served. A "Range:
 * bytes=N-" request gets the file from N on, so the TV can seek.
 */
public class DlnaController implements Runnable {
    private static DlnaController instance;

    private final ServerSocket serverSocket;
    private volatile String path;

    private DlnaController(int port) throws IOException {
        // Binding happens before the thread starts, so a port that can't be bound throws here and
        // no loop is left running.
        serverSocket = new ServerSocket(port);
        Thread thread = new Thread(this, "DlnaController");
        // As a daemon the accept thread does not keep the process alive on its own.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Starts the server on the port unless it runs already; null when the port can't be bound.
     */
    public static synchronized DlnaController getInstance(int port) {
        // While a server still runs, the port argument is ignored, so callers should read getPort
        // for the port actually bound.
        if (instance == null || !instance.isRunning()) {
            try {
                instance = new DlnaController(port);
            } catch (IOException e) {
                e.printStackTrace();
                instance = null;
            }
        }
        return instance;
    }

    public boolean isRunning() {
        return !serverSocket.isClosed();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void shutdown() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public void run() {
        while (isRunning()) {
            try {
                // Blocks until the TV connects; shutdown closing the socket makes accept throw,
                // which ends the loop.
                final Socket socket = serverSocket.accept();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static String filePath(String path) {
        // For "/sdcard/a.mp3?title=x" this returns "/sdcard/a.mp3".
        int query = path.indexOf('?');
        return query < 0 ? path : path.substring(0, query);
    }

    private void serve(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            // String.valueOf turns a null first line into "null", so split never sees null;
            // request[0] is the method and request[1] the path.
            String[] request = String.valueOf(reader.readLine()).split(" ");
            long start = 0;
            String line;
            // Headers end at the first empty line; only the Range header is used.
            while ((line = reader.readLine()) != null && line.length() > 0) {
                if (line.toLowerCase().startsWith("range: bytes=")) {
                    // Index 13 is the length of "range: bytes="; "Range: bytes=500-" gives "500",
                    // while "bytes=-500" gives an empty start and so 0.
                    String from = line.substring(13, line.indexOf('-'));
                    start = from.isEmpty() ? 0 : Long.parseLong(from.trim());
                }
            }
            OutputStream out = socket.getOutputStream();
            // Decoding first lets percent-encoded characters in the TV's URL match the phone's
            // plain path.
            String wanted = filePath(request.length > 1 ? URLDecoder.decode(request[1], "UTF-8") : "");
            File file = new File(wanted);
            // Both sides drop their query part, so a title appended to either URL does not affect
            // the match.
            if (path == null || !wanted.equals(filePath(path)) || !file.isFile()) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
            } else {
                long length = file.length();
                String type = URLConnection.guessContentTypeFromName(file.getName());
                // For a 1000-byte file and start 400 this sends 206, Content-Length 600 and
                // Content-Range bytes 400-999/1000.
                StringBuilder header = new StringBuilder(start > 0 ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
                header.append("Content-Type: ").append(type == null ? "application/octet-stream" : type).append("\r\n");
                header.append("Accept-Ranges: bytes\r\nContent-Length: ").append(length - start).append("\r\n");
                if (start > 0) {
                    header.append("Content-Range: bytes ").append(start).append('-').append(length - 1).append('/').append(length).append("\r\n");
                }
                out.write(header.append("Connection: close\r\n\r\n").toString().getBytes("UTF-8"));
                // A HEAD request gets only the headers.
                if (!"HEAD".equals(request[0])) {
                    InputStream in = new FileInputStream(file);
                    try {
                        // Skips to the requested offset so the body matches the Content-Range sent
                        // above.
                        in.skip(start);
                        byte[] buffer = new byte[64 * 1024];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                }
            }
            out.flush();
        } catch (IOException e) {
            // the TV closed the connection
        } finally {
            try {
                // Closed on every path; together with "Connection: close" this means each request
                // uses a fresh connection.
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
