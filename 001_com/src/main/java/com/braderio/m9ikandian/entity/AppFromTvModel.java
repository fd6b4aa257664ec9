package com.braderio.m9ikandian.entity;

import java.util.List;

/**
 * The apps installed on the TV, as the box answers pendingUrl + "/applist/apps"; read with Gson.
 */
public class AppFromTvModel {
    private List<AppInfoModel> data;

    public List<AppInfoModel> getData() {
        return data;
    }
}
