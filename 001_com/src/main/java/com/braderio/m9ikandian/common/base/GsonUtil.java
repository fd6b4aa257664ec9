/*
 * Parses JSON into the given class with a new Gson; any parse exception is printed and null is
 * returned.
 */
package com.braderio.m9ikandian.common.base;

import com.google.gson.Gson;

public class GsonUtil {

    public static <T> T fromJson(String json, Class<T> cls) {
        Gson gson = new Gson();
        T result = null;
        try {
            result = gson.fromJson(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
