package com.qihoo360.videosdk.format;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON puts that never throw: a failing put leaves the object as it was. A null value removes the
 * key, as JSONObject.put does.
 */
public class JsonUtil {

    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    public static void putInt(JSONObject json, String key, int value) {
        put(json, key, value);
    }

    public static void putString(JSONObject json, String key, String value) {
        put(json, key, value);
    }

    public static void putNumber(JSONObject json, String key, Number value) {
        put(json, key, value);
    }

    public static void putArray(JSONObject json, String key, JSONArray value) {
        put(json, key, value);
    }

    public static void appendObject(JSONArray array, JSONObject value) {
        array.put(value);
    }
}
