/*
 * Sends a volume command under type 45, with a key value and the current volume in the body; parse
 * reads nothing back.
 */
package com.braderio.m9ikandian.common.command.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电视音量指令.
 */
public class VolumePacket extends BasePacket {

    private int key;

    /**
     * Sent as -1 unless setCurVolume is called.
     */
    private int curVolume = -1;

    public VolumePacket() {
        super(PacketFactory.CTRL_TYPE_45);
    }

    public int getCurVolume() {
        return curVolume;
    }

    public void setCurVolume(int curVolume) {
        this.curVolume = curVolume;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    @Override
    public String buildBody(JSONObject jsonObject) {
        try {
            jsonObject.put("curVolume", curVolume);
            jsonObject.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null makes toByteBuffer send the object filled in place.
        return null;
    }

    @Override
    public boolean parse(String bodyStr) {
        return false;
    }
}
