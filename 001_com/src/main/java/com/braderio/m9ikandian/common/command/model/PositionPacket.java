/*
 * Carries a playback position as text under type 50; buildBody writes it and parse reads it back.
 */
package com.braderio.m9ikandian.common.command.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放位置指令
 */
public class PositionPacket extends BasePacket {
    private String position;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public PositionPacket(String position) {
        super(PacketFactory.CTRL_TYPE_50);
        this.position = position;
    }

    public PositionPacket() {
        super();
    }

    @Override
    public String buildBody(JSONObject jsonObject) {
        try {
            // org.json drops the key when position is null.
            jsonObject.put("position", position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean parse(String bodyStr) {
        try {
            // optString yields "" when the key is absent; the method returns false even on
            // success.
            position = new JSONObject(bodyStr).optString("position");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
