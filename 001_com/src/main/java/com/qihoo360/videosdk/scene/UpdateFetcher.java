/*
 * Checks for an update for a channel. fetchUpdate sends the factory's update request through
 * FetchTask; the reply's errno and "data" object become an UpdateInfo2 holding a url and a
 * new-version flag, which is handed to an UpdateCallback.
 */
package com.qihoo360.videosdk.scene;

import android.content.Context;

import com.qihoo360.videosdk.scene.request.RequestFactory;
import com.qihoo360.videosdk.scene.request.ServiceRequest;
import com.qihoo360.videosdk.task.fetch.FetchTask;

import org.json.JSONObject;

public class UpdateFetcher {

    public static class UpdateInfo2 {

        public String url;

        public boolean ifNew;

        /**
         * A missing "data" gives null; missing fields give an empty url and false.
         */
        static UpdateInfo2 fromJson(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            UpdateInfo2 info = new UpdateInfo2();
            info.url = obj.optString("url");
            info.ifNew = obj.optBoolean("ifnew");
            return info;
        }
    }

    public interface UpdateCallback {

        void onResult(ServiceRequest request, UpdateInfo2 info);
    }

    public static void fetchUpdate(Context ctx, String channel, final UpdateCallback callback) {
        ServiceRequest request = RequestFactory.createUpdateRequest(channel);
        // A null request means nothing is sent and the callback never runs.
        if (request != null) {
            new FetchTask(ctx, request, new FetchTask.FetchCallback() {

                @Override
                public void onFetched(Context ctx, long startMillis, long endMillis, ServiceRequest request, String response, int code) {
                    try {
                        JSONObject outJson = new JSONObject(response);
                        int errno = outJson.optInt("errno");
                        if (errno == 0) {
                            // A zero errno can still pass null info when "data" is absent.
                            UpdateInfo2 info = UpdateInfo2.fromJson(outJson.optJSONObject("data"));
                            if (callback != null) {
                                callback.onResult(request, info);
                            }
                        }
                        else if (callback != null) {
                            // A non-zero errno is reported as null info, the same as missing data.
                            callback.onResult(request, null);
                        }
                    }
                    catch (Exception e) {
                    }
                }
            }).execute();
        }
    }

}
