package com.qihoo360.videosdk.storage.cache;

import com.qihoo360.videosdk.VideoSDK;
import com.qihoo360.videosdk.pref.PrefHelper;

/**
 * What the user saw and did on items and comments, kept between starts: comment counts per item,
 * zans per comment, the vote and favourite state per video, and cached comment lists. Unknown
 * entries read as 0 (or null).
 */
public class CommentCountCache {

    private static final String NAME = "video_sdk_comment";

    public static int getCount(String key) {
        return getInt("count_" + key);
    }

    public static void putCount(String key, int count) {
        setInt("count_" + key, count);
    }

    public static int getReplyCount(String commentId) {
        return getInt("reply_" + commentId);
    }

    /** 1 once the user zanned the comment. */
    public static int getZanFlag(String commentId) {
        return getInt("zan_flag_" + commentId);
    }

    public static int getZanCount(String commentId) {
        return getInt("zan_" + commentId);
    }

    /** The user's zan: the new count, and the comment marked as zanned. */
    public static void saveZanCount(String commentId, int count) {
        setInt("zan_" + commentId, count);
        setInt("zan_flag_" + commentId, 1);
    }

    /** 1 zan, 2 cai. */
    public static int getVote(String videoId) {
        return getInt("vote_" + videoId);
    }

    public static void saveVote(String videoId, int vote) {
        setInt("vote_" + videoId, vote);
    }

    /** 1 when the item is a favourite. */
    public static int getFavouriteState(String itemId) {
        return getInt("favourite_" + itemId);
    }

    public static void setFavouriteState(String itemId, int state) {
        setInt("favourite_" + itemId, state);
    }

    public static String getString(String key) {
        return PrefHelper.getString(VideoSDK.getContext(), key, null, NAME);
    }

    public static void putString(String key, String value) {
        PrefHelper.setString(VideoSDK.getContext(), key, value, NAME);
    }

    private static int getInt(String key) {
        return PrefHelper.getInt(VideoSDK.getContext(), key, 0, NAME);
    }

    private static void setInt(String key, int value) {
        PrefHelper.setInt(VideoSDK.getContext(), key, value, NAME);
    }
}
