// Stand-in for the LiteHttp HTTP client: the failure of a request (HttpException).
package com.b.a.d;

public class c_2 extends Exception {
    private static final long serialVersionUID = 1L;

    public c_2(String message) {
        super(message);
    }

    public c_2(String message, Throwable cause) {
        super(message, cause);
    }
}
