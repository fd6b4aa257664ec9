package com.braderio.m9ikandian.common.push;

import android.os.Build;
import android.util.Base64;

import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.common.util.RequestHelper;
import com.braderio.m9ikandian.entity.DevInfo;
import com.braderio.m9ikandian.network.TcpManager;

import java.util.HashMap;

/**
 * Sony TVs (box 9): the TV app can't be pushed to them, so nothing is pushed. Before the first
 * connection the phone registers with the TV's remote-control service (actRegister on
 * /sony/accessControl); the auth cookie the TV answers with is kept in the device's args, and
 * the box is then connected with it.
 */
public class SonyRegisterTask extends NoOpPush {

    /**
     * @param id  the request id of the JSON-RPC call
     * @param pin the PIN the TV shows after a first request without one, or null
     */
    public void register(int id, String pin) {
        final DevInfo device = SearchDeviceManagerAll.currentDevice;
        String body = "{\"method\":\"actRegister\",\"params\":[{\"clientid\":\"m9ikandian:" + Build.MODEL
                + "\",\"nickname\":\"" + Build.MODEL + "\",\"level\":\"private\"},"
                + "[{\"value\":\"yes\",\"function\":\"WOL\"}]],\"id\":" + id + ",\"version\":\"1.0\"}";
        HashMap<String, String> headers = new HashMap<String, String>();
        if (pin != null) {
            headers.put("Authorization", "Basic " + Base64.encodeToString((":" + pin).getBytes(), Base64.NO_WRAP));
        }
        RequestHelper.postWithHeaders("http://" + device.getIp() + "/sony/accessControl", body,
                new com.b.a.f.b_2<String>() {
                    @Override
                    public void c(String data, com.b.a.k.b_2<String> response) {
                        com.b.a.c.f[] answerHeaders = response.Jz();
                        if (answerHeaders == null) {
                            return;
                        }
                        for (com.b.a.c.f header : answerHeaders) {
                            if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
                                // "auth=...; Path=/sony/; ..." keeps its first part
                                device.setArgs("cookie=" + header.getValue().split(";")[0]);
                                TcpManager.getInstance().connectBox(device.getIp(), device.getBoxId());
                                return;
                            }
                        }
                    }
                }, headers);
    }
}
