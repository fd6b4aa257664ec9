// Stand-in for the app's web back end (which can't be had here): the video feed SDK's video pages.
package com.braderio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the SDK's video detail, comment and share screens read, from video_feed.json and
 * video_pages.json:
 * <ul>
 * <li>/api/info: a video's details (id), with its play-info, vote-count and related urls;</li>
 * <li>/api/play: the play address of a video, /api/media on this server;</li>
 * <li>/api/media: the video's media, a short silent clip (WAV, 1 s);</li>
 * <li>/api/votes: a video's zan and cai counts; /api/vote: a vote (type 1 zan, 2 cai), counted;</li>
 * <li>/srv/relate: the videos related to one (uniqueid, or channel the video id): the other
 * videos of its feed channel;</li>
 * <li>/api/comments: a page (page from 1, size) of a video's comments (type 1, rawurl the video
 * id) or of a comment's replies (type 2, cid), newest first; /api/comments/hot: the three comments
 * with the most zan.</li>
 * </ul>
 */
final class VideoPageEndpoints {

    private static final String INFO_URL = "http://video.example/api/info?id=";

    /**
     * Vote counts live only in this instance's memory. Each id is seeded once from its zan and cai
     * in video_pages.json, then changed by /api/vote, so counts start over whenever the server is
     * restarted.
     */
    private final Map<String, int[]> votes = new HashMap<String, int[]>();
    static void addTo(BackendServer server) {
        VideoPageEndpoints pages = new VideoPageEndpoints();
        server.handle("/api/info", pages::info);
        server.handle("/api/play", request -> {
            JsonObject data = new JsonObject();
            // The play address always points back to this server's /api/media, whatever the id, so
            // every video plays the same one-second silent WAV clip built by silentClip.
            data.addProperty("url", server.baseUrl() + "/api/media?id=" + request.param("id"));
            return Reply.json(answer(data).toString());
        });
        server.handle("/api/media", request -> Reply.bytes("audio/wav", silentClip()));
        server.handle("/api/votes", pages::voteCounts);
        server.handle("/api/vote", pages::vote);
        server.handle("/srv/relate", VideoPageEndpoints::related);
        server.handle("/api/comments", VideoPageEndpoints::comments);
        server.handle("/api/comments/hot", VideoPageEndpoints::hotComments);
    }

    private static JsonObject pages() throws IOException {
        return JsonParser.parseString(DataFiles.read("video_pages.json")).getAsJsonObject();
    }

    /** The feed item of a video id, null if none. */
    private static JsonObject feedItem(String id) throws IOException {
        JsonObject feed = JsonParser.parseString(DataFiles.read("video_feed.json")).getAsJsonObject();
        for (Map.Entry<String, JsonElement> channel : feed.entrySet()) {
            for (JsonElement item : channel.getValue().getAsJsonArray()) {
                if ((INFO_URL + id).equals(item.getAsJsonObject().get("x").getAsString())) {
                    return item.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonObject details(String id) throws IOException {
        JsonObject pages = pages();
        JsonObject videos = pages.getAsJsonObject("videos");
        // An id with no entry under "videos" gets the shared "default" details, so such videos
        // show the same summary, tags, duration and votes.
        return videos.has(id) ? videos.getAsJsonObject(id) : pages.getAsJsonObject("default");
    }

    private Reply info(Request request) throws IOException {
        String id = request.param("id");
        JsonObject item = id == null ? null : feedItem(id);
        if (item == null) {
            JsonObject none = new JsonObject();
            none.addProperty("errno", 404);
            return Reply.json(none.toString());
        }
        JsonObject details = details(id);
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        data.addProperty("source_type", "video");
        data.addProperty("title", item.get("f").getAsString());
        data.addProperty("summary", details.get("summary").getAsString());
        data.addProperty("cover", item.get("i").getAsString());
        data.add("tags", details.get("tags"));
        data.addProperty("publish_time", item.get("showtime").getAsLong() * 1000);
        data.addProperty("play_count", Long.parseLong(item.get("pnum").getAsString()));
        data.addProperty("duration", details.get("duration").getAsInt());
        data.addProperty("play_info_url", "http://video.example/api/play?id=" + id);
        JsonObject vote = new JsonObject();
        vote.addProperty("vote_id", id);
        vote.addProperty("count_url", "http://video.example/api/votes?id=" + id);
        vote.addProperty("url", item.get("u").getAsString());
        vote.addProperty("unique_id", id);
        data.add("vote", vote);
        if (details.has("author")) {
            data.add("author", details.get("author"));
        }
        return Reply.json(answer(data).toString());
    }

    private synchronized int[] votesOf(String id) throws IOException {
        int[] counts = votes.get(id);
        if (counts == null) {
            JsonObject details = details(id);
            counts = new int[]{details.get("zan").getAsInt(), details.get("cai").getAsInt()};
            votes.put(id, counts);
        }
        return counts;
    }

    private Reply voteCounts(Request request) throws IOException {
        int[] counts = votesOf(request.param("id"));
        JsonObject count = new JsonObject();
        synchronized (this) {
            count.addProperty("zan", counts[0]);
            count.addProperty("cai", counts[1]);
        }
        JsonArray data = new JsonArray();
        data.add(count);
        JsonObject answer = new JsonObject();
        answer.addProperty("errno", 0);
        answer.add("data", data);
        return Reply.json(answer.toString());
    }

    private Reply vote(Request request) throws IOException {
        int[] counts = votesOf(request.param("id"));
        long type = request.longParam("type", 0);
        JsonObject answer = new JsonObject();
        if (type == 1 || type == 2) {
            synchronized (this) {
                counts[(int) type - 1]++;
            }
            answer.addProperty("errno", 0);
        } else {
            answer.addProperty("errno", 400);
        }
        return Reply.json(answer.toString());
    }

    private static Reply related(Request request) throws IOException {
        String id = request.param("uniqueid");
        if (id == null || id.isEmpty()) {
            id = request.param("channel");
        }
        JsonObject feed = JsonParser.parseString(DataFiles.read("video_feed.json")).getAsJsonObject();
        JsonArray values = new JsonArray();
        for (Map.Entry<String, JsonElement> channel : feed.entrySet()) {
            JsonArray items = channel.getValue().getAsJsonArray();
            boolean ours = false;
            for (JsonElement item : items) {
                ours |= (INFO_URL + id).equals(item.getAsJsonObject().get("x").getAsString());
            }
            if (!ours) {
                continue;
            }
            for (JsonElement element : items) {
                JsonObject item = element.getAsJsonObject();
                if (!(INFO_URL + id).equals(item.get("x").getAsString())) {
                    JsonObject video = new JsonObject();
                    video.addProperty("title", item.get("f").getAsString());
                    video.addProperty("img", item.get("i").getAsString());
                    video.addProperty("url", item.get("u").getAsString());
                    video.addProperty("x", item.get("x").getAsString());
                    // Every related video gets the fixed duration "01:00", whatever duration its
                    // details give in /api/info.
                    video.addProperty("duration", "01:00");
                    values.add(video);
                }
            }
        }
        JsonObject list = new JsonObject();
        list.add("values", values);
        JsonArray video = new JsonArray();
        video.add(list);
        JsonObject data = new JsonObject();
        data.add("video", video);
        return Reply.json(answer(data).toString());
    }

    private static List<JsonElement> listOf(JsonObject group, String key) {
        List<JsonElement> list = new ArrayList<JsonElement>();
        if (key != null && group.has(key)) {
            for (JsonElement element : group.getAsJsonArray(key)) {
                list.add(element);
            }
        }
        return list;
    }

    private static Reply comments(Request request) throws IOException {
        JsonObject pages = pages();
        List<JsonElement> all = request.longParam("type", 1) == 2
                ? listOf(pages.getAsJsonObject("replies"), request.param("cid"))
                : listOf(pages.getAsJsonObject("comments"), request.param("rawurl"));
        int page = (int) Math.max(1, request.longParam("page", 1));
        int size = (int) Math.max(1, request.longParam("size", 10));
        JsonArray comments = new JsonArray();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            comments.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", all.size());
        // has_more is 1 only while more comments lie past this page. For example, 25 comments with
        // size 10 give 1 for pages 1 and 2 and 0 for page 3.
        data.addProperty("has_more", page * size < all.size() ? 1 : 0);
        data.add("comments", comments);
        return Reply.json(answer(data).toString());
    }

    private static Reply hotComments(Request request) throws IOException {
        List<JsonElement> all = listOf(pages().getAsJsonObject("comments"), request.param("rawurl"));
        all.sort((a, b) -> b.getAsJsonObject().get("zan_count").getAsInt() - a.getAsJsonObject().get("zan_count").getAsInt());
        JsonArray comments = new JsonArray();
        for (int i = 0; i < all.size() && i < 3; i++) {
            comments.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", comments.size());
        data.addProperty("has_more", 0);
        data.add("comments", comments);
        return Reply.json(answer(data).toString());
    }

    /** One second of silence: a WAV of 8000 8-bit mono samples. */
    private static byte[] silentClip() {
        int samples = 8000;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + samples).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8);
        header.put("data".getBytes()).putInt(samples);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header.array(), 0, 44);
        for (int i = 0; i < samples; i++) {
            out.write(128);
        }
        return out.toByteArray();
    }

    private static JsonObject answer(JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errno", 0);
        answer.add("data", data);
        return answer;
    }
}
