package com.braderio.m9ikandian.entity;

/**
 * A search hint shown in a search box.
 */
public class TabHintInfo {
    private String text;

    public String getText() {
        return text;
    }
}
