/*
 * Builds scene content requests through RequestFactory and runs them with FetchTask, turning each
 * reply into BaseTemplate items for a callback. fetchScene adds the cookie from NetworkUtils,
 * parses with parseResList and reports through a PolicyApply.PolicyListener. The channel and
 * unique-id variants share createSceneListRequest, parse with parseVideoList and report through
 * SceneListCallback. Each call issues one request, and results come back only through the
 * callback.
 */
package com.qihoo360.videosdk.scene;

import android.content.Context;

import com.qihoo360.videosdk.control.policy.PolicyApply;
import com.qihoo360.videosdk.export.support.SceneCommData;
import com.qihoo360.videosdk.format.NetworkUtils;
import com.qihoo360.videosdk.scene.request.RequestFactory;
import com.qihoo360.videosdk.scene.request.ServiceRequest;
import com.qihoo360.videosdk.core.task.StatsReporter;
import com.qihoo360.videosdk.task.fetch.FetchTask;
import com.qihoo360.videosdk.template.BaseTemplate;
import com.qihoo360.videosdk.template.TemplateFactory;

import java.util.List;

public class SceneDataFetcher {

    public interface SceneListCallback {

        void onResult(ServiceRequest request, List<BaseTemplate> list, int code);
    }

    /**
     * The timing values go into the request unchanged; the listener gets the request, the parsed
     * list and a result code.
     */
    public static void fetchScene(final Context ctx, SceneCommData comm, int scene, String channel, int subscene, long createMillis, long userOpenMillis,
            final PolicyApply.PolicyListener callback) {
        ServiceRequest request = RequestFactory.createSceneRequest(NetworkUtils.getCookie(ctx), comm, scene, channel, subscene, createMillis, userOpenMillis);
        new FetchTask(ctx, request, new FetchTask.FetchCallback() {

            @Override
            public void onFetched(Context ctx, long startMillis, long endMillis, ServiceRequest request, String response, int code) {
                if (callback != null) {
                    List<BaseTemplate> list = TemplateFactory.parseResList(ctx, startMillis, endMillis, request, response);
                    // A successful response without items is reported as empty.
                    if (code == StatsReporter.ResultType.SUCCESS && (list == null || list.size() == 0)) {
                        code = StatsReporter.ResultType.EMPTY;
                    }
                    // Example: code SUCCESS with an empty or null parse arrives as EMPTY, while a
                    // failure code passes through unchanged.
                    callback.onResult(request, list, code);
                }
            }
        }).execute();
    }

    /**
     * The channel goes in with a null unique id; unlike fetchScene, an empty successful result
     * keeps code SUCCESS.
     */
    public static void fetchSceneByChannel(final Context ctx, String channel, final SceneListCallback callback) {
        ServiceRequest request = RequestFactory.createSceneListRequest(channel, null);
        new FetchTask(ctx, request, new FetchTask.FetchCallback() {

            @Override
            public void onFetched(Context ctx, long startMillis, long endMillis, ServiceRequest request, String response, int code) {
                if (callback != null) {
                    List<BaseTemplate> list = TemplateFactory.parseVideoList(ctx, startMillis, endMillis, request, response);
                    callback.onResult(request, list, code);
                }
            }
        }).execute();
    }

    /**
     * Same flow as fetchSceneByChannel, but with a null channel and the unique id filled in.
     */
    public static void fetchSceneByUniqueId(final Context ctx, String uniqueId, final SceneListCallback callback) {
        ServiceRequest request = RequestFactory.createSceneListRequest(null, uniqueId);
        new FetchTask(ctx, request, new FetchTask.FetchCallback() {

            @Override
            public void onFetched(Context ctx, long startMillis, long endMillis, ServiceRequest request, String response, int code) {
                if (callback != null) {
                    List<BaseTemplate> list = TemplateFactory.parseVideoList(ctx, startMillis, endMillis, request, response);
                    callback.onResult(request, list, code);
                }
            }
        }).execute();
    }
}
