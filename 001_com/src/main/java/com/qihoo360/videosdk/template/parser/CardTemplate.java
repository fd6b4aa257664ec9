/*
 * Card template: an item with id, name, picture, page title, dates, link and two native_ fields.
 * buildJson writes these together with the common BaseTemplate fields into one flat JSON object.
 * parseCard reads the same keys back, so toJsonString followed by TemplateFactory.parseTemplate
 * restores the card when its templateType is 5.
 */
package com.qihoo360.videosdk.template.parser;

import com.qihoo360.videosdk.template.BaseTemplate;
import com.qihoo360.videosdk.format.JsonUtil;

import org.json.JSONObject;

/**
 * 卡片数据
 */
public class CardTemplate extends BaseTemplate {
    public String itemId;
    public String itemName;
    public String picUrl;
    public String pageTitle;
    public String pubDate;
    public String updateTime;
    public String url;

    public String nativeHtm;
    public String nativeRelativeMedia;

    @Override
    public String toJsonString() {
        final JSONObject json = buildJson();
        return json != null ? json.toString() : null;
    }

    /**
     * Writes the common fields under the same keys BaseTemplate.fillJson uses and adds
     * customViewWidth. forceIgnorePadding and the selected, visible and loaded flags are not
     * written, so they fall back to defaults after parseCard.
     */
    public JSONObject buildJson() {
        final JSONObject json = new JSONObject();

        JsonUtil.put(json, "id", itemId);
        JsonUtil.put(json, "name", itemName);
        JsonUtil.put(json, "pic", picUrl);
        JsonUtil.put(json, "ptitle", pageTitle);
        JsonUtil.put(json, "pdate", pubDate);
        JsonUtil.put(json, "update", updateTime);
        JsonUtil.put(json, "url", url);

        JsonUtil.putInt(json, "tt", templateType);
        JsonUtil.putInt(json, "index", index);

        JsonUtil.put(json, "requestTs", requestTs);
        JsonUtil.put(json, "responseTs", responseTs);

        JsonUtil.putInt(json, "scene", scene);
        JsonUtil.putInt(json, "subscene", subscene);

        JsonUtil.putInt(json, "referScene", referScene);
        JsonUtil.putInt(json, "referSubscene", referSubscene);

        JsonUtil.putInt(json, "customViewWidth", customViewWidth);
        JsonUtil.put(json, "stype", stype);
        JsonUtil.put(json, "forceHideIgnoreButton", forceHideIgnoreButton);
        JsonUtil.put(json, "forceJumpVideoDetail", forceJumpVideoDetail);
        JsonUtil.put(json, "forceShowOnTop", forceShowOnTop);
        JsonUtil.put(json, "forceShowFullscreen", forceShowFullscreen);

        JsonUtil.putInt(json, "action", action);
        JsonUtil.put(json, "channel", channel);
        JsonUtil.putInt(json, "type", contentType);
        JsonUtil.put(json, "uniqueid", uniqueId);

        JsonUtil.put(json, "native_htm", nativeHtm);
        JsonUtil.put(json, "native_relative_media", nativeRelativeMedia);
        return json;
    }

    /**
     * Any failure, such as malformed text, is caught as a Throwable and gives null rather than a
     * half-filled card. Keys missing from a valid object leave strings empty, numbers 0 and flags
     * false.
     */
    public static CardTemplate parseCard(final String jsonString) {
        CardTemplate data = null;
        try {
            final JSONObject json = new JSONObject(jsonString);
            data = new CardTemplate();
            data.itemId = json.optString("id");
            data.itemName = json.optString("name");
            data.picUrl = json.optString("pic");
            data.pageTitle = json.optString("ptitle");
            data.pubDate = json.optString("pdate");
            data.updateTime = json.optString("update");
            data.url = json.optString("url");
            // templateType comes from the stored "tt" rather than being fixed, so an object
            // without that key restores as type 0.
            data.templateType = json.optInt("tt");
            data.index = json.optInt("index");
            data.requestTs = json.optLong("requestTs");
            data.responseTs = json.optLong("responseTs");
            data.scene = json.optInt("scene");
            data.subscene = json.optInt("subscene");
            data.referScene = json.optInt("referScene");
            data.referSubscene = json.optInt("referSubscene");
            // customViewWidth is read here, although BaseTemplate.parseFields does not read it.
            data.customViewWidth = json.optInt("customViewWidth");
            data.stype = json.optString("stype");
            data.forceHideIgnoreButton = json.optBoolean("forceHideIgnoreButton");
            data.forceJumpVideoDetail = json.optBoolean("forceJumpVideoDetail");
            data.forceShowOnTop = json.optBoolean("forceShowOnTop");
            data.forceShowFullscreen = json.optBoolean("forceShowFullscreen");
            data.action = json.optInt("action");
            data.channel = json.optString("channel");
            data.contentType = json.optInt("type");
            data.uniqueId = json.optString("uniqueid");

            data.nativeHtm = json.optString("native_htm");
            data.nativeRelativeMedia = json.optString("native_relative_media");
        } catch (final Throwable ignore) {
            // 解析失败时返回 null
            data = null;
        }
        return data;
    }
}
