/*
 * Holds one app's download or install progress read from a JSON object, with the STATE_ constants
 * naming the idle, downloading, paused, installing and installed stages; it is only read from
 * text, as buildBody yields null.
 */
package com.braderio.m9ikandian.common.command.model.response;

import com.braderio.m9ikandian.common.command.model.BasePacket;

import org.json.JSONException;
import org.json.JSONObject;

public class AppProgressInfo extends BasePacket {
    public static final int STATE_IDLE = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_INSTALLING = 3;
    public static final int STATE_INSTALLED = 4;

    public int type;
    public String id;
    public String packageName;
    public int versionCode;
    public String versionName;
    public String appName;
    public long appSize;
    public int progress;
    public int status;

    @Override
    public String buildBody(JSONObject json) {
        return null;
    }

    @Override
    public boolean parse(String jsonString) {
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            // The id field is filled from the appId key, not from an id key.
            id = jsonObj.optString("appId");
            packageName = jsonObj.optString("packageName");
            versionCode= jsonObj.optInt("versionCode");
            versionName = jsonObj.optString("versionName");
            appName = jsonObj.optString("appName");
            type = jsonObj.optInt("type");
            appSize = jsonObj.optLong("appSize");
            // Missing progress or status keys leave 0, which equals STATE_IDLE; a return of true
            // means only that the text was a JSON object.
            progress = jsonObj.optInt("progress");
            status = jsonObj.optInt("status");
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
