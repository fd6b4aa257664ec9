/*
 * Carries an app name: parse keeps both the raw JSON and its appName, and buildBody later sends
 * that same raw text back under control type 40.
 */
package com.braderio.m9ikandian.common.command.model.response;

import com.braderio.m9ikandian.common.command.model.BasePacket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 39
 */
public class AppNameResp extends BasePacket {
    private String appName;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    private String rawJson;

    public AppNameResp() {
        super(39);
    }

    @Override
    public String buildBody(JSONObject json) {
        // Returns null if parse has not run, since rawJson is set only there.
        setCtrlType(40);
        return rawJson;
    }

    @Override
    public boolean parse(String jsonString) {
        // Saved before parsing so the text is kept even when it is not valid JSON; the method
        // returns false either way.
        rawJson = jsonString;
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            appName = jsonObj.optString("appName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
