/*
 * Receives the TV's memory totals as type 30; parse copies three numbers and a percentage string,
 * while outgoing bodies carry only the device fields.
 */
package com.braderio.m9ikandian.common.packet.payload;

import com.braderio.m9ikandian.common.command.model.BasePacket;
import com.braderio.m9ikandian.common.command.model.PacketFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class MemoryInfoPacket extends BasePacket {

    public long totalMemory;
    public long availMemory;
    public long usedMemory;
    public String usedPercent;

    public MemoryInfoPacket() {
        super(PacketFactory.CTRL_TYPE_30);
    }

    @Override
    public String buildBody(JSONObject jsonObject) {
        return null;
    }

    @Override
    public boolean parse(String bodyStr) {
        try {
            JSONObject jsonObject = new JSONObject(bodyStr);

            // Missing numbers become 0 and a missing usedPercent becomes ""; the method returns
            // false in every case.
            totalMemory = jsonObject.optLong("totalMemory");
            availMemory = jsonObject.optLong("availMemory");
            usedMemory = jsonObject.optLong("usedMemory");
            usedPercent = jsonObject.optString("usedPercent");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

}
