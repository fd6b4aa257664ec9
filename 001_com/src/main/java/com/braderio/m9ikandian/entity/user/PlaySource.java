package com.braderio.m9ikandian.entity.user;

/**
 * One app a programme can be played with, as the detail page lists them; selected marks the one
 * chosen.
 */
public class PlaySource {
    private String id;
    private String appName;
    private String imgBig;
    private String imgSmall;
    private boolean selected;

    public String getId() {
        return id;
    }

    public String getAppName() {
        return appName;
    }

    public String getImgBig() {
        return imgBig;
    }

    public String getImgSmall() {
        return imgSmall;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
