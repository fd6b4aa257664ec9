package com.qihoo360.videosdk.template.parser;

import com.qihoo360.videosdk.template.BaseTemplate;

import org.json.JSONObject;

/**
 * A zone (template type 11): a place in a list with nothing but the shared template fields.
 */
public class ZoneTemplateParser extends BaseTemplate {

    /** null for text that is not a JSON object. */
    public static ZoneTemplateParser parseZone(String jsonString) {
        try {
            ZoneTemplateParser t = new ZoneTemplateParser();
            t.parseFields(new JSONObject(jsonString));
            return t;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toJsonString() {
        JSONObject json = new JSONObject();
        fillJson(json);
        return json.toString();
    }
}
