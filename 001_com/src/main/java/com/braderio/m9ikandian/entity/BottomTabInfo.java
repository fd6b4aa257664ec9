package com.braderio.m9ikandian.entity;

/**
 * A tab of the main screen's bottom bar, as the menu endpoint lists it: its name and the URLs of
 * its icon when not selected and when selected.
 */
public class BottomTabInfo {
    private String name;
    private String unClickedImg;
    private String clickedImg;

    public String getName() {
        return name;
    }

    public String getUnClickedImg() {
        return unClickedImg;
    }

    public String getClickedImg() {
        return clickedImg;
    }
}
