package com.qihoo360.videosdk.video.net;

import android.content.Context;

import com.qihoo360.videosdk.comment.model.JSONP;

import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

/**
 * The comment API: a video's comments (type 1) or a comment's replies (type 2, from the comment's
 * url) a page at a time, the video's hot comments; and which authors the user follows.
 */
public class CommentApi {

    static final String COMMENTS_URL = "http://video.example/api/comments";
    static final String HOT_COMMENTS_URL = "http://video.example/api/comments/hot";

    private static final Set<String> followed = new HashSet<String>();

    /** Blocking; null when the request fails. page counts from 1. */
    public static JSONP fetchComments(Context context, int type, String url, String rawUrl, String rptId, int page, int size) {
        String base = type == 2 && url != null ? url : COMMENTS_URL;
        return fetch(base + (base.contains("?") ? "&" : "?") + "type=" + type + "&rawurl=" + encode(rawUrl)
                + "&rptid=" + encode(rptId) + "&page=" + page + "&size=" + size);
    }

    /** Blocking; null when the request fails. */
    public static JSONP fetchHotComments(Context context, String rawUrl, String rptId) {
        return fetch(HOT_COMMENTS_URL + "?rawurl=" + encode(rawUrl) + "&rptid=" + encode(rptId));
    }

    public static synchronized boolean isFollowed(Context context, String followKey) {
        return followed.contains(followKey);
    }

    public static synchronized void markFollowed(String key) {
        followed.add(key);
    }

    public static synchronized void markUnfollowed(String key) {
        followed.remove(key);
    }

    private static JSONP fetch(String url) {
        String text = HttpClient.get(url, false);
        return text == null ? null : JSONP.parse(text);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value != null ? value : "", "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
