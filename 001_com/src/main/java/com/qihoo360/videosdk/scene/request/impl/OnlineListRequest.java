package com.qihoo360.videosdk.scene.request.impl;

import com.qihoo360.videosdk.scene.request.ServiceRequest;

/**
 * The channel list the server offers now.
 */
public class OnlineListRequest extends ServiceRequest {

    @Override
    public String getUrl() {
        return "http://openapi.feed.example/srv/channels?" + commonParams();
    }
}
