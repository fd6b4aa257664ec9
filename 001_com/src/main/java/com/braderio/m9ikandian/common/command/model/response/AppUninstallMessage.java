/*
 * A message only the TV sends: parse fills the package and name from its JSON body, and buildBody
 * gives null.
 */
package com.braderio.m9ikandian.common.command.model.response;

import com.braderio.m9ikandian.common.command.model.BasePacket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 27: an app was uninstalled on the TV.
 */
public class AppUninstallMessage extends BasePacket {
    private String packageName;
    private String appName;

    public AppUninstallMessage() {
        super(27);
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    @Override
    public String buildBody(JSONObject json) {
        return null;
    }

    @Override
    public boolean parse(String jsonString) {
        // Missing keys give resultCode 0 and empty names rather than null, so callers can compare
        // them directly; text that is not JSON returns false with the earlier values kept.
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            resultCode = jsonObj.optInt("resultCode");
            packageName = jsonObj.optString("packageName");
            appName = jsonObj.optString("appName");
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
