package com.braderio.m9ikandian.network.callback;

/**
 * Outcome of a request sent through RequestHelper; requestId is the id the caller gave it.
 */
public interface HttpCallback2 {

    void onSuccess(int requestId, String result);

    void onFailure(int requestId, com.b.a.d.c_2 error, int statusCode);
}
