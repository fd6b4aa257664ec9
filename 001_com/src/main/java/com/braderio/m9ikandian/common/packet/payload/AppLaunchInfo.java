/*
 * Built by the phone and read back the same way: buildBody and parse use the same two keys, so a
 * parsed body restores what was sent.
 */
package com.braderio.m9ikandian.common.packet.payload;

import com.braderio.m9ikandian.common.command.model.BasePacket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 18: open an app on the TV by its package.
 */
public class AppLaunchInfo extends BasePacket {
    public String packageName;
    public String appName;

    public AppLaunchInfo() {
        super(18);
    }

    @Override
    public String buildBody(JSONObject jsonObject) {
        try {
            // The fields go into the object passed in, beside what the caller already put there; a
            // null field removes its key.
            jsonObject.put("packageName", packageName);
            jsonObject.put("appName", appName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public boolean parse(String bodyStr) {
        try {
            JSONObject jsonObject = new JSONObject(bodyStr);
            packageName = jsonObject.optString("packageName");
            appName = jsonObject.optString("appName");
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
