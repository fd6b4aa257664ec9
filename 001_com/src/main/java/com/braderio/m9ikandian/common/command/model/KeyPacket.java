/*
 * Carries a remote key event: the key code and a press or release state go in the JSON body under
 * header type CTRL_TYPE_43.
 */
package com.braderio.m9ikandian.common.command.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Key指令
 */
public class KeyPacket extends BasePacket {
    /**
     * Press state (KEY_PRESS or KEY_RELEASE), sent as "ctrlType" in the body; it is separate from
     * the header type that getCtrlType returns.
     */
    private int ctrlType;
    private int keyCode;

    public static final int KEY_PRESS = 1;
    public static final int KEY_RELEASE = 0;

    public int getControlType() {
        return ctrlType;
    }


    public KeyPacket(int keyCode, int ctrlType) {
        super(PacketFactory.CTRL_TYPE_43);
        this.keyCode = keyCode;
        this.ctrlType = ctrlType;
    }

    /**
     * PacketFactory uses this for received type 42; the header control type stays 0.
     */
    public KeyPacket() {
        super();
    }

    @Override
    public String buildBody(JSONObject jsonObject) {
        try {
            jsonObject.put("keyCode", keyCode);
            jsonObject.put("ctrlType", ctrlType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean parse(String bodyStr) {
        try {
            JSONObject jsonObject = new JSONObject(bodyStr);
            this.ctrlType = jsonObject.optInt("ctrlType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns false even after a successful read.
        return false;
    }


}
