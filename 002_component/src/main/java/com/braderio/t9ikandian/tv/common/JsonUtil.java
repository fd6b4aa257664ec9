package com.braderio.t9ikandian.tv.common;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON to objects, through Gson.
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    /** The object, or null when json is not valid JSON for it. */
    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            LogUtil.log("JsonUtil", "bad json: " + e.getMessage());
            return null;
        }
    }
}
