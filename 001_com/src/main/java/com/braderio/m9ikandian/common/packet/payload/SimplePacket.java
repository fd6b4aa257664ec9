/*
 * Carries type 24 with a body of only the device fields; createPacket builds it for received type
 * 24, and parse reads nothing.
 */
package com.braderio.m9ikandian.common.packet.payload;

import com.braderio.m9ikandian.common.command.model.BasePacket;
import com.braderio.m9ikandian.common.command.model.PacketFactory;
import org.json.JSONObject;

public class SimplePacket extends BasePacket {
    public SimplePacket() {
        super(PacketFactory.CTRL_TYPE_24);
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
