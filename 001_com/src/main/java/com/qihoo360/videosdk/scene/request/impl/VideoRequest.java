package com.qihoo360.videosdk.scene.request.impl;

import com.qihoo360.videosdk.scene.request.ServiceRequest;

/**
 * The videos related to one video, asked for by its channel or by its uniqueId.
 */
public class VideoRequest extends ServiceRequest {

    private final String channel;
    private final String uniqueId;

    public VideoRequest(String channel, String uniqueId) {
        this.channel = channel;
        this.uniqueId = uniqueId;
    }

    @Override
    public String getUrl() {
        return "http://video.example/srv/relate?" + commonParams()
                + "&channel=" + (channel != null ? channel : "")
                + "&uniqueid=" + (uniqueId != null ? uniqueId : "");
    }
}
