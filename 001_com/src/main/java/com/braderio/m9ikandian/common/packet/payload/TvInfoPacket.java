package com.braderio.m9ikandian.common.packet.payload;

import com.braderio.m9ikandian.common.command.model.BasePacket;

import org.json.JSONObject;

/**
 * 36: the TV's own details; only the base device fields are read.
 */
public class TvInfoPacket extends BasePacket {

    public TvInfoPacket() {
        super(36);
    }

    @Override
    public String buildBody(JSONObject jsonObject) {
        return jsonObject.toString();
    }

    @Override
    public boolean parse(String bodyStr) {
        return false;
    }
}
