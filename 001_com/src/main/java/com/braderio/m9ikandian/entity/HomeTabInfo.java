package com.braderio.m9ikandian.entity;

import java.io.Serializable;

/**
 * A tab of the home page as the portal lists it: its id, name, page, icon and the resource type
 * its content belongs to.
 */
public class HomeTabInfo implements Serializable {
    private String id;
    private String name;
    private String url;
    private String img;
    private String resourceId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getImg() {
        return img;
    }

    public String getResourceId() {
        return resourceId;
    }
}
