/*
 * Read from the TV's JSON body only; the phone never builds one, so buildBody gives null.
 */
package com.braderio.m9ikandian.common.command.model.response;

import com.braderio.m9ikandian.common.command.model.BasePacket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 16: whether the TV is playing, and in which app ("4" is the live channel player).
 */
public class PlayStatusMessage extends BasePacket {
    private boolean playing;
    private String appId;

    public PlayStatusMessage() {
        super(16);
    }

    public boolean isPlaying() {
        return playing;
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public String buildBody(JSONObject json) {
        return null;
    }

    @Override
    public boolean parse(String jsonString) {
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            // A missing isPlaying reads as false, and a missing appId as ""; a numeric appId such
            // as 4 comes back as the text "4".
            playing = jsonObj.optBoolean("isPlaying");
            appId = jsonObj.optString("appId");
            return true;
        } catch (JSONException e) {
            // Malformed text returns false and leaves the previous state.
            e.printStackTrace();
        }
        return false;
    }
}
