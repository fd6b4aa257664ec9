package com.braderio.m9ikandian.entity;

import java.util.List;

/**
 * The answer of the bottom-tab menu endpoint.
 */
public class GetBottomTabModel {
    private List<BottomTabInfo> list;

    public List<BottomTabInfo> getList() {
        return list;
    }
}
