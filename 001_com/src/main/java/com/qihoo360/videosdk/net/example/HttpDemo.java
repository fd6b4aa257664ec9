/*
 * Demonstrates the HttpClient singleton with a form parameter "name". One method asks for a reply
 * parsed as JSON, and the other posts the same form and takes the reply as plain text. Every
 * callback only logs the status code and the payload under TAG through LogUtil.
 */
package com.qihoo360.videosdk.net.example;

import android.content.Context;

import com.qihoo360.videosdk.net.callback.JsonCallback;
import com.qihoo360.videosdk.net.callback.SuccessCallback;
import com.qihoo360.videosdk.log.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpDemo {
    public static final String TAG = "Example";

    public void requestJson(Context context) {
        Map<String, String> params = new HashMap();
        params.put("name", "xx");

        // requestJson hands the success callback a parsed JSONObject, while failures arrive as a
        // status code plus an error string.
        HttpClient.getInstance().requestJson(context, "http://192.168.3.1/test_okhttp.php", params, new JsonCallback() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                LogUtil.v(TAG, "" + statusCode + " " + response);
            }

            @Override
            public void onFailure(int statusCode, String error) {
                LogUtil.v(TAG, "" + statusCode + " " + error);
            }
        });
    }

    public void requestString(Context context) {
        Map<String, String> params = new HashMap();
        params.put("name", "xx");

        // With post, the success callback receives the response body as a String instead of parsed
        // JSON.
        HttpClient.getInstance().post(context, "http://192.168.3.1/test_okhttp.php", params, new SuccessCallback() {
            @Override
            public void onSuccess(int statusCode, String content) {
                LogUtil.v(TAG, "" + statusCode + " " + content);
            }

            @Override
            public void onFailure(int statusCode, String error) {
                LogUtil.v(TAG, "" + statusCode + " " + error);
            }
        });
    }

    private void cancelRequests(Context context) {
        // Cancellation is keyed by the Context given to HttpClient, the same kind of argument each
        // request passes.
        HttpClient.getInstance().cancelRequests(context);
    }
}
