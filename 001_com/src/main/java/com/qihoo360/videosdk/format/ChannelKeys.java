package com.qihoo360.videosdk.format;

/**
 * The key a channel page registers under with the page registries: the channel id as the tabs
 * name it ("video_3"), "" for none.
 */
public class ChannelKeys {

    public static String keyOf(String channel) {
        return channel != null ? channel : "";
    }
}
