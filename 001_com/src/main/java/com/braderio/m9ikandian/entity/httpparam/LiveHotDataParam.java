package com.braderio.m9ikandian.entity.httpparam;

/**
 * Request parameters for a page of a live list: its type (hot, skill, voice), page and page size.
 */
public class LiveHotDataParam extends BaseParam {
    private String type;
    private int page;
    private int pageSize;

    public LiveHotDataParam(String type, int page, int pageSize) {
        this.type = type;
        this.page = page;
        this.pageSize = pageSize;
    }
}
