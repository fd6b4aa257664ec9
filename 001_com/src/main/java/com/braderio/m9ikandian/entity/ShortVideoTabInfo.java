package com.braderio.m9ikandian.entity;

/**
 * A channel tab of the short-video page, as the back end lists it.
 */
public class ShortVideoTabInfo {
    private String name;

    public String getName() {
        return name;
    }
}
