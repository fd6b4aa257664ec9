/*
 * Sends a keyword together with a type and key value under type 51, keeping the built body in
 * jsonCache.
 */
package com.braderio.m9ikandian.common.packet.payload;

import com.braderio.m9ikandian.common.command.model.BasePacket;
import com.braderio.m9ikandian.common.command.model.PacketFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class KeywordPacket extends BasePacket {
    public String jsonCache;

    public String keyWord;
    public int type;
    public int key;

    public static final int KEY_TYPE_0 = 0;
    public static final int KEY_TYPE_1 = 1;
    public static final int KEY_TYPE_2 = 2;
    public static final int KEY_TYPE_3 = 3;
    public static final int KEY_TYPE_4 = 4;
    public static final int KEY_TYPE_5 = 5;

    /**
     * Static, so one value is shared by every instance in the process.
     */
    public static boolean keyWordSent = false;
    public static boolean keyWordReceived = false;



    public KeywordPacket() {
        super(PacketFactory.CTRL_TYPE_51);
    }

    @Override
    public String buildBody(JSONObject jsonObject) {
        try {
            jsonObject.put("type",type);
            jsonObject.put("key",key);
            jsonObject.put("keyWord",keyWord);
            // Captured before toByteBuffer encodes the body, so it holds readable JSON.
            jsonCache = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public boolean parse(String bodyStr) {
        // Returns true without reading the body.
        return true;
    }
}
