package com.braderio.m9ikandian.entity;

import com.braderio.m9ikandian.entity.bean.AppInfoBean;

import java.util.List;

/**
 * The answer of the update endpoints: result "0" when there is nothing new, else the apps.
 */
public class UpdateAppInfoModel {
    private String result;
    private List<AppInfoBean> data;

    public String getResult() {
        return result;
    }

    public List<AppInfoBean> getData() {
        return data;
    }
}
