/*
 * Sends one app's details together with its video fields under type 1; parse reads nothing.
 */
package com.braderio.m9ikandian.common.packet.payload;

import com.braderio.m9ikandian.common.command.model.BasePacket;
import com.braderio.m9ikandian.common.command.model.PacketFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailPacket extends BasePacket {

    public String appId;
    public String packageName;
    public String appName;
    public int versionCode;
    public String versionName;
    public String downloadUrl;
    public String videoId;
    public int playType;
    public String videoType;
    public String videoNum;
    public long appSize;

    public AppDetailPacket(){
        // PacketFactory maps received type 1 to PlayListPacket, so this class is only built
        // directly.
        super(PacketFactory.CTRL_TYPE_1);
    }
    @Override
    public String buildBody(JSONObject jsonObject) {
        try {
            // org.json omits any key whose String value is null, so unset text fields are absent,
            // while unset numbers go out as 0.
            jsonObject.put("appId",appId);
            jsonObject.put("packageName",packageName);
            jsonObject.put("appName",appName);
            jsonObject.put("versionCode",versionCode);
            jsonObject.put("versionName",versionName);
            jsonObject.put("downloadUrl",downloadUrl);
            jsonObject.put("videoId",videoId);
            jsonObject.put("playType",playType);
            jsonObject.put("videoType",videoType);
            jsonObject.put("videoNum",videoNum);
            jsonObject.put("appSize",appSize);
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
