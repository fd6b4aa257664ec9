package com.braderio.m9ikandian.common.base;

public class GsonUtil {

    public static <T> T fromJson(String json, Class<T> cls) {
        com.a.a.f gson = new com.a.a.f();
        T result = null;
        try {
            // Returns null when parsing throws; the exception is only printed, never rethrown.
            result = gson.a(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
