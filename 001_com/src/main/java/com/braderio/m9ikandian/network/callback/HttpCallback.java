package com.braderio.m9ikandian.network.callback;

/**
 * Outcome of RequestHelper.getWithHeaders, with the response headers and status.
 */
public interface HttpCallback {

    void onSuccess(int requestId, String result, com.b.a.c.f[] headers, com.b.a.c.d status);

    void onFailure(int requestId, com.b.a.d.c_2 error, int statusCode, com.b.a.c.f[] headers, com.b.a.c.d status);
}
