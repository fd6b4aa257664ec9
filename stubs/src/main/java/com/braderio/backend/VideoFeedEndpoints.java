// Stand-in for the app's web back end (which can't be had here): the video feed SDK's endpoints.
package com.braderio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The video feed SDK's endpoints, answered from video_policy.json, video_channels.json and
 * video_feed.json:
 * <ul>
 * <li>/srv/policy: the template slots of each scene;</li>
 * <li>/srv/channels: the channel list;</li>
 * <li>/srv/list: a page of a channel's feed (cid the channel id, n items). action 0 gives the
 * newest items; any other action the next n older than the oldest shown (oldest, a show time in
 * seconds). A channel without items gets an empty page;</li>
 * <li>/srv/short: a short link of url;</li>
 * <li>/srv/c, /srv/c2, /reader_open/click.gif and the stats POST
 * /ui/action/insertRecordingByPage.action: reports, only recorded.</li>
 * </ul>
 */
final class VideoFeedEndpoints {

    private VideoFeedEndpoints() {
    }

    static void addTo(BackendServer server) {
        server.handle("/srv/policy", request -> Reply.json(DataFiles.read("video_policy.json")));
        server.handle("/srv/channels", request -> Reply.json(DataFiles.read("video_channels.json")));
        server.handle("/srv/list", VideoFeedEndpoints::feedPage);
        server.handle("/srv/short", request -> {
            String url = request.param("url");
            JsonObject data = new JsonObject();
            data.addProperty("url", "http://v.share.example/s/" + Integer.toHexString(url == null ? 0 : url.hashCode()));
            data.addProperty("ifnew", true);
            return Reply.json(answer(data).toString());
        });
        Endpoint report = request -> Reply.text("ok");
        server.handle("/srv/c", report);
        server.handle("/srv/c2", report);
        server.handle("/reader_open/click.gif", request -> Reply.status(200));
        server.handle("/ui/action/insertRecordingByPage.action", request -> Reply.json("{\"code\":0}"));
    }

    private static Reply feedPage(Request request) throws java.io.IOException {
        JsonObject feed = JsonParser.parseString(DataFiles.read("video_feed.json")).getAsJsonObject();
        String cid = request.param("cid");
        JsonArray items = cid != null && feed.has(cid) ? feed.getAsJsonArray(cid) : new JsonArray();
        long count = request.longParam("n", 10);
        long oldest = request.longParam("oldest", 0);
        boolean older = request.longParam("action", 0) != 0 && oldest > 0;
        JsonArray page = new JsonArray();
        for (JsonElement item : items) {
            if (page.size() >= count) {
                break;
            }
            if (!older || item.getAsJsonObject().get("showtime").getAsLong() < oldest) {
                page.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("res", page);
        JsonObject answer = answer(data);
        answer.addProperty("sid", "stand-in-" + cid);
        return Reply.json(answer.toString());
    }

    private static JsonObject answer(JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errno", 0);
        answer.add("data", data);
        return answer;
    }
}
