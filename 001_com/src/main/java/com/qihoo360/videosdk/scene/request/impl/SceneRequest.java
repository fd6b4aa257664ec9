package com.qihoo360.videosdk.scene.request.impl;

import com.qihoo360.videosdk.export.support.SceneCommData;
import com.qihoo360.videosdk.scene.request.ServiceRequest;

/**
 * One page of a channel's feed. action says which: 0 the first load, 1 a pull refresh, 2 the next
 * page; newest and oldest are the show times of the items the list already has.
 */
public class SceneRequest extends ServiceRequest {

    public final SceneCommData mInfo;
    public final int mAction;
    public final String mChannel;
    private final String cookie;
    private final String uniqueId;
    private final int count;
    private final long newest;
    private final long oldest;

    public SceneRequest(String cookie, SceneCommData info, int action, String channel, String uniqueId,
                        int count, long newest, long oldest) {
        this.cookie = cookie;
        this.mInfo = info;
        this.mAction = action;
        this.mChannel = channel;
        this.uniqueId = uniqueId;
        this.count = count;
        this.newest = newest;
        this.oldest = oldest;
    }

    @Override
    public String getUrl() {
        return "http://openapi.feed.example/srv/list?" + commonParams()
                + "&scene=" + mInfo.scene
                + "&subscene=" + mInfo.subscene
                + "&refer_scene=" + mInfo.referScene
                + "&refer_subscene=" + mInfo.referSubscene
                + "&stype=" + mInfo.stype
                + "&channel=" + mChannel
                + "&cid=" + (uniqueId != null ? uniqueId : "")
                + "&action=" + mAction
                + "&n=" + count
                + "&newest=" + newest
                + "&oldest=" + oldest;
    }
}
