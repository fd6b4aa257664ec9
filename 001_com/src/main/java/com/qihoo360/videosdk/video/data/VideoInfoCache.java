package com.qihoo360.videosdk.video.data;

import com.qihoo360.videosdk.video.model.VideoInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The video details the list cards have loaded, by item uniqueId, so that a second tap plays at
 * once.
 */
public class VideoInfoCache {

    private static final VideoInfoCache instance = new VideoInfoCache();
    private final Map<String, VideoInfo> infos = new HashMap<String, VideoInfo>();

    public static VideoInfoCache getInstance() {
        return instance;
    }

    public synchronized VideoInfo get(String uniqueId) {
        return infos.get(uniqueId);
    }

    public synchronized void put(String uniqueId, VideoInfo info) {
        infos.put(uniqueId, info);
    }
}
