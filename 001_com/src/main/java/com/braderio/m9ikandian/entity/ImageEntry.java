package com.braderio.m9ikandian.entity;

/**
 * One stored screen capture in the capture grid.
 */
public class ImageEntry {
    private final String path;

    public ImageEntry(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
