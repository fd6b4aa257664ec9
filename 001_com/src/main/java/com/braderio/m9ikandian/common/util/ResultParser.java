package com.braderio.m9ikandian.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the text out of an iFlytek dictation (iat) result.
 */
public class ResultParser {

    /**
     * The words of the result joined in order, each word's first candidate: for
     * {"sn":1,"ls":true,"ws":[{"cw":[{"w":"打开"}]},{"cw":[{"w":"电视"}]}]} it is "打开电视". A result
     * that can't be read gives the words read up to that point.
     */
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
