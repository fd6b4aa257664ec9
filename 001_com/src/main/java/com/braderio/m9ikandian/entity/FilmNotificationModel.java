package com.braderio.m9ikandian.entity;

/**
 * A push message's payload: what its notification shows (name, info, ticker, the image at img)
 * and where a tap leads (url, the resource type of a manual push, the live channel of a system one).
 */
public class FilmNotificationModel {
    private String name;
    private String info;
    private String img;
    private String url;
    private String ticker;
    private String resourceType;
    private String channelName;

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }

    public String getTicker() {
        return ticker;
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getChannelName() {
        return channelName;
    }
}
