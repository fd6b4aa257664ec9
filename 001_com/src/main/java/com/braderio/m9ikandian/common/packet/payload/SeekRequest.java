/*
 * Sends a seek value: buildBody adds it under the seek key of the given JSON object and returns
 * that object as text, while parse never reads anything.
 */
package com.braderio.m9ikandian.common.packet.payload;

import com.braderio.m9ikandian.common.command.model.BasePacket;

import org.json.JSONException;
import org.json.JSONObject;

public class SeekRequest extends BasePacket {
    public String seek;

    public SeekRequest() {
        super(49);
    }

    @Override
    public String buildBody(JSONObject json) {
        try {
            // A null seek value leaves the key out of the body.
            json.put("seek", seek);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    @Override
    public boolean parse(String jsonString) {
        return false;
    }
}
