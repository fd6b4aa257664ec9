package com.braderio.m9ikandian.entity.httpparam;

/**
 * Asks whether this device has collected a programme.
 */
public class CollectParam extends BaseParam {
    private String deviceId;
    private String videoId;

    public CollectParam(String deviceId, String videoId) {
        this.deviceId = deviceId;
        this.videoId = videoId;
    }
}
