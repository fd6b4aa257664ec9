package com.braderio.m9ikandian.entity;

import java.util.List;

/**
 * The followed live hosts, as the live focus endpoint answers them.
 */
public class LiveFoucsModel {
    private List<LiveFoucsInfo> list;

    public List<LiveFoucsInfo> getList() {
        return list;
    }
}
