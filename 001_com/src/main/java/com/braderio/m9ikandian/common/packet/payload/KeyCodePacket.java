/*
 * Sends a single key code under type 102; the body is the device fields plus "keyCode", which is 0
 * unless set.
 */
package com.braderio.m9ikandian.common.packet.payload;

import com.braderio.m9ikandian.common.command.model.BasePacket;
import com.braderio.m9ikandian.common.command.model.PacketFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class KeyCodePacket extends BasePacket {

    public KeyCodePacket() {
        super(PacketFactory.CTRL_TYPE_102);
    }

    public int keyCode;

    @Override
    public String buildBody(JSONObject jsonObject) {
        try {
            jsonObject.put("keyCode", keyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    @Override
    public boolean parse(String bodyStr) {

        return false;
    }
}
