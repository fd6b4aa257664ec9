package com.braderio.t9ikandian.net.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.braderio.t9ikandian.net.RequestData;

import java.io.UnsupportedEncodingException;

/**
 * A request to the TV app's back end, answered with the response body as text (UTF-8 unless
 * the response names its charset). Its tag is the id given to RequestRegistry.add.
 */
public class ApiRequest extends Request<String> {

    private final Response.Listener<String> listener;

    public ApiRequest(RequestData data, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(data.method, data.url.toString(), errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            body = new String(response.data);
        }
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
