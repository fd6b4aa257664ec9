// Stand-in for the app's web back end (which can't be had here): what the phone app reads at its start and on its tabs.
package com.braderio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * The phone app's start and tab endpoints, answered from portal_start.json:
 * <ul>
 * <li>selectTag.action (both hosts' paths): the home tabs, with Last-Modified; 304 when the
 * request's If-Modified-Since is that date;</li>
 * <li>/jitvui/dic/menu/get.action: the bottom tabs, whose icons it serves under /jitvui/img/
 * (a solid square, light when "off", dark when "on");</li>
 * <li>device/getDevice.action: the boxes whose app market is shown;</li>
 * <li>tv/selectNewRecommendByPoltId.action: a tab's content (poltId), with Last-Modified and 304
 * as the tabs;</li>
 * <li>selectLMDefaultSearch.action: the search hints;</li>
 * <li>selectShortVideo.action: the short-video channels;</li>
 * <li>/jitvui/ingkee/list/type.action: a page (page, pageSize) of a live list (type);</li>
 * <li>collect/addchanneltocollect.action, DeviceRegister/addOrUpDeviceRegisterByDeviceId.action,
 * /jitvui/action/insertRecordingByPage.action and /ui/action/updateTag.action (the home tabs' new
 * order): recorded, answered with code 0.</li>
 * </ul>
 */
final class PortalStartEndpoints {

    private PortalStartEndpoints() {
    }

    static void addTo(BackendServer server) {
        Endpoint tabs = request -> modified(request, data().get("tabs"));
        server.handle("/jitvui/action/selectTag.action", tabs);
        server.handle("/ui/action/selectTag.action", tabs);
        server.handle("/jitvui/dic/menu/get.action", request -> Reply.json(data().get("menu").toString()));
        try {
            for (JsonElement tab : data().getAsJsonObject("menu").getAsJsonArray("list")) {
                for (String state : new String[] {"unClickedImg", "clickedImg"}) {
                    final boolean on = "clickedImg".equals(state);
                    server.handle(new URL(tab.getAsJsonObject().get(state).getAsString()).getPath(),
                            request -> Reply.bytes("image/png", icon(on)));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.handle("/jitvui/action/device/getDevice.action", request -> Reply.json(data().get("boxes").toString()));
        server.handle("/jitvui/action/tv/selectNewRecommendByPoltId.action", request -> {
            JsonElement content = data().getAsJsonObject("content").get(String.valueOf(request.param("poltId")));
            return modified(request, content != null ? content : new JsonObject());
        });
        server.handle("/jitvui/action/selectLMDefaultSearch.action", request -> {
            JsonArray result = new JsonArray();
            for (JsonElement text : data().getAsJsonArray("hints")) {
                JsonObject hint = new JsonObject();
                hint.add("text", text);
                result.add(hint);
            }
            JsonObject answer = new JsonObject();
            answer.add("result", result);
            return Reply.json(answer.toString());
        });
        server.handle("/jitvui/action/ShortVideoAction/selectShortVideo.action",
                request -> Reply.json(data().get("shortVideo").toString()));
        server.handle("/jitvui/ingkee/list/type.action", PortalStartEndpoints::livePage);
        Endpoint recorded = request -> Reply.json("{\"code\":0}");
        server.handle("/jitvui/action/collect/addchanneltocollect.action", recorded);
        server.handle("/jitvui/action/DeviceRegister/addOrUpDeviceRegisterByDeviceId.action", recorded);
        server.handle("/jitvui/action/insertRecordingByPage.action", recorded);
        server.handle("/ui/action/updateTag.action", recorded);
    }

    private static JsonObject data() throws IOException {
        return JsonParser.parseString(DataFiles.read("portal_start.json")).getAsJsonObject();
    }

    /** The answer with its Last-Modified, or 304 when the client has that version. */
    private static Reply modified(Request request, JsonElement answer) throws IOException {
        String modified = data().get("modified").getAsString();
        if (modified.equals(request.header("If-Modified-Since"))) {
            return Reply.status(304).header("Last-Modified", modified);
        }
        return Reply.json(answer.toString()).header("Last-Modified", modified);
    }

    private static Reply livePage(Request request) throws IOException {
        JsonElement items = data().getAsJsonObject("live").get(String.valueOf(request.param("type")));
        long size = request.longParam("pageSize", 10);
        long first = request.longParam("page", 0) * size;
        JsonArray page = new JsonArray();
        if (items != null) {
            JsonArray all = items.getAsJsonArray();
            for (long i = first; i < all.size() && i < first + size; i++) {
                page.add(all.get((int) i));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("list", page);
        return Reply.json(answer.toString());
    }

    private static byte[] icon(boolean on) throws IOException {
        BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        graphics.setColor(on ? new Color(0x1E88E5) : new Color(0xBBBBBB));
        graphics.fillRect(0, 0, 24, 24);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
