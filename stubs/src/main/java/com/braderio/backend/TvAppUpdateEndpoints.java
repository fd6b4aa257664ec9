// Stand-in for the app market's web back end (which can't be had here): updates of the TV's apps.
package com.braderio.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

/**
 * The phone posts the TV's app list (field "data", as the TV's /applist/apps answers it); these
 * answer from app_catalog.json which of those apps have a newer version: the apps themselves
 * (getUpdateAplication / getUpdateGame, games apart) or their number (getUpdateNumber / getGame).
 */
final class TvAppUpdateEndpoints {

    private static final String BASE = "/jitvui/action/appliction/";

    private TvAppUpdateEndpoints() {
    }

    static void addTo(BackendServer server) {
        server.handle(BASE + "getUpdateAplication.action", request -> list(updates(request, false)));
        server.handle(BASE + "getUpdateGame.action", request -> list(updates(request, true)));
        server.handle(BASE + "getUpdateNumber.action", request -> number(updates(request, false)));
        server.handle(BASE + "getGame.action", request -> number(updates(request, true)));
    }

    private static JsonArray updates(Request request, boolean games) throws IOException {
        JsonArray found = new JsonArray();
        JsonElement posted;
        try {
            posted = JsonParser.parseString(request.param("data") == null ? "" : request.param("data"));
        } catch (RuntimeException e) {
            return found;
        }
        if (!posted.isJsonObject() || !posted.getAsJsonObject().has("data")) {
            return found;
        }
        JsonArray catalog = JsonParser.parseString(DataFiles.read("app_catalog.json")).getAsJsonArray();
        for (JsonElement installed : posted.getAsJsonObject().getAsJsonArray("data")) {
            JsonObject app = installed.getAsJsonObject();
            for (JsonElement latest : catalog) {
                JsonObject offer = latest.getAsJsonObject();
                if (offer.get("packageName").getAsString().equals(app.get("packageName").getAsString())
                        && offer.get("game").getAsBoolean() == games
                        && offer.get("versionCode").getAsInt() > (app.has("versionCode") ? app.get("versionCode").getAsInt() : 0)) {
                    found.add(offer);
                }
            }
        }
        return found;
    }

    private static Reply list(JsonArray apps) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", apps.size() == 0 ? "0" : "1");
        answer.add("data", apps);
        return Reply.json(answer.toString());
    }

    private static Reply number(JsonArray apps) {
        JsonObject answer = new JsonObject();
        answer.addProperty("updateNumber", apps.size());
        return Reply.json(answer.toString());
    }
}
