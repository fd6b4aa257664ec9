/*
 * Holds the TV's volume state (maximum, current and mute), read from a JSON object by parse;
 * setters let callers change the held values, and buildBody yields null, so nothing is sent from
 * it.
 */
package com.braderio.m9ikandian.common.command.model.response;

import com.braderio.m9ikandian.common.command.model.BasePacket;

import org.json.JSONException;
import org.json.JSONObject;

public class TvVoice extends BasePacket {
    private int maxVolume;
    private int curVolume;
    private boolean isMute;

    public int getMaxVolume() {
        return maxVolume;
    }

    public void setMaxVolume(int maxVolume) {
        this.maxVolume = maxVolume;
    }

    public int getCurVolume() {
        return curVolume;
    }

    public void setCurVolume(int curVolume) {
        this.curVolume = curVolume;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setMute(boolean isMute) {
        this.isMute = isMute;
    }

    @Override
    public String buildBody(JSONObject json) {
        return null;
    }

    @Override
    public boolean parse(String jsonString) {
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            // No check keeps curVolume within 0 to maxVolume; values are stored as sent.
            maxVolume = jsonObj.optInt("maxVolume");
            curVolume = jsonObj.optInt("curVolume");
            isMute = jsonObj.optBoolean("isMute");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String toString() {
        // Prints both volumes in quotes, for example maxVolume='15'.
        return "TvVoiceResp{" +
                "maxVolume='" + maxVolume + '\'' +
                ", curVolume='" + curVolume + '\'' +
                ", isMute='" + isMute + '\'' +
                '}';
    }
}
