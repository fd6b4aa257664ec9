/*
 * Receives the TV's memory-clean result as type 22; parse copies six numbers from the body, while
 * outgoing frames carry only the device fields.
 */
package com.braderio.m9ikandian.common.command.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MemoryCleanPacket extends BasePacket {

    public long beforeMem;
    public long cleanMem;
    public long lastMem;

    public long totalMem;
    public int totalProcess;
    public int cleanProcess;

    public MemoryCleanPacket() {
        super(PacketFactory.CTRL_TYPE_22);
    }

    @Override
    public String buildBody(JSONObject jsonObject) {
        return jsonObject.toString();
    }

    @Override
    public boolean parse(String bodyStr) {
        // Missing keys become 0 through optLong and optInt; malformed JSON throws before any field
        // is set, and the method returns false either way.
        try {
            JSONObject jsonObj = new JSONObject(bodyStr);
            beforeMem = jsonObj.optLong("beforeMem");
            cleanMem = jsonObj.optLong("cleanMem");
            lastMem = jsonObj.optLong("lastMem");
            totalMem = jsonObj.optLong("totalMem");
            totalProcess = jsonObj.optInt("totalProcess");
            cleanProcess = jsonObj.optInt("cleanProcess");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
