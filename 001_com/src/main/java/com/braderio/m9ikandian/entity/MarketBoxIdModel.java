package com.braderio.m9ikandian.entity;

import com.braderio.m9ikandian.common.box.BoxInfo;

import java.util.List;

/**
 * The answer of the device endpoint: the boxes whose TV app market the app shows.
 */
public class MarketBoxIdModel {
    private List<BoxInfo> list;

    public List<BoxInfo> getList() {
        return list;
    }
}
