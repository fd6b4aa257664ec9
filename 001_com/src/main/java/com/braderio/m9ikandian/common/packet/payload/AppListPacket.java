/*
 * Sends a list of apps under type 41 as a "datas" array of packageName and appName objects,
 * appended to the device fields.
 */
package com.braderio.m9ikandian.common.packet.payload;

import java.util.ArrayList;
import java.util.List;

import com.braderio.m9ikandian.common.command.model.BasePacket;
import com.braderio.m9ikandian.common.command.model.PacketFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListPacket extends BasePacket {
    private List<AppNamePacket> appList = new ArrayList<>();

    public AppListPacket(){
        super(PacketFactory.CTRL_TYPE_41);
    }

    /**
     * The list is stored, not copied, and must be non-null because buildBody iterates it.
     */
    public void setList(List<AppNamePacket> appList) {
        this.appList = appList;
    }

    @Override
    public String buildBody(JSONObject jsonObject) {
        JSONObject obj;
        JSONArray jsonArray = new JSONArray();
        for(AppNamePacket packet : appList) {
            obj = new JSONObject();
            // Even if a put fails, the partly filled object is still appended, so the array length
            // equals the list size.
            try {
                obj.put("packageName", packet.packageName);
                obj.put("appName", packet.appName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(obj);
        }

        try {
            jsonObject.put("datas",jsonArray);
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
