// Stand-in for the TV-side app (the real one can't be had here): the HTTP API the phone reads from the box.
package com.braderio.tvbox;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.Collections;

import javax.imageio.ImageIO;

/**
 * The box's HTTP API at ApiUrls.pendingUrl (http://tv:httpPort): GET /applist/apps[?uninstall=1]
 * answers {"data":[app...]} (AppFromTvModel.getData() of AppInfoModel: packageName, appName,
 * appSize as a string, appIcon; plus versionCode and versionName, which the pages that get the
 * raw list read); GET /getVolumeInfo answers TvVolume {"maxVolume","curVolume"}; POST
 * /controller?action=capturescreen answers {"data":{"url":...}} (ScreenCaptureActivity), the url
 * giving a PNG; GET /gamepane answers the game pad's pane (GameControlActivity) as
 * {"dto":{"info":"<pane JSON as a string>"}} from resources/tvbox/gamepane.json. Icons given as a
 * path in the data file are served from here too.
 */
final class TvHttp implements HttpHandler {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final TvBox tv;

    private TvHttp(TvBox tv) {
        this.tv = tv;
    }

    static HttpServer create(TvBox tv, InetSocketAddress address) throws IOException {
        HttpServer server = HttpServer.create(address, 0);
        server.createContext("/", new TvHttp(tv));
        server.start();
        return server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
        tv.log("TV http " + ex.getRequestMethod() + " " + ex.getRequestURI());
        InputStream in = ex.getRequestBody();
        while (in.read() != -1) {
            // drain what the phone posted
        }
        String base = "http://" + ex.getLocalAddress().getAddress().getHostAddress() + ":" + ex.getLocalAddress().getPort();
        if (path.equals("/applist/apps")) {
            JsonArray data = new JsonArray();
            for (JsonObject app : tv.apps(("&" + query + "&").contains("&uninstall=1&"))) {
                String icon = app.has("appIcon") ? app.get("appIcon").getAsString() : "";
                if (icon.startsWith("/")) {
                    app.addProperty("appIcon", base + icon);
                }
                app.remove("system");
                data.add(app);
            }
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            reply(ex, "application/json; charset=utf-8", TvBox.GSON.toJson(answer).getBytes(UTF_8));
        } else if (path.equals("/getVolumeInfo")) {
            reply(ex, "application/json; charset=utf-8",
                    TvBox.json("maxVolume", tv.maxVolume(), "curVolume", tv.curVolume()).getBytes(UTF_8));
        } else if (path.equals("/controller") && query.contains("action=capturescreen")) {
            reply(ex, "application/json; charset=utf-8",
                    TvBox.json("data", Collections.singletonMap("url", base + "/capture.png")).getBytes(UTF_8));
        } else if (path.equals("/gamepane")) {
            JsonObject dto = new JsonObject();
            dto.addProperty("info", resource("/tvbox/gamepane.json"));
            JsonObject answer = new JsonObject();
            answer.add("dto", dto);
            reply(ex, "application/json; charset=utf-8", TvBox.GSON.toJson(answer).getBytes(UTF_8));
        } else if (path.equals("/capture.png")) {
            reply(ex, "image/png", png(64, 36, 0x285AA0));
        } else if (path.equals("/icon.png")) {
            reply(ex, "image/png", png(32, 32, 0xE6781E));
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String resource(String name) throws IOException {
        InputStream in = TvHttp.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException(name + " missing from the class path");
        }
        try {
            return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    /** A solid-colour picture standing in for the TV's screen or an app icon. */
    private static byte[] png(int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
