/*
 * Sends an app's install data plus a panel URL. The no-arg form uses type 23, which createPacket
 * also maps to this class. The int form sends the same body under any given type.
 */
package com.braderio.m9ikandian.common.packet.payload;

import com.braderio.m9ikandian.common.command.model.BasePacket;
import com.braderio.m9ikandian.common.command.model.PacketFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPanelPacket extends BasePacket {
    private String appLabel;

    public String appId;
    public String packageName;
    public String appName;
    public int versionCode;
    public String versionName;
    public String downloadUrl;
    public String panelUrl;
    public long appSize;

    public AppPanelPacket(){
        super(PacketFactory.CTRL_TYPE_23);
    }

    public AppPanelPacket(int ctrlType){
        super(ctrlType);
    }

    @Override
    public String buildBody(JSONObject jsonObject) {
        try {
            // Null strings are dropped by org.json; versionCode and appSize go out as 0 when
            // unset.
            jsonObject.put("appId",appId);
            jsonObject.put("packageName",packageName);
            jsonObject.put("appName",appName);
            jsonObject.put("versionCode",versionCode);
            jsonObject.put("versionName",versionName);
            jsonObject.put("appSize",appSize);
            jsonObject.put("downloadUrl",downloadUrl);
            jsonObject.put("panelUrl",panelUrl);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public boolean parse(String bodyStr) {

        // Received panels keep null fields because nothing is read.
        return false;
    }
}
