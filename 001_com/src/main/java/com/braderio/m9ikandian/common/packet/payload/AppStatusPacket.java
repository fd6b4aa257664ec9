package com.braderio.m9ikandian.common.packet.payload;

import com.braderio.m9ikandian.common.command.model.BasePacket;

import org.json.JSONObject;

/**
 * 37: the TV app's status; only the base device fields are read.
 */
public class AppStatusPacket extends BasePacket {

    public AppStatusPacket() {
        super(37);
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
