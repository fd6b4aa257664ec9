package com.qihoo360.videosdk.template.parser;

import android.content.Context;

import com.qihoo360.videosdk.data.template.model.VideoTemplate;
import com.qihoo360.videosdk.format.JsonUtil;
import com.qihoo360.videosdk.scene.request.impl.VideoRequest;
import com.qihoo360.videosdk.template.BaseTemplate;
import com.qihoo360.videosdk.util.codec.KeyEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An item of a related-videos list (template type 4): what its row shows, where its video is
 * loaded from (extraInfo) and its report extra. parseList builds the items of a related-videos
 * answer as VideoTemplates.
 */
public class ListTemplateParser extends BaseTemplate {

    public String title;
    public String imageUrl;
    public String url;
    public String extraInfo;
    public String duration;
    public String dislikeNum;
    public String reportExtra;

    /** Set once the row has been reported as shown; not stored. */
    public boolean showReported;

    /**
     * The items of the "values" array; items that are not objects are skipped. An absent array
     * gives an empty list.
     */
    public static List<BaseTemplate> parseList(Context context, long requestTs, long responseTs, VideoRequest request,
                                               JSONArray items) {
        if (items == null) {
            return Collections.emptyList();
        }
        List<BaseTemplate> list = new ArrayList<BaseTemplate>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject json = items.optJSONObject(i);
            if (json != null) {
                ListTemplateParser t = new VideoTemplate();
                t.readItem(json);
                t.templateType = 7;
                t.index = i;
                t.requestTs = requestTs;
                t.responseTs = responseTs;
                t.uniqueId = KeyEncoder.encode(t.url);
                list.add(t);
            }
        }
        return list;
    }

    /** Restores an item written by toJsonString; null for text that is not a JSON object. */
    public static ListTemplateParser parseListTemplate(String jsonString) {
        return (ListTemplateParser) restore(new ListTemplateParser(), jsonString);
    }

    /** Fills t from stored JSON; null when that fails. */
    protected static BaseTemplate restore(ListTemplateParser t, String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            t.parseFields(json);
            t.readItem(json);
            return t;
        } catch (Exception e) {
            return null;
        }
    }

    private void readItem(JSONObject json) {
        title = json.optString("title");
        imageUrl = json.optString("img");
        url = json.optString("url");
        extraInfo = json.optString("x");
        duration = json.optString("duration");
        dislikeNum = json.optString("cai_num");
        reportExtra = json.optString("rpt");
    }

    @Override
    public String toJsonString() {
        JSONObject json = new JSONObject();
        fillJson(json);
        JsonUtil.put(json, "title", title);
        JsonUtil.put(json, "img", imageUrl);
        JsonUtil.put(json, "url", url);
        JsonUtil.put(json, "x", extraInfo);
        JsonUtil.put(json, "duration", duration);
        JsonUtil.put(json, "cai_num", dislikeNum);
        JsonUtil.put(json, "rpt", reportExtra);
        return json.toString();
    }
}
