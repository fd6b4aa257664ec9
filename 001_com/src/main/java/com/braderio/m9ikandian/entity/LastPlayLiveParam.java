package com.braderio.m9ikandian.entity;

import com.b.a.j.b.e;

/**
 * Query of the last-play lookup: who asks, for which box.
 */
public class LastPlayLiveParam implements e {
    private String userToken;
    private String boxId;
    private String deviceId;

    public LastPlayLiveParam(String userToken, String boxId, String deviceId) {
        this.userToken = userToken;
        this.boxId = boxId;
        this.deviceId = deviceId;
    }
}
