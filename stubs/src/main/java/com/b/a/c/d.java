// Stand-in for the LiteHttp HTTP client: the status line of an answer (HttpStatus).
package com.b.a.c;

public class d {
    private final int code;
    private final String reason;

    public d(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return reason == null ? String.valueOf(code) : code + " " + reason;
    }
}
