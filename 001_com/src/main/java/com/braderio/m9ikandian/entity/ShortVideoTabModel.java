package com.braderio.m9ikandian.entity;

import java.util.List;

/**
 * The answer of the short-video channel endpoint.
 */
public class ShortVideoTabModel {
    private List<ShortVideoTabInfo> result;

    public List<ShortVideoTabInfo> getResult() {
        return result;
    }
}
