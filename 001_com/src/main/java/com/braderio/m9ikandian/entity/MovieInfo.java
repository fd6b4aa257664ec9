package com.braderio.m9ikandian.entity;

import java.io.Serializable;

/**
 * A programme as its detail page describes it in the "videoInfo" message: id, name, synopsis,
 * poster, the app that plays it, its type and whether the user has it in the collection. Passed
 * back to the list pages in a result intent when the collection state changed.
 */
public class MovieInfo implements Serializable {
    private String videoId;
    private String name;
    private String info;
    private String imgUrl;
    private String videoSource;
    private String type;
    private String collection;

    public String getVideoId() {
        return videoId;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getVideoSource() {
        return videoSource;
    }

    public String getType() {
        return type;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }
}
