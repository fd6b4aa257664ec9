// Stand-in for the TV-side app (the real one can't be had here): the TV box the phone talks to.
package com.braderio.tvbox;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The TV-side app as the phone sees it, on 127.0.0.1: the command channel (PhoneLink has the wire
 * format), the server-info handshake (type 100), the few answers the phone's screens wait for,
 * the small HTTP API (TvHttp), the player of what the phone casts (TvPlayer), and the UDP
 * announcement that UdpReceiveThread reads. Every packet received is recorded for tests; send()
 * makes the TV report anything else. Beside it, on the next port, the game receiver
 * (GameReceiver) that takes the game pad's commands.
 */
public final class TvBox {
    public static final int DEFAULT_PORT = 25852;
    /** FeatureFlags.codeClose: the port the phone takes for the TV's HTTP API before the handshake. */
    public static final int DEFAULT_HTTP_PORT = 36377;
    /** ScreenCaptureActivity asks the box on this fixed port. */
    public static final int DEFAULT_CAPTURE_PORT = 6095;
    public static final int DEFAULT_ANNOUNCE_PORT = 21087;
    public static final String PACKAGE_NAME = "com.braderio.t9ikandian";
    /** BasePacket.versionThreshold: from this TV version on, frames carry 28-byte headers and encoded bodies. */
    public static final int VERSION_THRESHOLD = 64;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final ServerSocket server;
    private final HttpServer http;
    private final HttpServer capture;
    private final GameReceiver game;
    private final List<PhoneLink> links = new CopyOnWriteArrayList<PhoneLink>();
    private final List<Received> received = new ArrayList<Received>();
    private final List<JsonObject> apps = new ArrayList<JsonObject>();
    private final TvPlayer player;

    private volatile int versionCode = 73;
    private volatile int curVolume = 5;
    private volatile int maxVolume = 15;
    private volatile String tvDeviceId = "tvbox-0001";
    private volatile String tvName = "客厅电视";
    private volatile String ip = "127.0.0.1";
    private volatile String mac = "02:00:00:00:7f:01";
    private volatile int boxId = 0;
    private volatile boolean verbose;
    /** The play list entry waiting for its player to be installed (after a 39). */
    private volatile JsonObject pendingPlay;
    /** How long each download step of an install takes on the TV; -1: until a test calls step(). */
    private volatile long installStepMs = 400;
    private final java.util.concurrent.Semaphore steps = new java.util.concurrent.Semaphore(0);
    private long totalMemory = 2L << 30;
    private long usedMemory = 3L << 29;

    private TvBox(int port, int httpPort, int capturePort) throws IOException {
        loadApps();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        // first, so a capture port that is taken leaves nothing open behind
        capture = capturePort < 0 ? null : TvHttp.create(this, new InetSocketAddress(loopback, capturePort));
        server = new ServerSocket(port, 50, loopback);
        http = TvHttp.create(this, new InetSocketAddress(loopback, httpPort));
        game = new GameReceiver(new ServerSocket(port == 0 ? 0 : port + 1, 50, loopback));
        player = new TvPlayer(this);
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "TvBox accept " + server.getLocalPort());
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts the TV on 127.0.0.1; 0 takes any free port. The capture API is served on httpPort. */
    public static TvBox start(int port, int httpPort) throws IOException {
        return new TvBox(port, httpPort, -1);
    }

    /** As start(port, httpPort), and the capture API on its own port too (-1: none, 0: any free). */
    public static TvBox start(int port, int httpPort, int capturePort) throws IOException {
        return new TvBox(port, httpPort, capturePort);
    }

    public int port() {
        return server.getLocalPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    /** The game receiver's port: the command port + 1, or any free one when that was 0. */
    public int gamePort() {
        return game.port();
    }

    /** The oldest game command ("@ip#key#x,y,0$") not yet handed out, waiting up to timeoutMs; null if none comes. */
    public String awaitGameCommand(long timeoutMs) throws InterruptedException {
        return game.await(timeoutMs);
    }

    /** The separate capture port, or -1 when there is none. */
    public int capturePort() {
        return capture == null ? -1 : capture.getAddress().getPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        closeConnections();
        game.close();
        player.shutdown();
        http.stop(0);
        if (capture != null) {
            capture.stop(0);
        }
    }

    /** Closes every phone connection; the TV keeps listening, so the phone may connect again. */
    public void closeConnections() {
        for (PhoneLink link : links) {
            link.close();
        }
    }

    /** How many phone connections are open now. */
    public int connections() {
        return links.size();
    }

    public int versionCode() {
        return versionCode;
    }

    /** The TV app version the handshake reports (73 unless set); below 64 the old frame form is kept. */
    public TvBox setVersionCode(int versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public TvBox setVolume(int curVolume, int maxVolume) {
        this.curVolume = curVolume;
        this.maxVolume = maxVolume;
        return this;
    }

    public int curVolume() {
        return curVolume;
    }

    public int maxVolume() {
        return maxVolume;
    }

    public TvBox setTvDeviceId(String tvDeviceId) {
        this.tvDeviceId = tvDeviceId;
        return this;
    }

    /** What the announcement says: the TV's address (default 127.0.0.1), MAC, box type id (0: none) and name. */
    public TvBox setIdentity(String ip, String mac, int boxId, String tvName) {
        this.ip = ip;
        this.mac = mac;
        this.boxId = boxId;
        this.tvName = tvName;
        return this;
    }

    /** Prints every packet and request as it goes (main turns it on). */
    public TvBox setVerbose(boolean verbose) {
        this.verbose = verbose;
        return this;
    }

    /** Sends a packet to every connected phone, in the frame form each one reads at this point. */
    public void send(int ctrlType, String jsonBody) {
        for (PhoneLink link : links) {
            sendTo(link, ctrlType, jsonBody, false);
        }
    }

    /** Every packet received so far, oldest first. */
    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<Received>(received);
        }
    }

    /**
     * The oldest packet of this type not yet handed out by this method, waiting up to timeoutMs for
     * one to come; null if none does.
     */
    public Received awaitPacket(int ctrlType, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (true) {
                for (Received r : received) {
                    if (r.ctrlType == ctrlType && !r.taken) {
                        r.taken = true;
                        return r;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                received.wait(left);
            }
        }
    }

    /** "url bytes" of each file the TV fetched from the phone's file server, oldest first. */
    public List<String> fetched() {
        return player.fetched();
    }

    /** loading, playing, paused or stopped. */
    public String playState() {
        return player.state();
    }

    /** Where the cast audio or video is, in milliseconds. */
    public long playPosition() {
        return player.position();
    }

    /** Waits up to timeoutMs until the play state is this one; false if it doesn't come. */
    public boolean awaitPlayState(String state, long timeoutMs) throws InterruptedException {
        return player.await(state, timeoutMs);
    }

    /** The JSON that UdpReceiveThread parses as TvReceiveInfo, as one plain datagram. */
    public void announce(String host, int port) throws IOException {
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("packageName", PACKAGE_NAME);
        info.put("ip", ip);
        info.put("mac", mac);
        info.put("serverPort", String.valueOf(port()));
        info.put("boxId", boxId);
        info.put("tvName", tvName);
        byte[] data = GSON.toJson(info).getBytes(UTF_8);
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
        } finally {
            socket.close();
        }
    }

    public void announce() throws IOException {
        announce("127.0.0.1", DEFAULT_ANNOUNCE_PORT);
    }

    /** Args: [tcp port [http port [capture port]]]; runs until killed, announcing itself every 3 s. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_HTTP_PORT;
        int capturePort = args.length > 2 ? Integer.parseInt(args[2]) : DEFAULT_CAPTURE_PORT;
        TvBox tv = start(port, httpPort, capturePort).setVerbose(true);
        System.out.println("TV box on 127.0.0.1: command " + tv.port() + ", game " + tv.gamePort() + ", http " + tv.httpPort()
                + ", capture " + tv.capturePort() + ", version " + tv.versionCode());
        while (true) {
            tv.announce();
            Thread.sleep(3000);
        }
    }

    void log(String line) {
        if (verbose) {
            System.out.println(line);
        }
    }

    /** The TV's apps for /applist/apps; with forUninstall, only those a user may uninstall. */
    List<JsonObject> apps(boolean forUninstall) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        synchronized (apps) {
            for (JsonObject app : apps) {
                if (!forUninstall || !isSystem(app)) {
                    list.add(app.deepCopy());
                }
            }
        }
        return list;
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                PhoneLink link = new PhoneLink(this, socket);
                links.add(link);
                log("TV: phone connected from " + socket.getRemoteSocketAddress());
                Thread t = new Thread(link, "TvBox link " + socket.getRemoteSocketAddress());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    void linkClosed(PhoneLink link) {
        if (links.remove(link)) {
            log("TV: phone connection closed");
        }
    }

    private void sendTo(PhoneLink link, int ctrlType, String json, boolean handshake) {
        log("TV -> " + ctrlType + " " + json);
        link.send(ctrlType, json, handshake);
    }

    /** Gives the answers the phone code waits for, then records the packet (so a test that saw it sees its effect). */
    void onPacket(PhoneLink link, Received r) {
        log("TV <- " + r);
        react(link, r);
        synchronized (received) {
            received.add(r);
            received.notifyAll();
        }
    }

    private void react(PhoneLink link, Received r) {
        JsonObject body;
        try {
            JsonElement e = JsonParser.parseString(r.body);
            body = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            body = new JsonObject();
        }
        switch (r.ctrlType) {
            case 100: // ServerInfoPacket: the handshake
                sendTo(link, 100, serverInfo(), true);
                break;
            case 18: // AppLaunchInfo: open an app; 26 (AppLaunchMessage) says whether it ran
                JsonObject app = findApp(text(body, "packageName"));
                sendTo(link, 26, json("resultCode", app == null ? 0 : 1,
                        "packageName", text(body, "packageName"),
                        "appName", app == null ? text(body, "appName") : text(app, "appName")), false);
                break;
            case 19: // AppNamePacket: uninstall one app; 27 (AppUninstallMessage) reports it
                uninstall(link, text(body, "packageName"));
                break;
            case 41: // AppListPacket: uninstall the apps under "datas"
                if (body.has("datas") && body.get("datas").isJsonArray()) {
                    JsonArray datas = body.getAsJsonArray("datas");
                    for (JsonElement e : datas) {
                        if (e.isJsonObject()) {
                            uninstall(link, text(e.getAsJsonObject(), "packageName"));
                        }
                    }
                }
                break;
            case 30: // MemoryInfoPacket: DiskCleanupActivity waits for the memory figures
                synchronized (this) {
                    sendTo(link, 30, json("totalMemory", totalMemory,
                            "availMemory", totalMemory - usedMemory,
                            "usedMemory", usedMemory,
                            "usedPercent", String.format(Locale.US, "%.1f", usedMemory * 100.0 / totalMemory)), false);
                }
                break;
            case 22: // MemoryCleanPacket: clean up, answer with the result
                synchronized (this) {
                    long before = usedMemory;
                    long cleaned = before / 4;
                    usedMemory = before - cleaned;
                    sendTo(link, 22, json("beforeMem", before, "cleanMem", cleaned, "lastMem", usedMemory,
                            "totalMem", totalMemory, "totalProcess", 12, "cleanProcess", 5), false);
                }
                break;
            case 1: // PlayListPacket: play in the TV app ("com_play")
            case 38: // PlayListPacket: a list pushed to play
                play(link, body);
                break;
            case 40: // AppNameResp echoed: the phone says yes to installing the player asked for
                installPlayer(link, body);
                break;
            case 32: // AppInstallPacket: install (or update) an app, reporting its progress
                final String pkg = text(body, "packageName");
                final String name = text(body, "appName");
                background(() -> install(link, pkg, name, 0));
                break;
            case 45: // VolumePacket: curVolume to set (-1: none) or key 7 up / 8 down
                int volume = number(body, "curVolume", -1);
                if (volume >= 0) {
                    curVolume = Math.min(volume, maxVolume);
                } else {
                    stepVolume(number(body, "key", 0));
                }
                break;
            case 47: // PathRequest: fetch the file at "path" from the phone and play it
                player.play(text(body, "path"));
                break;
            case 48: // PlayRequest: "play" is pause, resume or stop
                player.control(text(body, "play"));
                break;
            case 49: // SeekRequest: "seek" in milliseconds
                player.seek(text(body, "seek"));
                break;
            case 43: // KeyPacket: keys 7 and 8 are the volume keys
                stepVolume(number(body, "keyCode", 0));
                break;
            default:
                break;
        }
    }

    /**
     * The download and install as packet 15 reports them (status 0 started, 1 progress, 2
     * installed), one step every installStepMs; an update raises the app's version by one.
     */
    private void install(PhoneLink link, String packageName, String appName, int type) {
        if (packageName.isEmpty()) {
            return;
        }
        for (int progress = 0; progress <= 100; progress += 50) {
            sendTo(link, 15, json("status", progress == 0 ? 0 : 1, "progress", progress,
                    "packageName", packageName, "appName", appName, "type", type), false);
            if (installStepMs < 0) {
                try {
                    steps.tryAcquire(10, java.util.concurrent.TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            } else {
                pause(installStepMs);
            }
        }
        synchronized (apps) {
            JsonObject app = findApp(packageName);
            if (app == null) {
                app = new JsonObject();
                app.addProperty("packageName", packageName);
                app.addProperty("appName", appName);
                app.addProperty("versionCode", 0);
                app.addProperty("appSize", "0");
                apps.add(app);
            }
            app.addProperty("versionCode", number(app, "versionCode", 0) + 1);
        }
        sendTo(link, 15, json("status", 2, "progress", 100, "packageName", packageName, "appName", appName, "type", type), false);
    }

    /** Makes each install step wait for step() (tests), or pace itself again with a time. */
    public TvBox setInstallStepMs(long installStepMs) {
        this.installStepMs = installStepMs;
        return this;
    }

    /** Lets a waiting install take its next step. */
    public void step() {
        steps.release();
    }

    private static void background(Runnable work) {
        Thread t = new Thread(work, "TvBox work");
        t.setDaemon(true);
        t.start();
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private String serverInfo() {
        return json("versionCode", versionCode, "isPlayActivity", false, "httpPort", httpPort(),
                "ctrlType", 1, "tvDeviceId", tvDeviceId, "packageName", PACKAGE_NAME,
                "isFirstInstall", false, "maxVolume", maxVolume, "curVolume", curVolume,
                "channelType", "", "channelNumber", "");
    }

    private void stepVolume(int key) {
        if (key == 7) {
            curVolume = Math.min(curVolume + 1, maxVolume);
        } else if (key == 8) {
            curVolume = Math.max(curVolume - 1, 0);
        }
    }

    /**
     * Plays the first entry of a play list in its player (playPackageName, else the entry's
     * package) and reports it with 13 (PlayResult); a player the TV lacks is asked for first with
     * 39 (AppNameResp), and the entry waits for the phone's yes.
     */
    private void play(PhoneLink link, JsonObject body) {
        if (!body.has("playList") || !body.get("playList").isJsonArray() || body.getAsJsonArray("playList").size() == 0) {
            return;
        }
        JsonObject entry = body.getAsJsonArray("playList").get(0).getAsJsonObject().deepCopy();
        String player = text(body, "playPackageName");
        if (!player.isEmpty()) {
            entry.addProperty("packageName", player);
        }
        if (findApp(text(entry, "packageName")) == null) {
            pendingPlay = entry;
            sendTo(link, 39, json("appName", text(entry, "appName"), "packageName", text(entry, "packageName")), false);
            return;
        }
        entry.addProperty("isMute", curVolume == 0);
        sendTo(link, 13, GSON.toJson(entry), false);
    }

    /** Downloads and installs the player (packet 15 steps), then plays. */
    private void installPlayer(final PhoneLink link, JsonObject body) {
        final JsonObject entry = pendingPlay;
        if (entry == null || !text(entry, "packageName").equals(text(body, "packageName"))) {
            return;
        }
        pendingPlay = null;
        background(() -> {
            install(link, text(entry, "packageName"), text(entry, "appName"), 1);
            entry.addProperty("isMute", curVolume == 0);
            sendTo(link, 13, GSON.toJson(entry), false);
        });
    }

    private void uninstall(PhoneLink link, String packageName) {
        JsonObject app = findApp(packageName);
        if (app == null || isSystem(app)) {
            return;
        }
        synchronized (apps) {
            apps.remove(app);
        }
        sendTo(link, 27, json("resultCode", 1, "packageName", packageName, "appName", text(app, "appName")), false);
    }

    private JsonObject findApp(String packageName) {
        synchronized (apps) {
            for (JsonObject app : apps) {
                if (text(app, "packageName").equals(packageName)) {
                    return app;
                }
            }
        }
        return null;
    }

    private static boolean isSystem(JsonObject app) {
        return app.has("system") && app.get("system").getAsBoolean();
    }

    private void loadApps() throws IOException {
        InputStream in = TvBox.class.getResourceAsStream("/tvbox/apps.json");
        if (in == null) {
            throw new IOException("tvbox/apps.json missing from the class path");
        }
        try {
            for (JsonElement e : JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonArray()) {
                apps.add(e.getAsJsonObject());
            }
        } finally {
            in.close();
        }
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int number(JsonObject o, String key, int fallback) {
        try {
            return o.has(key) ? o.get(key).getAsInt() : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** A JSON object from key, value pairs, in that order. */
    static String json(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return GSON.toJson(map);
    }
}
