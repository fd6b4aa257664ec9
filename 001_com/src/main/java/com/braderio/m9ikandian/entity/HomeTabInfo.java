package com.braderio.m9ikandian.entity;

import java.io.Serializable;
import java.util.Arrays;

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

    /** Two tabs with the same content are equal, so an unchanged tab order compares equal. */
    @Override
    public boolean equals(Object other) {
        return other instanceof HomeTabInfo && Arrays.equals(fields(), ((HomeTabInfo) other).fields());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(fields());
    }

    private Object[] fields() {
        return new Object[]{id, name, url, img, resourceId};
    }
}
