/*
 * Holds home-tab request values: device and box ids from the caller, a token that starts empty,
 * and channel values copied from PhoneInfo.
 */
package com.braderio.m9ikandian.entity.httpparam;

import com.braderio.m9ikandian.entity.PhoneInfo;

public class HomeTabParam extends BaseParam{
    private String deviceId;
    private String token="";
    private String boxId;
    private String channelType;
    private int channelNumber;

    /**
     * Channel type and number are read from PhoneInfo's static fields at construction, so later
     * changes there are not seen by this object.
     */
    public HomeTabParam(String deviceId,String boxId) {
        this.deviceId = deviceId;
        this.boxId = boxId;
        this.channelType= PhoneInfo.mChannelType;
        this.channelNumber= PhoneInfo.mChannelNum;
    }

    @Override
    public String toString() {
        return  "HomeTabParam{" +
                "deviceId='" + deviceId + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
