package com.qihoo360.videosdk.scene.request;

import com.qihoo360.videosdk.VideoSDK;

/**
 * A GET request to the feed's back end that FetchTask sends; RequestFactory makes them.
 */
public abstract class ServiceRequest {

    public abstract String getUrl();

    /** The parameters every request carries: who asks, with which app and SDK, and when. */
    protected static String commonParams() {
        return "uid=" + VideoSDK.getMid()
                + "&sign=" + VideoSDK.getSign()
                + "&product=" + VideoSDK.getProduct()
                + "&market=" + VideoSDK.getMarket()
                + "&version=" + VideoSDK.getVersion()
                + "&video_sdk_version=" + VideoSDK.getNewsSdkVersion()
                + "&sdkv=3"
                + "&t=" + System.currentTimeMillis();
    }
}
