/*
 * Each public request method wraps its callback in a BodyHandler and hands both to send, which
 * builds the form, routes the url through ServerBase, tags the request with the calling context
 * and enqueues it on the one shared OkHttpClient. OkHttp's worker thread reads the whole body and
 * closes the response, then posts the outcome to the main looper, where a 2xx goes to the handler
 * and anything else to callback.onFailure. Since every request goes through the single instance's
 * client, they share its dispatcher and timeouts, which is what lets cancelRequests find them.
 */
package com.qihoo360.videosdk.net.example;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo360.videosdk.net.ServerBase;
import com.qihoo360.videosdk.net.callback.JsonCallback;
import com.qihoo360.videosdk.net.callback.ResultCallback;
import com.qihoo360.videosdk.net.callback.SuccessCallback;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The SDK's POST client (OkHttp): posts form parameters and calls back on the main thread. A 2xx
 * answer is a success; any other status, or no answer (code -1), a failure. Requests are tagged
 * with the context that made them, so cancelRequests can drop them.
 */
public class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();

    /**
     * A connect or read that passes 15 seconds ends in onFailure, so the caller sees code -1 with
     * the exception's message.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    /**
     * Every callback, success or failure, runs on the main thread through this handler, never on
     * OkHttp's worker thread.
     */
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /** The answer's body as text. */
    public void post(Context context, String url, Map<String, String> params, final SuccessCallback callback) {
        // The text is passed on unchanged, so a response with no body arrives as "".
        send(context, url, params, callback, new BodyHandler() {
            @Override
            public void deliver(int code, String body) {
                callback.onSuccess(code, body);
            }
        });
    }

    /** The answer's body as a JSON object. */
    public void requestJson(Context context, String url, Map<String, String> params, final JsonCallback callback) {
        send(context, url, params, callback, new BodyHandler() {
            @Override
            public void deliver(int code, String body) {
                JSONObject json;
                try {
                    // JSONObject accepts only an object: an array, an empty body or plain text
                    // throws, and the failure then carries the 2xx code, so a 200 answer can still
                    // end in onFailure.
                    json = new JSONObject(body);
                } catch (Exception e) {
                    callback.onFailure(code, "not a JSON object: " + e.getMessage());
                    return;
                }
                callback.onSuccess(code, json);
            }
        });
    }

    /**
     * Tags are matched by identity, so only calls made with this very Context object are dropped.
     * Both the queued and the running lists are walked because a call moves from one to the other;
     * OkHttp reports a cancelled call through onFailure, so the callback still gets code -1.
     */
    public void cancelRequests(Context context) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (call.request().tag() == context) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (call.request().tag() == context) {
                call.cancel();
            }
        }
    }

    /**
     * Turns a 2xx body into the typed success call, which lets post and requestJson share send.
     */
    private interface BodyHandler {
        void deliver(int code, String body);
    }

    private void send(Context context, String url, Map<String, String> params, final ResultCallback callback,
                      final BodyHandler handler) {
        FormBody.Builder form = new FormBody.Builder();
        // A null map sends an empty form, and an entry whose key or value is null is left out
        // without notice.
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (param.getKey() != null && param.getValue() != null) {
                    form.add(param.getKey(), param.getValue());
                }
            }
        }
        // The url is routed when the request is enqueued, so a change to server.base reaches only
        // later requests.
        Request request = new Request.Builder().url(ServerBase.route(url)).tag(context).post(form.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback still sends the request; its result is simply dropped.
                        if (callback != null) {
                            callback.onFailure(-1, String.valueOf(e.getMessage()));
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                // isSuccessful is true for 200 to 299.
                final boolean success = response.isSuccessful();
                final String body;
                try {
                    // The body is read whole into memory on the worker thread, since it can't be
                    // read after close.
                    body = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    response.close();
                    // A body that fails mid-read is handed to this callback's own onFailure, so
                    // the caller gets -1 and the read error instead of the HTTP code, for example
                    // on a 200 whose body breaks off.
                    onFailure(call, e);
                    return;
                }
                response.close();
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (success) {
                            handler.deliver(code, body);
                        } else {
                            // A 404 with an HTML page, for example, calls onFailure(404, html) and
                            // the handler is never used.
                            callback.onFailure(code, body);
                        }
                    }
                });
            }
        });
    }
}
