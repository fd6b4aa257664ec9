package com.braderio.m9ikandian.entity;

import java.util.List;

/**
 * The answer of the search-hint endpoint.
 */
public class TabHintModel {
    private List<TabHintInfo> result;

    public List<TabHintInfo> getResult() {
        return result;
    }
}
