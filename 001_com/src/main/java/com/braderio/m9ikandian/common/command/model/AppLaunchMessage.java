/*
 * Only ever parsed from a TV body; buildBody gives null, so the phone sends no fields of it.
 */
package com.braderio.m9ikandian.common.command.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 26: the TV's answer to an app launch; resultCode 1 means the app was started.
 */
public class AppLaunchMessage extends BasePacket {
    public String appName;
    public String packageName;

    public AppLaunchMessage() {
        super(26);
    }

    @Override
    public String buildBody(JSONObject jsonObject) {
        return null;
    }

    @Override
    public boolean parse(String bodyStr) {
        // Absent keys read as 0 or ""; a body that is not JSON returns false and leaves the fields
        // as they were.
        try {
            JSONObject jsonObject = new JSONObject(bodyStr);
            resultCode = jsonObject.optInt("resultCode");
            appName = jsonObject.optString("appName");
            packageName = jsonObject.optString("packageName");
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
