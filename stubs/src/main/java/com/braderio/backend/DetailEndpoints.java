// Stand-in for the app's web back end (which can't be had here): the detail pages' play lists and plays.
package com.braderio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

/**
 * The detail screens' endpoints. play/list.action answers the play list of the video, source and
 * episode a page chose, from videos.json: playInfo is {"videoId", "source" (the player's package;
 * the first source when absent), "index" (the episode, from 1)}, and the answer's ctrlType is the
 * one asked for ("com_play" when absent). The plays the TV reports go to play/addplay.action, in
 * AccountEndpoints' play records.
 */
final class DetailEndpoints {

    private DetailEndpoints() {
    }

    static void addTo(BackendServer server) {
        server.handle("/jitvui/action/mobile/play/list.action", DetailEndpoints::playList);
    }

    private static Reply playList(Request request) throws IOException {
        String ctrlType = request.param("ctrlType");
        JsonObject answer = new JsonObject();
        answer.addProperty("ctrlType", ctrlType == null || ctrlType.isEmpty() ? "com_play" : ctrlType);
        JsonArray list = new JsonArray();
        answer.add("list", list);
        JsonObject info;
        try {
            info = JsonParser.parseString(request.param("playInfo")).getAsJsonObject();
        } catch (RuntimeException e) {
            return Reply.json(answer.toString());
        }
        String videoId = text(info, "videoId");
        JsonElement video = JsonParser.parseString(DataFiles.read("videos.json")).getAsJsonObject().get(videoId);
        if (video == null) {
            return Reply.json(answer.toString());
        }
        String name = text(video.getAsJsonObject(), "name");
        String source = text(info, "source");
        for (JsonElement element : video.getAsJsonObject().getAsJsonArray("sources")) {
            JsonObject entity = element.getAsJsonObject().deepCopy();
            if (!source.isEmpty() && !source.equals(text(entity, "packageName"))) {
                continue;
            }
            JsonArray episodes = entity.remove("episodes").getAsJsonArray();
            int index = info.has("index") ? info.get("index").getAsInt() : 1;
            if (index < 1 || index > episodes.size()) {
                break;
            }
            entity.addProperty("videoId", videoId);
            entity.addProperty("id", videoId + "-" + index);
            entity.addProperty("playName", episodes.size() == 1 ? name : name + " 第" + index + "集");
            entity.addProperty("url", episodes.get(index - 1).getAsString());
            entity.addProperty("lastIndex", index);
            entity.addProperty("videoNum", String.valueOf(episodes.size()));
            entity.addProperty("series", episodes.size() == 1 ? "one" : "more");
            list.add(entity);
            break;
        }
        return Reply.json(answer.toString());
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
