package com.qihoo360.videosdk.scene.template.parser.channel;

/**
 * A channel as its tab shows it: the feed channel it belongs to (key, "video") and its name. The
 * tab strip may rename it.
 */
public class ChannelInfo {

    public String key;
    public String name;
}
