package com.braderio.m9ikandian.common;

import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.util.RequestHelper;
import com.braderio.m9ikandian.entity.PhoneInfo;
import com.braderio.m9ikandian.network.ApiUrls;

/**
 * Reports to the back end: what happened on a TV, which phone met which TV, and the time spent on
 * a page. The posts are not awaited and their outcome is dropped.
 */
public class StatisticsHelper {

    /**
     * type 0: the TV app was pushed to the box, 1: it was installed.
     */
    public void reportTvBehavior(String id, int type) {
        post(ApiUrls.TV_BEHAVIOR_URL, new String[]{"deviceId", "type"}, new String[]{id, String.valueOf(type)});
    }

    public void reportSystemInfo(String phoneId, String tvId) {
        post(ApiUrls.ADD_SYSTEM_INFO_URL, new String[]{"phoneDeviceId", "tvDeviceId"}, new String[]{phoneId, tvId});
    }

    public void recordPage(String pageId, boolean isWifi, long loadTime, long duration, String jumpId) {
        post(ApiUrls.POST_BEHAVIOR,
                new String[]{"deviceId", "pageId", "isWifi", "loadTime", "continued", "clickTime", "jumpId"},
                new String[]{PhoneInfo.mDeviceId, pageId, isWifi ? "1" : "0", String.valueOf(loadTime),
                        String.valueOf(duration), String.valueOf(System.currentTimeMillis()), jumpId});
    }

    private void post(String url, String[] keys, String[] values) {
        RequestHelper.uploadFiles(M9iApp.getInstance().getLiteHttp(), url, keys, values, url.hashCode(), null);
    }
}
