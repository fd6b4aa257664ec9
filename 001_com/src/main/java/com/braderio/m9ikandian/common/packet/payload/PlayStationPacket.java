/*
 * Sends a play name and a live station under type 44. Either constructor fixes that type, and the
 * setters change the two strings before toByteBuffer runs. parse reads nothing.
 */
package com.braderio.m9ikandian.common.packet.payload;

import com.braderio.m9ikandian.common.command.model.BasePacket;
import com.braderio.m9ikandian.common.command.model.PacketFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayStationPacket extends BasePacket {

    private String playName;
    private String liveStation;

    public void setPlayName(String playName) {
        this.playName = playName;
    }


    public void setLiveStation(String liveStation) {
        this.liveStation = liveStation;
    }

    public PlayStationPacket() {
        super(PacketFactory.CTRL_TYPE_44);
    }

    public PlayStationPacket(String playName, String liveStation) {
        super(PacketFactory.CTRL_TYPE_44);
        this.playName = playName;
        this.liveStation = liveStation;
    }

    @Override
    public String buildBody(JSONObject jsonObject) {
        try {
            // org.json drops a key whose value is null, so unset strings are left out of the body.
            jsonObject.put("playName", playName);
            jsonObject.put("liveStation", liveStation);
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
