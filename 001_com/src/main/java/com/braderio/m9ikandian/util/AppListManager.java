/*
 * Keeps one shared list of a TV's apps. loadAppList sends a GET through the app's shared HTTP
 * client with this object as the callback, and onSuccess parses the JSON reply and swaps in its
 * data list.
 */
package com.braderio.m9ikandian.util;

import com.braderio.m9ikandian.common.base.GsonUtil;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.util.RequestHelper;
import com.braderio.m9ikandian.entity.AppFromTvModel;
import com.braderio.m9ikandian.entity.AppInfoModel;
import com.braderio.m9ikandian.network.callback.HttpCallback2;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps installed on the current TV, fetched from its HTTP API and kept for the pages.
 */
public class AppListManager implements HttpCallback2 {
    /**
     * Request id built from the hash of a fixed string, sent with each request and handed back in
     * the callbacks.
     */
    private static final int REQUEST_APP_LIST = "AppListManager".hashCode();
    private static AppListManager instance;
    /**
     * Starts empty and is replaced, not merged, by each reply whose data is non-null; a failed
     * request or an unparsable reply keeps the previous list.
     */
    private List<AppInfoModel> appList = new ArrayList<AppInfoModel>();

    public static synchronized AppListManager getInstance() {
        if (instance == null) {
            instance = new AppListManager();
        }
        return instance;
    }

    public void loadAppList(String url) {
        RequestHelper.getWithParams(M9iApp.getInstance().getLiteHttp(), url, null, REQUEST_APP_LIST, this);
    }

    @Override
    public void onSuccess(int id, String json) {
        AppFromTvModel model = GsonUtil.fromJson(json, AppFromTvModel.class);
        if (model != null && model.getData() != null) {
            appList = model.getData();
        }
    }

    @Override
    public void onFailure(int id, com.b.a.d.c_2 e, int httpCode) {
    }
}
