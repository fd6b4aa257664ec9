/*
 * Requests the online channel list and passes the parsed ChannelBean list to a callback.
 * fetchOnlineList sends an OnlineListRequest through FetchTask; its onFetched reads the JSON
 * reply, checks errno and parses the "online" array found under "list".
 */
package com.qihoo360.videosdk.scene;

import android.content.Context;

import com.qihoo360.videosdk.scene.request.ServiceRequest;
import com.qihoo360.videosdk.scene.request.impl.OnlineListRequest;
import com.qihoo360.videosdk.task.fetch.FetchTask;
import com.qihoo360.videosdk.data.template.parser.bean.ChannelBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineListFetcher {

    public interface OnlineListCallback {

        void onResult(List<ChannelBean> list);
    }

    /**
     * The request is sent even when callback is null; the null check happens only once the
     * response arrives.
     */
    public static void fetchOnlineList(Context ctx, OnlineListCallback callback) {
        OnlineListRequest request = new OnlineListRequest();
        new FetchTask(ctx, request, new FetchTask.FetchCallback() {

            @Override
            public void onFetched(Context ctx, long startMillis, long endMillis, ServiceRequest request, String response, int code) {
                // The callback fires with a result when the response has a "list" object.
                // If the response cannot be parsed, it fires with null; a response without "list" is not reported.
                if (callback == null) {
                    return;
                }
                try {
                    JSONObject outterObj = new JSONObject(response);
                    JSONObject innerObj = outterObj.optJSONObject("list");
                    if (innerObj != null) {
                        // If "online" is absent, null is what gets passed to
                        // ChannelBean.parseList.
                        JSONArray array = innerObj.optJSONArray("online");
                        // errno is read from the outer object, not from "list"; for example
                        // {"errno":1,"list":{}} leads to onResult(null).
                        int errno = outterObj.optInt("errno");
                        if (errno == 0) {
                            List<ChannelBean> list = ChannelBean.parseList(array);
                            callback.onResult(list);
                        }
                        else {
                            callback.onResult(null);
                        }
                    }
                }
                catch (Exception e) {
                    callback.onResult(null);
                }
            }
        }).execute();
    }

}
