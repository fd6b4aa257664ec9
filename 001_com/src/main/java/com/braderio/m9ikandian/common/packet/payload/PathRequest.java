/*
 * Sends a path: buildBody adds it under the path key of the given JSON object and returns that
 * object as text, while parse never reads anything.
 */
package com.braderio.m9ikandian.common.packet.payload;

import com.braderio.m9ikandian.common.command.model.BasePacket;

import org.json.JSONException;
import org.json.JSONObject;

public class PathRequest extends BasePacket {
    public String path;

    public PathRequest() {
        super(47);
    }

    @Override
    public String buildBody(JSONObject json) {
        try {
            // A null path leaves the key out of the body.
            json.put("path", path);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    @Override
    public boolean parse(String jsonString) {
        return false;
    }
}
