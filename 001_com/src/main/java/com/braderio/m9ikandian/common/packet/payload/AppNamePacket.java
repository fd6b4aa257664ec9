/*
 * Pairs a package name with an app name under type 19, sent as two body keys; createPacket builds
 * it for received type 19.
 */
package com.braderio.m9ikandian.common.packet.payload;

import com.braderio.m9ikandian.common.command.model.BasePacket;
import com.braderio.m9ikandian.common.command.model.PacketFactory;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * app包名和app名称
 */
public class AppNamePacket extends BasePacket {
    public String packageName;
    public String appName;

    /**
     * Body text from the last buildBody call, captured before any encoding.
     */
    private String jsonCache;

    public AppNamePacket() {
        super(PacketFactory.CTRL_TYPE_19);
    }

    @Override
    public String buildBody(JSONObject jsonObject) {
        try {
            jsonObject.put("packageName",packageName);
            jsonObject.put("appName",appName);
            jsonCache = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public boolean parse(String bodyStr) {
        // Returns true without reading the body, so fields of a received packet stay null.
        return true;
    }
}
