package com.qihoo360.videosdk.comment;

/**
 * What the comment bar hands to the host's favourites: the item's title and address.
 */
public class ABean {

    public final String title;
    public final String url;

    public ABean(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
