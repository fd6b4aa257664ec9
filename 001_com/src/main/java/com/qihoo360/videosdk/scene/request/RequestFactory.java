package com.qihoo360.videosdk.scene.request;

import com.qihoo360.videosdk.export.support.SceneCommData;
import com.qihoo360.videosdk.scene.request.impl.SceneRequest;
import com.qihoo360.videosdk.scene.request.impl.VideoRequest;

import java.net.URLEncoder;

/**
 * The requests of the fetchers: a channel's feed page, related videos, the template policy and
 * the short link of a url.
 */
public class RequestFactory {

    public static ServiceRequest createSceneRequest(String cookie, SceneCommData comm, int action, String channel,
                                                    int count, long newest, long oldest) {
        return new SceneRequest(cookie, comm, action, channel, null, count, newest, oldest);
    }

    public static ServiceRequest createSceneListRequest(String channel, String uniqueId) {
        return new VideoRequest(channel, uniqueId);
    }

    /** The slots (template types) each scene's lists are filled with. */
    public static ServiceRequest createTemplateRequest() {
        return new ServiceRequest() {
            @Override
            public String getUrl() {
                return "http://openapi.feed.example/srv/policy?" + commonParams();
            }
        };
    }

    /** A short link for sharing url. */
    public static ServiceRequest createUpdateRequest(final String url) {
        return new ServiceRequest() {
            @Override
            public String getUrl() {
                String encoded;
                try {
                    encoded = URLEncoder.encode(url != null ? url : "", "UTF-8");
                } catch (Exception e) {
                    encoded = "";
                }
                return "http://v.share.example/srv/short?" + commonParams() + "&url=" + encoded;
            }
        };
    }
}
