package com.braderio.m9ikandian.entity;

import java.util.List;

/**
 * A play list from the back end: ctrlType "com_play" plays in the TV app, anything else is pushed
 * as a list; each entry names the app to play in and what to play.
 */
public class PlayListServer {
    public String ctrlType;
    public List<PlayListEntity> list;

    public static class PlayListEntity {
        public String appId;
        public String packageName;
        public String appName;
        public int versionCode;
        public String versionName;
        public String downloadUrl;
        public String videoId;
        // 1 live, 3 the TV app's own player
        public int playType;
        public String videoType;
        public String videoNum;
        public String playName;
        public String url;
        public String id;
        public int lastIndex;
        public String playData;
        // "one" for a single episode
        public String series;
    }
}
