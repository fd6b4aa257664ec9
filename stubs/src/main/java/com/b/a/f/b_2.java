// Stand-in for the LiteHttp HTTP client: the callbacks of a request (HttpListener).
package com.b.a.f;

import com.b.a.d.c_2;
import com.b.a.j.a_2;

/**
 * Every callback runs on the Android main thread, in this order: r (start), d (upload progress,
 * only when a non-empty body is sent, the last call with len == total), then c (success) or
 * b(exception, response) (failure), then b(response) (end).
 */
public abstract class b_2<T> {

    public b_2() {
    }

    /**
     * The library's three flags are accepted for the callers' sake; this stand-in always calls
     * back on the main thread and always reports upload progress.
     */
    public b_2(boolean flag1, boolean flag2, boolean flag3) {
    }

    /** onStart */
    public void r(a_2<T> request) {
    }

    /** onUploading: len of total body bytes are written. */
    public void d(a_2<T> request, long total, long len) {
    }

    /** onSuccess */
    public void c(T data, com.b.a.k.b_2<T> response) {
    }

    /** onFailure */
    public void b(c_2 e, com.b.a.k.b_2<T> response) {
    }

    /** onEnd */
    public void b(com.b.a.k.b_2<T> response) {
    }
}
