package com.braderio.m9ikandian.entity;

import java.util.List;

/**
 * A page of a live list, as the live endpoint answers it.
 */
public class LiveListModel {
    private List<LiveListInfo> list;

    public List<LiveListInfo> getList() {
        return list;
    }
}
