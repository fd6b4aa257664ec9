package com.braderio.t9ikandian.net;

/**
 * What a request asks for: its method (a Volley Request.Method) and url.
 */
public class RequestData {

    public int method;

    public StringBuffer url;
}
