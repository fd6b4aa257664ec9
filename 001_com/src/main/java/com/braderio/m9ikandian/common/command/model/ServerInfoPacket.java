/*
 * Exchanges TV status under type 100. Outgoing bodies add this app's package name to the device
 * fields. parse reads the TV's version, volume, port, channel and flags into public fields.
 */
package com.braderio.m9ikandian.common.command.model;

import com.braderio.m9ikandian.common.base.M9iApp;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerInfoPacket extends BasePacket {

    public int versionCode;
    public boolean isFirstInstall;
    public boolean isPlayActivity = false;
    /**
     * Copied from the body; separate from the header control type.
     */
    public int ctrlType;
    public int maxVolume;
    public int curVolume;

    public String tvDeviceId;
    public String packageName;

    public int httpPort;

    public String channelType;

    public String channelNumber;


    public ServerInfoPacket() {
        super(PacketFactory.CTRL_TYPE_100);
    }


    @Override
    public String buildBody(JSONObject jsonObject) {

        try {
            jsonObject.put("packageName", M9iApp.getInstance().getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    @Override
    public boolean parse(String bodyStr) {
        try {
            JSONObject jsonObject = new JSONObject(bodyStr);

            // Absent keys give 0, false or "" rather than failing the parse.
            versionCode = jsonObject.optInt("versionCode");
            isPlayActivity = jsonObject.optBoolean("isPlayActivity");
            httpPort = jsonObject.optInt("httpPort");
            ctrlType = jsonObject.optInt("ctrlType");
            tvDeviceId = jsonObject.optString("tvDeviceId");
            packageName = jsonObject.optString("packageName");
            isFirstInstall = jsonObject.optBoolean("isFirstInstall");
            maxVolume = jsonObject.optInt("maxVolume");
            curVolume = jsonObject.optInt("curVolume");

            channelType = jsonObject.optString("channelType");
            channelNumber = jsonObject.optString("channelNumber");
            // True only when the body is valid JSON; malformed text throws before any field is set
            // and leads to false.
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
