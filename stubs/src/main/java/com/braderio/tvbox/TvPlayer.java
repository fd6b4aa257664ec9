// Stand-in for the TV-side app (the real one can't be had here): the player that shows what the phone casts.
package com.braderio.tvbox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * What the TV does with a PathRequest (47): it fetches the URL from the phone's file server and
 * plays it. PlayRequest (48) "pause", "resume" and "stop" and SeekRequest (49, milliseconds)
 * change the play state; while audio or video plays, the position in milliseconds goes back to
 * the phone every second as a PositionPacket (50), and a stop is reported as position -10.
 * Pictures are shown, with no position.
 */
final class TvPlayer implements Runnable {
    private final TvBox tv;
    private final List<String> fetched = new ArrayList<String>();
    private String url;
    private String contentType = "";
    private String state = "stopped";
    private long position;
    private long since;
    private final Thread reporter;

    TvPlayer(TvBox tv) {
        this.tv = tv;
        reporter = new Thread(this, "TvBox player");
        reporter.setDaemon(true);
        reporter.start();
    }

    void shutdown() {
        reporter.interrupt();
    }

    /** Fetches the whole file the phone serves; the play starts once it has come. */
    void play(final String url) {
        synchronized (this) {
            this.url = url;
            state = "loading";
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String type = null;
                long bytes = -1;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    if (connection.getResponseCode() == 200) {
                        type = connection.getContentType();
                        bytes = readAll(connection.getInputStream());
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    tv.log("TV: could not fetch " + url + ": " + e);
                }
                synchronized (TvPlayer.this) {
                    if (!url.equals(TvPlayer.this.url)) {
                        return;
                    }
                    fetched.add(url + " " + bytes);
                    contentType = type == null ? "" : type;
                    // a pause that came while the file was loading holds
                    state = bytes < 0 ? "stopped" : state.equals("paused") ? "paused" : "playing";
                    position = 0;
                    since = System.currentTimeMillis();
                    TvPlayer.this.notifyAll();
                }
                tv.log("TV: fetched " + bytes + " bytes of " + type + " from " + url);
            }
        }, "TvBox fetch");
        t.setDaemon(true);
        t.start();
    }

    synchronized void control(String play) {
        if ("pause".equals(play) && (state.equals("playing") || state.equals("loading"))) {
            position = position();
            state = "paused";
        } else if ("resume".equals(play) && state.equals("paused")) {
            since = System.currentTimeMillis();
            state = "playing";
        } else if ("stop".equals(play)) {
            boolean media = !state.equals("stopped") && !isPicture();
            state = "stopped";
            url = null;
            if (media) {
                tv.send(50, TvBox.json("position", "-10"));
            }
        }
    }

    synchronized void seek(String millis) {
        try {
            position = Long.parseLong(millis.trim());
            since = System.currentTimeMillis();
        } catch (NumberFormatException ignored) {
        }
    }

    synchronized long position() {
        return state.equals("playing") ? position + System.currentTimeMillis() - since : position;
    }

    synchronized String state() {
        return state;
    }

    /** "url bytes" for each file fetched in full, oldest first (bytes -1: the phone refused it). */
    synchronized List<String> fetched() {
        return new ArrayList<String>(fetched);
    }

    /** Waits up to timeoutMs until the player is in this state. */
    synchronized boolean await(String wanted, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!state.equals(wanted)) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    private boolean isPicture() {
        return contentType.startsWith("image/");
    }

    @Override
    public void run() {
        while (true) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            String report = null;
            synchronized (this) {
                if ((state.equals("playing") || state.equals("paused")) && !isPicture()) {
                    report = String.valueOf(position());
                }
            }
            if (report != null) {
                tv.send(50, TvBox.json("position", report));
            }
        }
    }

    private static long readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.size();
    }
}
