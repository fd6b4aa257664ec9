package com.qihoo360.videosdk.comment.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of comments as the comment API answers it: code 0 when good, the total count, and
 * hasMore 1 while further pages follow.
 */
public class JSONP {

    public int code = -1;
    public int total;
    public int hasMore;
    public List<JSONP2> comments = new ArrayList<JSONP2>();

    /** The answer {errno, data: {total, has_more, comments}} read; null when it isn't JSON. */
    public static JSONP parse(String text) {
        try {
            JSONObject json = new JSONObject(text);
            JSONP page = new JSONP();
            page.code = json.optInt("errno", -1);
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                page.total = data.optInt("total");
                page.hasMore = data.optInt("has_more");
                JSONArray array = data.optJSONArray("comments");
                for (int i = 0; array != null && i < array.length(); i++) {
                    page.comments.add(JSONP2.fromJson(array.optJSONObject(i)));
                }
            }
            return page;
        } catch (Exception e) {
            return null;
        }
    }
}
