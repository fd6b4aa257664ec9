package com.braderio.m9ikandian.common.command.model;

import org.json.JSONObject;

/**
 * 46: the TV asks the phone to open its control screen; the body carries nothing else.
 */
public class ClosePacket extends BasePacket {

    public ClosePacket() {
        super(46);
    }

    @Override
    public String buildBody(JSONObject jsonObject) {
        return null;
    }

    @Override
    public boolean parse(String bodyStr) {
        return true;
    }
}
