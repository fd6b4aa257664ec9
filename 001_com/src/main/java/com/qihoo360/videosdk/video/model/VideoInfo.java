/*
 * Builds a VideoInfo from the text of a video info answer: parse reads errno into code, then, when
 * a data object is present, fills the details, the tags and the optional vote and author parts
 * from it. Fields absent from the JSON come out as empty strings or 0 through the opt calls. parse
 * sets neither playUri, nor voteInfo.zan and cai, nor author.followed.
 */
package com.qihoo360.videosdk.video.model;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A video's details as the video info API gives them (VideoApi.getVideoInfo): code 0 is a good
 * answer; playInfoUrl answers the play address (data.url), which is then set as playUri; duration
 * in seconds, publishTime in ms.
 */
public class VideoInfo extends TemplateInfo {

    /**
     * Stays -1 when the answer carries no errno, so a missing code is not read as a good answer.
     */
    public int code = -1;
    public String id;
    public String sourceType;
    public String title;
    public String summary;
    public String coverUrl;
    public List<String> tags;
    public long publishTime;
    public long playCount;
    public int duration;
    public String playInfoUrl;
    public Uri playUri;
    public VoteInfo voteInfo;
    public Author author;

    public static class VoteInfo {
        public String voteId;
        public int zan;
        public int cai;
        public String countUrl;
        public String url;
        public String uniqueId;
    }

    public static class Author {
        public String followKey;
        public boolean followed;
        public String authorId;
        public String avatarUrl;
        public String name;
    }

    /** The answer {errno, data: {...}} read; null when it isn't JSON. */
    public static VideoInfo parse(String text) {
        try {
            JSONObject json = new JSONObject(text);
            VideoInfo info = new VideoInfo();
            info.code = json.optInt("errno", -1);
            JSONObject data = json.optJSONObject("data");
            // Without data only code is set, and the other fields keep their defaults of null or
            // 0.
            if (data == null) {
                return info;
            }
            info.id = data.optString("id");
            info.sourceType = data.optString("source_type");
            info.title = data.optString("title");
            info.summary = data.optString("summary");
            info.coverUrl = data.optString("cover");
            JSONArray tagArray = data.optJSONArray("tags");
            // tags stays null when the array is absent, and is an empty list when the array is
            // present but empty.
            if (tagArray != null) {
                info.tags = new ArrayList<String>();
                for (int i = 0; i < tagArray.length(); i++) {
                    info.tags.add(tagArray.optString(i));
                }
            }
            info.publishTime = data.optLong("publish_time");
            info.playCount = data.optLong("play_count");
            info.duration = data.optInt("duration");
            info.playInfoUrl = data.optString("play_info_url");
            JSONObject vote = data.optJSONObject("vote");
            if (vote != null) {
                info.voteInfo = new VoteInfo();
                info.voteInfo.voteId = vote.optString("vote_id");
                info.voteInfo.countUrl = vote.optString("count_url");
                info.voteInfo.url = vote.optString("url");
                info.voteInfo.uniqueId = vote.optString("unique_id");
            }
            JSONObject user = data.optJSONObject("author");
            if (user != null) {
                info.author = new Author();
                // Unlike the other fields, a missing follow_key gives null instead of an empty
                // string.
                info.author.followKey = user.optString("follow_key", null);
                info.author.authorId = user.optString("id");
                info.author.avatarUrl = user.optString("avatar");
                info.author.name = user.optString("name");
            }
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
