package com.braderio.m9ikandian.entity.httpparam;

/**
 * Request parameters for a home tab's content: the tab's id and the page of items.
 */
public class HomeConParam extends BaseParam {
    private String poltId;
    private int page;
    private int pageSize;

    public HomeConParam(String poltId, int page, int pageSize) {
        this.poltId = poltId;
        this.page = page;
        this.pageSize = pageSize;
    }
}
