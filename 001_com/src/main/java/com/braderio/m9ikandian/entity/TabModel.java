package com.braderio.m9ikandian.entity;

import java.util.List;

/**
 * The answer of the home-tab endpoint: the tabs shown and the tabs hidden.
 */
public class TabModel {
    private List<HomeTabInfo> list;
    private List<HomeTabInfo> listHide;

    public List<HomeTabInfo> getList() {
        return list;
    }

    public List<HomeTabInfo> getListHide() {
        return listHide;
    }
}
