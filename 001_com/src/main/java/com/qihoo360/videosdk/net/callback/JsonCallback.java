package com.qihoo360.videosdk.net.callback;

import org.json.JSONObject;

/**
 * Result of a request whose answer is a JSON object; an answer that isn't one is a failure.
 */
public abstract class JsonCallback implements ResultCallback {

    public abstract void onSuccess(int httpStatusCode, JSONObject response);

    /** Empty by default; override only when progress updates are wanted. */
    public void onProgress(long complete, long total) {
    }
}
