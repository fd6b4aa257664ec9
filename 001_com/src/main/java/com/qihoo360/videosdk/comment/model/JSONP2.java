/*
 * Turns one comment into JSON and back. fromJson reads the same keys that toJson writes, so a
 * comment written with toJson reads back with fromJson. The two users are nested objects under
 * "user" and "reply_user", and either is left out when it is null. hashCode uses only id, as
 * equals does.
 */
package com.qihoo360.videosdk.comment.model;

import org.json.JSONObject;

/**
 * One comment: its id, text, time ("yyyy-MM-dd HH:mm:ss"), the url of its replies, counts, its
 * author and, for a reply, the author it answers. Two comments are the same when their ids are.
 */
public class JSONP2 {

    public String id;
    public String content;
    public String time;
    public String url;
    public int replyCount;
    public int zanCount;
    public User user;
    public User replyUser;

    public static class User {
        private String name;
        public String avatarUrl;

        public String getName() {
            return name;
        }

        /**
         * Writes the same "name" and "avatar" keys that fromJson reads.
         */
        JSONObject toJson() throws Exception {
            JSONObject json = new JSONObject();
            json.put("name", name);
            json.put("avatar", avatarUrl);
            return json;
        }

        static User fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            User user = new User();
            // The null fallback makes a missing name null rather than an empty string.
            user.name = json.optString("name", null);
            user.avatarUrl = json.optString("avatar", null);
            return user;
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // If put throws, the catch returns the object with the keys written before the failure.
        try {
            json.put("id", id);
            json.put("content", content);
            json.put("time", time);
            json.put("url", url);
            json.put("reply_count", replyCount);
            json.put("zan_count", zanCount);
            if (user != null) {
                json.put("user", user.toJson());
            }
            if (replyUser != null) {
                json.put("reply_user", replyUser.toJson());
            }
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * json must not be null: its first optString call would throw NullPointerException.
     */
    public static JSONP2 fromJson(JSONObject json) {
        JSONP2 comment = new JSONP2();
        // With no fallback, a missing key reads as "". So after fromJson id is never null, and two
        // comments that both lack an id are equal.
        comment.id = json.optString("id");
        comment.content = json.optString("content");
        comment.time = json.optString("time");
        comment.url = json.optString("url");
        // A missing or non-numeric count reads as 0.
        comment.replyCount = json.optInt("reply_count");
        comment.zanCount = json.optInt("zan_count");
        comment.user = User.fromJson(json.optJSONObject("user"));
        comment.replyUser = User.fromJson(json.optJSONObject("reply_user"));
        return comment;
    }

    @Override
    public boolean equals(Object o) {
        // A comment whose id is null equals nothing, not even itself.
        return o instanceof JSONP2 && id != null && id.equals(((JSONP2) o).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }
}
