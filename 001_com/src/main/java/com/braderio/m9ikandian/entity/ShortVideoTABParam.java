package com.braderio.m9ikandian.entity;

import com.braderio.m9ikandian.entity.httpparam.BaseParam;

/**
 * Request parameters for the short-video channel list: the device asking.
 */
public class ShortVideoTABParam extends BaseParam {
    private String deviceId = PhoneInfo.mDeviceId;
}
