/*
 * Holds one app's details read from a JSON object: parse copies eight keys into public fields, and
 * buildBody yields no body, so instances are filled from incoming text rather than sent.
 */
package com.braderio.m9ikandian.common.command.model.response;

import com.braderio.m9ikandian.common.command.model.BasePacket;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo2 extends BasePacket {
    public static final int STATUS_ON = 1;
    public static final int STATUS_OFF = 0;

    public String appId;
    public String packageName;
    public int versionCode;
    public String versionName;
    public String appName;
    public int type;
    public long appSize;
    public int status;

    @Override
    public String buildBody(JSONObject json) {
        return null;
    }

    @Override
    public boolean parse(String jsonString) {
        // Absent keys do not fail: optString gives an empty string and optInt or optLong give 0,
        // so only text that is not a JSON object returns false; for example "{}" returns true with
        // every field empty or zero.
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            appId = jsonObj.optString("appId");
            packageName = jsonObj.optString("packageName");
            versionCode= jsonObj.optInt("versionCode");
            versionName = jsonObj.optString("versionName");
            appName = jsonObj.optString("appName");
            type = jsonObj.optInt("type");
            appSize = jsonObj.optLong("appSize");
            status = jsonObj.optInt("status");
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
