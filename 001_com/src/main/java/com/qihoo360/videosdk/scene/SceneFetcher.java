/*
 * Fetches one scene's content as BaseTemplate items. fetchScene builds a SceneRequest from the
 * cookie, the common data and the scene, channel, unique id and timing values, runs it with
 * FetchTask, and passes the parsed list and result code to a SceneCallback.
 */
package com.qihoo360.videosdk.scene;

import android.content.Context;

import com.qihoo360.videosdk.export.support.SceneCommData;
import com.qihoo360.videosdk.format.NetworkUtils;
import com.qihoo360.videosdk.scene.request.ServiceRequest;
import com.qihoo360.videosdk.scene.request.impl.SceneRequest;
import com.qihoo360.videosdk.core.task.StatsReporter;
import com.qihoo360.videosdk.task.fetch.FetchTask;
import com.qihoo360.videosdk.template.BaseTemplate;
import com.qihoo360.videosdk.template.TemplateFactory;

import java.util.List;

public class SceneFetcher {

    public interface SceneCallback {

        void onResult(ServiceRequest request, List<BaseTemplate> list, int code);
    }

    public static void fetchScene(final Context ctx, SceneCommData comm, int scene, String channel, String uniqueId, int subscene, long createMillis,
            long userOpenMillis, final SceneCallback callback) {
        // Unlike SceneDataFetcher.fetchScene, the request is built here directly and carries both
        // the channel and the uniqueId.
        ServiceRequest request = new SceneRequest(NetworkUtils.getCookie(ctx), comm, scene, channel, uniqueId, subscene, createMillis, userOpenMillis);
        new FetchTask(ctx, request, new FetchTask.FetchCallback() {

            @Override
            public void onFetched(Context ctx, long startMillis, long endMillis, ServiceRequest request, String response, int code) {
                // With a null callback the response is not parsed at all.
                if (callback != null) {
                    List<BaseTemplate> list = TemplateFactory.parseResList(ctx, startMillis, endMillis, request, response);
                    // A successful response without items is reported as empty.
                    if (code == StatsReporter.ResultType.SUCCESS && (list == null || list.size() == 0)) {
                        code = StatsReporter.ResultType.EMPTY;
                    }
                    callback.onResult(request, list, code);
                }
            }
        }).execute();
    }
}
