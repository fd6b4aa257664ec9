// Stand-in for the LiteHttp HTTP client: the outcome of a request (Response).
package com.b.a.k;

import com.b.a.c.d;
import com.b.a.c.f;
import com.b.a.d.c_2;
import com.b.a.j.a_2;

import java.util.Arrays;

/** Filled in by the client on its worker thread, read by the listener on the main thread. */
public class b_2<T> {
    private final a_2<T> request;
    private final long startTime = System.currentTimeMillis();
    private long endTime;
    private String sentUrl;
    private d httpStatus;
    private f[] headers;
    private T result;
    private c_2 exception;

    public b_2(a_2<T> request) {
        this.request = request;
    }

    public a_2<T> getRequest() {
        return request;
    }

    /** getHttpStatus: null when no answer came. */
    public d It() {
        return httpStatus;
    }

    /** getHeaders: the answer's headers, null when no answer came. */
    public f[] Jz() {
        return headers;
    }

    /** isConnectSuccess: a 2xx answer came and was read. */
    public boolean JE() {
        return httpStatus != null && httpStatus.getCode() / 100 == 2 && exception == null;
    }

    /** getException: null on success. */
    public c_2 Jy() {
        return exception;
    }

    /** The parsed body (a String for a string request), null on failure. */
    public T getResult() {
        return result;
    }

    /** printInfo */
    public void JG() {
        System.out.println("LiteHttp " + this);
    }

    public void setSentUrl(String sentUrl) {
        this.sentUrl = sentUrl;
    }

    public void setHttpStatus(d httpStatus) {
        this.httpStatus = httpStatus;
    }

    public void setHeaders(f[] headers) {
        this.headers = headers;
    }

    public void setResult(T result) {
        this.result = result;
    }

    /** Records the end of the request and its failure (null on success). */
    public void finish(c_2 exception) {
        this.exception = exception;
        endTime = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return request.getMethod() + " " + (sentUrl != null ? sentUrl : request.getUrl())
                + " -> " + (httpStatus != null ? httpStatus : "no answer")
                + (exception != null ? " (" + exception.getMessage() + ")" : "")
                + ", " + (endTime > 0 ? endTime - startTime : 0) + " ms"
                + ", headers " + (headers != null ? Arrays.toString(headers) : "none");
    }
}
