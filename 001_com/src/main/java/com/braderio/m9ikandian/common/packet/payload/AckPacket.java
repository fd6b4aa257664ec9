/*
 * Acknowledgement of type 301 whose body holds only the device fields; createPacket builds it for
 * received type 301 too, and parse reads nothing.
 */
package com.braderio.m9ikandian.common.packet.payload;

import com.braderio.m9ikandian.common.command.model.BasePacket;
import com.braderio.m9ikandian.common.command.model.PacketFactory;
import org.json.JSONObject;

public class AckPacket extends BasePacket {

    public AckPacket() {
        super(PacketFactory.CTRL_TYPE_301);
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
