package com.braderio.m9ikandian.entity.httpparam;

/**
 * Request parameters for adding the default channels to a new device's collection.
 */
public class AddChannelParam extends BaseParam {
    private String deviceId;

    public AddChannelParam(String deviceId) {
        this.deviceId = deviceId;
    }
}
