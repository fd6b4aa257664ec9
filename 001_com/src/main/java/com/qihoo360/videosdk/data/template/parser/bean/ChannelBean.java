package com.qihoo360.videosdk.data.template.parser.bean;

import com.qihoo360.videosdk.scene.template.parser.channel.ChannelInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the channel list ({"name","id","status","red_dot","seq"}): a sub-channel of the
 * video feed. Its page key is channelInfo.key + "_" + id, e.g. "video_3".
 */
public class ChannelBean {

    private static final String FEED_CHANNEL = "video";

    public ChannelInfo channelInfo;
    public int id;
    private String status;
    private String redDot;
    private String seq;

    /** The entries of {"channel_list":[...]}; null for text that isn't such an object. */
    public static List<ChannelBean> parseList(String json) {
        try {
            return parseList(new JSONObject(json).optJSONArray("channel_list"));
        } catch (Exception e) {
            return null;
        }
    }

    /** Entries that are not objects are skipped; null for a null array. */
    public static List<ChannelBean> parseList(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<ChannelBean> list = new ArrayList<ChannelBean>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                ChannelBean bean = new ChannelBean();
                bean.channelInfo = new ChannelInfo();
                bean.channelInfo.key = FEED_CHANNEL;
                bean.channelInfo.name = item.optString("name");
                bean.id = item.optInt("id");
                bean.status = item.optString("status");
                bean.redDot = item.optString("red_dot");
                bean.seq = item.optString("seq");
                list.add(bean);
            }
        }
        return list;
    }

    /** The inverse of parseList(String). */
    public static JSONObject toJson(List<ChannelBean> list) {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (ChannelBean bean : list) {
                JSONObject item = new JSONObject();
                item.put("name", bean.channelInfo.name);
                item.put("id", bean.id);
                item.put("status", bean.status);
                item.put("red_dot", bean.redDot);
                item.put("seq", bean.seq);
                array.put(item);
            }
            json.put("channel_list", array);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
