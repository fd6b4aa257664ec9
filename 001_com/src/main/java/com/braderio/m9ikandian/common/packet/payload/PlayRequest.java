/*
 * Sends a play value: buildBody adds it under the play key of the given JSON object and returns
 * that object as text, while parse never reads anything.
 */
package com.braderio.m9ikandian.common.packet.payload;

import com.braderio.m9ikandian.common.command.model.BasePacket;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayRequest extends BasePacket {
    public String play;

    public PlayRequest() {
        super(48);
    }

    @Override
    public String buildBody(JSONObject json) {
        try {
            // A null play value leaves the key out of the body.
            json.put("play", play);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    @Override
    public boolean parse(String jsonString) {
        return false;
    }
}
