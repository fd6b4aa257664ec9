package com.braderio.m9ikandian.core;

import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;

/**
 * The TV boxes the casting pages can send to; refresh() searches the LAN for them again.
 */
public class DeviceManager {
    private static DeviceManager instance;

    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    public void refresh() {
        SearchDeviceManagerAll.getInstance(AppConfig.mContext).startSearch();
    }
}
