/*
 * Sends an app's id, name, package, version, download URL and size under type 32; createPacket
 * also builds it for received type 32, but parse reads nothing.
 */
package com.braderio.m9ikandian.common.packet.payload;

import com.braderio.m9ikandian.common.command.model.BasePacket;
import com.braderio.m9ikandian.common.command.model.PacketFactory;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * app数据信息download+name+packageName等等
 */
public class AppInstallPacket extends BasePacket {

    public String appId;
    public String packageName;
    public String appName;
    public int versionCode;
    public String versionName;
    public String downloadUrl;

    public long appSize;
    private String appLabel;

    public AppInstallPacket() {
        super(PacketFactory.CTRL_TYPE_32);
    }


    @Override
    public String buildBody(JSONObject jsonObject) {
        try {
            // String.valueOf turns a null appId into the text "null", so this key is always
            // present, unlike the other string keys, which org.json drops when null.
            jsonObject.put("appId", String.valueOf(appId));
            jsonObject.put("appName", appName);
            jsonObject.put("packageName", packageName);
            jsonObject.put("versionCode", versionCode);
            jsonObject.put("versionName", versionName);
            jsonObject.put("downloadUrl", downloadUrl);
            jsonObject.put("appSize", appSize);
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
